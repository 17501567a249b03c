/*
 * Shows a group-purchase option screen where the user picks one of several price tiles for an area
 * and then moves on to payment. The constructor receives a mode value and a raw data string.
 * onActivityCreated parses that string into a GroupPurchase, draws four placeholder tiles, adjusts
 * the screen by mode (member heads, cancel dialog, price table or pay panel) and then requests
 * prices for the current city and county. The price response and the area picker's result both
 * rebuild the tiles through setItems. Tile clicks and the initial selection write tuanType and
 * countyId, which the confirm dialog later sends to the payment screen along with cityId.
 */
package com.app.okxueche.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.activity.FightCarCountyActivity;
import com.app.okxueche.activity.PayInfoActivity;
import com.app.okxueche.base.BaseFragment;
import com.app.okxueche.entiy.GroupPurchase;
import com.app.okxueche.task.GetTask;
import com.app.okxueche.util.AppUtil;
import com.app.okxueche.view.FightCarItems;
import com.app.okxueche.view.FightCarPeopleHeadItem;
import com.app.okxueche.view.TableLayout;
import com.app.okxueche.view.VerDoubleButtonDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class FightCarMainFragment extends BaseFragment{

    /**
     * Mode value from the caller: -1 shows the city price table, 7 shows member heads and locks
     * the tiles to the joined type, 8 opens a cancel dialog; every value but -1 shows the pay
     * panel.
     */
    private int groupType;
    /**
     * Raw string handed to AppUtil.getDataJson in parseData.
     */
    private String data;
    private ImageLoader imageLoader;
    /**
     * Filled by parseData; its itemType, members and dialogMsg drive the mode-7 and mode-8
     * layouts.
     */
    private GroupPurchase groupPurchase;

    private TextView cityText;
    /**
     * City query value for the price request; getPriceData fills it from
     * MyApplication.getNowCity() when it is empty.
     */
    private String cityName;
    /**
     * County query value; it starts as the current district and is replaced by the name returned
     * from the area picker.
     */
    private String countyName;

    private RelativeLayout cityLayout;
    private LinearLayout peopleOutLayout;
    private LinearLayout otherPeopleLayout;
    private LinearLayout itemsLayout;
    private Button sendButton;

    /**
     * setItems subtracts one from this value and uses the result as the tile index to reselect on
     * a rebuild.
     */
    private Integer selectType = null; //点击选择的参团类型

    private String tuanType; //最终的参团类型
    private String countyId; //参团的区县ID

    //参团选项条目
    private List<RelativeLayout> fightLists = new ArrayList<>();

    private GetTask getCityPriceTask;
    private GetTask getPriceTask;

    private LinearLayout payInfoLayout; //支付信息布局
    private TableLayout priceLayout; //城市价格表

    /**
     * Read from the "cityId" config entry (empty when absent) and sent as "city" to the payment
     * screen.
     */
    private String cityId;
    /**
     * Shown in the confirm dialog. The county name from the price response or from the area picker
     * replaces it, and while it is empty the send button does nothing.
     */
    private String cityString; //所选区域名称



    public FightCarMainFragment(){}

    /**
     * Only this constructor takes the mode and data, and it fetches the shared ImageLoader
     * instance used for member photos.
     */
    public FightCarMainFragment(int groupType,String data){
        this.groupType = groupType;
        this.data = data;
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only binds views here; filling them waits for onActivityCreated, where the parsed data
        // is built.
        View view = inflater.inflate(R.layout.fight_car_main, container, false);
        this.cityLayout = (RelativeLayout)view.findViewById(R.id.city_layout);
        this.cityText = (TextView)view.findViewById(R.id.city_text);
        this.peopleOutLayout = (LinearLayout)view.findViewById(R.id.fight_car_main_other_layout);
        this.otherPeopleLayout = (LinearLayout)view.findViewById(R.id.fight_car_main_other_head_layout);
        this.itemsLayout = (LinearLayout)view.findViewById(R.id.fight_car_main_items);
        this.sendButton = (Button)view.findViewById(R.id.fight_car_main_button);
        this.priceLayout = (TableLayout)view.findViewById(R.id.table);
        this.payInfoLayout = (LinearLayout)view.findViewById(R.id.pay_info_layout);
        return view;
    }

    /**
     * 处理传来的数据
     */
    public void parseData(){
        // Turns the raw string into JSON and builds the GroupPurchase from it; it must run before
        // the mode-7 code in setItems and before setPeoplesLayout, which read groupPurchase.
        JSONObject json = AppUtil.getDataJson(data);
        groupPurchase = GroupPurchase.constructGroupPurchase(json);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //处理传来的数据
        parseData();
        //设置条目
        List<Map<String,Object>> list = new ArrayList<>();
        // Four empty maps give four placeholder tiles with icons but no price, so the row is
        // filled before the price response arrives.
        for(int i = 0 ; i < 4 ; i++){
            Map<String,Object> map = new HashMap<>();
            list.add(map);
        }
        setItems(list);

        // Defaults for the confirm dialog text and for the city ID sent on payment; the price
        // response or the area picker may replace cityString later.
        cityString = MyApplication.getNowDistrict();
        cityId = MyApplication.config.getString("cityId", "");

        // Request code 0 is the value onActivityResult checks for the picker's answer.
        this.cityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.pushForResultView(FightCarCountyActivity.class, null, 0);
            }
        });


        // Mode 8 shows the dialogMsg parsed from data.
        if(groupType == 8){
            AppUtil.showCancelDialog(baseActivity.mContext, groupPurchase.dialogMsg);
        }

        if(groupType == 7){
            setPeoplesLayout();
        }else{
            peopleOutLayout.setVisibility(View.GONE);
        }

        // Only mode -1 gets the city price table; all other modes get the pay panel and its send
        // button.
        if(groupType == -1){
            setPriceLayout();
        }else{
            setPayInfoLayout();
        }

        //获取拼车价格
        getPriceData();
    }


    /**
     * 设置支付信息布局
     */
    private void setPayInfoLayout(){
        // Shows the pay panel in place of the price table and wires the send button to a
        // confirmation dialog.
        payInfoLayout.setVisibility(View.VISIBLE);
        priceLayout.setVisibility(View.GONE);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty area name leaves the click with no effect, so payment cannot start
                // before an area name is known.
                if(AppUtil.isNotEmpty(cityString)){
                    VerDoubleButtonDialog dialog = new VerDoubleButtonDialog();
                    dialog.AlertDialogView(baseActivity.mContext,
                            "您确定选择"+ cityString +"学车吗？",
                            new VerDoubleButtonDialog.DialogChoiceBtnClickListener() {
                                @Override
                                public void onPositiveBtnClickListener() {
                                    // Passes the city ID plus the county ID and group type chosen
                                    // in setItems or by a tile click; fromActivity names this
                                    // fragment as the caller.
                                    Bundle bundle = new Bundle();
                                    bundle.putString("city", cityId);
                                    bundle.putString("countyId", countyId);
                                    bundle.putString("tuanType", tuanType);
                                    bundle.putString("fromActivity", "FightCarMainFragment");
                                    baseActivity.pushView(PayInfoActivity.class, bundle);
                                }
                                @Override
                                public void onNegativeBtnClickListener() {
                                    //重新选择区域
                                    baseActivity.pushForResultView(FightCarCountyActivity.class, null, 0);
                                }
                            });
                    dialog.setPositiveBtnText("确 定");
                    dialog.setNegativeBtnText("重新选择区域");
                    dialog.show();
                }
            }
        });
    }

    /**
     * 设置城市价格表
     */
    private void setPriceLayout(){
        // Hides the pay panel, shows the price table, sets its title margin and left alignment,
        // then requests the table content.
        payInfoLayout.setVisibility(View.GONE);
        priceLayout.setVisibility(View.VISIBLE);
        List<Map<String,Object>> items = new ArrayList<>();

        LinearLayout.LayoutParams tableTitleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tableTitleParams.topMargin = AppUtil.convertDpToPx(10);
        tableTitleParams.gravity = Gravity.LEFT;
        priceLayout.setTitleLayoutParams(tableTitleParams);

        // The table request always asks for the same fixed city, independent of cityName or
        // cityId.
        Map<String,String> params = new HashMap<>();
        params.put("city","杭州");

        getCityPriceTask = GetTask.getInterface();
        getCityPriceTask.getString("http://app.drivingschool.example/jiaxiao/student/group/getGroupCityCountyPrice.do", params, getCityPriceUiChange);
    }


    /**
     * Callback for the price-table request: it shows the loading dialog before the request and,
     * once the request returns, hides the dialog and passes the raw response string straight to
     * the table for rendering.
     */
    private GetTask.GetUiChange getCityPriceUiChange = new GetTask.GetUiChange() {
        @Override
        public void preUiChange(String requestTag) {
            baseActivity.showDialog();
        }

        @Override
        public void lateUiChange(Object object) {
            baseActivity.hideDialog();
            String response = (String) object;
            priceLayout.setTableContent(response);
        };
    };



    /**
     * Callback for the county price request made in getPriceData; it shows the loading dialog
     * before the request and hides it afterwards.
     */
    private GetTask.GetUiChange getPriceUiChange = new GetTask.GetUiChange() {
        @Override
        public void preUiChange(String requestTag) {
            baseActivity.showDialog();
        }

        @Override
        public void lateUiChange(Object object) {
            baseActivity.hideDialog();
            String response = (String)object;
            // Each level is checked in turn: empty response, empty data JSON, then a missing
            // countyGroupPrice object. Any of these leaves the current tiles and label unchanged.
            if(AppUtil.isNotEmpty(response)){
                JSONObject json = AppUtil.getDataJson(response);
                if(AppUtil.jsonIsNotEmpty(json)){
                    json = AppUtil.getJsonObject(json, "countyGroupPrice");
                    if(AppUtil.jsonIsNotEmpty(json)){
                        String groupCountyName = AppUtil.getJsonStringValue(json,"groupCountyName");
                        // priceList entries become the tile maps; an empty or missing list falls
                        // back to four blank tiles so the screen keeps its slot count.
                        List<Map<String,Object>> list = AppUtil.JsonArrayToList(AppUtil.getJsonArray(json, "priceList"));
                        if(list != null && list.size() > 0){
                            setItems(list);
                        }else{
                            List<Map<String,Object>> emptySlots = new ArrayList<>();
                            for(int i = 0 ; i < 4 ; i++){
                                Map<String,Object> slot = new HashMap<>();
                                emptySlots.add(slot);
                            }
                            setItems(emptySlots);
                        }

                        // A returned county name replaces both the label and the name shown in the
                        // confirm dialog; an empty one keeps the previous name.
                        if(AppUtil.isNotEmpty(groupCountyName)){
                            cityString = groupCountyName;
                            cityText.setText(groupCountyName);
                        }
                    }
                }
            }

        }
    };


    /**
     * Rebuilds the option tiles from list. The first pass decorates each map in place with an icon
     * and a formatted price. The second pass creates one FightCarItems per map, chooses which tile
     * starts selected and wires click handling.
     */
    private void setItems(List<Map<String,Object>> list){

        // Clears the previous tiles so each call draws only the given list.
        itemsLayout.removeAllViews();

        for(int i = 0 ; i < list.size() ; i++){
            Map<String,Object> map = list.get(i);
            int iconId = -1;
            // Icons follow position, not type: indices 0 to 3 get the four selector drawables and
            // any further entry gets -1.
            if(i == 0){
                iconId = R.drawable.fight_car_one_selector;
            }else if(i == 1){
                iconId = R.drawable.fight_car_two_selector;
            }else if(i == 2){
                iconId = R.drawable.fight_car_three_selector;
            }else if(i == 3){
                iconId = R.drawable.fight_car_four_selector;
            }
            map.put("icon", iconId);

            String priceHtml = "";
            // A price such as "1200" is rewritten to "1200<small><small>元/人</small></small>", so
            // Html.fromHtml renders the unit in a smaller size; maps without a price are not
            // changed.
            if(AppUtil.isNotEmpty(AppUtil.getString(map, "price"))){
                priceHtml = AppUtil.getString(map, "price") + "<small><small>元/人</small></small>";
                map.put("price", priceHtml);
            }
        }

        for(int i = 0 ; i < list.size() ; i++){
            Map<String,Object> map = list.get(i);
            // Each tile carries its groupType and countyId, so the click handler can read them
            // back from the view without the map.
            FightCarItems item = new FightCarItems(baseActivity.mContext);
            item.setItemImg(AppUtil.getInteger(map,"icon"));
            item.setPriceText(Html.fromHtml(AppUtil.getString(map, "price")));
            item.setType(AppUtil.getString(map, "groupType"));
            item.setCountyId(AppUtil.getString(map, "countyId"));

            //设置参数
            LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                    ,LinearLayout.LayoutParams.MATCH_PARENT
                    ,1f);
            // Weight 1 gives each tile an equal share of itemsLayout.
            item.setLayoutParams(itemLp);
            item.setGravity(Gravity.CENTER_VERTICAL);

            //groupType=7时只保留已参团的类型可选
            if(groupType == 7){
                // In mode 7 only the tile whose groupType equals the joined itemType is selected
                // and stored, and every other tile is disabled, so the user cannot switch type.
                // Example: with itemType 3 the tile with groupType 3 stays selectable and the rest
                // are disabled.
                if(groupPurchase.itemType == AppUtil.getInteger(map,"groupType")){
                    item.setSelected(true);
                    tuanType = groupPurchase.itemType + "";
                    countyId = AppUtil.getString(map, "countyId");
                }else{
                    item.setItemEnabled(false);
                }
            }else {
                //已点击选择过
                if(selectType != null){
                    // selectType holds a group type but is used here as a one-based position:
                    // after a click on a tile with groupType 3, the next rebuild selects index 2.
                    if(i == (selectType - 1)){
                        item.setSelected(true);
                        tuanType = AppUtil.getString(map, "groupType");
                        countyId = AppUtil.getString(map, "countyId");
                    }

                    //默认选中第二项
                }else{
                    // With no earlier click the second tile (index 1) starts selected, and its
                    // type and county become the values sent on payment.
                    if(i == 1){
                        item.setSelected(true);
                        tuanType = AppUtil.getString(map, "groupType");
                        countyId = AppUtil.getString(map, "countyId");
                    }
                }
            }

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FightCarItems clickedItem = (FightCarItems)v;
                    // Tiles whose type is empty ignore clicks and keep the current selection.
                    if(AppUtil.isEmpty(clickedItem.getType())){
                        return;
                    }
                    // Clears the selected state of every other tile kept in fightLists before
                    // marking the clicked one.
                    for(int j = 0 ; j < fightLists.size() ; j++){
                        if(clickedItem != fightLists.get(j)){
                            (fightLists.get(j)).setSelected(false);
                        }
                    }
                    clickedItem.setSelected(true);
                    // The tile's type must parse as an integer; otherwise Integer.valueOf throws
                    // NumberFormatException.
                    selectType = Integer.valueOf(clickedItem.getType());
                    tuanType = clickedItem.getType();
                    countyId = clickedItem.getCountyId();
                }
            });
            this.itemsLayout.addView(item);
            // fightLists is the set the click handler walks to deselect the other tiles.
            this.fightLists.add(item);
        }
    }


    /**
     * Fills the member row for mode 7 with exactly itemType heads: joined members first, then
     * placeholders.
     */
    private void setPeoplesLayout(){
        peopleOutLayout.setVisibility(View.VISIBLE);
        otherPeopleLayout.setVisibility(View.VISIBLE);
        List<Map<String,Object>> members = groupPurchase.members;
        // Example: itemType 4 with two members draws two member heads and two placeholder heads
        // named 小伙伴; members beyond itemType are not drawn.
        for(int j = 0 ; j < groupPurchase.itemType ; j++){
            FightCarPeopleHeadItem head = new FightCarPeopleHeadItem(this.baseActivity.mContext);
            if(j < members.size()){
                Map<String,Object> memberMap = members.get(j);
                String name = AppUtil.getString(memberMap, "name");
                String url = AppUtil.getString(memberMap, "headPortraitUrl");
                if(AppUtil.isNotEmpty(name)){
                    head.setName(name);
                    head.setNameColor(0xFF4B4848);
                }

                //memberType为1时显示团标识
                if(AppUtil.getInteger(memberMap, "memberType") == 1){
                    // For memberType 1 the group badge is shown. Loading the photo works as in the
                    // other branch, which falls back to the default head when the URL is empty.
                    if(AppUtil.isNotEmpty(url)){
                        imageLoader.displayImage(url, head.getHeadPhoto());
                    }else{
                        head.getHeadPhoto().setImageDrawable(MyApplication.mContext.getResources()
                                .getDrawable(R.drawable.fight_car_head_head));
                    }
                    head.showTuanIcon(View.VISIBLE);
                }else{
                    if(AppUtil.isNotEmpty(url)){
                        imageLoader.displayImage(url, head.getHeadPhoto());
                    }else{
                        head.getHeadPhoto().setImageDrawable(MyApplication.mContext.getResources()
                                .getDrawable(R.drawable.fight_car_head_head));
                    }
                    head.showTuanIcon(View.GONE);
                }
            }else {
                head.getHeadPhoto().setImageDrawable(MyApplication.mContext.getResources()
                        .getDrawable(R.drawable.fight_car_members_head));
                head.setName("小伙伴");
                head.setNameColor(0xFF9F9FA0);
                head.showTuanIcon(View.GONE);
            }
            // The first head keeps its default layout params; each later head gets a 22dp left
            // margin that spaces the row.
            if(j != 0){
                LinearLayout.LayoutParams headParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                headParams.leftMargin = AppUtil.convertDpToPx(22);
                head.setLayoutParams(headParams);
            }
            this.otherPeopleLayout.addView(head);
        }
    }

    /**
     * Builds the county price request from cityName and countyName, falling back to the app's
     * current city and district when either is empty, and hands the result to getPriceUiChange.
     */
    private void getPriceData() {
        Map<String,String> params = new HashMap<>();
        if(AppUtil.isEmpty(cityName)){
            cityName = MyApplication.getNowCity();
        }
        if(AppUtil.isEmpty(countyName)){
            countyName = MyApplication.getNowDistrict();
        }
        params.put("county", countyName);
        params.put("city", cityName);
        getPriceTask = GetTask.getInterface();
        getPriceTask.getString("http://app.drivingschool.example/jiaxiao/student/group/getGroupCityCountyPrice.do", params, getPriceUiChange);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts only the area picker's answer: request code 0 from pushForResultView and result
        // code 1 with data present.
        if(requestCode == 0 && resultCode == 1 && data != null){
            countyName = data.getStringExtra("countyName");
            String countyData = data.getStringExtra("countyGroupPrice");
            // Line breaks are stripped from the county name before it is shown in the label.
            if(countyName != null){
                countyName = countyName.replace("\n", "");
                cityText.setText(countyName);
            }
            // cityString follows the returned name, so the confirm dialog names the newly chosen
            // area.
            cityString = countyName;
            // countyGroupPrice is read as a JSON array of price maps; an empty list keeps the
            // current tiles.
            if(AppUtil.isNotEmpty(countyData)){
                try{
                    JSONArray array = new JSONArray(countyData);
                    List<Map<String,Object>> list = AppUtil.JsonArrayToList(array);
                    if(list != null && list.size() > 0){
                        setItems(list);
                    }
                }catch(Exception e){

                }
            }
        }
    }
}
