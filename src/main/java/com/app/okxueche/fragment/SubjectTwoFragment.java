/*
 * Shows the driving-skills page for subject type 1 or 2: a rule link, a tips link, a grid of
 * teaching videos and a download-management tile. onCreateView reads the type from the arguments,
 * sets the labels and starts a GetTask request that carries the type. When the result arrives,
 * getUiChange parses its "trafficIcon" array into VideoInfo items, fills the grid and the video
 * count, and stores the list that the download tile passes on. onDestroy cancels the request.
 */
package com.app.okxueche.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.okxueche.R;
import com.app.okxueche.activity.ExamTipsActivity;
import com.app.okxueche.activity.VideoDownloadActivity;
import com.app.okxueche.activity.VideoOperationMethodActivity;
import com.app.okxueche.activity.WebViewActivity;
import com.app.okxueche.adapter.VideoAdapter;
import com.app.okxueche.base.BaseFragment;
import com.app.okxueche.entiy.VideoInfo;
import com.app.okxueche.task.GetTask;
import com.app.okxueche.util.AppUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubjectTwoFragment extends BaseFragment {

    /**
     * Each instance's own subject, read in onCreateView from the arguments newInterface set, so a
     * recreated instance keeps it too.
     */
    private int type;
    /**
     * Null until a response has been parsed; the download tile passes whatever the field holds at
     * tap time.
     */
    private List<VideoInfo> list;
    private GridView myGridView;
    private VideoAdapter adapter;
    private TextView mTestgaugeText;
    private RelativeLayout mDownloadLayout;
    /**
     * Kept so onDestroy can cancel the request.
     */
    private GetTask task;
    private TextView subjectTwoDownloadText;
    /**
     * Prefix for three labels: the rule link, the download-management heading and the title sent
     * to the download screen.
     */
    private String subjectText;
    private TextView subjectTwoDownloadCount;
    private TextView mAnswerskillsText;

    /**
     * Writes the type into the fragment arguments.
     */
    public static SubjectTwoFragment newInterface(int mType){
        SubjectTwoFragment f=new SubjectTwoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", mType);
        f.setArguments(bundle);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.subject_two, container, false);
        // Requires the arguments that newInterface supplies; a missing key reads as 0, which
        // matches neither branch below.
        type = getArguments().getInt("type");
        mTestgaugeText = (TextView) view.findViewById(R.id.testgauge_text);
        mAnswerskillsText = (TextView) view.findViewById(R.id.answerskills_text);
        subjectTwoDownloadText = (TextView) view.findViewById(R.id.subject_two_download_text);
        subjectTwoDownloadCount = (TextView) view.findViewById(R.id.subject_two_download_count);
        if (type ==1) {
            subjectText = "科二";
        }else if(type ==2){
            subjectText = "科三";
        }
        mTestgaugeText.setText(subjectText+"考规");
        mTestgaugeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                if(type ==1){
                    bundle.putString("url","http://app.driving.example/ExamRule/SecendRule.html");
                }else if(type ==2){
                    bundle.putString("url","http://app.driving.example/ExamRule/ThirdRule.html");
                }
                baseActivity.pushView(WebViewActivity.class,bundle);
            }
        });

        subjectTwoDownloadText.setText(subjectText+"教学视频下载管理");

        mAnswerskillsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                // The tips screen gets the numeric type, not the text prefix.
                bundle.putInt("type", type);
                baseActivity.pushView(ExamTipsActivity.class,bundle);
            }
        });
        myGridView = (GridView) view.findViewById(R.id.subject_two_mygrid_view);
        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Log.d("TAG", "grid");
                // The tapped item is cast to VideoInfo, and its page, title, name, size, video and
                // image fields are copied into the bundle for the detail screen.
                VideoInfo info = (VideoInfo) myGridView.getItemAtPosition(position);
                Bundle bundle = new Bundle();
                bundle.putString("url", info.jspUrl);
                bundle.putString("title", info.title);
                bundle.putString("name", info.name);
                bundle.putLong("size", info.size);
                bundle.putString("videoUrl", info.videoUrl);
                bundle.putString("imgUrl", info.imgUrl);
                baseActivity.pushView(VideoOperationMethodActivity.class, bundle);
            }
        });
        mDownloadLayout = (RelativeLayout) view.findViewById(R.id.subject_two_download_layout);
        mDownloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("list", (Serializable) list);
                bundle.putString("title", subjectText+"下载管理");
                baseActivity.pushView(VideoDownloadActivity.class, bundle);
            }
        });
        Map<String, String> params = new HashMap<>();
        // Must run before the adapter is built, because the adapter receives
        // baseActivity.mImageFetcher when it is constructed; 147 dp is converted to pixels first.
        baseActivity.initImageFetcher(AppUtil.convertDpToPx(147.0F));
        adapter = new VideoAdapter(baseActivity.mImageFetcher);
        myGridView.setAdapter(adapter);
        // The server gets the type as a string, for example "2".
        params.put("type", type+"");
        task = GetTask.getInterface();
        // The result is handled by getUiChange, whose pre step shows the progress dialog and whose
        // late step hides it.
        task.getString("http://app.driving.example/jiaxiao/student/getTrafficIcon_learnVideo.do", params, getUiChange);
        return view;
    }

    private GetTask.GetUiChange getUiChange = new GetTask.GetUiChange() {
        @Override
        public void preUiChange(String tag) {
            baseActivity.showDialog();
        }

        @Override
        public void lateUiChange(Object object) {
            baseActivity.hideDialog();
            JSONObject jsonObject= AppUtil.getDataJson((String) object);
            // When jsonIsNotEmpty is false, nothing changes: the grid, the count text and the list
            // keep their previous state.
            if(AppUtil.jsonIsNotEmpty(jsonObject)){
                JSONArray jsonArray=AppUtil.getJsonArray(jsonObject, "trafficIcon");
                list= VideoInfo.constructorList(jsonArray);
                // A null result from constructorList still overwrites list but leaves the grid and
                // count untouched. With 12 items, the count text shows 12.
                if(list!=null){
                    adapter.refreshUIByReplaceData(list);
                    subjectTwoDownloadCount.setText("共"+list.size()+"个视频");
                }
            }
        }
    };
    @Override
    public void onDestroy() {
        // task stays null if onCreateView never ran; otherwise the request started there is
        // cancelled before super.onDestroy.
        if (task != null) {
            task.cancelTask();
        }
        super.onDestroy();
    }
}
