/*
 * Shows a driving coach's profile and class price fetched from the server, and lets the student
 * favourite or unfavourite the coach or open the detail tabs, school map, coupon list and payment
 * screens. onCreate reads classId and coachesId from the intent, and getInfo sends a GetTask
 * request whose getInfoUiChange callback fills the views and records the favourite state in
 * isCollectInt. A tap on the favourite row reads that flag to choose between the collect and
 * cancel requests, whose callbacks flip the icon, label and flag on success. Each request shows a
 * dialog first and hides it in its result callback, and onDestroy cancels the stored tasks.
 */
package com.app.okxueche.activity;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import java.util.Map;

import org.json.JSONObject;

public class CoachInfoActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.nav_title)
	private TextView mNavTitle;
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
	@ViewInject(R.id.coach_bq)
	private TextView mCoacheBq;
	@ViewInject(R.id.good_review_text)
	private TextView mGoodReviewText;
	@ViewInject(R.id.distance_text)
	private TextView mDistanceText;
	@ViewInject(R.id.certif_num_text)
	private TextView mCertifNumText;
	@ViewInject(R.id.bottom_text)
	private TextView mBottomText;
	@ViewInject(R.id.class_name)
	private TextView mClassName;
	@ViewInject(R.id.class_price)
	private TextView mClassPrice;
	@ViewInject(R.id.coach_coupon_text)
	private TextView mCoachCouponText;
	@ViewInject(R.id.sc_text)
	private TextView mScText;
	@ViewInject(R.id.head_pic)
	private CircleImageView mHeadPic;
	@ViewInject(R.id.sc_icon)
	private ImageView mScIcon;
	@ViewInject(R.id.coach_js)
	private RelativeLayout mCoachJs;
	@ViewInject(R.id.coach_service)
	private RelativeLayout mCoachService;
	@ViewInject(R.id.coach_pj)
	private RelativeLayout mCoachPj;
	@ViewInject(R.id.coupon_layout)
	private RelativeLayout mCouponLayout;
	@ViewInject(R.id.sc_layout)
	private RelativeLayout mScLayout;
	@ViewInject(R.id.coache_info_layout)
	private RelativeLayout mCoacheInfoLayout;
	@ViewInject(R.id.confirm_btn)
	private Button mConfirmBtn;
	private ImageLoader imageLoader;
	/**
	 * Shared by every displayImage call here: images are cached in memory and on disk, and EXIF
	 * rotation is honoured.
	 */
	private DisplayImageOptions options; 
	private String classId;// 课程学员classId
	private String coachesId;// 教练Id
	private GetTask getInfoTask;// 获取教练信息
	
	/**
	 * Favourite flag: 0 means not favourited, so a tap on the favourite row sends the collect
	 * request, and any other value sends the cancel request. It takes the server's isCollect when
	 * that is above 0, becomes 1 after a successful collect and goes back to 0 after a successful
	 * cancel.
	 */
	private int isCollectInt = 0;
	@Override
	protected int getLayoutId() {
		return R.layout.coach_info_main;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	private void initView(){
		// 使用DisplayImageOption.Builder()创建DisplayImageOptions 
		options = new DisplayImageOptions.Builder()
					//设置下载的图片是否缓存在内存中
					.cacheInMemory(true)
					//设置下载的图片是否缓存在SD卡中
					.cacheOnDisk(true)
					//是否考虑图片的EXIF参数（旋转、翻转）
					.considerExifParams(true)
					//设置显示图片的方式
					.displayer(new SimpleBitmapDisplayer())
					.build();
		imageLoader = ImageLoader.getInstance();
		// Converts 75 dp to pixels and passes that size to the inherited image fetcher setup.
		initImageFetcher(AppUtil.convertDpToPx(75.0F));
		
		// Ids are read and the info request is sent only when the intent carries no orderNum; with
		// an orderNum nothing is fetched and classId and coachesId stay null.
		if (!AppUtil.isNotEmpty(mIntent.getStringExtra("orderNum"))) {
			classId = mIntent.getStringExtra("classId");// 课程学员classId
			coachesId = mIntent.getStringExtra("coachesId");// 教练Id
			getInfo();
		}
		// Listeners are attached whether or not the data was loaded, so these rows can be tapped
		// before any reply arrives.
		mCouponLayout.setOnClickListener(this);
		mCoachJs.setOnClickListener(this);
		mCoachService.setOnClickListener(this);
		mCoachPj.setOnClickListener(this);
		mScLayout.setOnClickListener(this);
		mConfirmBtn.setOnClickListener(this);
	}

	private void getInfo(){
		// Both ids must be non-empty, otherwise no request is made and the profile is never
		// filled.
		if (AppUtil.isNotEmpty(classId) && AppUtil.isNotEmpty(coachesId)) {
			Map<String, String> params = new HashMap<>();
			params.put("classId", classId);
			params.put("coachesId", coachesId);
			params.put("studentId", MyApplication.getUserId() + "");
			
			getInfoTask = GetTask.getInterface();
			getInfoTask.getString(
					"http://app.coachservice.example/jiaxiao/"
							+ "student/getOneCoachAndClassPriceInfo.do",
					params, getInfoUiChange);
		}
	}
	
	private GetTask collectionCoacheTask;// 收藏教练
	/**
	 * Sends coachesId and classId to the collect endpoint, and the reply lands in
	 * collectionCoacheUiChange; unlike getInfo, the ids are not checked first.
	 */
	private void collectionCoache(){
		Map<String, String> params = new HashMap<>();
		params.put("coachesId", coachesId);
		params.put("classId", classId);
		collectionCoacheTask = GetTask.getInterface();
		collectionCoacheTask.getString("http://app.coachservice.example/jiaxiao/CollectionCoaches.do",
				params, collectionCoacheUiChange);
	}
	private void cancelCollect(){
		Map<String, String> params = new HashMap<>();
		params.put("coachesId", coachesId);
		params.put("classId", classId);
		// Reuses the collectionCoacheTask field, so onDestroy cancels whichever of the collect or
		// cancel requests was started last.
		collectionCoacheTask = GetTask.getInterface();
		collectionCoacheTask.getString("http://app.coachservice.example/jiaxiao/CancelCollectCoaches.do",
				params, cancelCollectionCoacheUiChange);
	}
	
	/**
	 * currentItem tells CoachIntroductionActivity which page to open: 0 from coach_pj, 1 from
	 * coach_service and 2 from coach_js.
	 */
	private void pushCoachIntroduction(int currentItem){
		Bundle bundle = new Bundle();
		bundle.putString("coachesId",
				coachesId);
		bundle.putInt("currentItem",
				currentItem);
		bundle.putString("classId", classId);
		Log.d("TAG", "classId="+classId);
		pushView(CoachIntroductionActivity.class,
				bundle);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_btn:
			Bundle bundle = new Bundle();
			bundle.putString("coachesId", coachesId);
			bundle.putString("classId", classId);
			pushView(PayInfoActivity.class,bundle);
			break;
		case R.id.coach_pj:
			pushCoachIntroduction(0);
			break;
		case R.id.coach_service:
			pushCoachIntroduction(1);
			break;
		case R.id.coach_js:
			pushCoachIntroduction(2);
			break;
		case R.id.sc_layout:
			// A user id of zero or below counts as not logged in and sends the user to
			// registration instead of making a favourite request.
			if (MyApplication.getUserId() <= 0) {
				pushView(RegistActivity.class,null);
			} else {
				// The flag changes only when a reply arrives, so a second tap before then sends
				// the same request again.
				if (isCollectInt == 0) {
					collectionCoache();
				}else{
					cancelCollect();
				}
			}
			
			break;
		case R.id.coupon_layout:
			pushView(CouponListActivity.class,null);
			break;
		default:
			break;
		}
	}
	
	private GetTask.GetUiChange getInfoUiChange = new GetTask.GetUiChange() {

		@Override
		public void preUiChange(String flag) {
			showDialog();
		}

		@Override
		public void lateUiChange(Object result) {
			hideDialog();
			// The result is cast to String, so GetTask must deliver the reply body as text.
			String resultJson = (String) result;
			JSONObject dataJson = AppUtil.getDataJson(resultJson);
			// When the data object is empty the dialog is hidden but the screen stays unchanged.
			if (AppUtil.jsonIsNotEmpty(dataJson)) {
				final Map<String, Object> resultMap;
				resultMap = AppUtil.JsonToMap(AppUtil
						.getJsonObject(dataJson, "oneCoachesClassInfo"));
				// Profile fields come from oneCoachesClassInfo, and the coupon and favourite parts
				// below are handled only when that map is non-empty.
				if (resultMap != null && !resultMap.isEmpty()) {
					mNavTitle.setText(AppUtil.getString(resultMap, "name")+"教练");
					mSexText.setText(AppUtil.getString(resultMap, "sexName"));
					mAgeText.setText(AppUtil.getString(resultMap, "age") + "岁");
					mWorkyearText.setText(AppUtil.getString(resultMap,
							"workYear") + "年");
					mCarModelText.setText(AppUtil.getString(resultMap,
							"carModel"));
					mSchoolText.setText(AppUtil.getString(resultMap,
							"schoolName"));
					mCoacheBq.setText(AppUtil.getString(resultMap, "coacheBq"));
					// The listener keeps resultMap, which is why it is final, so the map screen
					// receives this reply's coordinates, school name, address and coach name.
					mSchoolText.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putDouble("latitude", AppUtil.getDouble(resultMap, "latitude"));
							bundle.putDouble("longitude", AppUtil.getDouble(resultMap, "longitude"));
							bundle.putString("schoolName", AppUtil.getString(resultMap,"schoolName"));
							bundle.putString("schoolAddress", AppUtil.getString(resultMap,"address"));
							bundle.putString("coacheName", AppUtil.getString(resultMap,"name"));
							pushView(CoachMapActivity.class,bundle);
						}
					});
					mGoodReviewText.setText(AppUtil.getInteger(resultMap,
							"hpcount") + "");
					// The distance needs the app's last known location; without it the distance
					// text keeps its layout value. gps2m's result is shown with a km suffix.
					if (MyApplication.location != null) {
					mDistanceText.setText(AppUtil.gps2m(
							AppUtil.getDouble(resultMap, "latitude"),
							AppUtil.getDouble(resultMap, "longitude"),
							MyApplication.location.getLatitude(),
							MyApplication.location.getLongitude())
							+ "km");
					}
					mCertifNumText.setText(AppUtil.getString(resultMap,
							"coachesno"));
					// attentionCount is rendered larger and in orange inside the sentence through
					// Html.fromHtml.
					mBottomText.setText(Html.fromHtml("当前已有<big><font color=\"#ec6c1f\">"
							+ AppUtil.getString(resultMap, "attentionCount")
							+ "</font></big>位学员关注"+AppUtil.getString(resultMap, "name")+"教练，快去抢名额吧！"));
					imageLoader.displayImage(AppUtil.getString(resultMap,
							"personalPhotoUrl"), mHeadPic,
							options);
					
					if (AppUtil.isNotEmpty(AppUtil.getString(resultMap, "classType"))) {
						mClassName.setText(AppUtil.getString(resultMap,
								"classType")+"学费");
					}else {
						mClassName.setText("学费");
					}
					// The currency sign is shrunk twice by the nested small tags so that it sits
					// smaller than the price.
					mClassPrice.setText(Html.fromHtml("<small><small>￥</small></small>"+AppUtil.getString(resultMap,
							"price")));
					
					// text collects the coupon lines as HTML. For example, a student entry with
					// count 2 and price 50 yields an orange "2张x50元" followed by its msg.
					String text = "";
					final Map<String, Object> coachesRecommendMap = AppUtil.JsonToMap(AppUtil
							.getJsonObject(dataJson, "coachesRecommend"));
					// The coach recommendation is always shown as a single coupon ("1张x") and ends
					// with <br>, so the student entry starts on a new line.
					if (coachesRecommendMap != null
							&& AppUtil.getInteger(coachesRecommendMap, "count") > 0) {
						text += "<font color=\"#ec6c1f\">1张x"
										+ AppUtil.getString(coachesRecommendMap,
												"price")
										+ "元</font>"
										+ AppUtil.getString(coachesRecommendMap,
												"msg") + "<br>";
					}
					Map<String, Object> studentRecommendMap = AppUtil.JsonToMap(AppUtil
							.getJsonObject(dataJson, "studentRecommend"));
					if (studentRecommendMap != null
							&& AppUtil.getInteger(studentRecommendMap, "count") > 0) {
						text += "<font color=\"#ec6c1f\">"
								+ AppUtil.getString(studentRecommendMap, "count")
										+ "张x"
								+ AppUtil.getString(studentRecommendMap, "price")
								+ "元</font>"
								+ AppUtil.getString(studentRecommendMap, "msg");
					}
					// The coupon row is shown only when at least one entry had a count above 0.
					if (text.length() > 0) {
						mCouponLayout.setVisibility(View.VISIBLE);
						mCoachCouponText.setText(Html.fromHtml(text));
					}else {
						mCouponLayout.setVisibility(View.GONE);
					}
					
					// Only a positive isCollect changes the state; zero or a missing value leaves
					// isCollectInt and the icon as they were.
					int isCollect = AppUtil.getJsonIntegerValue(dataJson,
							"isCollect");
					if (isCollect>0) {
						isCollectInt = isCollect;
						mScIcon.setImageDrawable(getResources().getDrawable(
								R.drawable.sc_icon_down));
						mScText.setText("已收藏");
					}
					// The info block is made visible only after a non-empty profile has been
					// applied.
					mCoacheInfoLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	};
	
	private GetTask.GetUiChange collectionCoacheUiChange = new GetTask.GetUiChange() {
		@Override
		public void preUiChange(String flag) {
			showDialog();
		}

		@Override
		public void lateUiChange(Object result) {
			hideDialog();
			JSONObject json;
			String responseText = (String) result;
			// An empty reply counts as failure, but it shows no message and leaves the flag
			// unchanged.
			boolean isSuccess = AppUtil.isNotEmpty(responseText);
			try {
				if (isSuccess) {
					json = new JSONObject(responseText);
					// errorCode 0 means success. Any other code, or a reply that fails to parse
					// and is caught below, shows a failure toast and leaves the flag at its prior
					// value.
					isSuccess = (AppUtil.getJsonIntegerValue(
							json, "errorCode") == 0);
					if (isSuccess) {
						mScIcon.setImageDrawable(getResources().getDrawable(
								R.drawable.sc_icon_down));
						mScText.setText("已收藏");
						isCollectInt = 1;
					}else {
						AppUtil.showShortMessage(mContext, "收藏失败");
					}
				}
			} catch (Exception e) {
				AppUtil.showShortMessage(mContext, "收藏失败");
			}
		}
	};
	
	private GetTask.GetUiChange cancelCollectionCoacheUiChange = new GetTask.GetUiChange() {
		@Override
		public void preUiChange(String flag) {
			showDialog();
		}

		@Override
		public void lateUiChange(Object result) {
			hideDialog();
			JSONObject json;
			String responseText = (String) result;
			boolean isSuccess = AppUtil.isNotEmpty(responseText);
			try {
				if (isSuccess) {
					json = new JSONObject(responseText);
					isSuccess = (AppUtil.getJsonIntegerValue(
							json, "errorCode") == 0);
					// Success restores the unfavourited icon and label and resets the flag, so the
					// next tap collects again.
					if (isSuccess) {
						mScIcon.setImageDrawable(getResources().getDrawable(
								R.drawable.sc_icon_up));
						mScText.setText("收藏教练");
						isCollectInt = 0;
					}else {
						AppUtil.showShortMessage(mContext, "提交失败");
					}
				}
			} catch (Exception e) {
				AppUtil.showShortMessage(mContext, "提交失败");
			}
		}
	};

	@Override
	protected void onDestroy() {
		// The stored requests are cancelled before super.onDestroy; collectionCoacheTask holds
		// only the latest of the collect and cancel requests.
		if (getInfoTask!=null) {
			getInfoTask.cancelTask();
		}
		if (collectionCoacheTask!=null) {
			collectionCoacheTask.cancelTask();
		}
		super.onDestroy();
	}
}
