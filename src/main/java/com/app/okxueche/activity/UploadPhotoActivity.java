/*
 * Lets the user pick an image, copies it into the app cache, and uploads that copy's path through
 * UpyunUploadTask. photoPath is the state shared by the picker result and the upload button. It
 * stays null until a pick has been copied, so the button refuses to upload before then. After a
 * successful upload, the orderNum extra this screen was started with is passed on to
 * PayMethodActivity, and this screen closes.
 */
package com.app.okxueche.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.okxueche.R;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.base.BaseTask;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.task.UpyunUploadTask;
import com.app.okxueche.util.AppUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 新学员报名先上传一张证件照片（UpyunUploadTask），上传成功后去选择支付方式，订单号随之带过去。
 */
public class UploadPhotoActivity extends BaseActivity {
	@ViewInject(R.id.nav_title)
	private TextView mNavTitle;
	@ViewInject(R.id.upload_photo_img)
	private ImageView mPhotoImg;
	@ViewInject(R.id.upload_photo_btn)
	private Button mUploadBtn;
	private String photoPath;

	@Override
	protected int getLayoutId() {
		return R.layout.upload_photo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNavTitle.setText("上传照片");
		mPhotoImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 1 is the only code that onActivityResult acts on; results under any
				// other code are ignored.
				startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
			}
		});
		mUploadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// photoPath is set only after a pick has been copied completely, so an empty value
				// means no pick has succeeded yet.
				if (AppUtil.isEmpty(photoPath)) {
					AppUtil.showRadiusToast(mContext, "请先选择照片");
				} else {
					// The code names no upload space or form key: the bucket is the app's name and no key is sent.
					new UpyunUploadTask(uploadUiChange, "okxueche", "").execute(photoPath);
				}
			}
		});
	}

	private BaseTask.UiChange uploadUiChange = new BaseTask.UiChange() {
		@Override
		public void preUiChange(String s) {
			// The dialog covers the whole upload, and lateUiChange hides it before either outcome
			// is handled.
			showDialog();
		}

		@Override
		public void lateUiChange(Object value, Boolean isSuccess, String s) {
			hideDialog();
			if (isSuccess) {
				Bundle bundle = new Bundle();
				// The order number comes from this screen's own start intent; if that extra is
				// absent, getStringExtra gives null and null is passed on.
				bundle.putString("orderNum", mIntent.getStringExtra("orderNum"));
				pushView(PayMethodActivity.class, bundle);
				// Finishing after the payment screen starts keeps this screen out of the back
				// stack, so going back from payment does not return here.
				popView();
			} else {
				AppUtil.showShortMessage(mContext, "上传图片失败！");
			}
		}
	};

	/** The picked image is copied into the cache, since the upload reads a file path. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.getData() != null) {
			try {
				// Every pick overwrites the same cache file, so only the latest image is ever
				// uploaded.
				File file = new File(getCacheDir(), "upload_photo.jpg");
				InputStream in = getContentResolver().openInputStream(data.getData());
				FileOutputStream out = new FileOutputStream(file);
				byte[] buf = new byte[8192];
				// Copies in 8 KB chunks and stops when read returns -1 at the end of the stream.
				for (int n; (n = in.read(buf)) > 0;)
					out.write(buf, 0, n);
				in.close();
				out.close();
				photoPath = file.getPath();
				mPhotoImg.setImageURI(Uri.fromFile(file));
			} catch (Exception e) {
				// On any failure, such as an unreadable URI, photoPath and the preview keep
				// whatever they held before.
				AppUtil.showShortMessage(mContext, "无法读取该照片");
			}
		}
	}
}
