/*
 * Base support-library fragment that caches its host activity and a layout inflater for subclasses
 * once onCreate has run.
 */
package com.app.okxueche.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;

public class SupportBaseFragment extends Fragment {
    protected BaseActivity baseActivity;
    protected LayoutInflater mInflater;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a BaseActivity or this cast throws ClassCastException; both fields stay
        // null until this point.
        baseActivity=(BaseActivity) getActivity();
        mInflater = (LayoutInflater) baseActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
}
