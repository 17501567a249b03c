/*
 * Hosts a general in-app web page in the WebView from the layout, loading the "url" extra and
 * titling the nav bar from the "title" extra or, failing that, a short page title.
 * WebViewClintShop records each started page in lastUrl. onResume reloads that URL with a fresh
 * studentId query parameter and clears history, so returning to the screen reloads the page for
 * the current user. Links first go to ParesePushExra, which can claim them; otherwise http and
 * https stay in the WebView and other schemes go to the system. Pages reach native code through
 * the "android" JavaScript object, which copies text or stores a script for the next Back press.
 */
package com.app.okxueche.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.util.AppUtil;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

@SuppressLint("JavascriptInterface")
public class WebViewActivity extends BaseActivity {
	@ViewInject(R.id.webView)
	private WebView mWebView;
	@ViewInject(R.id.nav_title)
	private TextView mTitleText;
	private StringBuffer urlBuffer;
	private boolean isShowDialog = true;
	/**
	 * When true, onResume loads lastUrl once more and resets it; initView starts it at false.
	 */
	private boolean reLoadForRegister;
	/**
	 * Script URL set by the page through callBackJs; the next Back key loads it instead of the
	 * normal back handling, then it is cleared.
	 */
	private String needToCallBackJs;
	private boolean isRefresh = true;
	/**
	 * URL of the most recently started page, written by onPageStarted and rewritten with the
	 * current studentId in onResume.
	 */
	private String lastUrl;

