/*
 * Wraps a centered Dialog with a title, a confirm button and a close icon. AlertDialogView must be
 * called first, because it builds the Dialog and stores the listener, and show and dismiss do
 * nothing until then. Both controls send their clicks to onClick. onClick notifies the listener
 * and then dismisses the dialog, so either control closes it.
 */
package com.app.okxueche.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.okxueche.R;
import com.app.okxueche.util.AppUtil;

/**
 * 带关闭按钮的对话框
 * 
 */
public class HaveCloseDialog implements View.OnClickListener {

	private Dialog dialog;
	private Button confirmBtn;
	private ImageView closeIcon;
	/**
	 * May be null; onClick checks it before every callback.
	 */
	private DialogChoiceBtnClickListener choiceBtnClickListener;

	/**
	 * 创建对话框
	 * 
	 * @param context
	 *            上下文对象
	 */
	public void AlertDialogView(Context context, String title, DialogChoiceBtnClickListener listener) {
		// Calling this method again builds a new Dialog and replaces the stored one, so show and
		// dismiss then act only on the newest.
		choiceBtnClickListener = listener;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the layout_ size values on the layout root are not applied;
		// the width is set on the window below instead.
		View view = inflater.inflate(R.layout.have_close_dialog, null);
		confirmBtn = (Button) view.findViewById(R.id.have_close_btn);
		closeIcon = (ImageView) view.findViewById(R.id.have_close_icon);
		TextView titleText = (TextView) view.findViewById(R.id.have_close_title);

		titleText.setText(title);
		confirmBtn.setOnClickListener(this);
		closeIcon.setOnClickListener(this);

		dialog = new Dialog(context, R.style.myDialogTheme); // 创建Dialog并设置样式主题
		// Because the dialog cannot be cancelled, the confirm button and the close icon are the
		// only ways for the user to close it.
		dialog.setCancelable(false); // 设置点击返回键不能取消该Dialog
		dialog.setContentView(view);// 设置Dialog的内容视图
		// 获得dialog的window窗口
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		// The width is the screen width minus a 20dp margin on each side. For example, if
		// convertDpToPx(20) returns 60, a 1080-pixel screen gives 1080 - 120 = 960 pixels.
		lp.width = AppUtil.getScreenWidth(context) - AppUtil.convertDpToPx(20) * 2; // 设置宽度
		// Writes the changed width back to the window so that it takes effect.
		dialogWindow.setAttributes(lp);
	}

	/**
	 * 显示对话框
	 */
	public void show() {
		if (dialog != null) {
			dialog.show();
		}
	}

	/**
	 * 取消对话框
	 */
	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public interface DialogChoiceBtnClickListener {
		/**
		 * 确定按钮点击处理
		 */
		public void confirmBtn();

		/**
		 * 关闭按钮点击处理
		 */
		public void close();
	}

	@Override
	public void onClick(View v) {
		// Ids that match neither case are ignored, and the dialog stays open.
		switch (v.getId()) {
		case R.id.have_close_icon: // 关闭按钮
			if (choiceBtnClickListener != null) {
				choiceBtnClickListener.close();
			}

			// The listener runs before the dismiss, so the dialog is still showing during the
			// callback.
			dismiss();
			break;

		case R.id.have_close_btn: // 确定按钮
			if (choiceBtnClickListener != null) {
				choiceBtnClickListener.confirmBtn();
			}

			dismiss();
			break;
		}
	}

}
