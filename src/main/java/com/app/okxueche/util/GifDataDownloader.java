/*
 * Fetches the bytes at the first URL with ByteArrayHttpClient on an AsyncTask; a null URL or an
 * OutOfMemoryError yields null.
 */
package com.app.okxueche.util;

import android.os.AsyncTask;
import android.util.Log;

public class GifDataDownloader extends AsyncTask<String, Void, byte[]> {
	private static final String TAG = "GifDataDownloader";

	protected byte[] doInBackground(String... params) {
		final String gifUrl = params[0];
		if (gifUrl != null) {
			try {
				return ByteArrayHttpClient.get(gifUrl);
			} catch (OutOfMemoryError e) {
				Log.e(TAG, "GifDecode OOM: " + gifUrl, e);
			}
		}
		return null;
	}
}
