/*
 * Shows the coaches for one driving class in the selected city as a paged list with a name search,
 * a row of filter chips and a second map page. getClasses fetches the class title, default county
 * and filter definitions. Its callback builds the chips through createScreenItem, which puts the
 * first class of the current type into params, and then starts the first coach request. Every
 * coach request goes through setListUi, which sets pageNum and calls getCoachs with the shared
 * params map. getCoachsUiChange then replaces or appends list rows depending on pageNum and passes
 * the returned school entries to the CoachFragment on the map page.
 */
package com.app.okxueche.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.ViewFlipper;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.adapter.PopWindowAdapter;
import com.app.okxueche.adapter.ScreeningParamsAdpater;
import com.app.okxueche.adapter.SearchCoachListAdapter;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.fragment.CoachFragment;
import com.app.okxueche.fragment.MyGridViewFragment;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.task.GetTask;
import com.app.okxueche.task.GetTask.GetUiChange;
import com.app.okxueche.util.AppUtil;
import com.app.okxueche.view.ClassPopupWindow;
import com.app.okxueche.view.sidebar.CharacterParser;
import com.app.okxueche.view.sidebar.PinyinComparator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Also serves as the click listener for the nav title, the detail text and the list/map toggle
 * buttons. onClick tells them apart by view id.
 */
public class SearchCoachActivity extends BaseActivity implements OnClickListener {

    /**
     * Request types for setListUi. LIST_REPLACE restarts at page 0, and any other value moves on
     * to the next page.
     */
    private static final int LIST_ADD = 0;
    private static final int LIST_REPLACE = 1;
    private static final int LIMIT = 20;

    /**
     * Second page of mCoachViewFlipper. Child 0 is coachListView, and onClick switches between the
     * two by these indexes.
     */
    private View mapView;
    private GetTask getClassTask;
    private GetTask getCoachsTask;
    private ListView listView;
    private EditText mNameEditText;
    private View footerLayout;
    /**
     * Holds the footer so that footerLayout can be set to GONE or VISIBLE while the list keeps the
     * same footer view.
     */
    private FrameLayout footerLayoutHolder;
    private View searchLine;
    private View coachListView;

    private HorizontalScrollView mScreenScrollLayout;
    /**
     * Overlay shown behind an open filter picker. Tapping it or dragging the chip row closes the
     * picker through hideScreen.
     */
    private View mScreenBg;

    @ViewInject(R.id.coach_viewflipper)
    private ViewFlipper mCoachViewFlipper;
    @ViewInject(R.id.coach_list_btn)
    private Button mCoachList;
    @ViewInject(R.id.coach_map)
    private Button mCoachMap;
    @ViewInject(R.id.nav_icon)
    private ImageView mNavIcon;
    @ViewInject(R.id.nav_title_class)
    private TextView mNavTitleClass;
    @ViewInject(R.id.nav_title)
    private TextView mNavTitle;
    @ViewInject(R.id.nav_line)
    private View mNavLine;
    @ViewInject(R.id.nav_title_img)
    private RelativeLayout mNavTitleImg;
    @ViewInject(R.id.nav_age_layout)
    private RelativeLayout mNavAgeLayout;
    @ViewInject(R.id.nav_text)
    private TextView mNavText;
    @ViewInject(R.id.popupwindow_bg)
    private View mPopupwindowBg;
    @ViewInject(R.id.top_layout)
    private RelativeLayout mTopLayout;

