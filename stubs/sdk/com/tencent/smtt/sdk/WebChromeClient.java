// Stand-in for the X5 web SDK's WebChromeClient: a platform WebChromeClient whose callback takes this SDK's WebView.
package com.tencent.smtt.sdk;

public class WebChromeClient extends android.webkit.WebChromeClient {

    public void onReceivedTitle(WebView view, String title) {
    }

    @Override
    public final void onReceivedTitle(android.webkit.WebView view, String title) {
        onReceivedTitle((WebView) view, title);
    }
}
