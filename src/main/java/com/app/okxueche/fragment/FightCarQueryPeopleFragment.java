/*
 * Shows the state of a group purchase: the header image, status and shortfall messages, the price,
 * one head per group slot, and a set of action buttons. onCreateView reads the three construction
 * values back from the arguments and binds the views. onActivityCreated then parses the JSON into
 * groupPurchase, which every later step reads, and configures the header and each button. onResume
 * runs again each time the page returns to the front and decides whether the bank-account prompt
 * shows. The buttons only push other screens through baseActivity, and the study button can also
 * close this page.
 */
package com.app.okxueche.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.activity.BankAccountActivity;
import com.app.okxueche.activity.ShareActivity;
import com.app.okxueche.activity.UpdateFightCarActivity;
import com.app.okxueche.activity.WebViewActivity;
import com.app.okxueche.base.BaseFragment;
import com.app.okxueche.entiy.GroupPurchase;
import com.app.okxueche.util.AppUtil;
import com.app.okxueche.view.FightCarPeopleHeadItem;
import com.app.okxueche.view.VerDoubleButtonDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Status page for a group purchase. It is built from the JSON string given at construction.
 * groupType picks the header image and whether the price row shows, and flags in the parsed
 * GroupPurchase decide which buttons appear. The constructors' values are kept in the arguments,
 * so the system can recreate the fragment through the no-arg constructor.
 */
@SuppressLint("ValidFragment") 
public class FightCarQueryPeopleFragment extends BaseFragment {
	private ImageView topBg;
	private TextView statusText;//状态
	private LinearLayout peoplesLayout;//团成员头像
	private TextView peopleText;//团成员缺少人数
	private Button otherTeamButton;//组新的团
	private Button studyButton;//现在开始学车
	private RelativeLayout studyLayout;//现在开始学车布局
	private Button shareButton;//分享到朋友圈
	private Button shareMoreButton;//分享给更多朋友
	private Button fillcaptureButton;//重新填写证件资料
	private TextView totalPrice;//实际总价
	private RelativeLayout priceLayout;//实际总价布局
	private RelativeLayout bankaccountLayout;//没有绑定邦卡提示布局
	
	private GroupPurchase groupPurchase;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Only 1, 2, 3, 4, 6 and 9 are matched in onActivityCreated; any other value leaves the header
	 * image and the price row as the layout defines them.
	 */
	private int groupType;//用户所处状态
	private String data;
	/**
	 * When true, the button for forming a new group stays hidden even if groupPurchase allows it.
	 */
	private boolean isFromPay;//是否来着支付页面
	
	/**
	 * Sets no arguments, so onCreateView's getArguments() returns null and the getInt call throws
	 * unless arguments were attached by another route, such as restoring a fragment built with the
	 * constructor below.
	 */
	public FightCarQueryPeopleFragment() {
		
	}
	
	public FightCarQueryPeopleFragment(int groupType ,String data, boolean isFromPay) {
		Bundle args = new Bundle();
		args.putInt("groupType", groupType);
		args.putString("data", data);
		args.putBoolean("isFromPay", isFromPay);
		setArguments(args);
	}
	
