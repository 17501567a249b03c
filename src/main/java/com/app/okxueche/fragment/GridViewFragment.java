/*
 * Shows a grid of icons. Tapping one opens a full-size viewer with the whole list and the tapped
 * position. The list is held only in a field set by the constructor.
 */
package com.app.okxueche.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.app.okxueche.R;
import com.app.okxueche.activity.BigIconActivity;
import com.app.okxueche.adapter.IconAdapter;
import com.app.okxueche.base.BaseFragment;
import com.app.okxueche.entiy.IconInfo;
import com.app.okxueche.util.AppUtil;

import java.io.Serializable;
import java.util.List;

@SuppressLint("ValidFragment") 
public class GridViewFragment extends BaseFragment {
	private GridView myGridView;
	private List<IconInfo> datas;
	private IconAdapter adapter;
	
	public GridViewFragment(List<IconInfo> datas) {
		this.datas = datas;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs in onCreate, before onCreateView reads baseActivity.mImageFetcher to build the
		// adapter.
		baseActivity.initImageFetcher(AppUtil.convertDpToPx(100.0F));
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.grid_view, container, false);
		myGridView = (GridView)view.findViewById(R.id.mygrid_view);
		adapter = new IconAdapter(baseActivity.mImageFetcher);
		myGridView.setAdapter(adapter);
		adapter.refreshUIByReplaceData(datas);
		myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		  @Override
		  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			  // The whole list goes into the bundle through a Serializable cast, so the List given
			  // to the constructor must be a serializable implementation; otherwise the cast
			  // throws here.
			  IconInfo iconInfo = (IconInfo)myGridView.getItemAtPosition(position);
			  if(iconInfo != null){
				  Bundle bd = new Bundle();
				  bd.putSerializable("iconList", (Serializable)datas);
				  bd.putInt("position", position);
				  bd.putString("title", iconInfo.typeName);
				  baseActivity.pushView(BigIconActivity.class, bd);
			  }
		  }
		});
		return view;
	}
}
