// Stand-in for the X5 web SDK's WebSettings: names the platform android.webkit.WebSettings with its constants and RenderPriority; WebView.getSettings() gives the platform's own.
package com.tencent.smtt.sdk;

public abstract class WebSettings extends android.webkit.WebSettings {
}
