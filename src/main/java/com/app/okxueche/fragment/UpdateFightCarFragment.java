/*
 * Fetches the student's group-change data from the server and shows either a list of groups to
 * choose from or the single group the student is in together with its member avatars, then pays
 * for the chosen group. onCreateView binds the views and finds the title in the host activity, and
 * onActivityCreated starts the request, builds the payment choices and wires the pay button. The
 * request callback fills the group list and preselects a default. The fields payMethodType,
 * updateTeamType and countyId are set by those defaults and by taps, and payOrder reads all three.
 * onActivityResult passes results on to the current PayUtil.
 */
package com.app.okxueche.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.activity.FightCarQueryPeopleActivity;
import com.app.okxueche.base.BaseFragment;
import com.app.okxueche.task.GetTask;
import com.app.okxueche.task.GetTask.GetUiChange;
import com.app.okxueche.util.AppUtil;
import com.app.okxueche.util.PayUtil;
import com.app.okxueche.util.PayUtil.PayCallbackListener;
import com.app.okxueche.view.FightCarMainPayMethodItem;
import com.app.okxueche.view.FightCarPeopleHeadItem;
import com.app.okxueche.view.FightCarUpdateTeamItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Lint's ValidFragment check is suppressed because the class has a constructor that takes an
 * argument.
 */
@SuppressLint("ValidFragment")
public class UpdateFightCarFragment extends BaseFragment {

	private TextView title,selectTeamText;
	private LinearLayout teamsLayout,payMethodOutLayout,payMethodLayout;
	private RelativeLayout rlUpdatePeopleLayout;
	private LinearLayout liUpdatePeopleLayout;
    private Button updateButton;
    private List<FightCarMainPayMethodItem> payMethodItems = new ArrayList<FightCarMainPayMethodItem>();
    private String payMethodType,updateTeamType,countyId;
    private int activityType;
    private GetTask task;
    private PayUtil payUtil;
    private ImageLoader imageLoader;
    private List<FightCarUpdateTeamItem> updateTeams = new ArrayList<FightCarUpdateTeamItem>();
    /**
     * Indexed by groupType minus one, so groupType 1 to 3 pick the first to third selector.
     */
    private int[] drawables = new int[]{R.drawable.updateteam_one_selector,R.drawable.updateteam_two_selector,
    		                            R.drawable.updateteam_three_selector};
	
	public UpdateFightCarFragment(){}

	/**
	 * Only the title's view id goes into the arguments, not the TextView itself, so onCreateView
	 * can look the title up again in whatever activity hosts the fragment.
	 */
	public UpdateFightCarFragment(TextView title){
		Bundle args = new Bundle();
		args.putInt("titleId", title.getId());
		setArguments(args);
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Needs the fragment to have been built with the TextView constructor, since only that
		// constructor puts titleId into the arguments.
		title = (TextView)getActivity().findViewById(getArguments().getInt("titleId"));
		View view = inflater.inflate(R.layout.update_fight_car_main, container, false);
		teamsLayout = (LinearLayout)view.findViewById(R.id.fight_car_main_teams);
		payMethodOutLayout = (LinearLayout)view.findViewById(R.id.fight_car_updateteam_paymethod_layout);
		payMethodLayout = (LinearLayout)view.findViewById(R.id.fight_car_updateteam_paymethod);
		rlUpdatePeopleLayout = (RelativeLayout)view.findViewById(R.id.fight_car_update_people_relayout);
		liUpdatePeopleLayout = (LinearLayout)view.findViewById(R.id.fight_car_update_people_lilayout);
		selectTeamText = (TextView)view.findViewById(R.id.select_team_text);
		updateButton = (Button)view.findViewById(R.id.update_fight_button);
		return view;
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getData is asynchronous and fills the groups later, while setPayMethodLayout runs at
        // once and sets payMethodType before the button can be tapped.
        getData();
        setPayMethodLayout();
        updateButton.setOnClickListener(new OnClickListener(){
    		@Override
    		public void onClick(View view) {
    			payOrder();
    		}
		});
    }
    
    private void getData(){
    	task  =GetTask.getInterface();
    	// No parameters are sent, and the response arrives in getUiChange.
    	task.getString("http://app.school-api.example/jiaxiao/student/group/ChangeGroup.do", null, getUiChange);
    }
    
