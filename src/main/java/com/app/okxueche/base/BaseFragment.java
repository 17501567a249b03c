/*
 * Base for android.app fragments that need their host screen's helpers. baseActivity is null until
 * onAttach, so constructors and field initialisers must not use it.
 */
package com.app.okxueche.base;

import android.app.Activity;
import android.app.Fragment;

/**
 * android.app 片段基类：baseActivity 为宿主页面（须继承 BaseActivity）
 */
public class BaseFragment extends Fragment {
    protected BaseActivity baseActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        baseActivity = (BaseActivity) activity;
    }
}
