/*
 * Shows eight text entries for new drivers. Entries one to seven each open a web page numbered by
 * their position, and the eighth opens a native activity. The views are bound in onCreateView, and
 * the listeners are attached in onActivityCreated.
 */
package com.app.okxueche.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.okxueche.R;
import com.app.okxueche.activity.NewDriverEightActivity;
import com.app.okxueche.activity.WebViewActivity;
import com.app.okxueche.base.BaseFragment;

public class NewDriverFragment extends BaseFragment {
	private TextView oneText;
	private TextView twoText;
	private TextView threeText;
	private TextView fourText;
	private TextView fiveText;
	private TextView sixText;
	private TextView sevenText;
	private TextView eightText;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.newdriver, container, false);
		oneText = (TextView)view.findViewById(R.id.newdriver_one_text);
		twoText = (TextView)view.findViewById(R.id.newdriver_two_text);
		threeText = (TextView)view.findViewById(R.id.newdriver_three_text);
		fourText = (TextView)view.findViewById(R.id.newdriver_four_text);
		fiveText = (TextView)view.findViewById(R.id.newdriver_five_text);
		sixText = (TextView)view.findViewById(R.id.newdriver_six_text);
		sevenText = (TextView)view.findViewById(R.id.newdriver_seven_text);
		eightText = (TextView)view.findViewById(R.id.newdriver_eight_text);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The number passed to push matches each entry's position and becomes the page number in
		// the URL.
		oneText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				push(1);
			}
		});
		twoText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				push(2);
			}
		});
		threeText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				push(3);
			}
		});
		fourText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				push(4);
			}
		});
		fiveText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				push(5);
			}
		});
		sixText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				push(6);
			}
		});
		sevenText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				push(7);
			}
		});
		// The eighth entry does not use push; it opens its own activity with no extras.
		eightText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				baseActivity.pushView(NewDriverEightActivity.class, null);
			}
		});
	}
	
	/**
	 * The type goes into the page name, so type 3 loads NewDriver_3.html in WebViewActivity. No
	 * range check is made, and any int builds a URL.
	 */
	private void push(int type){
		Bundle bd = new Bundle();
		bd.putString("url", "http://app.drivingschool.example/ExamRule/NewDriver_" + type +".html");
		baseActivity.pushView(WebViewActivity.class, bd);
	}
}
