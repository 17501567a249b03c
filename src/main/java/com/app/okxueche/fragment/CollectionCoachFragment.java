/*
 * Shows one coach's profile card from a string-keyed map, with three buttons that open the
 * saved-coach list, a coach search, or the coach's info screen. The map is stored in the arguments
 * Bundle as JSON text and parsed back in onCreateView. initText then fills the views and records
 * the three ids that the click handlers send. The header text depends on recommandType and
 * collected, and the whole card is hidden when the map is empty.
 */
package com.app.okxueche.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.okxueche.R;
import com.app.okxueche.activity.CoachInfoActivity;
import com.app.okxueche.activity.MyCollectionCoachListActivity;
import com.app.okxueche.activity.SearchCoachActivity;
import com.app.okxueche.base.BaseFragment;
import com.app.okxueche.entiy.CollectionCoachParams;
import com.app.okxueche.util.AppUtil;
import com.app.okxueche.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Takes its data through constructors, which keep the map in the arguments Bundle so a restored
 * fragment reads it back; the annotation silences the lint check that flags fragments with
 * argument-taking constructors.
 */
@SuppressLint("ValidFragment")
public class CollectionCoachFragment extends BaseFragment {
    private RelativeLayout mCollectionCoachLayout;
    private TextView mTopText,mNameTextView,mSexTextView,mSchoolTextView,mAgeTextView,mWorkYearTextView,
            mCarModelTextView,mCertNoTextView,mClassNameTextView,mPriceTextView;
    private Button myCollectionCoachButton,otherCoachButton,queryInfoButton;
    private CircleImageView mHeadImageView;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;// 显示图片的设置
    /**
     * Replaced by the parsed arguments in onCreateView; the value given to the constructor is kept
     * only when that parse fails.
     */
    private Map<String, Object> map = new HashMap<>();
    private CollectionCoachParams params;
    /**
     * Set in initText from the keys studentClassId, userId and classId, and read later by the
     * button listeners, so a click before initText runs would send whatever these hold at that
     * moment.
     */
    private String studentClassId, coachesId, classId;

    /**
     * Stores an empty JSON object in the arguments, so unless other arguments replace it, the card
     * layout ends up hidden.
     */
    public CollectionCoachFragment() {
        this(new HashMap<String, Object>());
    }

    /**
     * The given map replaces the empty default and is kept in the arguments, from which initText
     * later reads every field.
     */
    public CollectionCoachFragment(Map<String, Object> map, CollectionCoachParams params){
        this.map = map;
        Bundle args = new Bundle();
        // A Bundle cannot hold a plain Map, so the map is written as JSON text and rebuilt in
        // onCreateView with AppUtil.JsonToMap.
        args.putString("map", new JSONObject(map).toString());
        setArguments(args);
        // A null params is swapped for a fresh CollectionCoachParams, so the field is never null
        // after construction.
        if (params != null){
            this.params = params;
        }else {
            this.params = new CollectionCoachParams();
        }
    }

