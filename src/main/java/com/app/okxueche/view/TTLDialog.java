/*
 * A non-cancelable two-button dialog showing a title and a content text. AlertDialogView must run
 * first: it builds the dialog, binds both buttons and stores the callback. Before it runs, show
 * and dismiss do nothing. Either button dismisses the dialog and then calls the matching callback
 * method.
 */
package com.app.okxueche.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.okxueche.R;
import com.app.okxueche.util.AppUtil;

public class TTLDialog implements android.view.View.OnClickListener{
	
	private Dialog dialog;
	private Button confirmBtn,cancelBtn;
	private DialogChoiceBtnClickListener choiceBtnClickListener;

	public void AlertDialogView(Context context,String title,String content,DialogChoiceBtnClickListener choiceBtnClickListener){
		this.choiceBtnClickListener = choiceBtnClickListener;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.ttl_dialog, null);
		confirmBtn = (Button)view.findViewById(R.id.dialog_ok_btn);
		cancelBtn = (Button)view.findViewById(R.id.dialog_cancel_btn);
		TextView titleText = (TextView)view.findViewById(R.id.ttl_dialog_title);
		titleText.setText(title);
		TextView contentText = (TextView)view.findViewById(R.id.ttl_dialog_content);
		contentText.setText(content);
		confirmBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		dialog = new Dialog(context,R.style.myDialogTheme);
		// Back presses and outside touches cannot close the dialog, so only the two buttons do.
		dialog.setCancelable(false);
		dialog.setContentView(view);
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
	 * A null or empty text leaves the button's current label in place. confirmBtn is bound only by
	 * AlertDialogView.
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
		case R.id.dialog_ok_btn:
			// The dialog is dismissed before the callback runs, so the callback can open another
			// dialog.
			dismiss();
			choiceBtnClickListener.onPositiveBtnClickListener();
			break;
		case R.id.dialog_cancel_btn:
			dismiss();
			choiceBtnClickListener.onNegativeBtnClickListener();
			break;
		}
	}
}