	/**
	 * Passes isFromPay as false, so this form never suppresses the new-group button.
	 */
	public FightCarQueryPeopleFragment(int groupType ,String data) {
		this(groupType, data, false);
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// The fields are reloaded from the arguments on every view creation, so a recreated
		// fragment gets the same values as the first one.
		groupType = getArguments().getInt("groupType");
		data = getArguments().getString("data");
		isFromPay = getArguments().getBoolean("isFromPay");
		View view = inflater.inflate(R.layout.fight_car_querypeople, container, false);
		topBg = (ImageView)view.findViewById(R.id.fight_car_querypeople_top_bg);
		statusText = (TextView)view.findViewById(R.id.fight_car_querypeople_status_text);
		peoplesLayout = (LinearLayout)view.findViewById(R.id.fight_car_people_photo_layout);
		peopleText = (TextView)view.findViewById(R.id.fight_car_people_text);
		otherTeamButton = (Button)view.findViewById(R.id.other_team_button);
		studyButton = (Button)view.findViewById(R.id.now_start_button);
		studyLayout = (RelativeLayout)view.findViewById(R.id.now_start_layout);
		shareButton = (Button)view.findViewById(R.id.share_button);
		shareMoreButton = (Button)view.findViewById(R.id.other_share_button);
		fillcaptureButton = (Button)view.findViewById(R.id.fillcapture_button);
		totalPrice = (TextView)view.findViewById(R.id.fight_car_price);
		priceLayout = (RelativeLayout)view.findViewById(R.id.fight_car_price_layout);
		bankaccountLayout = (RelativeLayout)view.findViewById(R.id.fight_car_bankaccount_layout);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.showImageOnLoading(R.drawable.white_radius_bg)
				.considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer())
				.build();
		imageLoader = ImageLoader.getInstance();
		// Must run before anything below, which all reads groupPurchase; with empty data it holds
		// the defaults.
		parseData();
		// Types 1 and 6 share one header, and 4 and 9 share another; 4 and 9 also hide the price
		// row, while 1, 2, 3 and 6 show it.
		if(groupType == 1 || groupType == 6){
			priceLayout.setVisibility(View.VISIBLE);
			topBg.setImageDrawable(MyApplication.mContext.getResources().getDrawable(R.drawable.fight_car_querypeople_top_bg_one));
		}else if(groupType == 2){
			priceLayout.setVisibility(View.VISIBLE);
			topBg.setImageDrawable(MyApplication.mContext.getResources().getDrawable(R.drawable.fight_car_querypeople_top_bg_two));
		}else if(groupType == 3){
			priceLayout.setVisibility(View.VISIBLE);
			topBg.setImageDrawable(MyApplication.mContext.getResources().getDrawable(R.drawable.fight_car_querypeople_top_bg_three));
		}else if(groupType == 4 || groupType == 9){
			priceLayout.setVisibility(View.GONE);
			topBg.setImageDrawable(MyApplication.mContext.getResources().getDrawable(R.drawable.fight_car_querypeople_top_bg_four));
		}
		// Both messages are parsed as HTML, so markup in them is styled; an empty message leaves
		// whatever text the layout already holds.
		if(AppUtil.isNotEmpty(groupPurchase.msg)){
			statusText.setText(Html.fromHtml(groupPurchase.msg));
		}
		if(AppUtil.isNotEmpty(groupPurchase.differenceMsg)){
			peopleText.setText(Html.fromHtml(groupPurchase.differenceMsg));
		}
		// The value is concatenated with the yuan sign whatever it is; a totalPrice of 3200
		// displays as 3200元.
		totalPrice.setText(groupPurchase.totalPrice + "元");
		// Both conditions must hold. For example, updateGroup true with isFromPay true hides the
		// button.
		if(groupPurchase.updateGroup && !isFromPay){
			otherTeamButton.setVisibility(View.VISIBLE);
			otherTeamButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					baseActivity.pushView(UpdateFightCarActivity.class, null);
				}
			});
		}else{
			otherTeamButton.setVisibility(View.GONE);
		}
		
		// Builds the same share bundle as shareMoreButton, so the two buttons open the same share
		// page and differ only in the flag that shows them.
		if(groupPurchase.invitationFirend){
			shareButton.setVisibility(View.VISIBLE);
			shareButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Bundle bd = new Bundle();
					bd.putBoolean("fromGroup", true);
					bd.putString("url", "http://app.drivingschool.example/jiaxiao/groupInviteAction.do");
					bd.putString("type", "2");
					baseActivity.pushView(ShareActivity.class, bd);
				}
			});
		}else{
			shareButton.setVisibility(View.GONE);
		}
		
		if(groupPurchase.studyNow){
			studyLayout.setVisibility(View.VISIBLE);
			studyButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The study page opens only after the user confirms in this two-button dialog.
					VerDoubleButtonDialog dialog = new VerDoubleButtonDialog();
					dialog.AlertDialogView(baseActivity.mContext, "您确定要现在开始学车吗？", new VerDoubleButtonDialog.DialogChoiceBtnClickListener() {
						
						@Override
						public void onPositiveBtnClickListener() {
							Bundle bd = new Bundle();
							// The current user id is appended to the query string when the button
							// is confirmed, not when the page is built.
							bd.putString("url", "http://app.drivingschool.example/groupon/startStudy.do?userId=" + MyApplication.getUserId());
							baseActivity.pushView(WebViewActivity.class, bd);
							// Runs after pushView, so the web page is opened before this page's
							// view is popped.
							baseActivity.popView();
						}
						
						// Declining leaves this page as it is.
						@Override
						public void onNegativeBtnClickListener() {
							
						}
					});
					dialog.setNegativeBtnText("以后再学");
					dialog.setPositiveBtnText("现在去学");
					dialog.show();
				}
			});
		}else{
			studyLayout.setVisibility(View.GONE);
		}
		
		if(groupPurchase.invitationMoreFirend){
			shareMoreButton.setVisibility(View.VISIBLE);
			shareMoreButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Bundle bd = new Bundle();
					bd.putBoolean("fromGroup", true);
					bd.putString("url", "http://app.drivingschool.example/jiaxiao/groupInviteAction.do");
					bd.putString("type", "2");
					baseActivity.pushView(ShareActivity.class, bd);
				}
			});
		}else{
			shareMoreButton.setVisibility(View.GONE);
		}
		
		// Opens the same activity as the new-group button, but it is gated by fillcapture and
		// ignores isFromPay.
		if(groupPurchase.fillcapture){
			fillcaptureButton.setVisibility(View.VISIBLE);
			fillcaptureButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					baseActivity.pushView(UpdateFightCarActivity.class, null);
				}
			});
		}else{
			fillcaptureButton.setVisibility(View.GONE);
		}
		// Runs last because it needs options and imageLoader, which are set at the top of this
		// method, and groupPurchase, which parseData sets.
		setPeoplesLayout();
	}
	
	/**
	 * Non-empty data is first passed through AppUtil.getDataJson, and the result goes to the
	 * factory. Empty data skips that step and passes null to the factory.
	 */
	private void parseData(){
		if(AppUtil.isNotEmpty(data)){
			JSONObject dataJson = AppUtil.getDataJson(data);
			groupPurchase = GroupPurchase.constructGroupPurchase(dataJson);
		}else{
			groupPurchase = GroupPurchase.constructGroupPurchase(null);
		}
	}
	
	/**
	 * Adds one head per groupPeopleCount slot. Slots below members.size() come from the member
	 * list, and the rest become placeholders. With a count of 5 and 2 members, this gives 2 real
	 * heads and 3 placeholders; members beyond the count are never shown, and a count of 0 adds
	 * nothing. members must be non-null, because size() is called on it first.
	 */
	private void setPeoplesLayout(){
		List<Map<String, Object>> members = groupPurchase.members;
		Log.d("TAG", "members=" + members.size());
		for(int i = 0; i < groupPurchase.groupPeopleCount; i++){
			FightCarPeopleHeadItem headItem = new FightCarPeopleHeadItem(baseActivity.mContext);
			if(i < members.size()){
				Map<String, Object> member = members.get(i);
				String nickName = AppUtil.getString(member, "name");
				String headPhotoUrl = AppUtil.getString(member, "headPortraitUrl");					
				// A member without a name keeps the head item's own default name and colour.
				if(AppUtil.isNotEmpty(nickName)){
					headItem.setName(nickName);
					headItem.setNameColor(0xFF4B4848);
				}
				// The two branches load the photo the same way; only memberType 1 shows the extra
				// icon.
				if(AppUtil.getInteger(member, "memberType") == 1){
					if(AppUtil.isNotEmpty(headPhotoUrl)){
						imageLoader.displayImage(headPhotoUrl, headItem.getHeadPhoto(), options);
					}else{
						headItem.getHeadPhoto().setImageDrawable(MyApplication.mContext.getResources().getDrawable(R.drawable.fight_car_head_head));
					}
					headItem.showTuanIcon(View.VISIBLE);
				}else{
					if(AppUtil.isNotEmpty(headPhotoUrl)){
						imageLoader.displayImage(headPhotoUrl, headItem.getHeadPhoto(), options);
					}else{
						headItem.getHeadPhoto().setImageDrawable(MyApplication.mContext.getResources().getDrawable(R.drawable.fight_car_head_head));
					}
					headItem.showTuanIcon(View.GONE);
				}
			}else{
				// An empty slot shows the placeholder head, a grey name and no icon.
				headItem.getHeadPhoto().setImageDrawable(MyApplication.mContext.getResources().getDrawable(R.drawable.fight_car_members_head));
				headItem.setName("小伙伴");
				headItem.setNameColor(0xFF9F9FA0);
				headItem.showTuanIcon(View.GONE);
			}
			// Each head except the first gets a 22 dp left margin, so the first head sits flush
			// and the rest are spaced apart.
			if(i != 0){
				LinearLayout.LayoutParams headParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				headParams.leftMargin = AppUtil.convertDpToPx(22.0F);
				headItem.setLayoutParams(headParams);
			}
			// Heads are appended to the views already in the layout; nothing is removed first.
			peoplesLayout.addView(headItem);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Checked on every resume, so after the user adds a bank account on BankAccountActivity
		// and returns, the prompt hides. The prompt needs all of these: type 3, a non-empty
		// differenceMsg, and no stored bank account.
		if(groupType == 3 && AppUtil.isNotEmpty(groupPurchase.differenceMsg)){
			if(MyApplication.getBankAccount() == null){
				bankaccountLayout.setVisibility(View.VISIBLE);
				bankaccountLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						baseActivity.pushView(BankAccountActivity.class, null);
					}
				});
			}else{
				bankaccountLayout.setVisibility(View.GONE);
			}
		}else{
			bankaccountLayout.setVisibility(View.GONE);
		}
	}
}
