/*
 * A single-title dialog with a confirm and a cancel button, built by AlertDialogView, which must
 * run before show, dismiss or the label setters. The dialog's window is centered and narrowed by a
 * margin on each side. A button click calls the matching callback first and only then dismisses.
 * Cancelability is not changed, so the dialog keeps its default behavior for back presses.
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
import android.widget.TextView;

import com.app.okxueche.R;
import com.app.okxueche.util.AppUtil;

public class VerDoubleButtonDialog implements android.view.View.OnClickListener{
	
	private Dialog dialog;
	private Button confirmBtn,cancelBtn;
	private DialogChoiceBtnClickListener choiceBtnClickListener;

	public void AlertDialogView(Context context,String title,DialogChoiceBtnClickListener choiceBtnClickListener){
		this.choiceBtnClickListener = choiceBtnClickListener;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.ver_double_button_dialog, null);
		confirmBtn = (Button)view.findViewById(R.id.dialog_btn);
		cancelBtn = (Button)view.findViewById(R.id.dialog_cancel_btn);
		TextView titleText = (TextView)view.findViewById(R.id.price_dialog_title);
		titleText.setText(title);
		confirmBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		dialog = new Dialog(context,R.style.myDialogTheme);
		dialog.setContentView(view);
        // The attributes can be set only after setContentView, on the dialog's own window.
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        // The width is the screen width less twice convertDpToPx(65). For example, if that returns
        // 195 on a 1080-pixel-wide screen, the width is 1080 - 390 = 690.
        lp.width = AppUtil.getScreenWidth(context) - (AppUtil.convertDpToPx(65) * 2);
        dialogWindow.setAttributes(lp);
	}
	
	public void show(){
		if(dialog != null){
			dialog.show();
		}
	}
	
	public void dismiss(){
		if(dialog != null){
			dialog.dismiss();
		}
	}
	
	/**
	 * A null or empty text keeps the layout's default label.
	 */
	public void setPositiveBtnText(String text){
    	if(AppUtil.isNotEmpty(text)){
    		confirmBtn.setText(text);
    	}
	}
	
	public void setNegativeBtnText(String text){
    	if(AppUtil.isNotEmpty(text)){
    		cancelBtn.setText(text);
    	}
	}
	
	public interface DialogChoiceBtnClickListener{
		void onPositiveBtnClickListener();
		void onNegativeBtnClickListener();
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.dialog_btn:
			// The callback runs while the dialog is still showing, and the dialog is closed
			// afterwards.
			choiceBtnClickListener.onPositiveBtnClickListener();
			dismiss();
			break;
		case R.id.dialog_cancel_btn:
			choiceBtnClickListener.onNegativeBtnClickListener();
			dismiss();
			break;
		}
	}
}
