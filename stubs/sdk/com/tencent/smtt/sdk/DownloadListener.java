// Stand-in for the X5 web SDK's DownloadListener: the platform android.webkit.DownloadListener under this name.
package com.tencent.smtt.sdk;

public interface DownloadListener extends android.webkit.DownloadListener {
}
