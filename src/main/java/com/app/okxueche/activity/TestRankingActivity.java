/*
 * Shows an exam score ranking for one subject, filtered by a period code from 1 to 4 and by either
 * the selected city or no city. Tab and city button clicks update the shared fields nowSelect and
 * city, then getData sends them with the subject to the ranking service. The getUiChange callback
 * fills the user's own score row or a prompt layout, replaces the adapter's rows and rewrites the
 * list heading. onResume chooses between the login prompt and the normal view and fetches again on
 * every resume, so the first load happens there rather than in onCreate.
 */
package com.app.okxueche.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.adapter.TestRankingAdapter;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.task.GetTask;
import com.app.okxueche.util.AppUtil;
import com.app.okxueche.util.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestRankingActivity extends BaseActivity {
    @ViewInject(R.id.title_left_button)
    private Button mTitleLeftButton;
    @ViewInject(R.id.title_right_button)
    private Button mTitleRightButton;
    @ViewInject(R.id.no_data_layout)
    private RelativeLayout mNoDataLayout;
    @ViewInject(R.id.no_data_text)
    private TextView mNoDataText;
    @ViewInject(R.id.no_data_button)
    private Button mNoDataButton;
    @ViewInject(R.id.test_ranking_my_layout)
    private RelativeLayout mTestRankingMyLayout;
    @ViewInject(R.id.test_ranking_name)
    private TextView mTestRankingName;
    @ViewInject(R.id.test_ranking_time)
    private TextView mTestRankingTime;
    @ViewInject(R.id.test_ranking_score)
    private TextView mTestRankingScore;
    @ViewInject(R.id.test_ranking_num)
    private TextView mTestRankingNum;
    @ViewInject(R.id.test_ranking_top_today)
    private TextView mTestRankingTopToday;
    @ViewInject(R.id.test_ranking_top_week)
    private TextView mTestRankingTopWeek;
    @ViewInject(R.id.test_ranking_top_month)
    private TextView mTestRankingTopMonth;
    @ViewInject(R.id.test_ranking_top_total)
    private TextView mTestRankingTopTotal;
    @ViewInject(R.id.test_ranking_listview)
    private ListView mTestRankingListView;
    @ViewInject(R.id.city_button_layout)
    private LinearLayout mCityButtonLayout;
    @ViewInject(R.id.nav_title)
    private TextView mNavTitle;
    @ViewInject(R.id.test_ranking_list_city)
    private TextView mTestRankingListCity;
    @ViewInject(R.id.test_ranking_list_time)
    private TextView mTestRankingListTime;

    /**
     * Holds the four period tabs in index order 0 to 3, which setSelect uses to move the selected
     * state; each index is one less than its period code.
     */
    private List<TextView> textList = new ArrayList<TextView>();
    private TestRankingAdapter testRankingAdapter;
    private GetTask task;
    /**
     * Starts as the application's selected city when the activity is built; it becomes an empty
     * string when the right button asks for the all-area ranking.
     */
    private String city = MyApplication.getSelectCity();
    /**
     * Subject code from the launching intent, sent as type_kemu and passed on to the exam screen.
     */
    private String subject;
    /**
     * Period code sent as type_time; it starts at 1 to match the first tab being selected in
     * initView.
     */
    private int nowSelect=1;

    @Override
    protected int getLayoutId() {
        return R.layout.test_ranking_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        subject = mIntent.getStringExtra("subjectType");
        mNavTitle.setVisibility(View.GONE);

        textList.add(mTestRankingTopToday);
        textList.add(mTestRankingTopWeek);
        textList.add(mTestRankingTopMonth);
        textList.add(mTestRankingTopTotal);

        mCityButtonLayout.setVisibility(View.VISIBLE);
        // The label keeps the city read here, but the click handler reads the city from
        // MyApplication again, so a later change is used for the request.
        mTitleLeftButton.setText(MyApplication.getSelectCity());
        mTitleLeftButton.setSelected(true);
        mTitleLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTitleLeftButton.setSelected(true);
                mTitleRightButton.setSelected(false);
                city = MyApplication.getSelectCity();
                // Fetches again with the current period, so switching area keeps the chosen tab.
                getData(""+nowSelect);
            }
        });

        mTitleRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTitleLeftButton.setSelected(false);
                mTitleRightButton.setSelected(true);
                // An empty area means no city filter; setListText shows it with the nationwide
                // label.
                city = "";
                getData(""+nowSelect);
            }
        });

        testRankingAdapter = new TestRankingAdapter();
        mTestRankingListView.setAdapter(testRankingAdapter);

        // The first tab starts selected to match nowSelect 1.
        mTestRankingTopToday.setSelected(true);
        mTestRankingTopToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab index and period code differ by one: the week tab is index 1 and period 2.
                setSelect(0);
                nowSelect = 1;
                getData("1");
            }
        });
        mTestRankingTopWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelect(1);
                nowSelect = 2;
                getData("2");
            }
        });
        mTestRankingTopMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelect(2);
                nowSelect = 3;
                getData("3");
            }
        });
        mTestRankingTopTotal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelect(3);
                nowSelect = 4;
                getData("4");
            }
        });
        // The heading is written once here before any data, then again after each response.
        setListText();
    }

    /**
     * Builds the three query parameters from subject, the given period and the current city, and
     * sends them through the GetTask instance; the result arrives in getUiChange. Callers pass the
     * period as text, so nowSelect 3 becomes "3".
     */
    private void getData(String type){
        Map<String, String> params = new HashMap<String, String>();
        params.put("type_kemu", subject);
        params.put("type_time", type);
        params.put("type_area", city);

        task = GetTask.getInterface();
        task.getString("http://server.example/jiaxiao/student/getExamScoreRanking.do", params, getUiChange);
    }

    private void setListText(){
        String cityText = city;
        // An empty city, which means all areas, is shown with the nationwide label instead.
        if (AppUtil.isEmpty(city)){
            cityText = "全国";
        }

        String text = "";
        // Periods 1 to 3 put a period word before the city, while period 4 uses only the city and
        // a total suffix; any other value leaves the heading empty.
        if (nowSelect == 1) {
            text = "今日"+cityText + "排行榜";
        } else if (nowSelect == 2) {
            text = "本周"+cityText + "排行榜";
        } else if (nowSelect == 3) {
            text = "本月"+cityText + "排行榜";
        } else if (nowSelect == 4) {
            text = cityText + "总排行榜";
        }
        mTestRankingListCity.setText(text);
        // The timestamp is the local time when the heading was drawn, not a time sent by the
        // server.
        mTestRankingListTime.setText(DateUtil.format(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * Shows the loading dialog before the request and hides it when the result arrives; an empty
     * response leaves the rest of the screen as it was.
     */
    private GetTask.GetUiChange getUiChange = new GetTask.GetUiChange() {
        @Override
        public void preUiChange(String requestTag) {
            showDialog();
        }

        @Override
        public void lateUiChange(Object result) {
            hideDialog();
            String response = (String) result;
            if (AppUtil.isNotEmpty(response)) {
                // Both keys are read from the same JSON text; a missing own score leads to the
                // prompt branch below.
                Map<String, Object> myScore = AppUtil.getJsonMap(response, "myScore");
                List<Map<String, Object>> examScoreRanking = AppUtil.getJsonList(response, "ExamScoreRanking");
                if (myScore != null && !myScore.isEmpty()) {
                    mTestRankingMyLayout.setVisibility(View.VISIBLE);
                    mNoDataLayout.setVisibility(View.GONE);
                    mTestRankingName.setText(MyApplication.getRealName());
                    long time = AppUtil.getLong(myScore, "examTime");
                    // examTime is split as total seconds into minutes and remainder: 135 gives 2
                    // minutes and 15 seconds.
                    long minutes = time/60;
                    long seconds = time-minutes*60;
                    mTestRankingTime.setText(minutes+"分"+seconds+"秒");
                    mTestRankingScore.setText(AppUtil.getString(myScore, "score")+"分");
                    // The rank number is wrapped in HTML so it renders larger and in color between
                    // the surrounding words.
                    mTestRankingNum.setText(Html.fromHtml("第<big><font color=\"#fff000\">"+AppUtil.getString(myScore, "ranking")+"</font></big>名"));
                } else {
                    // With no own score, only a signed-in user gets the take-an-exam prompt; for a
                    // signed-out user the login prompt set in onResume stays.
                    if (MyApplication.getUserId()>0) {
                        mTestRankingMyLayout.setVisibility(View.GONE);
                        mNoDataLayout.setVisibility(View.VISIBLE);
                        mNoDataText.setText("今天还没有模拟考试");
                        mNoDataButton.setText("考试");

                        mNoDataButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putString("subjectType", subject);
                                // Opens the simulation exam for the same subject.
                                pushView(SimulationTestActivity.class, bundle);
                            }
                        });
                    }
                }

                // A null list keeps the previous rows, while an empty list still replaces them.
                if (examScoreRanking!=null) {
                    testRankingAdapter.refreshUIByReplaceData(examScoreRanking);
                }

                // Redraws the heading so it shows the city and period of the latest request.
                setListText();
            }
        }
    };

    /**
     * Clears the selected state on all four tabs, then selects the one at num; num must be 0 to 3
     * or get throws.
     */
    private void setSelect(int num){
        if (textList!=null) {
            for (int i = 0; i < textList.size(); i++) {
                textList.get(i).setSelected(false);
            }
            textList.get(num).setSelected(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A user id of zero or below counts as signed out: the own-score row is hidden and the
        // prompt button opens RegistActivity.
        if (MyApplication.getUserId()<=0){
            mTestRankingMyLayout.setVisibility(View.GONE);
            mNoDataLayout.setVisibility(View.VISIBLE);
            mNoDataText.setText("登录后可查看您的排名");
            mNoDataButton.setText("登录");

            mNoDataButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pushView(RegistActivity.class,null);
                }
            });
        } else {
            // Signed in: the prompt is hidden, and the response decides whether the own score or
            // the exam prompt appears.
            mNoDataLayout.setVisibility(View.GONE);
        }
        // Runs on every resume with the current period, so coming back from an exam or a login
        // refreshes the ranking.
        getData(""+nowSelect);
    }
}
