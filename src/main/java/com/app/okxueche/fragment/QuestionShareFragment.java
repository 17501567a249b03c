/*
 * Offers two share targets, WEIXIN and WEIXIN_CIRCLE of the Umeng share SDK, and each tap hands a
 * view and the chosen target to baseActivity.shareImg. The view comes from newInterface, which
 * keeps it in a static field. Every instance therefore shares the view passed most recently.
 * isShow is true between onResume and the next onPause or onDestroy.
 */
package com.app.okxueche.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.app.okxueche.R;
import com.app.okxueche.base.SupportBaseFragment;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class QuestionShareFragment extends SupportBaseFragment {

    private RelativeLayout shareWeixinLayout;
    private RelativeLayout shareWeixinCircleLayout;
    /**
     * Static, so it belongs to no single instance: a later newInterface call changes the view that
     * earlier sheets share as well.
     */
    private static View parentView;

    private boolean isShow = false;

    /**
     * The click handlers read parentView at tap time, not at creation, so the view stored by the
     * latest call is the one shared.
     */
    public static QuestionShareFragment newInterface(View view) {
        parentView = view;

        return new QuestionShareFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.question_share_layout, container, false);

        shareWeixinLayout = (RelativeLayout) view.findViewById(R.id.question_share_weixin_layout);
        shareWeixinCircleLayout = (RelativeLayout) view.findViewById(R.id.question_share_weixin_circle_layout);

        shareWeixinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                baseActivity.shareImg(parentView, SHARE_MEDIA.WEIXIN);
            }
        });

        shareWeixinCircleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                baseActivity.shareImg(parentView, SHARE_MEDIA.WEIXIN_CIRCLE);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        isShow = true;
    }

    @Override
    public void onDestroy() {
        isShow = false;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        isShow = false;
        super.onPause();
    }

    public boolean isShow(){
        return isShow;
    }
}