    /**
     * Zero-based page index sent as "pageNum". LIST_REPLACE, searchName and every chip tap reset
     * it to 0, and in the response a value of 0 means the rows are replaced rather than appended.
     */
    private int pageNum = 0;
    /**
     * Read from the intent extra. It goes into the class request and into the introduction page
     * address opened from nav_text.
     */
    private String studentClassId;
    /**
     * Class title from the class response. It stays null until that response arrives, and it is
     * used in the nav title, the C1/C2 popup entry, the introduction title and the empty-city
     * message.
     */
    private String title;
    private Button searchButton;
    private FragmentManager fm;
    /**
     * One entry per chip, with the keys "paramsName", "title" and "view". It is walked to clear
     * chip selection and to reset chips in searchName.
     */
    private List<Map<String, Object>> screenItems = new ArrayList<Map<String, Object>>();
    /**
     * Cleared after the first switch to the map page, so the GPS prompt appears at most once per
     * activity instance.
     */
    private boolean showOpenGps = true;
    /**
     * Either "c1" or "c2". It picks which class list of the classId filter item is used for the
     * chip text, the picker and params.
     */
    private String nowTitleType = "c1";
    private Map<String, List<Map<String, Object>>> ageMap = new HashMap<String, List<Map<String, Object>>>();
    /**
     * Filled by createScreenItem with the "c1" and "c2" class lists of the classId filter item.
     * The C1/C2 popup reads it to pick the first class of the chosen type.
     */
    private Map<String, Object> nowAgeMap = new HashMap<String, Object>();
    private SearchCoachListAdapter searchCoachListAdapter;
    /**
     * Query shared by all coach requests. It holds classId, pageNum, isFen, an optional countyId
     * and name, and one key per chosen filter. getCoachs writes into it directly, and its size
     * decides which empty-result message is shown.
     */
    private Map<String, String> params = new HashMap<String, String>();
    private boolean showDialog = true;
    /**
     * Page count from the latest coach response. The scroll listener and the footer compare
     * pageNum + 1 against it.
     */
    private int totalPage = 0;
    /**
     * True only for scroll-triggered page loads. It makes preUiChange skip the progress dialog so
     * that appending rows does not block the list.
     */
    private boolean isMove = false;
    /**
     * Set just before each coach request and cleared in its callback. While it is set, the scroll
     * listener starts no further page load.
     */
    private boolean isLoading = false;
    /**
     * Set on the first chip tap and never cleared in this class. While it is set, the hint text
     * stays hidden even when no filter remains.
     */
    private boolean chipClicked = false;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    /**
     * Text view of the classId chip. The C1/C2 popup updates it when the class type changes, and
     * it stays null until createScreenItem meets a classId item.
     */
    private TextView classText;
    /**
     * Rows of the most recent non-empty coach page.
     */
    private List<Map<String, Object>> coacheList = new ArrayList<Map<String, Object>>();
    /**
     * Set when a name search is sent with text. An empty result then shows the "searched coach not
     * found" message instead of the general one. The callback clears it once it has been used or
     * once rows arrive.
     */
    private boolean isClickSearch = false;
    /**
     * Default county from the class response. getCoachs adds it to params whenever params has no
     * countyId of its own.
     */
    private String countyId;
    /**
     * Picker fragment that was shown most recently. hideScreenFragment removes this instance.
     */
    private MyGridViewFragment mScreenFragment;
    private CoachFragment coachFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.search_coach;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * Builds both flipper pages in order: the list page with its search box, chip row and list
     * goes in first, then the map page. onClick depends on those child indexes. The coach list
     * itself is only requested after the class response arrives.
     */
    private void initView() {
        fm = getFragmentManager();
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        mNavTitle.setVisibility(View.GONE);
        mNavTitleImg.setVisibility(View.VISIBLE);
        mNavText.setText("详");
        mNavText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mNavText.setVisibility(View.VISIBLE);
        mNavLine.setVisibility(View.VISIBLE);
        mNavText.setOnClickListener(this);
        // Must be read before getClasses, which sends it as a request parameter.
        studentClassId = mIntent.getStringExtra("studentClassId");
        getClasses();
        mNavTitleImg.setOnClickListener(this);
        mCoachList.setOnClickListener(this);
        mCoachMap.setOnClickListener(this);
        // The list button starts selected because the flipper first shows child 0.
        mCoachList.setSelected(true);
        coachListView = inflater.inflate(R.layout.search_coach_list, null);
        coachListText = (TextView) coachListView.findViewById(R.id.coach_list_text);
        searchLine = coachListView.findViewById(R.id.search_line);
        searchButton = (Button) coachListView.findViewById(R.id.search_button);
        mNameEditText = (EditText) coachListView.findViewById(R.id.search_edit);
        mScreenScrollLayout = (HorizontalScrollView) coachListView.findViewById(R.id.screen_scroll_layout);
        mScreenBg = coachListView.findViewById(R.id.screen_bg);
        listView = (ListView) coachListView.findViewById(R.id.coach_list);
        mCoachViewFlipper.addView(coachListView);
        searchCoachListAdapter = new SearchCoachListAdapter(mImageFetcher);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Opens the coach detail page for the tapped row, passing the current classId from
                // params and the row's coachesId.
                Map<String, Object> map = (Map<String, Object>) listView.getItemAtPosition(position);
                Bundle bundle = new Bundle();
                bundle.putString("classId", params.get("classId"));
                bundle.putString("coachesId", AppUtil.getString(map, "coachesId"));
                pushView(CoachInfoActivity.class, bundle);
            }
        });
        footerLayoutHolder = new FrameLayout(mContext);
        footerLayout = inflater.inflate(R.layout.list_footerview, null);
        footerLayoutHolder.addView(footerLayout, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        listView.addFooterView(footerLayoutHolder);
        // The footer stays hidden until a response reports a page after the current one.
        footerLayout.setVisibility(View.GONE);
        listView.setAdapter(searchCoachListAdapter);
        footerLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        listView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Pages are numbered from 0, so with totalPage 3 the pages are 0, 1 and 2. At
                // pageNum 2, or while a page is still loading, no further request is made.
                if (pageNum + 1 < totalPage && !isLoading) {
                    switch (scrollState) {
                        case OnScrollListener.SCROLL_STATE_FLING:
                            break;
                        case OnScrollListener.SCROLL_STATE_IDLE:
                            // load the next page once the last row is visible
                            if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                                // Marks this as a scroll load so that no progress dialog covers
                                // the list while the next page is appended.
                                isMove = true;
                                setListUi(2);
                            }
                            break;
                        case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Tapping the search box closes any open filter picker.
        mNameEditText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideScreen();
            }
        });
        mNameEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // The search button and divider are shown only while the box has text. Clearing
                // the box also drops "name" from params, but it does not reload the list.
                if (text.length() > 0) {
                    searchLine.setVisibility(View.VISIBLE);
                    searchButton.setVisibility(View.VISIBLE);
                } else {
                    params.remove("name");
                    searchLine.setVisibility(View.GONE);
                    searchButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                searchName();
            }
        });
        mNameEditText.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true only for the IME search action, which runs the same search as the
                // button. Other editor actions keep their default handling.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    handled = true;
                    searchName();
                }
                return handled;
            }
        });
        mapView = inflater.inflate(R.layout.nearby_trainingfield, null);
        RelativeLayout mapViewTitle = (RelativeLayout) mapView.findViewById(R.id.top_layout);
        // The map layout's own title bar is hidden, since this activity's top bar stays on screen
        // above both pages.
        mapViewTitle.setVisibility(View.GONE);
        mCoachViewFlipper.addView(mapView);
        mCoachViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_in));
        mCoachViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_out));
        // Creates the CoachFragment that getSchoolData later feeds, so coachFragment is set before
        // any coach response can arrive.
        setDefaultFragment();
    }

    /**
     * Runs a name search from page 0 with every filter except the class dropped. For example,
     * params {classId=5, countyId=7, pageNum=2, isFen=1} with "abc" typed becomes {classId=5,
     * name=abc}. getCoachs then adds pageNum 0, isFen 1 and the default countyId.
     */
    private void searchName() {
        pageNum = 0;
        for (int i = 0; i < screenItems.size(); i++) {
            Map<String, Object> viewMap = screenItems.get(i);
            // Only chips that currently hold a value are reset to their plain title. The classId
            // chip is skipped because its value survives the clear below.
            if (!"classId".equals(viewMap.get("paramsName")) && params.get(viewMap.get("paramsName")) != null) {
                View view = (View) viewMap.get("view");
                TextView text = (TextView) view.findViewById(R.id.screen_item_text);
                ImageView img = (ImageView) view.findViewById(R.id.screen_item_img);
                text.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.screen_item_textview_selector));
                text.setText(AppUtil.getString(viewMap, "title"));
                img.setVisibility(View.GONE);
                view.setSelected(false);
                mScreenBg.setVisibility(View.GONE);
            }
        }
        // classId is saved across params.clear() because every coach request needs it.
        String classId = params.get("classId");
        params.clear();
        params.put("classId", classId);
        if (mNameEditText != null && mNameEditText.getText().length() > 0) {
            isClickSearch = true;
            params.put("name", mNameEditText.getText().toString());
            isMove = false;
            setListUi(LIST_REPLACE);
        } else {
            isMove = false;
            params.remove("name");
            setListUi(LIST_REPLACE);
        }
    }

    /**
     * Forwards the school entries of a coach response to the map page fragment created in
     * setDefaultFragment.
     */
    private void getSchoolData(List<Map<String, Object>> list) {
        coachFragment.getSchoolData(list);
    }

    private void setDefaultFragment() {
        FragmentTransaction transaction = fm.beginTransaction();
        coachFragment = new CoachFragment();
        transaction.replace(R.id.map_framelayout, coachFragment);
        transaction.commit();
    }

    private void getClasses() {
        Map<String, String> cparams = new HashMap<String, String>();
        // The region comes from the city currently selected in MyApplication.
        cparams.put("regionId", MyApplication.getSelectCityId());
        cparams.put("studentClassId", studentClassId);
        getClassTask = GetTask.getInterface();
        getClassTask.getString("http://app.example/jiaxiao/student/getClassComparisonInfoRegion.do", cparams,
                getClassesUichange);
    }

    private GetUiChange getClassesUichange = new GetUiChange() {
        @Override
        public void preUiChange(String requestTag) {
            showDialog();
        }

        @Override
        public void lateUiChange(Object obj) {
            hideDialog();
            String str = (String) obj;

            JSONObject datajson = AppUtil.getDataJson(str);
            if (AppUtil.jsonIsNotEmpty(datajson)) {
                JSONObject coachesClassInfoJSON = AppUtil.getJsonObject(datajson, "coachesClassInfo");
                title = AppUtil.getJsonStringValue(coachesClassInfoJSON, "title");
                if (AppUtil.isNotEmpty(title)) {
                    // The C1 suffix matches nowTitleType, which starts as "c1". The C1/C2 popup
                    // later replaces this text with the other type.
                    mNavTitleClass.setText(Html.fromHtml(title + "<small><small>(C1手动挡)</small></small>"));
                }
                List<Map<String, Object>> list = AppUtil.getJsonList(str, "paramsMap");
                // countyId must be set before createScreenItem runs, because that method uses it
                // to label the county chip with the default county's name.
                countyId = AppUtil.getJsonStringValue(datajson, "countyId");
                // The first coach request is made only when the response carries filter
                // definitions, since createScreenItem is what puts classId into params.
                if (list != null && list.size() > 0) {
                    createScreenItem(list);
                    isMove = false;
                    setListUi(LIST_REPLACE);
                }
            }
        }
    };

    private void setListUi(int type) {
        // LIST_REPLACE restarts at page 0. Any other type increments the page. The scroll listener
        // passes 2, and LIST_ADD (0) would also increment.
        if (type == LIST_REPLACE) {
            pageNum = 0;
        } else {
            ++pageNum;
        }
        // getCoachs receives the params field itself, so the keys it adds stay there for the next
        // request.
        getCoachs(params);
    }

    /**
     * Adds paging keys and the default county to the shared params, then sends a copy. For
     * example, with countyId "12" and no countyId in params, "12" is added and sent. If the user
     * picked the "-1" entry, it stays in params but is left out of the copy.
     */
    private void getCoachs(Map<String, String> params) {
        // The page number is stored as a string because params maps strings to strings.
        params.put("pageNum", "" + pageNum);
        params.put("isFen", "1");
        if (AppUtil.isNotEmpty(countyId) && !AppUtil.isNotEmpty(params.get("countyId"))) {
            params.put("countyId", countyId);
        }
        // "-1" is the value of the "全部" option added in showScreenFragment and means no county
        // filter, so the key is not sent. It stays in params, so later pages and reloads keep it
        // instead of the default countyId.
        Map<String, String> sent = new HashMap<String, String>(params);
        if (sent.get("countyId") != null && sent.get("countyId").equals("-1")) {
            sent.remove("countyId");
        }
        isLoading = true;
        // The task is kept in a field so that onDestroy can cancel it.
        getCoachsTask = GetTask.getInterface();
        getCoachsTask.getString("http://app.example/jiaxiao/student/getClassCoachesInfoScreenNew.do", sent,
                getCoachsUiChange);
    }

    private GetUiChange getCoachsUiChange = new GetUiChange() {
        @Override
        public void preUiChange(String requestTag) {
            // Page loads triggered by scrolling set isMove, so only full reloads show the progress
            // dialog.
            if (!isMove) {
                showDialog();
            }
        }

        @Override
        public void lateUiChange(Object obj) {
            // The dialog is hidden and isLoading is cleared first, whichever branch below handles
            // the response.
            hideDialog();
            isLoading = false;
            String str = (String) obj;
            List<Map<String, Object>> coaches = new ArrayList<Map<String, Object>>();
            // num is how many keys params holds with no user filter: classId, pageNum and isFen,
            // plus the default countyId or "-1" (全部) while params holds it. Every empty-result
            // branch below compares params.size() against it. Above it, the message says no coach
            // matches the filters; at or below it, the message says this class has no coaches in
            // the city yet.
            int num = 3;
            // The && binds tighter than the ||. For example, with default countyId "12", params
            // {classId, pageNum, isFen, countyId=12} gives num 4 and size 4, so no filter is
            // counted. A picked county "7" keeps num at 3, so a size of 4 counts as filtered.
            if (AppUtil.isNotEmpty(countyId) && countyId.equals(params.get("countyId")) || "-1".equals(params.get("countyId"))) {
                num = num + 1;
            }
            if (AppUtil.isNotEmpty(str)) {
                JSONObject datajson = AppUtil.getDataJson(str);
                // The footer is hidden first and shown again only when pages remain. For example,
                // with totalPage 3 it is shown at pageNum 0 and 1 but not at 2.
                footerLayout.setVisibility(View.GONE);
                if (AppUtil.jsonIsNotEmpty(datajson)) {
                    coaches = AppUtil.JsonArrayToList(AppUtil.getJsonArray(datajson, "coachesClassInfo"));
                    totalPage = AppUtil.getJsonIntegerValue(datajson, "totalPage");
                    if (pageNum + 1 < totalPage) {
                        footerLayout.setVisibility(View.VISIBLE);
                    }
                    if (coaches != null && coaches.size() > 0) {
                        isClickSearch = false;
                        showDialog = false;
                        coacheList = coaches;
                        // Page 0 replaces the rows and later pages append to them. This matches
                        // setListUi, which resets pageNum to 0 for LIST_REPLACE.
                        if (pageNum == 0) {
                            searchCoachListAdapter.refreshUIByReplaceData(coaches);
                        } else {
                            searchCoachListAdapter.refreshUIByAddData(coaches);
                        }
                        Log.d("TAG", "params.size=" + params.size());
                        // The hint text shows only for the unfiltered class list before any chip
                        // has been tapped.
                        if (params.size() > num || chipClicked) {
                            // Once any chip has been tapped, chipClicked stays true and the hint text
                            // stays hidden.
                            coachListText.setVisibility(View.GONE);
                        } else {
                            coachListText.setVisibility(View.VISIBLE);
                        }
                    } else if (pageNum == 0) {
                        searchCoachListAdapter.refreshUIByReplaceData(coaches);
                        if (params.size() > num) {
                            searchCoachListAdapter.refreshUIByReplaceData(new ArrayList<Map<String, Object>>());
                            if (isClickSearch) {
                                isClickSearch = false;
                                AppUtil.showCancelDialog(mContext, "您搜索的教练不存在");
                            } else {
                                AppUtil.showCancelDialog(mContext, "目前没有符合条件的教练");
                            }
                        } else {
                            showDialog = false;
                            // Shown when no filter beyond the base keys is set, so the class
                            // simply has no listed coaches in this city. The message includes the
                            // class title.
                            AppUtil.showCancelDialog(mContext, "该城市" + title + "教练正在审核中！");
                        }
                        coachListText.setVisibility(View.GONE);
                    }
                    // School entries are passed on even when the coach list is empty, so the map
                    // page reflects every successful response.
                    List<Map<String, Object>> schools = AppUtil.JsonArrayToList(AppUtil.getJsonArray(datajson, "coachesClassMap"));
                    getSchoolData(schools);
                } else {

                    if (params.size() > num) {
                        searchCoachListAdapter.refreshUIByReplaceData(new ArrayList<Map<String, Object>>());
                        if (isClickSearch) {
                            isClickSearch = false;
                            AppUtil.showCancelDialog(mContext, "您搜索的教练不存在");
                        } else {
                            AppUtil.showCancelDialog(mContext, "目前没有符合条件的教练");
                        }
                    } else {
                        showDialog = false;
                        AppUtil.showCancelDialog(mContext, "该城市" + title + "教练正在审核中！");
                    }
                    coachListText.setVisibility(View.GONE);
                }
            } else {
                if (params.size() > num) {
                    searchCoachListAdapter.refreshUIByReplaceData(new ArrayList<Map<String, Object>>());
                    if (isClickSearch) {
                        isClickSearch = false;
                        AppUtil.showCancelDialog(mContext, "您搜索的教练不存在");
                    } else {
                        AppUtil.showCancelDialog(mContext, "目前没有符合条件的教练");
                    }

                } else {
                    showDialog = false;
                    AppUtil.showCancelDialog(mContext, "该城市" + title + "教练正在审核中！");
                }
                coachListText.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onClick(View v) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        PopWindowAdapter popAdapter = new PopWindowAdapter();
        // Any click handled here first closes an open filter picker and clears chip selection.
        hideScreen();
        ClassPopupWindow cpw;
        switch (v.getId()) {
            case R.id.coach_list_btn:
                mCoachList.setSelected(true);
                mCoachMap.setSelected(false);
                if (mCoachViewFlipper.getDisplayedChild() != 0) {
                    mCoachViewFlipper.setDisplayedChild(0);
                }
                break;
            case R.id.coach_map:
                mCoachMap.setSelected(true);
                mCoachList.setSelected(false);
                if (mCoachViewFlipper.getDisplayedChild() != 1) {
                    mCoachViewFlipper.setDisplayedChild(1);
                    // The GPS prompt appears only on the first switch to the map page.
                    if (showOpenGps) {
                        openGps("请打开GPS精确定位，以便为您搜索到最近的练车场！");
                        showOpenGps = false;
                    }
                }
                break;
            // The popup offers only the other class type. For example, while nowTitleType is "c1"
            // its single entry has type "c2" and a C2 label under the current title. The arrow
            // points up while the popup is open, and the dismiss listener turns it back down.
            case R.id.nav_title_img:
                mNavIcon.setImageDrawable(getResources().getDrawable(R.drawable.white_arrow_up));
                String otherTypeName;
                Map<String, Object> otherTypeMap = new HashMap<String, Object>();
                if (nowTitleType.equals("c1")) {
                    otherTypeName = "C2自动档";
                    otherTypeMap.put("type", "c2");
                } else {
                    otherTypeName = "C1手动挡";
                    otherTypeMap.put("type", "c1");
                }
                otherTypeMap.put("name", title + "<small><small>(" + otherTypeName + ")</small></small>");
                list.add(otherTypeMap);
                cpw = ClassPopupWindow.getInterface(inflater, mTopLayout);
                popAdapter.refreshUIByReplaceData(list);
                cpw.setAdapter(popAdapter);
                cpw.show();
                showPopwindowBg();
                cpw.getWindow().setOnDismissListener(new OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        mPopupwindowBg.setVisibility(View.GONE);
                        mNavIcon.setImageDrawable(getResources().getDrawable(R.drawable.white_arrow_down));
                    }
                });
                cpw.setOnItemClick(new ClassPopupWindow.PopupWindowItemClickListener() {

                    @Override
                    public void onclick(ListView listView, AdapterView<?> adapterView, View view, int position, long id) {
                        Map<String, Object> map = (Map<String, Object>) listView.getItemAtPosition(position);
                        String type = AppUtil.getString(map, "type");
                        // nowAgeMap is filled by createScreenItem from a classId item. Before that,
                        // or when the type has no classes, the pick changes nothing.
                        List<Map<String, Object>> typeClasses = (List<Map<String, Object>>) nowAgeMap.get(type);
                        if (typeClasses == null || typeClasses.isEmpty()) {
                            cpw.dismiss();
                            return;
                        }
                        nowTitleType = type;
                        mNavTitleClass.setText(Html.fromHtml(AppUtil.getString(map, "name")));
                        // The new type's first class becomes the classId, and the list reloads
                        // from page 0 with the other filters still in params.
                        params.put("classId", AppUtil.getString(typeClasses.get(0), "param"));
                        if (classText != null) {
                            classText.setText(AppUtil.getString(typeClasses.get(0), "text"));
                        }
                        isMove = false;
                        setListUi(LIST_REPLACE);
                        cpw.dismiss();
                    }
                });
                break;
            // Opens the class introduction page in WebViewActivity for studentClassId, titled with
            // the class title.
            case R.id.nav_text:
                Bundle bundle = new Bundle();
                bundle.putString("title", title + "介绍");
                bundle.putString("url", "http://app.example/classIntroduction.do?studentClassId=" + studentClassId);
                pushView(WebViewActivity.class, bundle);
                break;
            default:
                break;
        }
    }

    private void showPopwindowBg() {
        mPopupwindowBg.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_in));
        mPopupwindowBg.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Cancels whichever requests were started. Each field is null when its request was never
        // made.
        if (getClassTask != null)
            getClassTask.cancelTask();
        if (getCoachsTask != null)
            getCoachsTask.cancelTask();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Hint text on the list page, found in initView. The coach response shows or hides it.
     */
    private TextView coachListText;

    /**
     * 创建筛选快速选择选项
     */
    @SuppressWarnings("unchecked")
    private void createScreenItem(List<Map<String, Object>> list) {
        // Lays chips out 80dp wide with a 4dp gap: chip number n gets leftMargin n*(80dp+4dp). For
        // example, the third shown chip (n=2) starts at 168dp. The counter only grows for chips
        // that are actually added.
        RelativeLayout screenLayout = (RelativeLayout) coachListView.findViewById(R.id.screen_layout);
        int leftMargin = 0;
        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> map = list.get(i);
            View view = inflater.inflate(R.layout.screen_item, null);
            TextView text = (TextView) view.findViewById(R.id.screen_item_text);
            text.setText(AppUtil.getString(map, "title"));
            ImageView img = (ImageView) view.findViewById(R.id.screen_item_img);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(AppUtil.convertDpToPx(80f), RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.leftMargin = leftMargin * AppUtil.convertDpToPx(80f) + leftMargin * AppUtil.convertDpToPx(4f);
            view.setLayoutParams(lp);
            // The classId item stores both type lists for the C1/C2 popup and puts the first class
            // of the current type into params. When that type has fewer than 3 classes, continue
            // skips the chip entirely: it is not added to the layout or to screenItems and gets no
            // listener, but classId stays in params.
            if (AppUtil.getString(map, "paramsName").equals("classId")) {
                nowAgeMap.put("c1", AppUtil.getList(map, "c1"));
                nowAgeMap.put("c2", AppUtil.getList(map, "c2"));
                classText = text;
                List<Map<String, Object>> classList = AppUtil.getList(map, nowTitleType);
                if (classList != null) {
                    params.put(AppUtil.getString(map, "paramsName"), AppUtil.getString(classList.get(0), "param"));
                    if (classList.size() < 3) {
                        continue;
                    }
                    text.setText(AppUtil.getString(classList.get(0), "text"));
                    img.setVisibility(View.VISIBLE);
                    view.setSelected(false);
                    text.setSelected(false);
                    text.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.screen_item_isselect));
                }
            } else if (AppUtil.isNotEmpty(countyId) && AppUtil.getString(map, "paramsName").equals("countyId")) {
                List<Map<String, Object>> countyList = AppUtil.getList(map, "list");
                for (int j = 0; j < countyList.size(); j++) {
                    if (AppUtil.getInteger(countyList.get(j), "param") == Integer.valueOf(countyId)) {
                        text.setText(AppUtil.getString(countyList.get(j), "text"));
                        img.setVisibility(View.VISIBLE);
                        view.setSelected(false);
                        text.setSelected(false);
                        text.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.screen_item_isselect));
                    }
                }
            }
            screenLayout.addView(view);

            // Records the chip so that other code can find it by key and reset it to its title.
            Map<String, Object> viewMap = new HashMap<String, Object>();
            viewMap.put("paramsName", AppUtil.getString(map, "paramsName"));
            viewMap.put("title", AppUtil.getString(map, "title"));
            viewMap.put("view", view);
            screenItems.add(viewMap);
            leftMargin++;
            // Chip taps follow three cases. The classId and county chips toggle their picker even
            // when they hold a value. Any other chip that holds a value is cleared and the list
            // reloads. A chip with no value toggles its picker.
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // pageNum is reset on every tap, including taps that only open a picker. The
                    // next request made from setListUi resets it in any case.
                    pageNum = 0;
                    chipClicked = true;
                    if (params.get(AppUtil.getString(map, "paramsName")) != null) {
                        if (AppUtil.getString(map, "paramsName").equals("classId")) {
                            if (v.isSelected()) {
                                v.setSelected(false);
                                hideScreenFragment();
                                mScreenBg.setVisibility(View.GONE);
                            } else {
                                showScreenBg();
                                // Before this chip's picker opens, any other selected chip is
                                // deselected and its picker removed, so at most one picker is
                                // shown.
                                for (int m = 0; m < screenItems.size(); m++) {
                                    if (((View) screenItems.get(m).get("view")).isSelected()) {
                                        ((View) screenItems.get(m).get("view")).setSelected(false);
                                        hideScreenFragment();
                                    }
                                }
                                v.setSelected(true);
                                // The class picker lists the classes of the current C1/C2 type
                                // rather than the item's "list".
                                showScreenFragment(AppUtil.getList(map, nowTitleType), map, v);
                            }
                        } else if (AppUtil.getString(map, "paramsName").equals("countyId")) {
                            if (v.isSelected()) {
                                v.setSelected(false);
                                hideScreenFragment();
                                mScreenBg.setVisibility(View.GONE);
                            } else {
                                showScreenBg();
                                for (int m = 0; m < screenItems.size(); m++) {
                                    if (((View) screenItems.get(m).get("view")).isSelected()) {
                                        ((View) screenItems.get(m).get("view")).setSelected(false);
                                        hideScreenFragment();
                                    }
                                }
                                v.setSelected(true);
                                showScreenFragment(AppUtil.getList(map, "list"), map, v);
                            }
                        } else {
                            // A second tap on a set filter clears it. The chip goes back to its
                            // title without the marker image, and the list reloads from page 0.
                            params.remove(AppUtil.getString(map, "paramsName"));
                            text.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.screen_item_textview_selector));
                            text.setText(AppUtil.getString(map, "title"));
                            img.setVisibility(View.GONE);
                            for (int m = 0; m < screenItems.size(); m++) {
                                if (((View) screenItems.get(m).get("view")).isSelected()) {
                                    ((View) screenItems.get(m).get("view")).setSelected(false);
                                    hideScreenFragment();
                                }
                            }
                            mScreenBg.setVisibility(View.GONE);
                            isMove = false;
                            setListUi(LIST_REPLACE);
                        }
                    } else {
                        if (v.isSelected()) {
                            v.setSelected(false);
                            hideScreenFragment();
                            mScreenBg.setVisibility(View.GONE);
                        } else {
                            showScreenBg();
                            for (int m = 0; m < screenItems.size(); m++) {
                                if (((View) screenItems.get(m).get("view")).isSelected()) {
                                    ((View) screenItems.get(m).get("view")).setSelected(false);
                                    hideScreenFragment();
                                }
                            }
                            v.setSelected(true);
                            showScreenFragment(AppUtil.getList(map, "list"), map, v);
                        }
                    }

                    // Scrolls the row so that the tapped chip sits in the screen's middle. For
                    // example, on a 1080px screen, a 240px chip at left 672 gives 672 - (540 -
                    // 120) = 252.
                    mScreenScrollLayout.smoothScrollTo(
                            v.getLeft() - (AppUtil.getScreenWidth(mContext) / 2 - v.getWidth() / 2), 0);

                }
            });
            // This listener is set again on every pass of the loop. Each pass installs the same
            // behaviour, so the one that stays acts the same.
            mScreenScrollLayout.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Dragging the chip row closes any open picker. Returning false lets the
                    // scroll view still scroll.
                    if (MotionEvent.ACTION_MOVE == event.getAction()) {
                        hideScreen();
                    }
                    return false;
                }
            });
            // Tapping the dimmed background closes the picker and clears chip selection.
            mScreenBg.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    hideScreen();
                }
            });
        }
    }

    private void getNextData(int start, int limit, int type) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        if (coacheList != null) {
            if (start + limit >= coacheList.size()) {
                footerLayout.setVisibility(View.GONE);
            } else {
                footerLayout.setVisibility(View.VISIBLE);
            }
            for (int i = start; i < start + limit && i <= coacheList.size() - 1; i++) {
                list.add(coacheList.get(i));
                ++pageNum;
            }
            if (type == LIST_ADD) {
                searchCoachListAdapter.refreshUIByAddData(list);
            } else if (type == LIST_REPLACE) {
                searchCoachListAdapter.refreshUIByReplaceData(list);
            }
        }

    }

    /**
     * Deselects every chip, removes the current picker and hides the overlay. onClick, the search
     * box and the chip row call it to close any open picker.
     */
    private void hideScreen() {
        for (int m = 0; m < screenItems.size(); m++) {
            if (((View) screenItems.get(m).get("view")).isSelected()) {
                ((View) screenItems.get(m).get("view")).setSelected(false);
            }
        }
        hideScreenFragment();
        mScreenBg.setVisibility(View.GONE);
    }

    private void showScreenFragment(List<Map<String, Object>> list, final Map<String, Object> item,
            final View parentView) {
        // Only the county picker gets the "全部" entry. Its "-1" param is dropped in getCoachs
        // instead of being sent. The entry is added to a copy of the list passed in, so the stored
        // list gets no second entry when the picker opens again.
        if (AppUtil.getString(item, "paramsName").equals("countyId")) {
            list = new ArrayList<Map<String, Object>>(list);
            Map<String, Object> allEntry = new HashMap<String, Object>();
            allEntry.put("text", "全部");
            allEntry.put("param", "-1");
            list.add(allEntry);
        }
        // Each opening builds a new adapter and fragment, which replace whatever picker
        // screen_framelayout held.
        ScreeningParamsAdpater paramsAdapter = new ScreeningParamsAdpater();
        paramsAdapter.refreshUIByReplaceData(list);
        FragmentTransaction transaction = fm.beginTransaction();
        mScreenFragment = new MyGridViewFragment(paramsAdapter);
        mScreenFragment.setOnGrideViewItemClickListener(new MyGridViewFragment.OnGrideViewItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A pick labels the parent chip with the chosen text, shows its marker image,
                // stores the pick's "param" under the chip's key and reloads from page 0. For
                // example, picking the "-1" county entry stores countyId "-1", which getCoachs
                // leaves out of the request.
                Map<String, Object> picked = (Map<String, Object>) adapterView.getItemAtPosition(position);
                TextView text = (TextView) parentView.findViewById(R.id.screen_item_text);
                ImageView img = (ImageView) parentView.findViewById(R.id.screen_item_img);
                text.setText(AppUtil.getString(picked, "text"));
                img.setVisibility(View.VISIBLE);
                parentView.setSelected(false);
                text.setSelected(false);
                hideScreenFragment();
                mScreenBg.setVisibility(View.GONE);
                params.put(AppUtil.getString(item, "paramsName"), AppUtil.getString(picked, "param"));
                text.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.screen_item_isselect));
                isMove = false;
                setListUi(LIST_REPLACE);
            }
        });
        transaction.replace(R.id.screen_framelayout, mScreenFragment);
        transaction.setCustomAnimations(R.anim.fragment_bottom_enter, R.anim.fragment_bottom_enter);
        transaction.commit();
    }

    /**
     * Does nothing until a picker has been shown, because mScreenFragment is null before the first
     * showScreenFragment call.
     */
    private void hideScreenFragment() {
        if (mScreenFragment != null) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(mScreenFragment);
            transaction.commit();
        }
    }

    private void showScreenBg() {
        mScreenBg.setVisibility(View.VISIBLE);
    }
}
