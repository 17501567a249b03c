/*
 * Wraps a PopupWindow holding a list, shown as a drop-down beneath a given anchor view. The
 * constructor inflates the list layout, builds the window at full width and wrap-content height,
 * and starts the slide-in animation once. Callers then set an adapter and an item listener and
 * call show or dismiss. Each getInterface call builds a new instance and stores it in the static
 * field.
 */
package com.app.okxueche.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.app.okxueche.R;
import com.app.okxueche.base.MyBaseAdapter;

public class ClassPopupWindow {

	private PopupWindow window;
	private View popView;	//show class list
	private View parentView;
	private LayoutInflater inflater;
	private ListView listView;

	private static ClassPopupWindow popupWindow;
	public ClassPopupWindow(LayoutInflater inflater, View parentView) {
	
		this.inflater = inflater;
		this.parentView = parentView;
		
		initView();
	}
	
	public static ClassPopupWindow getInterface(LayoutInflater inflater, View parentView) {
		popupWindow = new ClassPopupWindow(inflater, parentView);

		return popupWindow;
	}

	private void initView() {
		popView = inflater.inflate(R.layout.popupwindow_list, null);
		listView = (ListView) popView.findViewById(R.id.popupwindow_list);
		window = new PopupWindow(popView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Focus plus a non-null background let the back key and outside touches close the window.
		window.setFocusable(true);
		Drawable drawable = new ColorDrawable(Color.TRANSPARENT);
		window.setBackgroundDrawable(drawable);
		setInAnimation(window.getContentView());

		// Every touch on the popup's root is consumed. When a finger lifts above the top of the
		// list, inside the window but outside the list, the window closes.
		popView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = popView.findViewById(R.id.popupwindow_list).getTop();
				int y = (int) event.getY();
				
				Log.d("TAG", "height="+height);
				Log.d("TAG", "y="+y);
				
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y<height) {
						if (window.isShowing()) {
							window.dismiss();
						}
					}
				}
				
				return true;
			}
		});
	}
	
	public void show() {
		// Showing is skipped while the window is already open, and dismiss likewise acts only on
		// an open window.
		if (!window.isShowing()) {
			window.showAsDropDown(parentView);
		}
	}
	
	public void dismiss() {
		
		if (window.isShowing()) {
			window.dismiss();
		}
	}

	public void setAdapter(MyBaseAdapter adapter) {
		
		listView.setAdapter(adapter);
	}

	public void setOnItemClick(PopupWindowItemClickListener listener) {
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Passes the list itself along with the standard item-click arguments to the
				// caller's listener.
				listener.onclick(listView, parent, view, position, id);
			}
		});
	}
	
	/**
	 * 设置PopupWindow进入动画
	 */
	private void setInAnimation(View view) {
	    AnimationSet in = new AnimationSet(true);

	    // Moves the view from one full height of itself above its place down to its place over 200
	    // ms, and fill-after keeps it at the end position.
	    TranslateAnimation slideDown = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
	    		Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
	    slideDown.setDuration(200);
	    in.addAnimation(slideDown);
	    in.setFillAfter(true);

	    view.startAnimation(in);
	}
	
	public PopupWindow getWindow() {
		return window;
	}
	
	public interface PopupWindowItemClickListener{
		
		void onclick(ListView listView, AdapterView<?> parent, View view, int position, long id);
	}
}