	@Override
	protected int getLayoutId() {
		return R.layout.webview;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@JavascriptInterface
	private void initView() {
		reLoadForRegister = false;
		String ua = mWebView.getSettings().getUserAgentString();
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUserAgentString(ua + "okxueche");
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		// Caching is turned off, so each load fetches the page again.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setGeolocationEnabled(true);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		mWebView.getSettings().setBlockNetworkImage(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		mWebView.getSettings().setLightTouchEnabled(false);
		mWebView.setWebViewClient(new WebViewClintShop());
		mWebView.setDownloadListener(new WebViewDownloadClient());
		mWebView.setWebChromeClient(new MyWebChromeClient());
		// A non-empty "title" extra fixes the nav title; MyWebChromeClient then leaves it alone.
		if (mIntent.getStringExtra("title") != null
				&& mIntent.getStringExtra("title").length() > 0) {
			((TextView) findViewById(R.id.nav_title)).setText(mIntent
					.getStringExtra("title"));
		}
		urlBuffer = new StringBuffer();
		String urlString = getIntent().getStringExtra("url");
		if (urlString != null && urlString.length() > 0) {
			urlBuffer.append(urlString);
		}
		if (urlBuffer.length() > 0) {
			mWebView.loadUrl(urlBuffer.toString());
		}
		((ImageView) findViewById(R.id.nav_back))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The nav back arrow walks WebView history first; with no history,
						// pushbackToHome gets the first chance and popView closes the screen only
						// when it returns false.
						if (mWebView.canGoBack()) {
							isShowDialog = false;
							mWebView.goBack();
						} else {
							if (!pushbackToHome()) {
								popView();
							}
						}
					}
				});
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onResume() {
		super.onResume();
		if (lastUrl!=null){
			// Strips any existing studentId parameter and a trailing ? or & before adding the
			// current one. Example: "a?x=1&studentId=5&y=2" becomes "a?x=1&y=2", then
			// "a?x=1&y=2&studentId=7" for user 7; "a?studentId=5" becomes "a", then
			// "a?studentId=7".
			lastUrl = lastUrl.replaceAll("([?&])studentId=[^&#]*&?", "$1").replaceAll("[?&]$", "");
			String studentId = MyApplication.getUserId() + "";
			// A user id of zero or less is sent as an empty studentId value.
			if (MyApplication.getUserId() <= 0) {
				studentId = "";
			}
			if (lastUrl.indexOf("?") > 0) {
				lastUrl = lastUrl + "&studentId=" + studentId;
			} else {
				lastUrl = lastUrl + "?studentId=" + studentId;
			}
		}
		if (lastUrl != null && lastUrl.length() > 0) {
			// History is cleared before the reload so Back does not lead to the page as it was
			// loaded with the old studentId.
			mWebView.clearHistory();
			mWebView.loadUrl(lastUrl);
		}
		System.out.println(lastUrl + "\n");
		if (mWebView != null) {
			// Registers JSTOJava as "android" on each resume, so page scripts call
			// android.Copytext and android.callBackJs.
			mWebView.addJavascriptInterface(new JSTOJava(), "android");
		}
		isRefresh = false;
		if (reLoadForRegister) {
			mWebView.clearHistory();
			mWebView.loadUrl(lastUrl);
			reLoadForRegister = false;
		}
		if (mWebView != null) {
			mWebView.onResume();
		}
		// Clears history a second time after a 1000 ms delay, once the reload queued above is
		// under way.
		mWebView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mWebView.clearHistory();
			}
		}, 1000);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onPause() {
		super.onPause();
		if (mWebView != null) {
			mWebView.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		boolean ret = true;
		// A pending callback script takes over the Back key once and the key counts as handled;
		// otherwise BaseActivity's handling runs and its result is returned.
		if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK&& needToCallBackJs != null && needToCallBackJs.length() > 0) {
			mWebView.loadUrl(needToCallBackJs);
			needToCallBackJs = null;
		} else {
			ret = super.onKeyDown(keyCode, keyEvent);
		}
		return ret;
	}

	/**
	 * Makes an id from the optional type prefix and the current time in milliseconds: type "text"
	 * at time 123 gives "text123", and a null type gives just "123".
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	private class WebViewClintShop extends WebViewClient {
		@Override
		public void onLoadResource(WebView view, String url) {
			System.out.print("\n" + url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			System.out.println("onpage started" + System.currentTimeMillis());
			if (!isFinishing()) {
				showDialog();
			}
			// Each page start updates lastUrl, which is what onResume reloads.
			lastUrl = url;
			isShowDialog = true;

			mWebView.getSettings().setBlockNetworkImage(true);

		}

		@SuppressLint("JavascriptInterface")
		@JavascriptInterface
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			System.out.println("onpage finished" + System.currentTimeMillis());
			if (!isFinishing()) {
				hideDialog();
			}
			mWebView.getSettings().setBlockNetworkImage(false);

		}

		@Override
		// 处理网页加载失败时
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			if (mWebView.canGoBack()) {
				isShowDialog = false;
				mWebView.goBack();
			} else {
				mWebView.loadData("", "text/html", "utf-8");
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The URL's parameters go to ParesePushExra first; when it returns true the link
			// counts as handled and the WebView does not load it.
			String params = AppUtil.getParamsByURL(url);
			boolean ret = ParesePushExra(mContext, params.toString(), false);
			if (ret) {
				return true;
			} else {
				if (url.startsWith("http:") || url.startsWith("https:")) {
					return false;
				} else {

					try {

						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						startActivity(intent);
					} catch (Exception e) {
						return true;
					}

					return true;
				}
			}
		}
	}

	/**
	 * Downloads are handed to the system as an ACTION_VIEW intent for the URL.
	 */
	private class WebViewDownloadClient implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			// The page title is used only when no "title" extra was given and it is under 15
			// characters long; it is passed through Html.fromHtml before display.
			if ((mIntent.getStringExtra("title") == null || mIntent
					.getStringExtra("title").length() <= 0)
					&& mTitleText != null && title != null && title.length()<15) {
				mTitleText.setText(Html.fromHtml(title));
			}
		}
	}

	private class JSTOJava {
		@JavascriptInterface
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void Copytext(String copyText) {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("simple text", copyText);
			clipboard.setPrimaryClip(clip);
		}

		@JavascriptInterface
		public void callBackJs(String js) {
			// Only stores the script; onKeyDown loads it the next time Back is pressed.
			needToCallBackJs = js;
		}

	}
	
}
