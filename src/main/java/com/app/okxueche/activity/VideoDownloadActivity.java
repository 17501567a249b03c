/*
 * Shows a screen of video download rows built from a VideoInfo list passed in the intent, and
 * starts, pauses and tracks those downloads through the shared DLManager. Each row's state is read
 * from the size of its file under saveDir: no file means not downloaded, a shorter file means
 * paused, and a full-size file means done, so a tap opens it. Every row is kept in items as a map
 * of its view and its VideoInfo; download callbacks post that map to handler, which updates the
 * row on the handler's thread. A bulk button starts or stops all unfinished rows, and a second
 * button flips the stored Wi-Fi-only preference that puts a confirmation dialog in front of new
 * downloads.
 */
package com.app.okxueche.activity;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.aigestudio.downloader.bizs.DLManager;
import cn.aigestudio.downloader.interfaces.SimpleDListener;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.entiy.VideoInfo;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.util.AppUtil;
import com.app.okxueche.util.FileSizeUtil;
import com.app.okxueche.view.TTLDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows are added by hand to a LinearLayout rather than through an adapter, so every row view lives
 * for the whole screen and can be found again through items.
 */
public class VideoDownloadActivity extends BaseActivity implements
		View.OnClickListener {

	@Override
	protected int getLayoutId() {
		return R.layout.video_download_manger;
	}

	@ViewInject(R.id.nav_title)
	private TextView mNavTitle;

	@ViewInject(R.id.download_list_layout)
	private LinearLayout mDownloadListLayout;

	@ViewInject(R.id.all_download)
	private RelativeLayout mAllDownload;
	@ViewInject(R.id.all_download_text)
	private TextView mAllDownloadText;

	@ViewInject(R.id.wifi_download)
	private RelativeLayout mWifiDownload;
	@ViewInject(R.id.wifi_download_text)
	private TextView mWifiDownloadText;

	/**
	 * One entry per row, in list order, with keys "view" (the inflated row) and "data" (its
	 * VideoInfo); download callbacks and the bulk actions both locate a row through these maps.
	 */
	private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

	/**
	 * Ends in a slash, so saveDir + videoInfo.name is the path whose size decides each row's
	 * state.
	 */
	private String saveDir;
	private long fileLen;
	private List<VideoInfo> list;
	/**
	 * Null until oneDownloading first runs, so the two-argument setStatus must not be called
	 * before then.
	 */
	private TextView downloadStatus;
	/**
	 * True while the bulk button shows "全部暂停", meaning its next tap stops instead of starts.
	 */
	private boolean allDownload = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNavTitle.setText(mIntent.getStringExtra("title"));

		initView();
	}

	private void initView() {

		// Sets the manager's task limit to 2 before any row can start a download; the bulk start
		// still calls dlStart for every unfinished row.
		DLManager.getInstance(mContext).setMaxTask(2);

		// Selected state and icon both mirror the stored Wi-Fi-only setting, so the button opens
		// in the state that onClick will flip.
		mWifiDownload.setSelected(MyApplication.onlyWifiDownload());

		if (MyApplication.onlyWifiDownload()) {
			Drawable wifiDrawable = mContext.getResources().getDrawable(
					R.drawable.wifi_download_icon);
			wifiDrawable.setBounds(0, 0, wifiDrawable.getMinimumWidth(),
					wifiDrawable.getMinimumHeight());
			mWifiDownloadText.setCompoundDrawables(wifiDrawable, null, null,
					null);
		} else {
			Drawable wifiDrawable = mContext.getResources().getDrawable(
					R.drawable.wifi_download_off);
			wifiDrawable.setBounds(0, 0, wifiDrawable.getMinimumWidth(),
					wifiDrawable.getMinimumHeight());
			// 设置图片
			mWifiDownloadText.setCompoundDrawables(wifiDrawable, null, null,
					null);
		}

		// The size checks look for saveDir + videoInfo.name while dlStart is given only saveDir,
		// so a row counts as started or finished only if the library saves the file under that
		// same name.
		saveDir = Environment.getExternalStorageDirectory() + "/okxueche/";

		// A missing extra leaves list null: no rows are built, items stays empty and both bulk
		// actions loop over nothing.
		list = (List<VideoInfo>) mIntent.getSerializableExtra("list");
		mAllDownload.setOnClickListener(this);
		mWifiDownload.setOnClickListener(this);
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				VideoInfo videoInfo = list.get(i);
				View view = createDownloadRow(videoInfo);
				mDownloadListLayout.addView(view);
			}
		}
	}

	/**
	 * Inflates one row, records it in items, and sets its first state from the file on disk: size
	 * 0 or less shows "未下载", a file shorter than videoInfo.size shows "已暂停" with the bar at that
	 * many bytes, and anything else shows "已下载" with the arrow. For example, with size 10485760
	 * and a 5242880-byte file the row shows "5.0M/10.0M".
	 */
	private View createDownloadRow(final VideoInfo videoInfo) {

		final ViewHolder viewHolder = new ViewHolder();
		View convertView = this.inflater.inflate(R.layout.download_item, null);
		viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.download_item_layout);
		viewHolder.title = (TextView) convertView.findViewById(R.id.download_title);
		viewHolder.size = (TextView) convertView.findViewById(R.id.download_size);
		viewHolder.status = (TextView) convertView.findViewById(R.id.download_status);
		viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.download_progress);
		viewHolder.arrow = (ImageView) convertView.findViewById(R.id.download_arrow);

		viewHolder.title.setText(videoInfo.title);
		// Megabytes truncated to one decimal: 5767168 bytes gives 5.5 * 10 = 55, then 55 / 10.0
		// prints "5.5M"; 1500000 bytes gives 14.3, truncated to 14 and printed as "1.4M".
		viewHolder.size.setText((int) (videoInfo.size / 1024.0 / 1024.0 * 10) / 10.0 + "M");

		final Map<String, Object> map = new HashMap<String, Object>();
		map.put("view", convertView);
		map.put("data", videoInfo);
		items.add(map);

		final long completeSize = FileSizeUtil.getFileSize(saveDir + videoInfo.name);
		if (completeSize <= 0) {
			Drawable statusDrawable = MyApplication.mContext.getResources().getDrawable(R.drawable.download_down);
			statusDrawable.setBounds(0, 0, statusDrawable.getMinimumWidth(), statusDrawable.getMinimumHeight());
			viewHolder.status.setText("未下载");
			viewHolder.status.setCompoundDrawables(null, null, statusDrawable, null);
			viewHolder.arrow.setVisibility(View.INVISIBLE);
		} else {
			if (completeSize < videoInfo.size) {
				Drawable statusDrawable = MyApplication.mContext.getResources().getDrawable(R.drawable.download_stop);
				statusDrawable.setBounds(0, 0, statusDrawable.getMinimumWidth(), statusDrawable.getMinimumHeight());
				viewHolder.status.setText("已暂停");
				viewHolder.status.setCompoundDrawables(null, null, statusDrawable, null);

				// Max and progress are in bytes narrowed to int, the same unit as the byte counts
				// later passed as arg1 to setDownloadUi.
				viewHolder.progressBar.setMax((int) videoInfo.size);
				viewHolder.progressBar.setProgress((int) completeSize);
				viewHolder.progressBar.setVisibility(View.VISIBLE);
				viewHolder.arrow.setVisibility(View.INVISIBLE);
				viewHolder.size.setText((int) (completeSize / 1024.0 / 1024.0 * 10) / 10.0
						+ "M/"
						+ (int) (videoInfo.size / 1024.0 / 1024.0 * 10) / 10.0
						+ "M");
			} else {
				Drawable statusDrawable = MyApplication.mContext.getResources().getDrawable(R.drawable.download_complte);
				statusDrawable.setBounds(0, 0, statusDrawable.getMinimumWidth(), statusDrawable.getMinimumHeight());
				viewHolder.status.setText("已下载");
				viewHolder.status.setCompoundDrawables(null, null, statusDrawable, null);
				viewHolder.arrow.setVisibility(View.VISIBLE);
			}
		}

		// The file size is read again on each tap, so a row whose file became complete after it
		// was built now opens the video instead of downloading.
		viewHolder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				long completeSize = FileSizeUtil.getFileSize(saveDir + videoInfo.name);
				if (completeSize < videoInfo.size) {
					// The Wi-Fi check only guards a new start; a tap on a running download goes
					// straight to oneDownloading, which pauses it.
					if(!DLManager.getInstance(mContext).isDownload(videoInfo.videoUrl)){
						
						if(MyApplication.onlyWifiDownload() && !AppUtil.isWifi(mContext)){
							TTLDialog dialog = new TTLDialog();
							dialog.AlertDialogView(mContext,"温馨提示","当前网络环境为2G/3G/4G,您确定继续下载视频么？", new TTLDialog.DialogChoiceBtnClickListener(){
								@Override
								public void onPositiveBtnClickListener() {
									oneDownloading(viewHolder,videoInfo,map);
								}
								// Declining leaves the row as it was; nothing is started.
								@Override
								public void onNegativeBtnClickListener() {
								}
								
							});
							dialog.setNegativeBtnText("暂不下载");
							dialog.setPositiveBtnText("允许下载");
							dialog.show();
						}else{
							oneDownloading(viewHolder,videoInfo,map);
						}
						
					}else{
						oneDownloading(viewHolder,videoInfo,map);
					}
				}else{
					// A complete file is handed by name to openMediaPlay.
					openMediaPlay(videoInfo.name);
				}
			}
		});
		
		return convertView;
	}
	
	/**
	 * Toggles one row: if DLManager reports the URL as active it is stopped and labelled paused,
	 * otherwise it is labelled downloading and started, with each callback posting this row's map
	 * to handler so the UI changes run on the handler's thread.
	 */
	private void oneDownloading(final ViewHolder viewHolder,final VideoInfo videoInfo,final Map<String, Object> map){
		
		// These fields always hold the row clicked last. The two-argument setStatus writes to that
		// row; the onStart below sets its own row's max from its own video's size.
		downloadStatus = viewHolder.status;
		fileLen = videoInfo.size;
		
		DLManager dlManager = DLManager.getInstance(mContext);
		if (dlManager.isDownload(videoInfo.videoUrl)) {
			dlManager.dlStop(videoInfo.videoUrl);
			setStatus("已暂停", R.drawable.download_stop);
		} else {
			setStatus("下载中", R.drawable.download_start);
			// The bar is shown now but gets its max only in onStart, so until then it keeps its
			// earlier max, which is 100 for a ProgressBar never given one.
			viewHolder.progressBar.setVisibility(View.VISIBLE);
			dlManager.dlStart(videoInfo.videoUrl, saveDir, null, null,
					new SimpleDListener() {
						@Override
						public void onStart(String fileName, String realUrl,
								int fileLength) {

							viewHolder.progressBar.setMax((int) videoInfo.size);
						}

						@Override
						public void onProgress(final int progress, final long fileLength) {
							// Only positive byte counts are posted; arg1 carries the count, which
							// handler case 1 passes to setDownloadUi as the bar's progress.
							if (progress > 0) {
								Message message = Message.obtain();
								message.what = 1;
								message.obj = map;
								message.arg1 = progress;
								handler.sendMessage(message);
							}
						}

						@Override
						public void onFinish(File file) {
							super.onFinish(file);
							Message message = Message.obtain();
							message.what = 2;
							message.obj = map;
							handler.sendMessage(message);
						}

						@Override
						public void onError(int status, String error) {
							super.onError(status, error);
							// obtainMessage(3, map) fills what and obj just as the manual Message
							// setup above does.
							handler.sendMessage(handler.obtainMessage(3, map));
						}
					});
		}
	}

	/**
	 * Holds one row's views for createDownloadRow and its click listener, which passes it on to
	 * oneDownloading; the handler paths instead find the views again from the row stored in items.
	 */
	class ViewHolder {
		RelativeLayout layout;
		TextView title;
		TextView size;
		TextView status;
		ProgressBar progressBar;
		ImageView arrow;
	}

	// what 1: progress update, what 2: download finished, what 3: download failed
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Map<String, Object> downloadingMap = (Map<String, Object>) msg.obj;
				int completeSize = msg.arg1;
				setDownloadUi(downloadingMap, completeSize);
				break;
			case 2:
				Map<String, Object> downloadSuccessMap = (Map<String, Object>) msg.obj;
				setSuccessUi(downloadSuccessMap);
				break;
			case 3:
				// The row shows the failure; a tap on it starts the download again.
				View failedView = (View) ((Map<String, Object>) msg.obj).get("view");
				setStatus("下载失败", R.drawable.download_stop, (TextView) failedView.findViewById(R.id.download_status));
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Looks up the bar and size label inside the given row's view, so progress reaches the right
	 * row even when several downloads run; the text is done bytes over total, each truncated to
	 * one decimal megabyte as in createDownloadRow.
	 */
	private void setDownloadUi(Map<String, Object> map, int completeSize) {

		View view = (View) map.get("view");
		VideoInfo videoInfo = (VideoInfo) map.get("data");

		ProgressBar progressBar = (ProgressBar) view
				.findViewById(R.id.download_progress);
		TextView size = (TextView) view.findViewById(R.id.download_size);
		progressBar.setProgress(completeSize);
		size.setText((int) (completeSize / 1024.0 / 1024.0 * 10) / 10.0 + "M/"
				+ (int) (videoInfo.size / 1024.0 / 1024.0 * 10) / 10.0 + "M");
	}

	/**
	 * Puts a row into its finished state: bar hidden, arrow shown, status "已下载" and the plain
	 * total size, matching what createDownloadRow shows for a full file.
	 */
	private void setSuccessUi(Map<String, Object> map) {

		View view = (View) map.get("view");
		VideoInfo videoInfo = (VideoInfo) map.get("data");

		ProgressBar progressBar = (ProgressBar) view
				.findViewById(R.id.download_progress);
		ImageView arrow = (ImageView) view.findViewById(R.id.download_arrow);
		TextView status = (TextView) view.findViewById(R.id.download_status);
		TextView size = (TextView) view.findViewById(R.id.download_size);
		progressBar.setVisibility(View.INVISIBLE);
		arrow.setVisibility(View.VISIBLE);
		setStatus("已下载", R.drawable.download_complte, status);
		size.setText((int) (videoInfo.size / 1024.0 / 1024.0 * 10) / 10.0 + "M");
	}

	/**
	 * Updates whichever row downloadStatus points at; each call to it comes from oneDownloading
	 * after that field has been set.
	 */
	private void setStatus(String status, int resourceId) {
		Drawable statusDrawable = MyApplication.mContext.getResources()
				.getDrawable(resourceId);
		statusDrawable.setBounds(0, 0, statusDrawable.getMinimumWidth(),
				statusDrawable.getMinimumHeight());
		downloadStatus.setText(status);
		downloadStatus.setCompoundDrawables(null, null, statusDrawable, null);
	}

	/**
	 * Draws the same status and icon as the two-argument form, but on a label the caller names,
	 * which the bulk and handler paths need for rows that were not clicked.
	 */
	private void setStatus(String status, int resourceId, TextView statusText) {
		Drawable statusDrawable = MyApplication.mContext.getResources()
				.getDrawable(resourceId);
		statusDrawable.setBounds(0, 0, statusDrawable.getMinimumWidth(),
				statusDrawable.getMinimumHeight());
		statusText.setText(status);
		statusText.setCompoundDrawables(null, null, statusDrawable, null);
	}

	/**
	 * Runs the bulk start, first asking for confirmation when only-Wi-Fi is on and the device is
	 * not on Wi-Fi; onClick has already switched the bulk button to its stop state before this
	 * runs.
	 */
	private void allDownload() {
		if(MyApplication.onlyWifiDownload() && !AppUtil.isWifi(mContext)){
			TTLDialog dialog = new TTLDialog();
			dialog.AlertDialogView(mContext,"温馨提示","当前网络环境为2G/3G/4G,您确定继续下载视频么？", new TTLDialog.DialogChoiceBtnClickListener(){
				@Override
				public void onPositiveBtnClickListener() {
					allDownloading();
				}
				@Override
				public void onNegativeBtnClickListener() {
					// Nothing was started, so the bulk button goes back to "全部下载".
					allDownload = false;
					mAllDownload.setSelected(false);
					mAllDownloadText.setText("全部下载");
					mAllDownloadText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.all_download_icon, 0, 0, 0);
				}
				
			});
			dialog.setNegativeBtnText("暂不下载");
			dialog.setPositiveBtnText("允许下载");
			dialog.show();
		}else{
			allDownloading();
		}
	}
	
	/**
	 * Starts every row whose file is still shorter than its video size, including rows whose URL
	 * may already be active, and sets each bar's max at once rather than in onStart. Each listener
	 * posts its own row's map, so progress lands on the right row.
	 */
	private void allDownloading() {
		for (int i = 0; i < items.size(); i++) {
			final Map<String, Object> map = items.get(i);
			View view = (View) map.get("view");
			final VideoInfo videoInfo = (VideoInfo) map.get("data");
			long filesize = FileSizeUtil.getFileSize(saveDir + videoInfo.name);

			if (filesize < videoInfo.size) {

				TextView status = (TextView) view
						.findViewById(R.id.download_status);
				ProgressBar progressBar = (ProgressBar) view
						.findViewById(R.id.download_progress);
				DLManager dlManager = DLManager.getInstance(mContext);

				setStatus("下载中", R.drawable.download_start, status);
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setMax((int) videoInfo.size);
				dlManager.dlStart(videoInfo.videoUrl, saveDir, null, null,
						new SimpleDListener() {
							@Override
							public void onStart(String fileName,
									String realUrl, int fileLength) {

							}

							@Override
							public void onProgress(final int progress,
									long fileLength) {
								if (progress > 0) {
									Message message = Message.obtain();
									message.what = 1;
									message.obj = map;
									message.arg1 = progress;
									handler.sendMessage(message);
								}
							}

							@Override
							public void onFinish(File file) {
								super.onFinish(file);
								Message message = Message.obtain();
								message.what = 2;
								message.obj = map;
								handler.sendMessage(message);
							}

							@Override
							public void onError(int status, String error) {
								super.onError(status, error);
								handler.sendMessage(handler.obtainMessage(3, map));
							}
						});
			}
		}
	}

	/**
	 * Labels every row whose file is still short as "已暂停" and calls dlStop on its URL, whether or
	 * not that row was running; complete rows are left alone.
	 */
	private void allStop() {

		for (int i = 0; i < items.size(); i++) {
			Map<String, Object> map = items.get(i);
			View view = (View) map.get("view");
			final VideoInfo videoInfo = (VideoInfo) map.get("data");
			long filesize = FileSizeUtil.getFileSize(saveDir + videoInfo.name);

			if (filesize < videoInfo.size) {

				TextView status = (TextView) view
						.findViewById(R.id.download_status);
				DLManager dlManager = DLManager.getInstance(mContext);
				setStatus("已暂停", R.drawable.download_stop, status);
				dlManager.dlStop(videoInfo.videoUrl);
			}
		}
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		// The bulk button flips allDownload and its own label and icon before starting or
		// stopping, so the label names the action its next tap will take.
		case R.id.all_download:
			if (!allDownload) {
				allDownload = true;
				mAllDownload.setSelected(true);
				mAllDownloadText.setText("全部暂停");
				Drawable allDrawable = mContext.getResources()
						.getDrawable(R.drawable.all_download_on);
				allDrawable.setBounds(0, 0, allDrawable.getMinimumWidth(),
						allDrawable.getMinimumHeight());
				mAllDownloadText.setCompoundDrawables(allDrawable, null, null,
						null);
				allDownload();
			} else {
				allDownload = false;
				mAllDownload.setSelected(false);
				mAllDownloadText.setText("全部下载");
				Drawable allDrawable = mContext.getResources()
						.getDrawable(R.drawable.all_download_icon);
				allDrawable.setBounds(0, 0, allDrawable.getMinimumWidth(),
						allDrawable.getMinimumHeight());
				mAllDownloadText.setCompoundDrawables(allDrawable, null, null,
						null);
				allStop();
			}
			break;
		case R.id.wifi_download:
			// Writes the opposite of the current MyApplication.onlyWifiDownload() value under the
			// key "onlyWifiDownload" and redraws the button to match; commit writes it
			// synchronously before this handler returns.
			SharedPreferences.Editor editor = MyApplication.config.edit();
			if (MyApplication.onlyWifiDownload()) {
				mWifiDownload.setSelected(false);
				editor.putBoolean("onlyWifiDownload", false);
				Drawable wifiDrawable = mContext.getResources().getDrawable(
						R.drawable.wifi_download_off);
				wifiDrawable.setBounds(0, 0, wifiDrawable.getMinimumWidth(),
						wifiDrawable.getMinimumHeight());
				mWifiDownloadText.setCompoundDrawables(wifiDrawable, null,
						null, null);
			} else {
				mWifiDownload.setSelected(true);
				editor.putBoolean("onlyWifiDownload", true);
				Drawable wifiDrawable = mContext.getResources().getDrawable(
						R.drawable.wifi_download_icon);
				wifiDrawable.setBounds(0, 0, wifiDrawable.getMinimumWidth(),
						wifiDrawable.getMinimumHeight());
				mWifiDownloadText.setCompoundDrawables(wifiDrawable, null,
						null, null);
			}
			editor.commit();
			break;
		default:
			break;
		}
	}

}
