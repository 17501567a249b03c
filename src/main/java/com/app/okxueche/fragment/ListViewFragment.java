/*
 * Wraps a ListView around an adapter supplied by the caller. It applies optional divider settings
 * and an optional click callback when the view is created. The refresh methods pass lists straight
 * to the adapter.
 */
package com.app.okxueche.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.app.okxueche.R;
import com.app.okxueche.base.MyBaseAdapter;
import com.app.okxueche.entiy.ListLayoutParams;

import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment") 
public class ListViewFragment extends Fragment {

	/**
	 * Owned by the caller and set on the ListView in onCreateView, so data can be pushed to it
	 * before the view exists.
	 */
	MyBaseAdapter<Map<String, Object>> adapter;
	private ListView listView;
	private Drawable divider;
	/**
	 * Used together with divider to decide whether any divider is set.
	 */
	private Integer dividerHeight = 0;
	private OnListClick onListClick;
	
	public ListViewFragment(MyBaseAdapter<Map<String, Object>> adapter){
		this.adapter = adapter;
	}
	
	/**
	 * dividerHeight is unboxed in onCreateView when divider is null, so passing null for both
	 * throws there.
	 */
	public ListViewFragment(MyBaseAdapter<Map<String, Object>> adapter, Drawable divider,
			Integer dividerHeight){
		this.adapter = adapter;
		this.divider = divider;
		this.dividerHeight = dividerHeight;
	}
	
	/**
	 * Reads divider, height and click callback from layoutParams, which must be non-null.
	 */
	public ListViewFragment(MyBaseAdapter<Map<String, Object>> adapter, ListLayoutParams layoutParams){
		this.adapter = adapter;
		this.divider = layoutParams.divider;
		this.dividerHeight = layoutParams.dividerHeight;
		this.onListClick = layoutParams.ListClick;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.listview_main, container, false);
		
		listView = (ListView)view.findViewById(R.id.listview);
		// A drawable or a positive height applies both values as given; otherwise dividers are
		// removed. For example, a null divider with height 2 sets a null divider and a height of
		// 2, while a null divider with height 0 clears both.
		if(divider != null || dividerHeight > 0){
			listView.setDivider(divider);
			listView.setDividerHeight(dividerHeight);
		}else{
			listView.setDivider(null);
			listView.setDividerHeight(0);
		}
		
		// Without a callback, no item listener is set and taps do nothing.
		if(onListClick != null){
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					onListClick.onClick(listView, parent, view, position, id);
				}
			});
		}
		
		listView.setAdapter(adapter);
		return view;
	}
	
	public void refreshUIByReplaceData(List<Map<String, Object>> orderList){
		adapter.refreshUIByReplaceData(orderList);
	}
	
	/**
	 * Despite its name, this calls the adapter's add method rather than its replace method.
	 */
	public void addUIByReplaceData(List<Map<String, Object>> orderList){
		adapter.refreshUIByAddData(orderList);
	}
	
	/**
	 * Returns null until onCreateView has run.
	 */
	public ListView getListView() {
		return listView;
	}
	
	public interface OnListClick{
		public void onClick(ListView listView, AdapterView<?> parent, View view, int position, long id);
	}
}
