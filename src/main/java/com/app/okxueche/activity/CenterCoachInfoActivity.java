/*
 * Shows the profile of one coach. onCreate sets a placeholder title and calls initView, which
 * reads "orderNum" from the intent and sends exactly one of two GET requests. With an orderNum, it
 * sends the coach-info request with orderNum as a parameter. Without one, it sends the paid-coach
 * request with no parameters. Both requests report to the shared getUiChange callback, which
 * parses the reply, fills the views and stores classId and coachesId. The click handlers later
 * read those two fields to open the introduction pages and the scoring web page, and onDestroy
 * cancels the stored task.
 */
package com.app.okxueche.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.task.GetTask;
import com.app.okxueche.util.AppUtil;
import com.app.okxueche.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CenterCoachInfoActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.nav_title)
    private TextView mNavTitle;

    @ViewInject(R.id.head_img)
    private CircleImageView mHeadImg;
    @ViewInject(R.id.class_name)
    private TextView mClassName;
    @ViewInject(R.id.sex_text)
    private TextView mSexText;
    @ViewInject(R.id.age_text)
    private TextView mAgeText;
    @ViewInject(R.id.workyear_text)
    private TextView mWorkyearText;
    @ViewInject(R.id.carmodel_text)
    private TextView mCarModelText;
    @ViewInject(R.id.school_text)
    private TextView mSchoolText;
    @ViewInject(R.id.certif_num_text)
    private TextView mCertifNumText;
    @ViewInject(R.id.class_price)
    private TextView mClassPrice;
    @ViewInject(R.id.good_review_text)
    private TextView mGoodReviewText;
    @ViewInject(R.id.distance_text)
    private TextView mDistanceText;
    @ViewInject(R.id.coach_js)
    private RelativeLayout mCoachJs;
    @ViewInject(R.id.coach_service)
    private RelativeLayout mCoachService;
    @ViewInject(R.id.coach_pj)
    private RelativeLayout mCoachPj;
    @ViewInject(R.id.coach_bottom_layout)
    private RelativeLayout mCoachBottomLayout;
    @ViewInject(R.id.coach_bq)
    private TextView mCoacheBq;
    @ViewInject(R.id.center_coach_info_scroll)
    private ScrollView mScrollView;
    @ViewInject(R.id.sc_coach_btn)
    private Button mScCoachBtn;

    private ImageLoader      imageLoader;                                              // ImageLoader
    private DisplayImageOptions options;                                                 // 显示图片的参数


    /**
     * Set only in lateUiChange when the parsed coach map is non-empty; until then it stays null,
     * and pushCoachIntroduction forwards it as it is.
     */
    private String           classId;
    /**
     * Taken from the coach's "userId" value, not from a field named coachesId; it is sent to the
     * introduction page and into the scoring URL.
     */
    private String           coachesId;
    /**
     * Decides both which request is sent and how lateUiChange reads the reply, so both places must
     * use the same emptiness test.
     */
    private String           orderNum;
    /**
     * Holds the most recent request so that onDestroy can cancel it.
     */
    private GetTask task;


    @Override
    protected int getLayoutId() {
        return R.layout.center_coach_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Placeholder title; lateUiChange replaces it with the coach's name followed by the coach
        // suffix once data arrives.
        mNavTitle.setText("我的教练");
        initView();
    }

    private void initView() {
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
        imageLoader = ImageLoader.getInstance();
        // 初始化图片网络请求中间类
        initImageFetcher(AppUtil.convertDpToPx(85F));

        orderNum = mIntent.getStringExtra("orderNum");

        mCoachJs.setOnClickListener(this);
        mCoachService.setOnClickListener(this);
        mCoachPj.setOnClickListener(this);
        mScCoachBtn.setOnClickListener(this);

        // The return keeps the two requests mutually exclusive, so getUiChange handles a single
        // reply in a single format.
        if (AppUtil.isNotEmpty(orderNum)) {
            getNewData();
            return;
        }

        getData();
    }

    /**
     * The reply is expected to carry a "coachesList" array; lateUiChange shows only its first
     * element.
     */
    private void getData() {
        task = GetTask.getInterface();
        task.getString("http://app.coachline.example/jiaxiao/studentPayCoaches.do", null, getUiChange);
    }

    /**
     * The reply's data object is itself the coach record and is converted directly to a map in
     * lateUiChange.
     */
    private void getNewData() {
        Map<String, String> params = new HashMap<>();
        params.put("orderNum", orderNum);
        task = GetTask.getInterface();
        task.getString("http://app.drivingschool.example:8080/coaches/getCoachesInfo", params, getUiChange);
    }

    /**
     * Shared by both requests; the branch inside lateUiChange relies on orderNum to tell the two
     * reply shapes apart.
     */
    private GetTask.GetUiChange getUiChange = new GetTask.GetUiChange() {

        @Override
        public void preUiChange(String requsetTag) {
            showDialog();
        }


        @Override
        public void lateUiChange(Object result) {
            // The dialog is hidden before any parsing, so it closes even when the reply carries no
            // usable data.
            hideDialog();
            String strResult = (String) result;
            Map<String, Object> map;
            JSONObject jsonObject = AppUtil.getDataJson(strResult);
            // When the data object is empty, nothing is made visible and the screen keeps its
            // layout defaults.
            if (AppUtil.jsonIsNotEmpty(jsonObject)) {
                // 用户点击教练详情收藏量
                AppUtil.getJsonIntegerValue(jsonObject, "collectCount");
                mCoachBottomLayout.setVisibility(View.VISIBLE);
                map = new HashMap<>();
                // Same orderNum test as initView: with an orderNum the whole data object is the
                // coach, otherwise the first entry of coachesList is.
                if (AppUtil.isNotEmpty(orderNum)) {
                    map = AppUtil.JsonToMap(AppUtil.getDataJson(strResult));
                } else {
                    List<Map<String, Object>> coachesList;
                    coachesList = AppUtil.getJsonList(strResult, "coachesList");
                    // A null or empty list leaves map as the empty HashMap, so the check below
                    // skips all view filling.
                    if (coachesList != null && coachesList.size() > 0) {
                        map = coachesList.get(0);
                    }
                }
                // The scroll view becomes visible only here, so content appears only once a real
                // coach record exists.
                if (map != null && !map.isEmpty()) {
                    mScrollView.setVisibility(View.VISIBLE);
                    String sex = "男";
                    // Only the value 1 shows 女; for example, 0 shows the default 男.
                    if (AppUtil.getInteger(map, "sex") == 1) {
                        sex = "女";
                    }

                    classId = AppUtil.getString(map, "classId");
                    coachesId = AppUtil.getString(map, "userId");
                    imageLoader.displayImage(AppUtil.getString(map, "personalPhotoUrl"),
                            mHeadImg, options);
                    mNavTitle.setText(AppUtil.getString(map, "name") + "教练");
                    mSexText.setText(sex);
                    mAgeText.setText(AppUtil.getString(map, "age") + "岁");
                    mWorkyearText.setText(AppUtil.getString(map, "workYear") + "年");
                    mCarModelText.setText(AppUtil.getString(map, "carModel"));
                    mSchoolText.setText(AppUtil.getString(map, "schoolName"));
                    // The price is HTML-encoded before it is inserted, so characters in it show as
                    // text, not markup. The currency sign is wrapped in three nested small tags to
                    // shrink it; for example, price "3200" renders as a small ￥ followed by 3200.
                    mClassPrice.setText(Html.fromHtml("<small><small><small>￥</small></small></small>" + TextUtils.htmlEncode(AppUtil.getString(map,
                            "price"))));
                    mClassName.setText(AppUtil.getString(map, "classType") + "学费");
                    // Appending "" turns the int into a String, so the CharSequence overload of
                    // setText is called rather than the resource-id overload.
                    mGoodReviewText.setText(AppUtil.getInteger(map, "hpcount") + "");
                    mCoacheBq.setText(AppUtil.getString(map, "coacheBq"));
                    // The distance is filled only when a current location exists; otherwise the
                    // field keeps its layout text.
                    if (MyApplication.location != null) {
                        mDistanceText.setText(AppUtil.gps2m(AppUtil.getDouble(map, "latitude"),
                                AppUtil.getDouble(map, "longitude"), MyApplication.location.getLatitude(),
                                MyApplication.location.getLongitude()) + "km");
                    }
                    // map is reassigned above, so a final copy is needed for the anonymous
                    // listener to capture it.
                    final Map<String, Object> coachMap = map;
                    mSchoolText.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putDouble("latitude", AppUtil.getDouble(coachMap,
                                    "latitude"));
                            bundle.putDouble("longitude", AppUtil.getDouble(coachMap,
                                    "longitude"));
                            bundle.putString("schoolName",
                                    AppUtil.getString(coachMap, "schoolName"));
                            bundle.putString("schoolAddress",
                                    AppUtil.getString(coachMap, "address"));
                            bundle.putString("coacheName",
                                    AppUtil.getString(coachMap, "name"));
                            pushView(CoachMapActivity.class, bundle);
                        }
                    });

                    mCertifNumText.setText(AppUtil.getString(map, "coachesno"));
                }
            }
        }
    };

    /**
     * currentItem selects the starting page on the introduction screen: 0 from coach_pj, 1 from
     * coach_service, 2 from coach_js.
     */
    private void pushCoachIntroduction(int currentItem) {
        Bundle bundle = new Bundle();
        bundle.putString("coachesId", coachesId);
        bundle.putInt("currentItem", currentItem);
        bundle.putString("classId", classId);
        pushView(CoachIntroductionActivity.class, bundle);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_btn: {
                pushView(PayInfoActivity.class, null);
                break;
            }
            case R.id.coach_pj: {
                pushCoachIntroduction(0);
                break;
            }
            case R.id.coach_service: {
                pushCoachIntroduction(1);
                break;
            }
            case R.id.coach_js: {
                pushCoachIntroduction(2);
                break;
            }
            case R.id.sc_coach_btn: {
                Bundle bundle = new Bundle();
                // coachesId is concatenated directly into the query string, so this relies on
                // lateUiChange having already stored it.
                bundle.putString("url", "http://app.drivingschool.example:8080/specialcoach/score?coachesId=" + coachesId + "&studentId=" + MyApplication.getUserId());
                pushView(WebViewActivity.class, bundle);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels only the request stored in task, the one started from initView.
        if (task != null) {
            task.cancelTask();
        }
    }
}
