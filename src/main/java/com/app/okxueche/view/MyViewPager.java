package com.app.okxueche.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Records the direction of the current drag, read through getMoveLeft, getMoveRight and
 * ChangeViewCallback.
 */
public class MyViewPager extends ViewPager {
	private boolean left = false;
	private boolean right = false;
	private boolean isScrolling = false;
	private int lastValue = -1;
	private ChangeViewCallback changeViewCallback = null;

	public MyViewPager(Context context) {
		super(context);
		init();
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		addOnPageChangeListener(listener);
	}
	
	public boolean getMoveRight(){
		return right;
	}
	
	public boolean getMoveLeft(){
		return left;
	}

	/**
	 * Registered once in init. Assigning a new value to this public field does not unregister the
	 * old listener.
	 */
	public OnPageChangeListener listener = new OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {
			// Direction is tracked only while a finger drags, and both flags reset once settling
			// starts.
			if (state == SCROLL_STATE_DRAGGING) {
				isScrolling = true;
			} else {
				isScrolling = false;
			}
			if (state == SCROLL_STATE_SETTLING) {
				right = left = false;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			if (isScrolling) {
				// A falling offset, for example 300 then 250, sets right; a rising offset sets left;
				// an equal offset clears both.
				if (lastValue > positionOffsetPixels) {
					right = true;
					left = false;
				} else if (lastValue < positionOffsetPixels) {
					right = false;
					left = true;
				} else if (lastValue == positionOffsetPixels) {
					right = left = false;
				}
				
				if(changeViewCallback!=null){
					changeViewCallback.changeView(left,right);
				}
			}

			// Updated even when not dragging, so each drag compares against the latest offset.
			// Because it starts at -1, the first drag event always sets left.
			lastValue = positionOffsetPixels;
		}

		@Override
		public void onPageSelected(int position) {
			if(changeViewCallback!=null){
				changeViewCallback.getCurrentPageIndex(position);
			}
		}
	};
	
	/**
	 * 设置callback
	 * 
	 * @param callback
	 */
	public void setChangeViewCallback(ChangeViewCallback callback) {
		this.changeViewCallback = callback;
	}

	/**
	 * 回调接口
	 * 
	 */
	public interface ChangeViewCallback {
		void getCurrentPageIndex(int index);
		/**
		 * 回调函数
		 * 
		 * @param left
		 *            是否向左移动
		 * @param right
		 *            是否向右移动
		 */
		void changeView(boolean left,boolean right);
	}

}