    /**
     * Passes null params, which the main constructor turns into a default CollectionCoachParams.
     */
    public CollectionCoachFragment(Map<String, Object> map){
        this( map, null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These options are used by initText for the head photo, so they must be built before
        // initText runs.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
        imageLoader = ImageLoader.getInstance();
        // 107 dp is converted to pixels for the current screen and handed to the host activity's
        // image fetcher.
        int small = AppUtil.convertDpToPx(107f);
        baseActivity.initImageFetcher(small);
        View v = inflater.inflate(R.layout.collection_coach_main,container, false);
        mTopText = (TextView) v.findViewById(R.id.top_text);
        mHeadImageView = (CircleImageView) v.findViewById(R.id.collection_coach_head_img);
        mNameTextView = (TextView) v.findViewById(R.id.collection_coach_name);
        mSexTextView = (TextView) v.findViewById(R.id.collection_coach_sex);
        mAgeTextView = (TextView) v.findViewById(R.id.collection_coach_age);
        mWorkYearTextView = (TextView) v.findViewById(R.id.collection_coach_workyear);
        mCarModelTextView = (TextView) v.findViewById(R.id.collection_coach_carmodel);
        mSchoolTextView = (TextView) v.findViewById(R.id.collection_coach_school);
        mCertNoTextView = (TextView) v.findViewById(R.id.collection_coach_certno);
        mClassNameTextView = (TextView) v.findViewById(R.id.collection_coach_classname);
        mPriceTextView = (TextView) v.findViewById(R.id.collection_coach_price);

        myCollectionCoachButton = (Button) v.findViewById(R.id.my_collection_coach_btn);
        otherCoachButton = (Button) v.findViewById(R.id.other_coach_btn);
        queryInfoButton = (Button) v.findViewById(R.id.query_info_btn);
        mCollectionCoachLayout = (RelativeLayout) v.findViewById(R.id.collection_coach_layout);
        // Any exception here, such as null arguments, a missing key or bad JSON, is swallowed, and
        // map keeps the value the constructor assigned.
        try {
            map = AppUtil.JsonToMap(new JSONObject(getArguments().getString("map")));
        } catch (Exception e) {
        }
        // Runs after every view lookup and the image loader setup, because initText writes to
        // those views and calls imageLoader.
        initText(map);
        // 我的收藏
        myCollectionCoachButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.pushView(MyCollectionCoachListActivity.class,null);
            }
        });

        // 查看其他教练
        otherCoachButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // studentClassId comes from initText, so the search screen receives the id from
                // the shown map.
                bundle.putString("studentClassId", studentClassId);
                baseActivity.pushView(SearchCoachActivity.class, bundle);
            }
        });

        // 查看报名资料
        queryInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("classId", classId);
                bundle.putString("coachesId", coachesId);
                baseActivity.pushView(CoachInfoActivity.class, bundle);
            }
        });
        return v;
    }

    /**
     * Reads the ids into fields, chooses the header message, fills each labelled row, then sets
     * button and card visibility.
     */
    private void initText(Map<String, Object> data){
        studentClassId = AppUtil.getString(data, "studentClassId");
        coachesId = AppUtil.getString(data, "userId");
        classId = AppUtil.getString(data, "classId");
        int recommandType = AppUtil.getInteger(data, "recommandType");
        int collected = AppUtil.getInteger(data, "collected");

        // recommandType is checked first, so recommandType=1 with collected=1 shows the
        // recommendation text; only when recommandType is not 1 does collected=1 pick the saved
        // text, and any other case gets the plain suggestion text.
        if (recommandType == 1) {
            mTopText.setText(Html.fromHtml("亲，是这名教练推荐您的哦！<br><big>去向TA报名吧！</big>"));
        } else if (collected == 1) {
            mTopText.setText(Html.fromHtml("亲，这名教练已经被你收藏了哦！<br><big>去向TA报名吧！</big>"));
        } else {
            mTopText.setText("亲，您还没看中任何教练，系统经筛选后给您挑了名牛掰的教练，先来看看吧！");
        }

        imageLoader.displayImage(AppUtil.getString(data, "personalPhotoUrl"), mHeadImageView, options);
        mNameTextView.setText(AppUtil.getString(data, "name"));
        String sex = "男";
        // Any nonzero sex value gives 女; only 0 keeps 男, so sex=2 also shows 女.
        if (AppUtil.getInteger(data, "sex") != 0) {
            sex = "女";
        }
        // Each row joins a resource label, a full-width colon and two non-breaking spaces, then
        // wraps the value in a dark-grey font tag for Html.fromHtml.
        mSexTextView.setText(Html.fromHtml(getResources().getString(R.string.sex_title) + "：&nbsp;&nbsp;<font color=\"#262626\">" + sex + "</font>"));
        // The unit suffix sits inside the font tag, so age 30 renders as 30岁 in the value colour.
        mAgeTextView.setText(Html.fromHtml(getResources().getString(R.string.age_title) + "：&nbsp;&nbsp;<font color=\"#262626\">" + AppUtil.getString(data, "age") + "岁</font>"));
        mWorkYearTextView.setText(Html.fromHtml(getResources().getString(R.string.workyear_title) + "：&nbsp;&nbsp;<font color=\"#262626\">" + AppUtil.getString(data, "workYear") + "年</font>"));
        mCarModelTextView.setText(Html.fromHtml(getResources().getString(R.string.carmodel_title) + "：&nbsp;&nbsp;<font color=\"#262626\">" + AppUtil.getString(data, "carModel") + "</font>"));
        mSchoolTextView.setText(Html.fromHtml(getResources().getString(R.string.driving_title) + "：&nbsp;&nbsp;<font color=\"#262626\">" + AppUtil.getString(data, "schoolName") + "</font>"));
        mCertNoTextView.setText(Html.fromHtml(getResources().getString(R.string.certif_num_title) + "：&nbsp;&nbsp;<font color=\"#262626\">" + AppUtil.getString(data, "coachesno") + "</font>"));
        mClassNameTextView.setText(Html.fromHtml(AppUtil.getString(data, "classType") + "&nbsp;·&nbsp;学费"));
        // The two nested small tags shrink the currency sign twice relative to the price digits.
        mPriceTextView.setText(Html.fromHtml("<small><small>￥</small></small>" + AppUtil.getString(data, "price")));
        // With an empty map the card is hidden and the collection button's visibility is left as
        // the layout set it.
        if (!data.isEmpty()) {
            // The my-collection button appears only when collectCount is above zero; 0 or a
            // negative count removes it from the layout with GONE.
            if (AppUtil.getInteger(data, "collectCount") > 0) {
                myCollectionCoachButton.setVisibility(View.VISIBLE);
            } else {
                myCollectionCoachButton.setVisibility(View.GONE);
            }
            mCollectionCoachLayout.setVisibility(View.VISIBLE);
        } else {
            mCollectionCoachLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Both getters return null until onCreateView has run.
     */
    public Button getMyCollectionCoachButton(){
        return myCollectionCoachButton;
    }

    public Button getOtherCoachButton(){
        return otherCoachButton;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