    private GetUiChange getUiChange = new GetUiChange() {
		
		@Override
		public void preUiChange(String requestTag) {
			// The progress dialog opened here is closed at the start of lateUiChange.
			baseActivity.showDialog();
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public void lateUiChange(Object result) {
			baseActivity.hideDialog();
			String json = (String) result;
			// An empty response or an empty info object leaves both layouts blank, so
			// updateTeamType and countyId keep their earlier values.
			if(AppUtil.isNotEmpty(json)){
				JSONObject dataJson = AppUtil.getDataJson(json);
				JSONObject infoJson = AppUtil.getJsonObject(dataJson, "info");
				if(AppUtil.jsonIsNotEmpty(infoJson)){
					int groupHead = AppUtil.getJsonIntegerValue(infoJson, "groupHead");
					List<Map<String,Object>> teams = new ArrayList<Map<String,Object>>();
					// groupHead 1 lists every group in groupList for choosing. Any other value
					// shows only groupInfo and its members.
					if(groupHead == 1){
						title.setText("选择团");
						selectTeamText.setText("选择你想拼的团");
						teams = AppUtil.JsonArrayToList(AppUtil.getJsonArray(infoJson, "groupList"));
					}else{
						title.setText("我参加的团");
						selectTeamText.setText("我参加的团");
						Map<String, Object> team = AppUtil.JsonToMap(AppUtil.getJsonObject(infoJson, "groupInfo"));
						teams.add(team);
						List<Map<String,Object>> peoples = AppUtil.JsonArrayToList(AppUtil.getJsonArray(infoJson, "memberInfo"));
						// The existing layout params are changed in place, so the payment block
						// loses its top margin when the member strip is shown.
						LinearLayout.LayoutParams payMethodParams = (LinearLayout.LayoutParams) payMethodOutLayout.getLayoutParams();
						payMethodParams.topMargin = 0;
						setPeoplesLayout(peoples);
					}
					setTeamsLayout(teams);
				}
			}
		}
	};
	
	private void setTeamsLayout(List<Map<String,Object>> teams){
		for(int i = 0;i < teams.size();i++){
			Map<String, Object> team = teams.get(i);
			FightCarUpdateTeamItem teamItem = new FightCarUpdateTeamItem(baseActivity.mContext);
			// Only the upper bound is checked. For example, groupType 2 gives index 1, the second
			// selector, while groupType 4 gives index 3, which fails the test, so no icon is set.
			if(AppUtil.getInteger(team, "groupType") - 1 < drawables.length){
				teamItem.setIcon(drawables[AppUtil.getInteger(team, "groupType") - 1]);
			}
			teamItem.setTotalPrice(Html.fromHtml(AppUtil.getString(team, "price")));
			teamItem.setPriceText("您需补缴差价" + AppUtil.getString(team, "changePrice") + "元");
			teamItem.setPrice(Html.fromHtml("补缴<b><big><big>" + AppUtil.getString(team, "changePrice") + "</big></big></b>元"));
			teamItem.setType(AppUtil.getString(team, "groupType"));
			teamItem.setCountyId(AppUtil.getString(team, "countyId"));
			// The last item is the default choice: its price is shown and its type and county
			// become the values that payOrder will send. With a single group, that group is the
			// default.
			if(i == teams.size() - 1){
				teamItem.showLine(View.GONE);
				teamItem.showPrice(true);
				updateTeamType = AppUtil.getString(team, "groupType");
				countyId = AppUtil.getString(team, "countyId");
			}
			// Keeps a single selection: every other item hides its price, and the tapped item's
			// type and county replace the shared values.
			teamItem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					FightCarUpdateTeamItem item = (FightCarUpdateTeamItem) view;
					for(int i = 0;i < updateTeams.size();i++){
						if(item != updateTeams.get(i)){
							updateTeams.get(i).showPrice(false);
						}
					}
					item.showPrice(true);
					updateTeamType = item.getType();
					countyId = item.getCountyId();
				}
			});
			teamsLayout.addView(teamItem);
			updateTeams.add(teamItem);
		}
	}
	
	/**
	 * Sends whatever payment method, county and group type were last set by the defaults or by
	 * taps.
	 */
	private void payOrder(){
		Map<String,String> params = new HashMap<String, String>();
		params.put("paymentMethod",payMethodType);
		params.put("countyId", countyId);
		params.put("groupType", updateTeamType);
		// The old PayUtil's receiver is unregistered before it is replaced, so tapping pay several
		// times does not leave several receivers listening.
		if(payUtil != null){
			payUtil.unregisterReceiver();
		}
		payUtil = new PayUtil(baseActivity,"http://app.school-api.example/jiaxiao/student/payGroupOrder.do",new PayCallbackListener() {
			@Override
			public void callback(boolean isSuccess) {
				// On success, a paysuccess.action broadcast is sent, the member query screen is
				// opened with isFromPay set to true, and then this screen is closed.
				if(isSuccess){
					Intent intent = new Intent();
					intent.setAction("paysuccess.action");
					baseActivity.sendBroadcast(intent);
					Bundle bundle = new Bundle();
					bundle.putBoolean("isFromPay", true);
					baseActivity.pushView(FightCarQueryPeopleActivity.class, bundle);
					baseActivity.popView();
				}else{
					AppUtil.showShortMessage(baseActivity.mContext, "支付失败");
				}
			}
		});
		payUtil.pay(params);
	}
	
	private void setPeoplesLayout(List<Map<String,Object>> peoples){
		// Uses the library's shared ImageLoader instance.
		imageLoader = ImageLoader.getInstance(); 
		for(int i = 0;i < peoples.size();i++){
			FightCarPeopleHeadItem item = new FightCarPeopleHeadItem(baseActivity.mContext);
			Map<String, Object> people = peoples.get(i);
			String name = AppUtil.getString(people, "name");
			String headPhotoUrl = AppUtil.getString(people, "headPortraitUrl");
			if(AppUtil.isNotEmpty(name)){
				item.setName(name);
				item.setNameColor(0xff4b4848);
			}
			// memberType 1 adds the group-leader icon. Both branches load the head photo from its
			// URL, or the default head drawable when the URL is empty.
			int memberType = AppUtil.getInteger(people, "memberType");
			if(memberType == 1){//团长
				if(AppUtil.isNotEmpty(headPhotoUrl)){
					imageLoader.displayImage(headPhotoUrl, item.getHeadPhoto());
				}else{
					item.getHeadPhoto().setImageDrawable(MyApplication.mContext.getResources().getDrawable(R.drawable.fight_car_head_head));
				}
				item.showTuanIcon(View.VISIBLE);
			}else{
				if(AppUtil.isNotEmpty(headPhotoUrl)){
					imageLoader.displayImage(headPhotoUrl, item.getHeadPhoto());
				}else{
					item.getHeadPhoto().setImageDrawable(MyApplication.mContext.getResources().getDrawable(R.drawable.fight_car_head_head));
				}
				item.showTuanIcon(View.GONE);
			}
			// The first avatar keeps its default params, and each later avatar gets a 22 dp left
			// margin converted to pixels, so the spacing falls only between avatars.
			if(i != 0){
				LinearLayout.LayoutParams headParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT);
				headParams.leftMargin = AppUtil.convertDpToPx(22);
				item.setLayoutParams(headParams);
			}
			liUpdatePeopleLayout.addView(item);
		}
		// The member block is made visible only after it has been filled.
		rlUpdatePeopleLayout.setVisibility(View.VISIBLE);
	}
	
    /**
     * The order of the list matters: index 0, WeChat Pay, is selected by default, and the last
     * entry, UnionPay, has no divider line.
     */
    private void setPayMethodLayout(){
    	List<Map<String,Object>> payMethods = new ArrayList<Map<String,Object>>();
    	Map<String,Object> weChat = new HashMap<String, Object>();
    	weChat.put("icon", R.drawable.weixin_pay_icon);
    	weChat.put("text", "微信支付");
    	weChat.put("type", "weixin");
    	payMethods.add(weChat);
    	
    	Map<String,Object> alipayFirst = new HashMap<String, Object>();
    	alipayFirst.put("icon", R.drawable.alipay_first_icon);
    	alipayFirst.put("text", "支付宝快捷支付");
    	alipayFirst.put("type", "faster");
    	payMethods.add(alipayFirst);
    	
    	Map<String,Object> unionPay = new HashMap<String, Object>();
    	unionPay.put("icon", R.drawable.union_pay_icon);
    	unionPay.put("text", "银联支付");
    	unionPay.put("type", "unionpay");
    	payMethods.add(unionPay);
    	
    	for(int i = 0;i < payMethods.size();i++){
    		Map<String, Object> payMethod = payMethods.get(i);
    		FightCarMainPayMethodItem item = new FightCarMainPayMethodItem(baseActivity.mContext);
    		item.setIcon(AppUtil.getInteger(payMethod, "icon"));
    		item.setText(AppUtil.getString(payMethod, "text"));
    		item.setPayMethodType(AppUtil.getString(payMethod, "type"));
    		if(i == payMethods.size() - 1){
    			item.setShowLine(View.GONE);
    		}
    		if(i == 0) {
    			item.setSelected(true);
    			// Gives payOrder a method to send even if the user never taps an item.
    			payMethodType = AppUtil.getString(payMethod, "type");
    		}
    		item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					FightCarMainPayMethodItem item = (FightCarMainPayMethodItem) view;
					// The tapped view is compared by reference, so every other item is deselected
					// and only the tapped one stays selected.
					for(int i = 0;i < payMethodItems.size();i++){
						if(view != payMethodItems.get(i)){
							payMethodItems.get(i).setSelected(false);
						}
					}
					payMethodType = item.getPayMethodType();
					item.setSelected(true);
					Log.d("TAG", "payMethodType="+payMethodType);
				}
			});
    		payMethodLayout.addView(item);
    		payMethodItems.add(item);
    	}
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Results are passed on only once a payment has created a PayUtil; before that they are
    	// ignored.
    	if(payUtil != null){
    		payUtil.onActivityResult(requestCode, resultCode, data);
    	}
    }
}
