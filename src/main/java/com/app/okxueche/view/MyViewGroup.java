package com.app.okxueche.view;

import android.content.Context;
import android.widget.LinearLayout;

/** The base of view.sidebar.MyLinerLayout: a linear layout built in code. */
public class MyViewGroup extends LinearLayout {

	public MyViewGroup(Context context) {
		super(context);
	}
}
