/*
 * A bottom popup for choosing filters, with three columns (area, age, quote), each a ListView held
 * in one ViewFlipper. Tapping a row toggles a single tick per column and stores or removes that
 * row's data map in screeningMap under "area", "age" or "quote". After each change the summary
 * line and the per-column circle markers are rebuilt from that map. The confirm callback receives
 * the same live map, so setOnComfirmClick must be called before the user confirms, and show
 * anchors the window at the bottom of parentView.
 */
package com.app.okxueche.view;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.app.okxueche.R;
import com.app.okxueche.adapter.ScreeningListAdpater;
import com.app.okxueche.util.AppUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScreeningPopWindow implements View.OnClickListener {

	private PopupWindow window;
	private Map<String, Map<String, Object>> screeningMap = new HashMap<String, Map<String, Object>>(); //用来存放点击的筛选内容
	private ViewFlipper viewFlipper;//用来切换筛选的列
	private LayoutInflater inflater;
	private RelativeLayout areaButton,ageButton,quoteButton;   //地区,年龄,报价
	private ImageView areaCircle,ageCircle,quoteCircle;//地区,年龄,报价前面的圆球标志
	private TextView mPopScreeningText,clearButton;//筛选后的文字,清除按钮
	private Button confirmButton;//确定按钮
	private View line,popView;//顶部筛选行下面的线条
	private RelativeLayout mTitleLayout;
	private ImageView backIcon;//返回按钮
	private List<Map<String, Object>> areaList,ageList,quoteList;
	/**
	 * getInterface overwrites this field with a new instance on every call.
	 */
	private static ScreeningPopWindow screeningPopWindow = null;
	private View parentView;
	private ScreeningListAdpater areaAdapter,ageAdapter,quoteAdapter;
	
	/**
	 * The three lists are read once, under the keys "areaList", "ageList" and "quoteList", and
	 * must be in place before initView builds the columns.
	 */
	public ScreeningPopWindow(LayoutInflater inflater,View parentView,Map<String, List<Map<String, Object>>> dataMap){
		this.inflater = inflater;
		this.parentView = parentView;
		areaList = dataMap.get("areaList");
		ageList = dataMap.get("ageList");
		quoteList = dataMap.get("quoteList");
		initView();
	}
	
	/**
	 * Builds a new window on every call rather than reusing an earlier one.
	 */
	public static ScreeningPopWindow getInterface(LayoutInflater inflater,View parentView,Map<String, List<Map<String, Object>>> dataMap) {
		screeningPopWindow = new ScreeningPopWindow(inflater, parentView, dataMap);
		return screeningPopWindow;
	}
	
	/**
	 * The column pages are built in the order area, age, quote, so each is added to the flipper at
	 * index 0, 1, 2, matching both the type passed to setDataList and the indexes used in onClick.
	 */
	private void initView(){
		popView  = inflater.inflate(R.layout.screening_pop , null);
		mTitleLayout = (RelativeLayout)popView.findViewById(R.id.pop_title_layout);
		line = popView.findViewById(R.id.pop_line);
		backIcon = (ImageView)popView.findViewById(R.id.pop_back_icon);
		clearButton = (TextView)popView.findViewById(R.id.clear_text);
		
		areaButton = (RelativeLayout)popView.findViewById(R.id.pop_area_layout);
		areaCircle = (ImageView)popView.findViewById(R.id.pop_area_circle);
		ageButton = (RelativeLayout)popView.findViewById(R.id.pop_age_layout);
		ageCircle = (ImageView)popView.findViewById(R.id.pop_age_circle);
		quoteButton = (RelativeLayout)popView.findViewById(R.id.pop_quote_layout);
		quoteCircle = (ImageView)popView.findViewById(R.id.pop_quote_circle);
		
		viewFlipper = (ViewFlipper)popView.findViewById(R.id.pop_content_right);
		mPopScreeningText = (TextView)popView.findViewById(R.id.pop_screening_text);
		confirmButton = (Button)popView.findViewById(R.id.comfirm_btn);
		mTitleLayout.setBackgroundColor(0xff00a73b);
		backIcon.setOnClickListener(this);
		//默认选中地区
		areaButton.setSelected(true);
		areaButton.setOnClickListener(this);
		ageButton.setOnClickListener(this);
		quoteButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		
		View areaView = inflater.inflate(R.layout.popupwindow_list, null);
		setDataList(areaView, areaList, 0);
		View ageView  = inflater.inflate(R.layout.popupwindow_list, null);
		setDataList(ageView, ageList, 1);
		View quoteView = inflater.inflate(R.layout.popupwindow_list, null);
		setDataList(quoteView, quoteList, 2);
		
		// The popup is full width and as tall as its content. Being focusable lets it take key and
		// touch input, and its background is semi-transparent black.
		window = new PopupWindow(popView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		final Drawable d = new ColorDrawable(0x75000000);
		window.setBackgroundDrawable(d);
		window.setAnimationStyle(R.style.PopupAnimation);
	}

	/**
	 * type picks the screeningMap key: 0 is "area", 1 is "age", 2 is "quote". The page view is
	 * appended to the flipper last, after its list is wired.
	 */
	private void setDataList(View view , final List<Map<String, Object>> list , final int type) {
		final ListView listView = (ListView)view.findViewById(R.id.popupwindow_list);
		listView.setDividerHeight(0);
		final ScreeningListAdpater adapter = new ScreeningListAdpater();
		adapter.refreshUIByReplaceData(list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,int position, long id) {
				// getChildAt indexes only the rows currently on screen, so the adapter position is
				// shifted by the first visible one. For example, position 7 with first visible 5
				// gives child 2.
				int firstPosition = listView.getFirstVisiblePosition();
				Log.d("TAG", "position=" + position);
			    View row = listView.getChildAt(position - firstPosition);
			    ImageView imageView = (ImageView)row.findViewById(R.id.pop_gou);
			    TextView textview = (TextView)row.findViewById(R.id.screening_text);
				Map<String , Object> map = (Map<String, Object>) listView.getItemAtPosition(position);
		    	// A tap on an already ticked row deselects it: the tick is hidden, the adapter
		    	// selection is reset to -1, and the column's key is dropped from the map.
		    	if(imageView.getVisibility() == View.VISIBLE){
		    		imageView.setVisibility(View.GONE);
		    		adapter.setSelectItem(-1);
			    	if(type == 0){
			    		screeningMap.remove("area");
			    	}else if(type == 1){
			    		screeningMap.remove("age");
			    	}else if(type == 2){
			    		screeningMap.remove("quote");
			    	}
		    	}else{
		    		// Before ticking the tapped row, ticks are cleared from every row on screen,
		    		// so each column keeps at most one selection.
		    		for(int i = 0;i < listView.getChildCount();i++){
			    		View child = listView.getChildAt(i);
			    		ImageView img = (ImageView)child.findViewById(R.id.pop_gou);
			    		img.setVisibility(View.GONE);
			    	}
			    	Log.d("TAG", "text=" + textview.getText());
			    	imageView.setVisibility(View.VISIBLE);
			    	adapter.setSelectItem(position);
				    if(type == 0){
				    	screeningMap.put("area", map);
				    }else if(type == 1){
				    	screeningMap.put("age", map);
				    }else if(type == 2){
				    	screeningMap.put("quote", map);
				    }
		    	}
			    // Both refreshes read only screeningMap, so they must run after the map update
			    // above.
			    showScreeningText();
		    	showCircle();
			}
		});
		viewFlipper.addView(view);
	}

	/**
	 * Joins the "county" value of each selected map in area, age, quote order, each followed by "
	 * / ", then cuts the final 3-character separator. For example, area "A" and quote "C" give "A
	 * / C / ", which becomes "A / C". All three columns are read through the "county" key, and an
	 * empty result hides both the text and the line.
	 */
	private void showScreeningText(){
		String screeningText = "";
		Map<String , Object> areaMap = screeningMap.get("area");
		if(areaMap != null && AppUtil.isNotEmpty(AppUtil.getString(areaMap, "county"))){
			screeningText += AppUtil.getString(areaMap, "county") + " / ";
		}
		Map<String , Object> ageMap = screeningMap.get("age");
		if(ageMap != null && AppUtil.isNotEmpty(AppUtil.getString(ageMap, "county"))){
			screeningText += AppUtil.getString(ageMap, "county") + " / ";
		}
		Map<String , Object> quoteMap = screeningMap.get("quote");
		if(quoteMap != null && AppUtil.isNotEmpty(AppUtil.getString(quoteMap, "county"))){
			screeningText += AppUtil.getString(quoteMap, "county") + " / " ;
		}
		if(AppUtil.isNotEmpty(screeningText)){
			screeningText = screeningText.substring(0 , screeningText.length() - 3);
			mPopScreeningText.setText(screeningText);
			mPopScreeningText.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
		}else{
			mPopScreeningText.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}
	}

	/**
	 * A column's circle shows only when its stored map has a non-empty "county" value, the same
	 * test used for the summary text.
	 */
	private void showCircle(){
		Map<String , Object> areaMap = screeningMap.get("area");
		if(areaMap != null && AppUtil.isNotEmpty(AppUtil.getString(areaMap, "county"))){
			areaCircle.setVisibility(View.VISIBLE);
		}else{
			areaCircle.setVisibility(View.GONE);
		}
		Map<String , Object> ageMap = screeningMap.get("age");
		if(ageMap != null && AppUtil.isNotEmpty(AppUtil.getString(ageMap, "county"))){
			ageCircle.setVisibility(View.VISIBLE);
		}else{
			ageCircle.setVisibility(View.GONE);
		}
		Map<String , Object> quoteMap = screeningMap.get("quote");
		if(quoteMap != null && AppUtil.isNotEmpty(AppUtil.getString(quoteMap, "county"))){
			quoteCircle.setVisibility(View.VISIBLE);
		}else{
			quoteCircle.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Hides the tick on the rows each list currently has as children. Adapter selections are not
	 * changed here.
	 */
	private void clearListView(){
		for(int i = 0;i < viewFlipper.getChildCount();i++){
			ListView listview = (ListView)viewFlipper.getChildAt(i).findViewById(R.id.popupwindow_list);
			if(listview != null){
				for(int j = 0;j < listview.getChildCount();j++){
					ImageView imgView = (ImageView)listview.getChildAt(j).findViewById(R.id.pop_gou);
					imgView.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * The listener gets the live screeningMap, not a copy, and confirming does not dismiss the
	 * window.
	 */
	public void setOnComfirmClick(final PopupWindowComfirmListener listener){
		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				listener.onclick(screeningMap);
			}
		});
	}
	
	/**
	 * Shows the popup at the bottom of the window holding parentView, with no offset, and only
	 * when it is not already showing.
	 */
	public void show(){
		if(!window.isShowing()){
			window.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
		}
	}
	
	/**
	 * Returns the same map the popup keeps editing, so a caller's changes alter the popup's state.
	 */
	public Map<String, Map<String, Object>> getParamsMap() {
		return screeningMap;
	}
	
	public void dismiss(){
		if(window.isShowing()){
			window.dismiss();
		}
	}
	
	public PopupWindow getWindow(){
		return window;
	}

	@Override
	public void onClick(View view) {
		// Back closes the window. Clear empties the map and then refreshes the summary, circles
		// and ticks. Each column tab marks itself as the only selected tab and switches the
		// flipper only when another page is shown.
		switch(view.getId()){
		case R.id.pop_back_icon:
			window.dismiss();
			break;
		case R.id.clear_text:
			screeningMap.clear();
			showScreeningText();
	    	showCircle();
	    	clearListView();
			break;
		case R.id.pop_area_layout:
			areaButton.setSelected(true);
			ageButton.setSelected(false);
			quoteButton.setSelected(false);
			if(viewFlipper.getDisplayedChild() != 0){
				viewFlipper.setDisplayedChild(0);
			}
			break;
		case R.id.pop_age_layout:
			areaButton.setSelected(false);
			ageButton.setSelected(true);
			quoteButton.setSelected(false);
			if(viewFlipper.getDisplayedChild() != 1){
				viewFlipper.setDisplayedChild(1);
			}
			break;
		case R.id.pop_quote_layout:
			areaButton.setSelected(false);
			ageButton.setSelected(false);
			quoteButton.setSelected(true);
			if(viewFlipper.getDisplayedChild() != 2){
				viewFlipper.setDisplayedChild(2);
			}
			break;
		}
	}

	public interface PopupWindowComfirmListener{
		public void onclick(Map<String, Map<String, Object>> params);
	}
	
	
	public interface PopupWindowItemClickListener{
		public void onclick(ListView listView , AdapterView<?> parent, View view, int position, long id);
	}
	
}
