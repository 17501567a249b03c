/*
 * Shows one instructional video as a card that downloads, pauses, resumes or plays it, above a
 * WebView that loads the page URL passed in the intent. initView reads the intent extras and
 * compares the length of the file already in the save folder with the expected size to pick the
 * card's starting state. It then wires the card click and calls initWebView. The click starts or
 * stops a DLManager download of videoUrl, whose callbacks post messages 1, 2 and 3 to the handler,
 * which updates the bar, size text and icon. isDownloading is shared by the click listener and the
 * handler.
 */
package com.app.okxueche.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.aigestudio.downloader.bizs.DLManager;
import cn.aigestudio.downloader.interfaces.SimpleDListener;

import com.app.okxueche.R;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.util.AppUtil;
import com.app.okxueche.util.FileSizeUtil;

import java.io.File;

public class VideoOperationMethodActivity extends BaseActivity{
	@ViewInject(R.id.nav_title)
	private TextView mNavTitle;
	@ViewInject(R.id.operation_video)
	private RelativeLayout mOperationVideo;
	@ViewInject(R.id.operation_video_img)
	private ImageView mOperationVideoImg;
	@ViewInject(R.id.operation_video_download_icon)
	private ImageView mOperationVideoDownloadIcon;
	@ViewInject(R.id.operation_video_status)
	private TextView mOperationVideoStatus;
	@ViewInject(R.id.operation_video_size)
	private TextView mOperationVideoSize;
	@ViewInject(R.id.operation_video_title)
	private TextView mOperationVideoTitle;
	@ViewInject(R.id.operation_webview)
	private WebView mOperationWebView;
	@ViewInject(R.id.download_progress)
	private ProgressBar mDownloadProgress;
	private String title;
	private String jspUrl;
	private String videoUrl;
	private String imgUrl;
	private String name;
	/**
	 * Expected length of the video from the "size" extra, 0 when absent; it is both the progress
	 * bar maximum and the threshold that decides whether the local file is complete.
	 */
	private long size;
	/**
	 * Folder the download is saved into and the local file is looked up in, always as saveDir +
	 * name; set in initView before anything reads it.
	 */
	private String saveDir = "";
	/**
	 * True while a download started from the card is taken to be running; each download tap flips
	 * it and the error message resets it to false.
	 */
	private boolean isDownloading = false;
	private StringBuffer urlBuffer;
	@Override
	protected int getLayoutId() {
		return R.layout.video_operation_method;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNavTitle.setText(mIntent.getStringExtra("title"));
		initView();
	}
	private void initView(){
		// Built first so the starting-state check and the click listener look in the same folder.
		saveDir = Environment.getExternalStorageDirectory()
				+ "/okxueche/";
		initImageFetcher(AppUtil.convertDpToPx(147));
		title = mIntent.getStringExtra("title");
		jspUrl = mIntent.getStringExtra("url");
		videoUrl = mIntent.getStringExtra("videoUrl");
		imgUrl = mIntent.getStringExtra("imgUrl");
		name = mIntent.getStringExtra("name");
		size = mIntent.getLongExtra("size", 0);
		mImageFetcher.loadImage(imgUrl+"?id=147", mOperationVideoImg);
		mOperationVideoTitle.setText(title);
		mOperationVideoSize.setText(AppUtil.ByteToM(size)+"M");
		// Three starting states follow from the local file length: 0 or less means nothing
		// downloaded, less than size means a partial file shown as paused with the bar at that
		// length, anything else means complete and ready to play. Example: size 10,000,000 with a
		// 4,000,000 file on disk gives the paused state with the bar at 40%.
		long fileSize = FileSizeUtil.getFileSize(saveDir + name);
		if(fileSize<=0){
			mOperationVideoDownloadIcon.setImageDrawable(getResources().getDrawable(R.drawable.operation_video_download));
			// The bar's range is the expected size cast to int, so the progress values posted
			// later must be in the same unit as size.
			mDownloadProgress.setMax((int) size);
			mDownloadProgress.setProgress(0);
			mDownloadProgress.setVisibility(View.VISIBLE);
			mOperationVideoStatus.setText("未下载");
		}else if(fileSize<size){
			mOperationVideoDownloadIcon.setImageDrawable(getResources().getDrawable(R.drawable.operation_video_stop));
			mDownloadProgress.setMax((int) size);
			mDownloadProgress.setProgress((int) fileSize);
			mOperationVideoStatus.setText("已暂停");
		}else{
			mOperationVideoDownloadIcon.setImageDrawable(getResources().getDrawable(R.drawable.operation_video_play));
			mOperationVideoStatus.setText("已完成");
		
		mOperationVideo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		}
		mOperationVideo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v){
				// The file length is read again on each tap, so a file that finished since the
				// screen opened goes straight to playback instead of another download.
				long fileSize = FileSizeUtil.getFileSize(saveDir + name);
				if(fileSize<size){
					// A running download is stopped and shown with the paused icon; otherwise a
					// download of videoUrl into saveDir is started and the icon switches back to
					// the download image.
					if(isDownloading){
						isDownloading = false;
						mOperationVideoDownloadIcon.setImageDrawable(getResources().getDrawable(R.drawable.operation_video_stop));
						DLManager.getInstance(mContext).dlStop(videoUrl);
					}else{
						isDownloading = true;
						mOperationVideoDownloadIcon.setImageDrawable(getResources().getDrawable(R.drawable.operation_video_download));
						// The callbacks below never touch views; each posts a Message so the
						// handler does the view updates on the thread it was created on.
						DLManager.getInstance(mContext).dlStart(videoUrl, saveDir, null, null,
								new SimpleDListener() {

									@Override
									public void onStart(String fileName,
											String realUrl, int fileLength) {
									}

									@Override
									public void onProgress(int progress,
											long fileLength) {
										// A progress of zero is not posted, so the bar and size
										// text keep their values until the first data arrives.
										if (progress > 0) {
											Message message = Message
													.obtain();
											message.what = 1;
											message.arg1 = progress;
											handler.sendMessage(message);
										}
									}

									@Override
									public void onFinish(File file) {
										super.onFinish(file);
										Message message = Message
												.obtain();
										message.what = 2;
										handler.sendMessage(message);

									}

									@Override
									public void onError(int status,
											String error) {
										super.onError(status, error);
										handler.sendEmptyMessage(3);
									}
								});
					}
				}else{
					// Reached when the file on disk is at least size long; the file name is handed
					// to openMediaPlay.
					openMediaPlay(name);
				}
			}
		});
		initWebView();
	}
	/**
	 * Configures the page WebView with a user agent ending in "okxueche", JavaScript on and
	 * network images blocked until a page finishes, then loads the "url" extra only when it is
	 * non-empty.
	 */
	private void initWebView(){
		String ua = mOperationWebView.getSettings().getUserAgentString();
		mOperationWebView.getSettings().setUseWideViewPort(true);
		mOperationWebView.getSettings().setLoadWithOverviewMode(true);
		mOperationWebView.getSettings().setUserAgentString(ua + "okxueche");
		mOperationWebView.setVerticalScrollBarEnabled(false);
		mOperationWebView.setHorizontalScrollBarEnabled(false);
		mOperationWebView.getSettings().setJavaScriptEnabled(true);
		mOperationWebView.getSettings().setGeolocationEnabled(true);
		mOperationWebView.getSettings().setAllowFileAccess(true);
		mOperationWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Images start blocked; onPageStarted blocks them again for each page and onPageFinished
		// lifts the block, so a page's text loads before its network images.
		mOperationWebView.getSettings().setBlockNetworkImage(true);
		mOperationWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mOperationWebView.getSettings().setLoadsImagesAutomatically(true);
		mOperationWebView.getSettings().setLightTouchEnabled(false);
		mOperationWebView.setWebViewClient(new WebViewClintShop());
		mOperationWebView.setDownloadListener(new WebViewDownloadClient());
		mOperationWebView.setWebChromeClient(new MyWebChromeClient());
		urlBuffer = new StringBuffer();
		String urlString = getIntent().getStringExtra("url");
		if (urlString != null && urlString.length() > 0) {
			urlBuffer.append(urlString);
		}
		if (urlBuffer.length() > 0) {
			mOperationWebView.loadUrl(urlBuffer.toString());
		}
	}

	/**
	 * Shows a dialog from page start to page finish, keeps http and https links inside the WebView
	 * and hands every other scheme to the system as an ACTION_VIEW intent.
	 */
	private class WebViewClintShop extends WebViewClient {
		@Override
		public void onLoadResource(WebView view, String url) {
			System.out.print("\n" + url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			
			// The isFinishing checks keep the dialog from being shown or hidden on an activity
			// that is closing.
			if (!isFinishing()) {
				showDialog();
			}
			mOperationWebView.getSettings().setBlockNetworkImage(true);

		}

		@SuppressLint("JavascriptInterface")
		@JavascriptInterface
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (!isFinishing()) {
				hideDialog();
			}
			mOperationWebView.getSettings().setBlockNetworkImage(false);
		}

		@Override
		// 处理网页加载失败时
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// On a load error, steps back to the previous page if there is one; otherwise blanks
			// the view with an empty HTML document.
			if (mOperationWebView.canGoBack()) {
				mOperationWebView.goBack();
			} else {
				mOperationWebView.loadData("", "text/html", "utf-8");
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load web links itself; for any other scheme, such
			// as tel:, true is returned whether or not an app accepted the intent, so the WebView
			// never tries to load it.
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

	/**
	 * Downloads started by the page are passed to the system as an ACTION_VIEW intent for the URL,
	 * to be opened by whatever app accepts it.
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

		}

		/**
		 * The alert text appears in a native dialog that cannot be cancelled, and its key listener
		 * consumes every key including Back; result.confirm() is called right after show, so the
		 * page's script resumes without waiting for the OK button.
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			// 覆盖javascript中的alert提示框
			AlertDialog.Builder builder = new AlertDialog.Builder(
					view.getContext());
			builder.setTitle("对话框").setMessage(message)
					.setPositiveButton("确定", null);
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					Log.v("onJsAlert", "keyCode==" + keyCode + "event="
							+ event);
					return true;
				}
			});
			builder.setCancelable(false);
			final AlertDialog dialog = builder.create();
			dialog.show();
			result.confirm(); // 处理confirm事件
			return true;
		}
	}

	/**
	 * Applies the download callbacks on the thread the activity was created on: what 1 carries the
	 * downloaded amount in arg1, 2 marks completion, 3 marks failure.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int completeSize = msg.arg1;
				// Shows done and total, each passed through AppUtil.ByteToM with an M suffix, and
				// moves the bar to the same raw value, measured against the size maximum set in
				// initView.
				mOperationVideoSize.setText(AppUtil.ByteToM(completeSize)+"M/"+AppUtil.ByteToM(size)+"M");
				mDownloadProgress.setProgress(completeSize);
				break;
			case 2:
				// Completion switches the card to the play icon and hides the bar; the next tap
				// finds the full file and plays it.
				mOperationVideoDownloadIcon.setImageDrawable(getResources().getDrawable(R.drawable.operation_video_play));
				mOperationVideoSize.setText(AppUtil.ByteToM(size)+"M");
				mDownloadProgress.setVisibility(View.GONE);
				mOperationVideoStatus.setText("已完成");
				break;
			case 3:
				// A failed download shows as stopped, so the next tap starts it again.
				isDownloading = false;
				mOperationVideoDownloadIcon.setImageDrawable(getResources().getDrawable(R.drawable.operation_video_stop));
				AppUtil.showShortMessage(mContext, "下载失败");
				break;
			}

		};

	};
}
