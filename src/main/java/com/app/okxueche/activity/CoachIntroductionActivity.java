/*
 * Shows one coach's details across three swipeable pages (evaluations, service items,
 * introduction) and keeps three tab layouts highlighted in step with the ViewPager. On creation it
 * reads a starting page index, coachesId and classId from mIntent, builds the pages, then requests
 * the coach data. The response fills the introduction text, up to two service texts and the full
 * comment list. That list is kept in commentsList and filtered by comment type 0, 1 or 2 into the
 * evaluation page, and the per-type counts are written on three filter buttons. A popup lets a
 * logged-in user post a comment with a chosen type, and the list returned by the server replaces
 * commentsList; both network tasks are cancelled when the activity is destroyed.
 */
package com.app.okxueche.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.adapter.CoachPjAdapter;
import com.app.okxueche.adapter.MainClassPageAdapter;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.task.GetTask;
import com.app.okxueche.task.GetTask.GetUiChange;
import com.app.okxueche.util.AppUtil;
import com.app.okxueche.view.MTextView;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description 教练详情
 */
public class CoachIntroductionActivity extends BaseActivity implements
		OnClickListener{

	@ViewInject(R.id.nav_title)
	private TextView mNavTitle;

	@ViewInject(R.id.bg)
	private View mBg;

	@ViewInject(R.id.bottom_text)
	private TextView mBottomText;

	@ViewInject(R.id.js_bottom_line)
	private View mJsBottomLine;

	@ViewInject(R.id.pj_bottom_line)
	private View mPjBottomLine;

	@ViewInject(R.id.service_bottom_line)
	private View mServiceBottomLine;

	// 主导航按钮
	@ViewInject(R.id.coach_pj_layout)
	private RelativeLayout mCoachPjLayout;
	@ViewInject(R.id.coach_service_layout)
	private RelativeLayout mCoachServiceLayout;
	@ViewInject(R.id.coach_js_layout)
	private RelativeLayout mCoachJsLayout;

	// 点击确认按钮
	@ViewInject(R.id.confirm_btn)
	private Button mConfirmBtn;

	@ViewInject(R.id.pj_edittext)
	private EditText mPjEditText;

	@ViewInject(R.id.pj_popup)
	private RelativeLayout mPjPopup;

	@ViewInject(R.id.bottom_write_pj_layout)
	private RelativeLayout mBottomWritePjLayout;

	// 点赞点踩按钮
	@ViewInject(R.id.praise_hp_layout)
	private RelativeLayout mPraiseHpLayout;
	@ViewInject(R.id.praise_zp_layout)
	private RelativeLayout mPraiseZpLayout;
	@ViewInject(R.id.praise_cp_layout)
	private RelativeLayout mPraiseCpLayout;

	// 点赞点踩图标
	@ViewInject(R.id.praise_zp_icon)
	private ImageView mPraiseZpIcon;
	@ViewInject(R.id.praise_hp_icon)
	private ImageView mPraiseHpIcon;
	@ViewInject(R.id.praise_cp_icon)
	private ImageView mPraiseCpIcon;

	@ViewInject(R.id.pj_arrow_icon)
	private ImageView mPjArrowIcon;

	/**
	 * Found inside pjView each time setCommentList runs; it carries the same id as
	 * mBottomWritePjLayout, so both are handled by the same case in onClick.
	 */
	private RelativeLayout mPjButton;

	private RelativeLayout mPjIsEmptyLayout;

	private RelativeLayout mPjNotEmptyLayout;

	// 内容显示的ViewPager
	@ViewInject(R.id.introduction_viewpager)
	private ViewPager mIntroductionViewPager;

	@ViewInject(R.id.send_pl)
	private TextView mSendPl;

	/**
	 * Tab layouts in page order; a tab's index doubles as the ViewPager page index.
	 */
	private List<RelativeLayout> buttonList = new ArrayList<RelativeLayout>();

	/**
	 * Index in this list equals the comment type (0, 1, 2) chosen for a new comment.
	 */
	private List<ImageView> praiseImgs = new ArrayList<ImageView>();// 三个点赞点踩图标
	
	/**
	 * Full, unfiltered comment list from the latest server response; the evaluation page shows a
	 * filtered copy of it.
	 */
	private List<Map<String,Object>> commentsList = new ArrayList<Map<String, Object>>();

	/**
	 * Filter buttons on the evaluation page; a button's index equals the comment type it filters
	 * by.
	 */
	private List<Button> praiseButtons = new ArrayList<Button>();

	private List<View> pageViews;

	private View jsView;

	private View serviceView;

	private View pjView;

	private MainClassPageAdapter pageAdapter;

	private TextView jsText;

	private MTextView serviceOneText;

	private MTextView serviceTwoText;

	private ListView pjListView;

	private CoachPjAdapter listAdapter;

	private Button hpButton;
	private Button zpButton;
	private Button cpButton;

	private GetTask getInfoTask, sendTask;

	/**
	 * Starting page index taken from the intent; it defaults to 0, the evaluation page.
	 */
	private int currentItem = 0;
	/**
	 * praiseType is the type attached to a new comment and follows the popup icons;
	 * praiseButtonType is the type the visible list is filtered by. Both start at 0, matching the
	 * preselected icon and button.
	 */
	private int praiseType = 0,praiseButtonType = 0;
	private String coachesId = "", classId = "";

	@Override
	protected int getLayoutId() {
		return R.layout.coach_introduction;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		setLineBackground();
		currentItem = mIntent.getIntExtra("currentItem", 0);
		coachesId = mIntent.getStringExtra("coachesId");
		classId = mIntent.getStringExtra("classId");
		pageViews = new ArrayList<View>();

		// Tab order must match the page order added to pageViews below (evaluations, service,
		// introduction), because a tab's index is used directly as the ViewPager page index.
		buttonList.add(mCoachPjLayout);
		buttonList.add(mCoachServiceLayout);
		buttonList.add(mCoachJsLayout);
		jsView = inflater.inflate(R.layout.coach_info_textview, null);
		serviceView = inflater.inflate(R.layout.coach_service_text, null);
		pjView = inflater.inflate(R.layout.coach_pj, null);

		hpButton = (Button) pjView.findViewById(R.id.pj_hp_button);
		zpButton = (Button) pjView.findViewById(R.id.pj_zp_button);
		cpButton = (Button) pjView.findViewById(R.id.pj_cp_button);
		hpButton.setOnClickListener(this);
		zpButton.setOnClickListener(this);
		cpButton.setOnClickListener(this);
		praiseButtons.add(hpButton);// 0
		praiseButtons.add(zpButton);// 1
		praiseButtons.add(cpButton);// 2
		// Matches praiseButtonType's initial value 0, so the first filtered list and the
		// highlighted button agree.
		hpButton.setSelected(true);
		mBg.setOnClickListener(this);
		// 拦截弹窗内的点击，避免传到背景
		mPjPopup.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		mSendPl.setOnClickListener(this);
		mPjArrowIcon.setOnClickListener(this);
		listAdapter = new CoachPjAdapter();
		mPjIsEmptyLayout = (RelativeLayout) pjView
				.findViewById(R.id.pj_isempty_layout);
		mPjNotEmptyLayout = (RelativeLayout) pjView
				.findViewById(R.id.pj_notempty_layout);
		pjListView = (ListView) pjView.findViewById(R.id.pj_listview);
		pjListView.setAdapter(listAdapter);

		pageViews.add(pjView);
		pageViews.add(serviceView);
		pageViews.add(jsView);
		pageAdapter = new MainClassPageAdapter(pageViews);
		mIntroductionViewPager.setAdapter(pageAdapter);
		pageAdapter.notifyDataSetChanged();
		mIntroductionViewPager
				.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrollStateChanged(int state) {

					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageSelected(int position) {
						setChangeSelected(position);
					}
				});
		// Highlights the starting tab directly, so the tab is correct even if jumping to the page
		// fires no page-selected callback.
		setChangeSelected(currentItem);
		mIntroductionViewPager.setCurrentItem(currentItem);

		for (int i = 0; i < buttonList.size(); i++) {
			final int k = i;
			buttonList.get(i).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Changing the page also fires onPageSelected, but the direct call below keeps
					// the tab highlighted when the tapped page is already current and no callback
					// fires.
					mIntroductionViewPager.setCurrentItem(k);
					setChangeSelected(k);
				}
			});
		}

		mConfirmBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("classId", classId);
				bundle.putString("coachesId", coachesId);
				pushView(PayInfoActivity.class, bundle);
			}
		});

		// Runs asynchronously; the data arrives later in getInfoUiChange.
		getInfo();

		mPraiseZpLayout.setOnClickListener(this);
		mPraiseHpLayout.setOnClickListener(this);
		mPraiseCpLayout.setOnClickListener(this);

		// Matches praiseType's initial value 0.
		mPraiseHpIcon.setSelected(true);
		praiseImgs.add(mPraiseHpIcon);
		praiseImgs.add(mPraiseZpIcon);
		praiseImgs.add(mPraiseCpIcon);
	}

	private void setLineBackground() {
		mJsBottomLine.setBackgroundResource(R.drawable.introduction_tab_selector);
		mPjBottomLine.setBackgroundResource(R.drawable.introduction_tab_selector);
		mServiceBottomLine.setBackgroundResource(R.drawable.introduction_tab_selector);
	}

	/**
	 * Requests description, license texts and comments for coachesId; GetTask shows a loading
	 * dialog before the request and passes the raw response string to lateUiChange.
	 */
	private void getInfo() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("coachesId", coachesId);
		getInfoTask = GetTask.getInterface();
		getInfoTask.getString("http://app.school-service.example/jiaxiao/licenseAndCoachesDescAndCommentList.do",
				params, getInfoUiChange);
	}

	private GetUiChange getInfoUiChange = new GetUiChange() {

		@Override
		public void preUiChange(String tag) {
			showDialog();
		}

		@Override
		public void lateUiChange(Object obj) {
			// The dialog is hidden before any parsing, so an empty or malformed response still
			// closes it and leaves the pages unchanged.
			hideDialog();
			String result = (String) obj;
			if (AppUtil.isNotEmpty(result)) {
				JSONObject data = AppUtil.getDataJson(result);
				if (AppUtil.jsonIsNotEmpty(data)) {
					Map<String, Object> map = AppUtil.JsonToMap(AppUtil
							.getJsonObject(data, "coachesDesc"));
					setDescView(map);
					// The title is the coach's name with a suffix; the bottom banner puts the
					// attention count in a larger orange font.
					mNavTitle.setText(AppUtil.getString(map, "name") + "教练");
					mBottomText.setText(Html
							.fromHtml("当前已有<big><font color=\"#ec6c1f\">"
									+ AppUtil.getString(map, "attentionCount")
									+ "</font></big>位学员关注"
									+ AppUtil.getString(map, "name")
									+ "教练，快去抢名额吧！"));
					JSONArray array = AppUtil
							.getJsonArray(data, "license");
					setLicenseView(array);
					List<Map<String, Object>> commentList = AppUtil.JsonArrayToList(AppUtil
							.getJsonArray(data, "commentList"));
					commentsList = commentList;
					// Filters with praiseButtonType rather than praiseType, so the list matches
					// the filter button currently highlighted.
					setCommentList(getCommentList(commentList, praiseButtonType));
				}
			}
		}
	};

	/**
	 * @Description 介绍界面
	 * */
	private void setDescView(final Map<String, Object> map) {
		jsText = (TextView) jsView.findViewById(R.id.introduction_text);
		Bitmap locationIcon = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.coach_info_location);
		ImageSpan imgSpan = new ImageSpan(mContext, locationIcon);
		// The four characters of "icon" are only placeholders; both spans below cover the whole
		// range 0 to 4, so the text shows as a clickable location image.
		SpannableString spanString = new SpannableString("icon");
		spanString.setSpan(imgSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		ClickableSpan clspan = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				Bundle bundle = new Bundle();
				bundle.putDouble("latitude",
						AppUtil.getDouble(map, "latitude"));
				bundle.putDouble("longitude",
						AppUtil.getDouble(map, "longitude"));
				bundle.putString("schoolName",
						AppUtil.getString(map, "schoolName"));
				bundle.putString("schoolAddress",
						AppUtil.getString(map, "address"));
				bundle.putString("coacheName",
						AppUtil.getString(map, "name"));
				pushView(CoachMapActivity.class, bundle);
			}
		};

		spanString.setSpan(clspan, 0, 4, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		jsText.setText(Html.fromHtml(AppUtil.getString(map, "personalDesc")));
		jsText.append(spanString);
		jsText.setClickable(true);
		// LinkMovementMethod is needed for the ClickableSpan to receive taps; without it the
		// appended icon does nothing.
		jsText.setMovementMethod(LinkMovementMethod.getInstance());

	}

	/**
	 * @Description 设置服务内容，有资质条数来确定显示条数
	 * */
	private void setLicenseView(JSONArray array) {
		serviceOneText = (MTextView) serviceView
				.findViewById(R.id.service_one_text);
		serviceTwoText = (MTextView) serviceView
				.findViewById(R.id.service_two_text);
		
		serviceOneText.setTextColor(0xFF4B4848);
		serviceOneText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		serviceTwoText.setTextColor(0xFF4B4848);
		serviceTwoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

		// Only the first two entries are shown. More entries are ignored, and with fewer entries
		// (or a null array) the remaining text views keep whatever they showed before.
		if (array != null) {
			try {
				if (array.length() > 0) {
					String oneStr = array.getString(0);
					serviceOneText.setMText(Html.fromHtml(oneStr));
				}
				if (array.length() > 1) {
					String twoStr = array.getString(1);
					serviceTwoText.setMText(Html.fromHtml(twoStr));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * @Description 设置评论列表
	 * */
	private void setCommentList(List<Map<String, Object>> list) {
		// A null or empty list only switches to the empty-state layout, so the adapter keeps its
		// previous data hidden behind it.
		if (list != null && list.size() > 0) {
			listAdapter.refreshUIByReplaceData(list);
			mPjNotEmptyLayout.setVisibility(View.VISIBLE);
			mPjIsEmptyLayout.setVisibility(View.GONE);
		} else {
			mPjIsEmptyLayout.setVisibility(View.VISIBLE);
			mPjNotEmptyLayout.setVisibility(View.GONE);
		}
		mPjButton = (RelativeLayout) pjView
				.findViewById(R.id.bottom_write_pj_layout);
		mPjButton.setOnClickListener(this);
	}

	/**
	 * @Description 显示发表评论窗口
	 * */
	private void showPjWindow() {
		// The dimmed background is shown first; tapping it closes the popup, while the popup's own
		// empty click listener keeps its taps from reaching the background.
		mBg.setVisibility(View.VISIBLE);
		mPjPopup.setAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.push_bottom_in));
		mBottomWritePjLayout.setVisibility(View.VISIBLE);
		mPjEditText.setVisibility(View.VISIBLE);
		mPjPopup.setVisibility(View.VISIBLE);
	}

	private void hidePjWindow() {
		// Acts only when the popup is visible, so repeated taps on the background or arrow do
		// nothing once it is closed.
		if (mPjPopup.getVisibility() == View.VISIBLE) {
			mPjPopup.setAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_out));
			mPjPopup.setVisibility(View.GONE);
			// The input field and background are hidden 200 ms later, so the background stays in
			// place while the popup plays its slide-out animation.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					mBottomWritePjLayout.setVisibility(View.GONE);
					mPjEditText.setVisibility(View.GONE);
					mBg.setVisibility(View.GONE);
					mBg.setAnimation(AnimationUtils.loadAnimation(mContext,
							R.anim.fade_out));
				}
			}, 200);
		}
	}

	/**
	 * @Description 调节选中状态
	 * @param index
	 *            选择页码
	 */
	private void setChangeSelected(int index) {
		// Clears every tab, then selects the one at index, so exactly one tab is highlighted.
		for (int j = 0; j < buttonList.size(); j++) {
			buttonList.get(j).setSelected(false);
		}
		buttonList.get(index).setSelected(true);
	}

	/**
	 * @Description 发表评论
	 * */
	private void sendPl() {
		String text = mPjEditText.getText().toString();
		// Checks run in order: empty text shows a prompt, text failing checkStringLegal shows a
		// sensitive-character warning, and only text passing both closes the popup and is sent.
		if (AppUtil.isEmpty(text)) {
			AppUtil.showLongMessage(mContext, "请输入评论内容！");
		} else if (!AppUtil.checkStringLegal(text)) {
			AppUtil.showLongMessage(mContext, "您输入的评论有敏感字符，请重新评论");
		} else {
			hidePjWindow();

			// 评论
			Map<String, String> params = new HashMap<String, String>();
			params.put("coachesId", coachesId);
			params.put("comment", text);
			// The comment type is the icon chosen in the popup (0, 1 or 2), sent as a decimal
			// string.
			params.put("type", praiseType + "");
			sendTask = GetTask.getInterface();
			sendTask.getString("http://app.school-service.example/jiaxiao/addComment.do",
					params, sendPlUiChange);
		}
	}

	/**
	 * @Description 获取发表评论接口返回数据
	 * */
	private GetUiChange sendPlUiChange = new GetUiChange() {

		@Override
		public void preUiChange(String tag) {
			showDialog();
		}

		@Override
		public void lateUiChange(Object obj) {
			hideDialog();
			String result = (String) obj;
			JSONObject data = AppUtil.getDataJson(result);
			if (AppUtil.jsonIsNotEmpty(data)) {
				List<Map<String, Object>> list = AppUtil.JsonArrayToList(AppUtil
						.getJsonArray(data, "commentList"));
				commentsList = list;
				// Switches the list filter to the type just posted, so the new comment's category
				// is shown.
				setPraiseButtonSelector(praiseType);
				setCommentList(getCommentList(commentsList, praiseType));
				
			}
		}
	};
	
	/**
	 * Returns the entries whose "type" equals type and, as a side effect, writes the count of each
	 * type on the three filter buttons. For types [0, 0, 2] and type 0 it returns the two type-0
	 * entries and labels the buttons (2), (0) and (1). Entries with any other type are counted
	 * under no button. For a null or empty list it returns an empty list and leaves the button
	 * labels unchanged.
	 */
	private List<Map<String, Object>> getCommentList(List<Map<String,Object>> list, int type){
		List<Map<String, Object>> resultList = new ArrayList<Map<String,Object>>();
		int hpCount = 0,zpCount = 0,cpCount = 0;
		if(list != null && list.size() > 0){
			for(int i = 0;i<list.size();i++){
				Map<String, Object> map = list.get(i);
				int sType = AppUtil.getInteger(map, "type");
				if(sType == type){
					resultList.add(map);
				}
				if(sType == 0){
					hpCount++;
				} else if(sType == 1){
					zpCount++;
				} else if(sType == 2){
					cpCount++;
				}
			}
			hpButton.setText(Html.fromHtml("好评<small>(" + hpCount +")</small>"));
			zpButton.setText(Html.fromHtml("中评<small>(" + zpCount +")</small>"));
			cpButton.setText(Html.fromHtml("差评<small>(" + cpCount +")</small>"));
		}
		
		return resultList;
	}

	/**
	 * @Description 设置选择评论类型
	 * */
	private void setPraiseType(int type) {
		// Choosing the already selected type does nothing; otherwise exactly the icon at index
		// type is selected.
		if(praiseType != type){
			praiseType = type;
			for (int i = 0; i < praiseImgs.size(); i++) {
				if (i == type) {
					praiseImgs.get(i).setSelected(true);
				} else {
					praiseImgs.get(i).setSelected(false);
				}
			}
		}
	}

	/**
	 * @Description 设置评论列表类型
	 * */
	private void setPraiseButtonSelector(int type) {
		Log.d("TAG", "type="+type);
		// Highlighting is updated only when the type changes, but the list below is refiltered
		// from commentsList every time.
		if(praiseButtonType != type){
			praiseButtonType = type;
			for (int i = 0; i < praiseButtons.size(); i++) {
				if (i == type) {
					praiseButtons.get(i).setSelected(true);
				} else {
					praiseButtons.get(i).setSelected(false);
				}
			}
		}
		setCommentList(getCommentList(commentsList, type));
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bg:
			case R.id.pj_arrow_icon:
				hidePjWindow();
				break;
			case R.id.bottom_write_pj_layout:
				// A user id of zero or less is sent to the registration screen instead of getting
				// the comment popup.
				if(MyApplication.getUserId() <= 0){
					pushView(RegistActivity.class, null);
				} else{
					showPjWindow();
				}
				break;
			case R.id.send_pl:
				sendPl();
				break;
			case R.id.praise_hp_layout:
				setPraiseType(0);
				break;
			case R.id.praise_zp_layout:
				setPraiseType(1);
				break;
			case R.id.praise_cp_layout:
				setPraiseType(2);
				break;
			case R.id.pj_hp_button:
				setPraiseButtonSelector(0);
				break;
			case R.id.pj_zp_button:
				setPraiseButtonSelector(1);
				break;
			case R.id.pj_cp_button:
				setPraiseButtonSelector(2);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels any request still running, so its callback does not update views of the
		// destroyed activity.
		if(getInfoTask != null){
			getInfoTask.cancelTask();
		}
		if(sendTask != null){
			sendTask.cancelTask();
		}
		super.onDestroy();
	}
	
}
