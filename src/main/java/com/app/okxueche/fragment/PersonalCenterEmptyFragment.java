/*
 * Reads the text and the image id from the arguments each time the view is created, then binds
 * them.
 */
package com.app.okxueche.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;

/**
 * Empty-state view showing text and an image supplied at construction and kept in the arguments,
 * so a restored fragment shows them again; the lint suppression allows the non-default constructor.
 */
@SuppressLint("ValidFragment") 
public class PersonalCenterEmptyFragment extends Fragment {
	private ImageView imageView;
	private TextView textView;
	private String text;
	private int imgId;
	/**
	 * Leaves the arguments unset, so onCreateView's getArguments() call fails unless arguments
	 * were attached by another route.
	 */
	public PersonalCenterEmptyFragment() {
	}

	public PersonalCenterEmptyFragment(String text, int imgId) {
		Bundle args = new Bundle();
		args.putString("text", text);
		args.putInt("imgId", imgId);
		setArguments(args);
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.personal_empty_layout, container, false);
		textView = (TextView)view.findViewById(R.id.empty_text);
		imageView = (ImageView)view.findViewById(R.id.empty_img);
		text = getArguments().getString("text");
		// A missing key yields 0 here, and getDrawable(0) throws Resources.NotFoundException, so
		// imgId must be a real drawable resource.
		imgId = getArguments().getInt("imgId");
		
		// The text is parsed as HTML, so tags in it are rendered as styling rather than shown
		// literally.
		textView.setText(Html.fromHtml(text));
		imageView.setImageDrawable(MyApplication.mContext.getResources().getDrawable(imgId));
		return view;
	}
}
