package com.app.okxueche.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.adapter.MainClassPageAdapter;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.entiy.User;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.task.GetTask;
import com.app.okxueche.util.AppUtil;
import com.app.okxueche.util.MyImageSet;
import com.app.okxueche.util.PushUtil;
import com.app.okxueche.util.UpdateDialog;
import com.app.okxueche.view.MyImgScroll;
import com.app.okxueche.view.ViewFactoryImpl;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity
{

    @ViewInject(R.id.roll_vb)
    private LinearLayout mRollVb;
    @ViewInject(R.id.main_arrow_left)
    private ImageView mArrowLeft;
    @ViewInject(R.id.main_arrow_right)
    private ImageView mArrowRight;
    @ViewInject(R.id.main_tj_layout)
    private FrameLayout mMainTjLayout;
    @ViewInject(R.id.nearby_xlc)
    private FrameLayout mMainNearByXlc;
    @ViewInject(R.id.regist_text)
    private TextView mRegistText;
    @ViewInject(R.id.main_class_viewpager)
    private ViewPager mClassViewPager;
    @ViewInject(R.id.main_ttl_layout)
    private FrameLayout mMainTtlLayout;
    @ViewInject(R.id.bottom_zx)
    private RelativeLayout mBottomZx;
    @ViewInject(R.id.bottom_zx_textswitcher)
    private TextSwitcher mTextSwitcher;
    @ViewInject(R.id.roll_viewPager)
    private MyImgScroll mRollViewPager;
    @ViewInject(R.id.personal_center_btn)
    private FrameLayout mPersonalCenterBtn;

    private MainClassPageAdapter pageAdapter;
    private GetTask activeTask;
    private int zxIndex = 0;
    private Timer timer;
    @ViewInject(R.id.message_red_point)
    private ImageView mRedPoint;

    @ViewInject(R.id.location_city_name)
    private TextView mLocationCityName;
    @ViewInject(R.id.location_layout)
    private RelativeLayout mLocationLayout;

    private ImageLoader imageLoader;

	/*定时器，定时更新消息条数*/
    private Handler handler = new Handler();

    List<Map<String, Object>> bannerList = new ArrayList<Map<String, Object>>();
    List<String> zxList = new ArrayList<String>();
    List<View> classViewList = new ArrayList<View>();

    @Override
    protected int getLayoutId()
    {
        return R.layout.main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 初始化布局
        initView();
    }

    private void initView()
    {
        // 底部滚动视图
        mTextSwitcher.setFactory(new ViewFactoryImpl());
        mTextSwitcher.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in));
        mTextSwitcher.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_top_in));

        // 地理位置
        mLocationLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                pushView(SearchProvinceActivity.class, null);
            }
        });

        // 附近训练场
        mMainNearByXlc.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                pushView(NearByTrainingFieldActivity.class, null);
            }
        });

        // 推荐学员
        mMainTjLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (MyApplication.getRecommentCount() > 0)
                {
                    pushView(RecommendStudentActivity.class, null);
                }
                else
                {
                    pushView(RecommendStudentMainActivity.class, null);
                }
            }
        });

        // 聊天
        mBottomZx.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                pushChatActivity();
            }
        });

        // 提问
        mMainTtlLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                pushView(QuestionMainActivity.class, null);
            }
        });

        // 个人中心入口
        mPersonalCenterBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                pushView(PersonalCenterActivity.class, null);

            }
        });

        // 获取基础参数：轮播图片布局、底部聊天内容
        getBaseParams();

        // 设置默认的班型信息
        setDefault(1);

        // 若未注册则用imei绑定推送
        if (MyApplication.getUserId() <= 0)
        {
            // Unregistered users report activity with no callback, so the response is ignored, and
            // they are bound for push by IMEI. Registered users are bound by getUser.
            activeTask = GetTask.getInterface();
            activeTask.getString("http://service-a.example/jiaxiao/updateStudentActive.do", null, null);
            PushUtil.setPushUser(MyApplication.getImeiCode());
        }
        else
        {
            PushUtil.setPushUser(MyApplication.getUser());
        }

        // The builder uses the custom notification layout with share_icon in both the status bar
        // and the layout. It is set as the default right after JPushInterface.init.
        CustomPushNotificationBuilder customPushNotificationBuilder = new CustomPushNotificationBuilder(this,
                R.layout.notitfication_layout, R.id.notify_icon, R.id.notify_title, R.id.notify_text);
        customPushNotificationBuilder.statusBarDrawable = R.drawable.share_icon;
        customPushNotificationBuilder.layoutIconDrawable = R.drawable.share_icon;
        JPushInterface.init(this);
        JPushInterface.setDefaultPushNotificationBuilder(customPushNotificationBuilder);

        // 清除升级包
        removeAPK();

        // 首次初始化umeng升级
        initUmeng();

        /**
         * 广播监听位置变化
         */
        IntentFilter intentFilter = new IntentFilter();
        // City changes arrive as this broadcast. The receiver is unregistered in onDestroy.
        intentFilter.addAction("getRegionId.action");
        registerReceiver(mReceiver, intentFilter);
    }

    // 设置默认的班型
    private void setDefault(int type)
    {
        // Type 1 puts the hard-coded discount entry (id -2) first, giving five tiles on one page.
        // Type 2 gives only the four ordinary classes, none of which carries a studentClassId.
        List<Map<String, Object>> classList = new ArrayList<Map<String, Object>>();
        // 设置特价班的班型数据
        if (type == 1)
        {
            Map<String, Object> discountMap = new HashMap<String, Object>();
            discountMap.put("classType", "4199" + "<small><small>元<br><font color='#fff798'>再减"
                    + "400"
                    + "元</font></small></small>");
            discountMap.put("studentClassId", "-2");
            classList.add(0, discountMap);
        }

        Map<String, Object> ordinaryMap = new HashMap<String, Object>();
        ordinaryMap.put("classType", "普通班");
        classList.add(ordinaryMap);

        Map<String, Object> quickMap = new HashMap<String, Object>();
        quickMap.put("classType", "60天\n速成班");
        classList.add(quickMap);

        Map<String, Object> twoPerCarMap = new HashMap<String, Object>();
        twoPerCarMap.put("classType", "二人一车\n专享班");
        classList.add(twoPerCarMap);

        Map<String, Object> weekendMap = new HashMap<String, Object>();
        weekendMap.put("classType", "双休日\n无忧班");
        classList.add(weekendMap);

        setClassPager(classList, type);
    }

    // 获取基础数据
    private void getBaseParams()
    {
        getBaseParamTask = GetTask.getInterface();
        getBaseParamTask.getString("http://service-a.example/jiaxiao/student/getHomePageImg.do", null, getBaseParamUiChange);
    }

    // 获取班型数据
    private void getClassParams()
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("regionId", MyApplication.getSelectCityId());
        getClassNameTask = GetTask.getInterface();
        getClassNameTask.getString("http://service-b.example:8080/getClassInfo", params, getClassNameUiChange);
    }

    /**
     * isOpen is -1 until the first findIsOpen response, and regionPrice is 0 until a response with
     * data arrives.
     */
    private int isOpen = -1;
    private int regionPrice = 0;

    /*设置班型
     * type 1：缺省班型数据
     * type 2：服务端返回后的班型数据
    * */
    private void setClassPager(List<Map<String, Object>> classList, final int type)
    {
        // An empty list only clears classViewList and changes nothing else on screen.
        classViewList.clear();
        if (classList.size() > 0)
        {
            // Pages hold four tiles, except that a list of exactly five goes on one page of five.
            // That is the count setDefault(1) builds, and the count when the server returns four
            // classes and the open-region entry is prepended.
            int size = 4;
            if (classList.size() == 5)
            {
                size = 5;
            }

            // 设置每个块之间的距离
            mClassViewPager.setPageMargin(AppUtil.convertDpToPx(size));

            // Pages needed at size tiles per page, rounded up. For example, 6 classes at size 4
            // give ceil(1.5) = 2 pages (4 + 2), 9 give 3 pages (4 + 4 + 1), and 5 give a single
            // page because size becomes 5.
            final int pagecount = (int) Math.ceil(classList.size() / (double) size);

            int index = 0;

            int startJ=0;
            // With five tiles, the leading slot is where setDefault(1) and the prepended
            // open-region entry sit. So the icon is hidden on the second tile instead of the
            // first.
            if(size==5)
            {
                startJ=1;
            }
            for (int i = 0; i < pagecount; i++)
            {
                LinearLayout layout = new LinearLayout(mContext);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layout.setLayoutParams(lp);
                layout.setGravity(Gravity.CENTER_VERTICAL);
                // Tiles still to place. The break below stops the loop once index reaches a
                // multiple of size, so each page gets at most size tiles and the last page takes
                // the remainder.
                int count = classList.size() - index;
                for (int j = 0; j < count; j++)
                {
                    View view = inflater.inflate(R.layout.main_classes_item, null);
                    // 按每页个数平分屏幕宽度
                    int itemWidth = (AppUtil.getScreenWidth(mContext) - AppUtil.convertDpToPx(size) * (size - 1) - AppUtil
                            .convertDpToPx(20)) / size;
                    // The height is the width plus 10 raw pixels, not dp.
                    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(itemWidth, itemWidth + 10);
                    llp.rightMargin = AppUtil.convertDpToPx(size);
                    view.setLayoutParams(llp);

                    TextView className = (TextView) view.findViewById(R.id.class_name);
                    ImageView vipImg = (ImageView) view.findViewById(R.id.vip_img);

                    // index runs across all pages, so it is the position in classList, not in the
                    // current page.
                    final Map<String, Object> map = classList.get(index);
                    index++;

                    // 显示班型名称,特价班显示特价图标
                    className.setText(Html.fromHtml((AppUtil.getString(map, "classType").replace("\n", "<br>"))));
                    // Both special ids get the special icon. -1 is the entry prepended when the
                    // region is open, and -2 is the local default discount entry. Other tiles keep
                    // the image the item layout gives them.
                    if (AppUtil.getInteger(map, "studentClassId") == -1
                            || AppUtil.getInteger(map, "studentClassId") == -2)
                    {
                        vipImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.class_spec_icon));
                    }
                    // Only the tile at position startJ on the first page hides its icon. Every
                    // other tile shows it.
                    if(i==0&&j==startJ)
                    {
                        vipImg.setVisibility(View.INVISIBLE);
                    }else
                    {
                        vipImg.setVisibility(View.VISIBLE);
                    }
                    layout.addView(view);

                    view.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // A tile without studentClassId opens nothing. The else branch shows a
                            // message explaining why.
                            if (AppUtil.isNotEmpty(AppUtil.getString(map, "studentClassId")))
                            {

                                // Id -1 opens the special-coach web page. Any other id, including
                                // the -2 default entry, goes to coach search with that id.
                                if(AppUtil.getInteger(map, "studentClassId") == -1)
                                {
                                    String regionName="";
                                    // The region name is URL-encoded twice before it goes into the
                                    // query string. Any exception leaves it empty, and the page is
                                    // still opened. The one-argument encode uses the platform
                                    // default charset.
                                    try {
                                        if (AppUtil.isNotEmpty(MyApplication.getNewSelectCity()))
                                            regionName = URLEncoder.encode(URLEncoder.encode(MyApplication.getNewSelectCity()));
                                        else
                                            regionName = URLEncoder.encode(URLEncoder.encode(MyApplication.getNowCity() + "·" + MyApplication.getNowDistrict()));
                                    }catch (Exception e){

                                    }

                                    String studentId="";

                                    studentId=MyApplication.getUserId()+"";

                                    // Unregistered users (id 0 or below) are sent with an empty
                                    // studentId instead of the number.
                                    if(MyApplication.getUserId()<=0) {
                                        studentId = "";
                                    }

                                    Bundle bundle = new Bundle();
                                    bundle.putString("url", "http://service-b.example:8080/templates/specialcoach/specialcoach_main.jsp?" +
                                            "studentId=" + studentId + "&regionId="+ MyApplication.getSelectCityId() + "&regionName=" + regionName);
                                    pushView(WebViewActivity.class, bundle);
                                }else {
                                    // 推荐教练传参数
                                    Bundle bundle = new Bundle();
                                    bundle.putString("studentClassId", AppUtil.getString(map, "studentClassId"));
                                    pushView(SearchCoachActivity.class, bundle);
                                }

                            } else
                            {
                                // 没有班型ID：提示网络失败、城市未开通或先选择城市
                                Log.d("TAG","selectCity="+MyApplication.getSelectCity());
                                if (AppUtil.isNotEmpty(MyApplication.getSelectCity()))
                                {
                                    // Type 1 means the built-in defaults are still showing, so the
                                    // message blames the network. Type 2 means the server answered
                                    // for this city but had no classes.
                                    if (type == 1)
                                    {
                                        AppUtil.showShortMessage(mContext, "网络连接失败，请检查网络配置！");
                                    }
                                    else
                                    {
                                        AppUtil.showShortMessage(mContext, "您所在的城市还未开通，敬请期待！");
                                    }
                                }
                                else
                                {
                                    // With no city chosen, the user is also taken to the city
                                    // picker.
                                    AppUtil.showShortMessage(mContext, "亲～，您还未选择城市哦，请先选择城市!");
                                    pushView(SearchProvinceActivity.class, null);
                                }
                            }
                        }
                    });

                    // 一页放满后换到下一页
                    if (index % size == 0)
                    {
                        break;
                    }


                }
                classViewList.add(layout);
            }

            pageAdapter = new MainClassPageAdapter(classViewList);
            mClassViewPager.setAdapter(pageAdapter);
            pageAdapter.notifyDataSetChanged();

            // The right arrow starts visible only when there is another page to move to. The left
            // arrow's state is left as it was.
            if (pagecount > 1)
            {
                mArrowRight.setVisibility(View.VISIBLE);
            }
            else
            {
                mArrowRight.setVisibility(View.GONE);
            }

            // 向左滑动箭头
            mArrowRight.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    mArrowLeft.setVisibility(View.VISIBLE);
                    // The right arrow advances at most to the last page and hides itself once
                    // there. The left arrow is shown first because a page behind now exists.
                    if (mClassViewPager.getCurrentItem() < pagecount - 1)
                    {
                        mClassViewPager.setCurrentItem(mClassViewPager.getCurrentItem() + 1);
                    }
                    if (mClassViewPager.getCurrentItem() == pagecount - 1)
                    {
                        mArrowRight.setVisibility(View.GONE);
                    }
                }
            });

            // 向右滑动箭头
            mArrowLeft.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    mArrowRight.setVisibility(View.VISIBLE);
                    // The left arrow moves back at most to page 0 and hides itself there. The
                    // right arrow is shown because a page ahead now exists.
                    if (mClassViewPager.getCurrentItem() != 0)
                    {
                        mClassViewPager.setCurrentItem(mClassViewPager.getCurrentItem() - 1);
                    }
                    if (mClassViewPager.getCurrentItem() == 0)
                    {
                        mArrowLeft.setVisibility(View.GONE);
                    }
                }
            });

            mClassViewPager.clearOnPageChangeListeners();
            mClassViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                {

                }

                @Override
                public void onPageSelected(int position)
                {
                    // This keeps both arrows in step when the user swipes instead of tapping them.
                    if (mClassViewPager.getCurrentItem() == 0)
                    {
                        mArrowLeft.setVisibility(View.GONE);
                    }
                    else
                    {
                        mArrowLeft.setVisibility(View.VISIBLE);
                    }

                    if (mClassViewPager.getCurrentItem() == pagecount - 1)
                    {
                        mArrowRight.setVisibility(View.GONE);
                    }
                    else
                    {
                        mArrowRight.setVisibility(View.VISIBLE);
                    }

                }

                @Override
                public void onPageScrollStateChanged(int state)
                {

                }
            });

        }
    }

    // 删除本地残留的升级安装包
    private void removeAPK()
    {
        // File work runs off the UI thread. The package is looked for in external storage when an
        // SD card is present, otherwise in the app's files directory.
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                File apkfile;
                if (AppUtil.existSDCard())
                {
                    apkfile = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/okxueche.apk");
                }
                else
                {
                    apkfile = new File(mContext.getFilesDir() + "/okxueche.apk");
                    String chmodCmd = "chmod 666 " + apkfile.getAbsolutePath();
                    try
                    {
                        // A chmod failure is ignored, and deletion still runs.
                        Runtime.getRuntime().exec(chmodCmd);
                    }
                    catch (Exception e)
                    {

                    }
                }
                if (apkfile != null)
                {
                    AppUtil.deleteApkFile(apkfile);
                }
            }
        });
        thread.start();
    }

    private void initUmeng()
    {
        // Update checks run on any network and without the library's own popup. The listener shows
        // UpdateDialog only for status 0 and ignores every other status.
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateCheckConfig(true);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener()
        {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo)
            {
                // 0 表示有新版本
                if (updateStatus == 0)
                {
                    UpdateDialog.showUpdateVersionDialog(mContext, updateInfo);
                }
            }
        });
        UmengUpdateAgent.update(this);
    }

    private GetTask getClassNameTask;
    // 获取班型
    private GetTask.GetUiChange getClassNameUiChange = new GetTask.GetUiChange()
    {
        @Override
        public void preUiChange(String requestTag)
        {

        }

        @Override
        public void lateUiChange(Object result)
        {
            String response = (String) result;
            Log.d("TAG","main="+response);
            List<Map<String, Object>> classList = AppUtil.getJsonDataArray(response, "data");
            if (classList != null && classList.size() > 0)
            {
                // isOpen is the errorcode from findIsOpen. Only 0 prepends the special entry with
                // id -1, priced at regionPrice, which is 0 if that response had no data. Before
                // the first response isOpen is -1, so nothing is added.
                if(isOpen==0)
                {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("classType", "" + regionPrice + "<small><small>元<br><font color='#fff798'>再减400元</font></small></small>");
                    map.put("studentClassId", "-1");
                    classList.add(0, map);
                }

                setClassPager(classList, 2);
            }
            else
            {
                // A null or empty list falls back to the four ordinary classes, without the
                // discount tile.
                setDefault(2);
            }
        }
    };

	/*
		Banner图片在“轮播图片”中获取
	 */
	private GetTask getBaseParamTask;
    // 首页数据获取
    private GetTask.GetUiChange getBaseParamUiChange = new GetTask.GetUiChange()
    {
        @Override
        public void preUiChange(String requestTag)
        {
        }

        @Override
        public void lateUiChange(Object result)
        {
            String response = (String) result;

            // 插入banner图片
            JSONObject jsonObject = AppUtil.getDataJson(response);
            if (AppUtil.jsonIsNotEmpty(jsonObject))
            {
                bannerList = AppUtil.JsonArrayToList(AppUtil.getJsonArray(jsonObject, "rollList"));
                if (bannerList != null && bannerList.size() > 0)
                {
                    // Message 0 carries no data. handleMessage reads bannerList, which was just
                    // replaced by this response.
                    tophandler.sendEmptyMessage(0);
                }

                // 智能问答
                try
                {
                    // Any failure while reading the questions is swallowed by the catch below. The
                    // banner handled above is not affected.
                    JSONArray array = AppUtil.getJsonArray(jsonObject, "question");
                    if (array != null && array.length() > 0)
                    {
                        // The question list is stored as JSON text under "questions", replacing
                        // the previous value.
                        SharedPreferences.Editor editor = MyApplication.config.edit();
                        editor.putString("questions", array.toString());
                        editor.commit();

                        for (int i = 0; i < array.length(); i++)
                        {
                            String questions = array.get(i).toString();
                            // zxList is only ever appended to, so a second response adds its
                            // questions after those of the first.
                            zxList.add(questions);
                        }
                    }

                    if (zxList.size() > 0)
                    {
                        mTextSwitcher.setText(zxList.get(zxIndex));
                        // The bottom text rotates every 2000 ms after a 2000 ms delay. The Timer
                        // runs on its own thread, so each change is posted to the UI thread.
                        timer = new Timer();
                        timer.schedule(new TimerTask()
                        {
                            @Override
                            public void run()
                            {
                                thisActivity.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // The index is incremented first, then reduced by the
                                        // modulo. With 3 questions the order is 0 first, then 1,
                                        // 2, 0, 1 and so on.
                                        mTextSwitcher.setText(zxList.get(++zxIndex % zxList.size()));
                                    }
                                });
                            }
                        }, 2000L, 2000L);
                    }
                }
                catch (Exception e)
                {

                }

            }
        }
    };

    // 绑定轮播图片
    // 首页滚动栏
    private Handler tophandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // The banner gets one ImageView per entry, and its tag holds the picture URL.
            List<View> listViews = new ArrayList<View>();
            if (bannerList != null)
            {
                for (int i = 0; i < bannerList.size(); i++)
                {
                    final Map<String, Object> map = bannerList.get(i);
                    ImageView img = new ImageView(thisActivity);
                    img.setAdjustViewBounds(true);
                    img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    img.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT));
                    String pic = AppUtil.getString(map, "pic");
                    img.setTag(pic);
                    MyImageSet.loadImage(pic, img);
                    img.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            JSONObject jsonObject = new JSONObject(map);
                            // A tap hands the whole banner entry, with every key the server sent,
                            // to ParesePushExra as a JSON string.
                            ParesePushExra(mContext, jsonObject.toString(), false);
                        }
                    });
                    listViews.add(img);
                }
            }
            // The banner pages every 3000 ms, and its dots are placed in mRollVb.
            mRollViewPager.start(thisActivity, listViews, 3000, mRollVb, R.layout.ad_bottom_item,
                    R.id.ad_item_v, R.drawable.dot_focused, R.drawable.dot_normal);

        }
    };

    private GetTask getUserInfoTask;

    /*获取用户详细信息*/
    private GetTask.GetUiChange getUserInfoUiChange = new GetTask.GetUiChange()
    {
        @Override
        public void preUiChange(String requestTag)
        {
        }

        @Override
        public void lateUiChange(Object result)
        {
            String response = (String) result;
            JSONObject object = AppUtil.getDataJson(response);
            if (AppUtil.jsonIsNotEmpty(object))
            {
                try
                {
                    // The check above looks at the data object, but User.constructUser receives
                    // the whole response.
                    JSONObject jsonObject = new JSONObject(response);
                    User.constructUser(jsonObject);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        }
    };

    /*获取个人消息中心里面的数量*/
    private GetTask getMessageCountTask;
    private GetTask.GetUiChange getPersonInfoUiChange = new GetTask.GetUiChange()
    {
        @Override
        public void preUiChange(String requestTag)
        {
        }

        @Override
        public void lateUiChange(Object result)
        {
            String response = (String) result;
            if (AppUtil.isNotEmpty(response))
            {
                JSONObject object = AppUtil.getDataJson(response);
                if (AppUtil.jsonIsNotEmpty(object))
                {
                    int courseCount = AppUtil.getJsonIntegerValue(object, "courseCount");
                    int couponCount = AppUtil.getJsonIntegerValue(object, "couponCount");
                    int messageCount = AppUtil.getJsonIntegerValue(object, "messageCount");
                    // The red point shows when the three counts add up to more than zero.
                    int count = courseCount + couponCount + messageCount;
                    if (count > 0)
                    {
                        mRedPoint.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        mRedPoint.setVisibility(View.GONE);
                    }

                }
            }
        }
    };

    @Override
    protected void onResume()
    {
        super.onResume();

        // 若未注册，则显示注册的服务
        if (MyApplication.getUserId() <= 0)
        {
            // An unregistered user sees a prompt that opens registration. A registered user's
            // details are fetched again on each resume.
            mRegistText.setText("您未注册");
            mRegistText.setVisibility(View.VISIBLE);
            mRegistText.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    pushView(RegistActivity.class, null);
                }
            });

        }
        else
        {
            mRegistText.setVisibility(View.GONE);
            getUserInfo();
        }

        aliwukongRegist();

        // 获取欢迎图片
        getWelcomeImage();

        /**
         * 更新消息数量
         */
        if (handler != null)
        {
            getCountData();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (handler != null)
        {
            // This stops the 2-minute refresh while hidden. onResume restarts it with an immediate
            // request.
            handler.removeCallbacks(getMessagecount);
        }
    }


    private void getUserInfo()
    {
        if (MyApplication.getUserId() > 0)
        {
            getUserInfoTask = GetTask.getInterface();
            getUserInfoTask.getString("http://service-a.example/jiaxiao/student/getUserInfo.do", null, getUserInfoUiChange);
        }
    }

    /**
     * Each call schedules the next one, so after onResume the counts refresh every 120000 ms (2
     * minutes) until onPause or onDestroy removes the pending runnable.
     */
    private void getCountData()
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("messageLastTime", MyApplication.getMessagelasttime());
        params.put("couponLastTime", MyApplication.getCouponlasttime());
        params.put("courseLastTime", MyApplication.getCourselasttime());
        getMessageCountTask = GetTask.getInterface();
        getMessageCountTask.getString("http://service-a.example/jiaxiao/student/getPersonalInfo.do", params, getPersonInfoUiChange);
        // 每2分钟调用一次
        handler.postDelayed(getMessagecount, 120000);
    }

    private Runnable getMessagecount = new Runnable()
    {
        @Override
        public void run()
        {
            getCountData();
        }
    };

    private long exitTime;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK))
        {
            // exitTime starts at 0, so the first back press only shows the hint. A second press
            // within 2000 ms finishes the activity and calls onTerminate.
            if ((System.currentTimeMillis() - exitTime) > 2000L)
            {
                AppUtil.showShortMessage(mContext, "再按一次退出程序");
                exitTime = System.currentTimeMillis();
            }
            else
            {
                thisActivity.finish();
                mApp.onTerminate();
            }
            // Back is consumed in both branches, so the default back handling never runs.
            return true;
        }
        else
        {
            return super.dispatchKeyEvent(event);
        }

    }

    @Override
    protected void onDestroy()
    {
        // Pending requests are cancelled before the activity goes away.
        if (getBaseParamTask != null)
        {
            getBaseParamTask.cancelTask();
        }
        if (getClassNameTask != null)
        {
            getClassNameTask.cancelTask();
        }
        if (getUserInfoTask != null)
        {
            getUserInfoTask.cancelTask();
        }
        if (getSpecialcoachTask != null)
        {
            getSpecialcoachTask.cancelTask();
        }
        if (getWelcomeImageTask != null)
        {
            getWelcomeImageTask.cancelTask();
        }
        if (getMessageCountTask != null)
        {
            getMessageCountTask.cancelTask();
        }
        if (handler != null)
        {
            handler.removeCallbacks(getMessagecount);
        }
        if (timer != null)
        {
            timer.cancel();
        }
        if (mReceiver != null)
        {
            // This pairs with registerReceiver in initView.
            unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    /**
     * 广播监听所选城市变化
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // This is the same refresh as onWindowFocusChanged, triggered when the selected city
            // changes. The label prefers the newly chosen city and otherwise shows city·district.
            if (intent.getAction().equals("getRegionId.action"))
            {
                if (AppUtil.isNotEmpty(MyApplication.getNewSelectCity()))
                    mLocationCityName.setText(MyApplication.getNewSelectCity());
                else
                    mLocationCityName.setText(MyApplication.getNowCity() + "·" + MyApplication.getNowDistrict());
                // 获取班型数据
                if (AppUtil.isNotEmpty(MyApplication.getSelectCity()))
                {
                    getSpecialcoachIsOpen();
                }
            }
        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // This runs on every focus change, gained or lost. Each time, the city label is refreshed
        // and the open check plus class list are requested again.
        super.onWindowFocusChanged(hasFocus);
        // 刷新城市名称
        if (AppUtil.isNotEmpty(MyApplication.getNewSelectCity()))
            mLocationCityName.setText(MyApplication.getNewSelectCity());
        else
            mLocationCityName.setText(MyApplication.getNowCity() + "·" + MyApplication.getNowDistrict());
        // 获取班型数据
        if (AppUtil.isNotEmpty(MyApplication.getSelectCity()))
        {
            getSpecialcoachIsOpen();
        }
    }



    private GetTask getWelcomeImageTask;

    private void getWelcomeImage()
    {
        // imageLoader is set here, before the request, because the callback uses it.
        imageLoader = ImageLoader.getInstance();
        getWelcomeImageTask = GetTask.getInterface();
        getWelcomeImageTask.getString("http://service-a.example/jiaxiao/student/getWelcomeImg.do", null, getWelcomeImageUiChange);
    }

    private GetTask.GetUiChange getWelcomeImageUiChange = new GetTask.GetUiChange()
    {
        @Override
        public void preUiChange(String requestTag)
        {

        }

        @Override
        public void lateUiChange(Object result)
        {
            String response = (String) result;
            if (AppUtil.isNotEmpty(response))
            {

                JSONObject object = AppUtil.getDataJson(response);
                if (object != null && object.length() > 0)
                {
                    final int version = AppUtil.getJsonIntegerValue(object, "version");
                    // 如果是新版本，则下载保存新的图片
                    if (version > MyApplication.getNowWelcomeImageView())
                    {
                        Log.d("TAG","version="+version);
                        String imgurl = AppUtil.getJsonStringValue(object, "imgUrl");
                        imageLoader.loadImage(imgurl, new ImageLoadingListener()
                        {
                            @Override
                            public void onLoadingStarted(String s, View view)
                            {
                                Log.d("TAG", "下载开始");
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason)
                            {
                                Log.d("TAG", "下载错误" + s + "failReason=" + failReason.getType() + "," + failReason.getCause());
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap)
                            {
                                Log.d("TAG", "下载完成");
                                Log.d("TAG", "file=" + mContext.getFilesDir() + "/welcomeImg.jpg");
                                try
                                {
                                    AppUtil.saveBitmapToFile(bitmap, mContext.getFilesDir() + "/welcomeImg.jpg");
                                    SharedPreferences.Editor editor = MyApplication.config.edit();
                                    editor.putInt("welcomeimg", version);
                                    editor.commit();
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view)
                            {
                                Log.d("TAG", "下载取消");
                            }
                        });

                    }

                }
            }
            Log.d("TAG","str="+response);
        }
    };

    private GetTask getSpecialcoachTask;

    private GetTask.GetUiChange getSpecialcoachIsOpenUiChange = new GetTask.GetUiChange()
    {
        @Override
        public void preUiChange(String requestTag)
        {

        }

        @Override
        public void lateUiChange(Object result)
        {
            try
            {
                String response = (String) result;
                Log.d("TAG","str="+response);
                JSONObject object = new JSONObject(response);
                if (AppUtil.jsonIsNotEmpty(object))
                {
                    int errorcode = AppUtil.getJsonIntegerValue(object, "errorcode");
                    // Any nonzero errorcode counts as not open.
                    isOpen = errorcode;
                    Log.d("TAG","isOpen="+isOpen);
                    if (isOpen == 0)
                    {
                        JSONArray array = AppUtil.getJsonArray(object, "data");
                        if (array != null && array.length() > 0)
                        {
                            regionPrice = AppUtil.getJsonIntegerValue(array.getJSONObject(0), "regionPrice");
                        }
                    }
                }
            }
            catch (Exception e)
            {

            }
            // This runs whether or not parsing succeeded, so the class list is always requested
            // after the open check. If the response cannot be parsed, isOpen and regionPrice keep
            // their previous values.
            getClassParams();
        }
    };

    /**
     * Without a selected city id nothing is requested, so the pager keeps what it last showed.
     */
    private void getSpecialcoachIsOpen()
    {
        if (AppUtil.isNotEmpty(MyApplication.getSelectCityId()))
        {
            Map<String, String> params = new HashMap<String, String>();
            params.put("cityId", MyApplication.getSelectCityId());
            getSpecialcoachTask = GetTask.getInterface();
            getSpecialcoachTask.getString("http://service-b.example:8080/directPurchaseVoucher/findIsOpen",
                    params, getSpecialcoachIsOpenUiChange);
        }
    }

}
