/*
 * Shows the students the user has recommended and the reward earned. On creation it fetches the
 * recommendation list through GetTask, puts it in the list adapter and writes a count sentence and
 * a yen total computed from each entry's price fields. The buttons open the ranking, share and
 * reward explanation screens, and the request is cancelled in onDestroy.
 */
package com.app.okxueche.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.app.okxueche.R;
import com.app.okxueche.adapter.RecommendStudentListItemAdpater;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.task.GetTask;
import com.app.okxueche.util.AppUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 推荐学员
 */
public class RecommendStudentActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.nav_title)
    private TextView mNavTitle;

    @ViewInject(R.id.rec_tuijian_btn)
    private Button mRecTuijianBtn;

    @ViewInject(R.id.rec_paiming_btn)
    private Button mRecPaimingBtn;

    @ViewInject(R.id.rec_success_count)
    private TextView mSuccessCount;

    @ViewInject(R.id.rec_success_price)
    private TextView mSuccessPrice;

    @ViewInject(R.id.nav_text)
    private TextView mNavText;

    @ViewInject(R.id.rec_listview)
    private ListView mListView;

    private RecommendStudentListItemAdpater mAdapter;

    List<Map<String, Object>> spannerlist = new ArrayList<Map<String, Object>>();

    @Override
    protected int getLayoutId() {
        return R.layout.recommendstudent_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        mNavTitle.setText("我推荐我赚钱");
        mNavText.setText("奖励说明");
        mNavText.setVisibility(View.VISIBLE);
        mAdapter = new RecommendStudentListItemAdpater();
        mListView.setAdapter(mAdapter);
        mRecPaimingBtn.setOnClickListener(this);
        mRecTuijianBtn.setOnClickListener(this);
        mNavText.setOnClickListener(this);

        getList();

        // Shows ¥0 until data arrives; it stays 0 when the response holds no recommendations.
        mSuccessPrice.setText(Html.fromHtml("<small><small><small>￥</small></small></small>0"));
    }

    /**
     * Kept in a field so onDestroy can cancel a request that is still running.
     */
    private GetTask task;

    /**
     * 获取数据
     */
    private void getList() {
        task = GetTask.getInterface();
        // No request parameters are sent; the result comes back through getUiChange.
        task.getString("http://app.example/jiaxiao/student/getStudentRecommend.do", null, getUiChange);
    }

    /**
     * preUiChange shows the progress dialog before the request, and lateUiChange hides it and
     * parses the response string.
     */
    private GetTask.GetUiChange getUiChange = new GetTask.GetUiChange() {

        @Override
        public void preUiChange(String requestTag) {
            showDialog();
        }

        @Override
        public void lateUiChange(Object result) {
            hideDialog();
            List<Map<String, Object>> recommendlist = AppUtil.getJsonList((String) result, "recommend");
            // A null or empty "recommend" list leaves the adapter, the count text and the ¥0 total
            // unchanged.
            if (recommendlist != null && recommendlist.size() > 0) {
                mAdapter.refreshUIByReplaceData(recommendlist);
                mSuccessCount.setText(Html.fromHtml("您已成功推荐&nbsp;<font color=\"#ec6c1f\"><big><big>"
                        + recommendlist.size() + "</big></big></font>&nbsp;名朋友来学车，加油啊!"));
                int priceall = 0; // 总价钱
                for (int i = 0; i < recommendlist.size(); i++) {
                    Map<String, Object> map = recommendlist.get(i); // 每个推荐学员
                    int price = AppUtil.getInteger(map, "price"); // 推荐价格
                    int recount = AppUtil.getInteger(map, "recount"); // 再次推荐人数
                    int reprice = AppUtil.getInteger(map, "reprice"); // 每次推荐价格
                    // Each entry earns its base price plus recount times reprice, e.g. price 50,
                    // recount 2, reprice 10 gives 70. Entries with no recount earn just the price.
                    int singleprice = price;
                    if (recount > 0) {
                        singleprice = singleprice + (recount * reprice); // 每个推荐价钱
                    }
                    // The total adds up every entry in int arithmetic and is shown after the small
                    // yen sign.
                    priceall = priceall + singleprice;
                }
                mSuccessPrice.setText(Html.fromHtml("<small><small><small>￥</small></small></small>" + priceall));
            }
        }

    };

    @Override
    protected void onDestroy() {
        if (task != null) {
            task.cancelTask();
        }

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rec_paiming_btn:
                pushView(RecommendStudentPmActivity.class, null);
                break;
            case R.id.rec_tuijian_btn:
                Bundle bundle = new Bundle();
                // Type "3" is passed to ShareActivity in the bundle.
                bundle.putString("type", "3");
                pushView(ShareActivity.class, bundle);
                break;
            case R.id.nav_text:
                pushView(RecommendStudentMainActivity.class, null);
                break;
        }
    }

}
