package com.app.okxueche.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.app.okxueche.R;
import com.app.okxueche.adapter.ScreeningParamsAdpater;
import com.app.okxueche.base.BaseFragment;

/**
 * A grid of filter values (the adapter passed at construction). A tap goes to the listener with
 * the grid itself, so the host can read the tapped item.
 */
@SuppressLint("ValidFragment")
public class MyGridViewFragment extends BaseFragment {
    private ScreeningParamsAdpater adapter;
    private OnGrideViewItemClickListener onGrideViewItemClickListener;

    public MyGridViewFragment(ScreeningParamsAdpater adapter) {
        this.adapter = adapter;
    }

    /** Must be set before the fragment's view is created. */
    public void setOnGrideViewItemClickListener(OnGrideViewItemClickListener listener) {
        onGrideViewItemClickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.grid_view, container, false);
        GridView gridView = (GridView) view.findViewById(R.id.mygrid_view);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (onGrideViewItemClickListener != null)
                    onGrideViewItemClickListener.onItemClick(adapterView, view, position, id);
            }
        });
        return view;
    }

    public interface OnGrideViewItemClickListener {
        void onItemClick(AdapterView<?> adapterView, View view, int position, long id);
    }
}
