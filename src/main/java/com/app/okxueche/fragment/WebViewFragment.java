/*
 * Builds a WebView in code, turns on JavaScript, gives it a plain WebViewClient and loads url when
 * one was given.
 */
package com.app.okxueche.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.okxueche.base.BaseFragment;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 在页面内打开 url 的网页（JS 开启，链接在本页内跳转）
 */
@SuppressLint("ValidFragment")
public class WebViewFragment extends BaseFragment {
	private String url;

	/**
	 * Leaves url null, so the page stays blank; a fragment that the system re-creates comes
	 * through here, because url lives only in a field.
	 */
	public WebViewFragment() {
	}

	public WebViewFragment(String url) {
		this.url = url;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WebView webView = new WebView(getActivity());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		if (url != null)
			webView.loadUrl(url);
		return webView;
	}
}
