/*
 * Adds no behavior; its sole constructor passes the context up to MyViewGroup.
 */
package com.app.okxueche.view.sidebar;

import android.content.Context;

import com.app.okxueche.view.MyViewGroup;

public class MyLinerLayout extends MyViewGroup {

	public MyLinerLayout(Context context) {
		super(context);
	}

}
