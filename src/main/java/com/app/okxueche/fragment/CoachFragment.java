/*
 * Shows a Baidu map centred on the app-wide stored location and marks up to ten driving schools,
 * ranked by distance from a reference point held in mapLatitude/mapLongitude. That point starts at
 * the stored location and moves when the user refreshes the location, drags the map or
 * long-presses it. Each move calls sortList, which stamps every row with a "km" distance, sorts
 * ascending and has initMapData redraw all overlays. Rows arrive from the network via
 * getSchoolData and schoolUiChange, or directly as a list. initMap runs in onActivityCreated, so
 * the map, marker options and listeners exist only after that.
 */
package com.app.okxueche.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.activity.ScreeningResultActivity;
import com.app.okxueche.base.BaseFragment;
import com.app.okxueche.task.GetTask;
import com.app.okxueche.util.AppUtil;
import com.app.okxueche.util.BaiduMapManager;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CoachFragment extends BaseFragment {
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * Built once in initMap from the stored location. initMapData compares each school's longitude
     * against it, so initMap must have run first. It is not rebuilt when the location is
     * refreshed.
     */
    private MyLocationData locData;
    private TextView locationText;
    private ImageView locationIcon;
    /**
     * Marker options for the user's position. They are re-added after every clear in initMapData
     * and moved in place when the location is refreshed.
     */
    private OverlayOptions locOver;
    /**
     * Snapshot of MyApplication.location taken in initMap. getSchoolData(String) reads it, so that
     * call needs initMap to have run.
     */
    private BDLocation locInfo;
    /**
     * Kept so onDestroy can cancel a pending school request.
     */
    private GetTask task;
    /**
     * Current school rows. sortList adds a "km" entry to each map and reorders the list in place,
     * and relocation or a drag re-ranks these same rows.
     */
    private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
    private String classId;

    public CoachFragment() {
    }

    public CoachFragment(String classId) {
        this.classId = classId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mapview, container, false);

        mMapView = (MapView) view.findViewById(R.id.map_view);

        locationText = (TextView) view.findViewById(R.id.map_location_text);

        locationIcon = (ImageView) view.findViewById(R.id.map_location_icon);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initMap();
    }

    private void initMap(){
        // 隐藏地图上缩放工具条
        mMapView.showZoomControls(false);
        // 隐藏地图上的比例尺
        mMapView.showScaleControl(false);
        //获取地图控制器
        mBaiduMap = mMapView.getMap();

        // Everything that needs a map is inside this check, including reading
        // MyApplication.location. That field must already be set; a null location would throw
        // here.
        if (mBaiduMap != null) {
            //设置地图模式  1为街道图
            mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
            //关闭定位图层
            mBaiduMap.setMyLocationEnabled(false);

            //定位
            locInfo = MyApplication.location;
            locData = new MyLocationData.Builder().accuracy(locInfo.getRadius())
                    // 方向信息，顺时针0-360
                    .direction(100).latitude(locInfo.getLatitude())
                    .longitude(locInfo.getLongitude()).build();
            //显示我的位置图标
            mBaiduMap.setMyLocationData(locData);

            BitmapDescriptor locationMarker = BitmapDescriptorFactory.fromResource(R.drawable.map_locaton_img);
            //设置定位属性(定位模式, 不显示方向, 定义定位图标)
            MyLocationConfiguration config = new MyLocationConfiguration(mCurrentMode, false, locationMarker);
            //设置定位属性
            mBaiduMap.setMyLocationConfigeration(config);

            //地图缩放
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(14.5f));

            //地图中心点
            mapLatitude = locInfo.getLatitude();
            mapLongitude = locInfo.getLongitude();

            LatLng latLng = new LatLng(locInfo.getLatitude(),locInfo.getLongitude());
            MapStatusUpdate status = MapStatusUpdateFactory.newLatLng(latLng);

            mBaiduMap.animateMapStatus(status);

            //定位图标覆盖物
            locOver = new MarkerOptions().position(latLng).icon(locationMarker);

            if (mBaiduMap != null) {
                mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        // Only school markers made in initMapData carry a bundle. The location and
                        // long-press markers have none, so tapping them opens nothing. A school's
                        // bundle gains a title and the map flag before it is passed on.
                        Bundle bundle = marker.getExtraInfo();
                        if (bundle != null) {
                            bundle.putString("title", "练车场");
                            bundle.putBoolean("map", true);
                            baseActivity.pushView(ScreeningResultActivity.class, bundle);
                        }

                        return false;
                    }
                });
            }
        }
        // The message joins district, street and street number with no separator. An empty
        // district shows the no-location text instead.
        if (AppUtil.isNotEmpty(MyApplication.location.getDistrict())) {
            locationText.setText("您现在的位置：" + MyApplication.location.getDistrict() + MyApplication.location.getStreet() + MyApplication.location.getStreetNumber());
        } else {
            locationText.setText("暂无位置信息");
        }

        locationIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                //打开对话框
                baseActivity.showDialog();
                // A dialog is shown while the location is requested and hidden as soon as a result
                // arrives.
                BaiduMapManager.getInstance().requestLocation(new BaiduMapManager.LocationChangedListener() {
                    @Override
                    public void onLocationChanged(BDLocation location) {

                        baseActivity.hideDialog();

                        String city = location.getCity();
                        // The city suffix is stripped only when no city has been selected yet and
                        // the new city is non-empty. Otherwise the raw name is stored.
                        if (!AppUtil.isNotEmpty(MyApplication.getSelectCity()) && AppUtil.isNotEmpty(city)) {
                            city = city.replace("市", "");
                        }

                        // commit() writes the prefs synchronously. selectCity is written only when
                        // empty, so a city the user has picked is never overwritten.
                        SharedPreferences.Editor editor = MyApplication.config.edit();
                        editor.putString("latitude", String.valueOf(location.getLatitude()));	// 纬度
                        editor.putString("longitude", String.valueOf(location.getLongitude()));	// 经度
                        editor.putString("address", location.getAddrStr());	// 地址
                        editor.putString("district", location.getDistrict());	// 区县
                        editor.putString("city", city);	// 地址城市
                        if (AppUtil.isEmpty(MyApplication.getSelectCity())) {
                            editor.putString("selectCity", city);	// 选择城市
                        }
                        editor.commit();

                        // 全局变量共享
                        MyApplication.location = location;


                        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                        MapStatusUpdate status = MapStatusUpdateFactory.newLatLng(latLng);
                        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(14.5f));
                        mBaiduMap.animateMapStatus(status);
                        ((MarkerOptions) locOver).position(latLng);

                        // The new fix becomes the ranking point. The existing rows are re-ranked
                        // without a new network request.
                        mapLatitude = latLng.latitude;
                        mapLongitude = latLng.longitude;

                        sortList(dataList);
                    }

                });
            }
        });


        mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent event) {

                // Only a MOVE before UP counts as a drag. A plain tap leaves dragging false and
                // re-ranks nothing.
                if (event.getAction()==MotionEvent.ACTION_MOVE) {
                    dragging = true;
                }
                if(event.getAction()==MotionEvent.ACTION_UP && dragging){

                    // mapMoved suppresses the loading dialog and the recentring in later draws.
                    // Clearing longClick drops the long-press pin on the next redraw.
                    mapMoved = true;
                    dragging = false;
                    longClick = false;

                    // The point under the finger when it lifts becomes the reference, not the map
                    // centre. The screen coordinates are converted through the map projection.
                    int x = (int)event.getX();
                    int y = (int)event.getY();
                    Point pt = new Point(x,y);

                    LatLng latLng = mBaiduMap.getProjection().fromScreenLocation(pt);

                    mapLatitude = latLng.latitude;
                    mapLongitude = latLng.longitude;
                    // 更新列表
                    sortList(dataList);
                }
            }
        });

        mBaiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng point) {

                // A long press also counts as a user move, so later redraws stop recentring and
                // the loading dialog is not shown.
                mapMoved = true;
                longClick = true;
                longClickPoint = point;

                mapLatitude = point.latitude;
                mapLongitude = point.longitude;

                sortList(dataList);
            }
        });


    }

    /**
     * Drawn only while longClick is true; a later drag clears the flag but keeps the point.
     */
    private LatLng longClickPoint;

    /**
     * Caps how many markers initMapData draws; the sorted list itself keeps every row.
     */
    private int MAX_SHOW = 10;

    /**
     * Stores classId and issues a GET through the GetTask singleton with classId as its only
     * parameter. The reply goes to schoolUiChange.
     */
    public void getSchoolData(String latitude, String longitude, String classId) {

        this.classId = classId;

        Map<String, String> params = new HashMap<String, String>();
        params.put("classId", classId);

        task = GetTask.getInterface();
        task.getString("http://api.example/jiaxiao/student/getNearFahrschules.do", params, schoolUiChange);
    }

    /**
     * Reads locInfo, so it must be called after initMap has run.
     */
    public void getSchoolData(String classId) {
        getSchoolData(locInfo.getLatitude() + "", locInfo.getLongitude() + "" , classId);
    }

    /**
     * Takes the list as given. A null or empty list is stored, but nothing is sorted or drawn.
     */
    public void getSchoolData(List<Map<String, Object>> dataList) {

        this.dataList = dataList;

        if (this.dataList != null && this.dataList.size() > 0) {
            sortList(this.dataList);
        }
    }

    /**
     * Set true by a drag, a long press or a location refresh, and never reset here. Once set, it
     * stops the loading dialog and the recentring on the first school.
     */
    private boolean mapMoved;

    private boolean longClick = false;

    private double mapLatitude = 0.0d;
    private double mapLongitude = 0.0d;

    /**
     * Clears every overlay, puts back the location marker, then draws the first MAX_SHOW rows and
     * finally the long-press pin. Any exception in this work pops the current view off the
     * activity.
     */
    public void initMapData(List<Map<String, Object>> list) {

        try {

            if(mBaiduMap != null)  {
                mBaiduMap.clear();
                mBaiduMap.addOverlay(locOver);
            }


            if (list != null) {

                // With 25 rows, 10 are drawn; with 4 rows, all 4 are. Rows whose latitude and
                // longitude are both 0.0 are skipped but still count toward the ten.
                int size = (list.size() >= MAX_SHOW ? MAX_SHOW : list.size());
                for (int i = 0; i < size; i++) {

                    Map<String, Object> map = list.get(i);

                    double lat = AppUtil.getDouble(map, "latitude");
                    double lng = AppUtil.getDouble(map, "longitude");

                    if (!(lat == 0.0d && lng == 0.0d)) {

                        // Outside the user's current city, the map centres on the nearest school,
                        // which is the list head after sorting. This happens only if the user has
                        // not moved the map. If that head has zero coordinates, no centring
                        // happens.
                        if (!MyApplication.getSelectCity().equals(MyApplication.getNowCity())) {
                            if (i==0&&!mapMoved) {
                                LatLng latLng = new LatLng(lat,lng);
                                MapStatusUpdate status = MapStatusUpdateFactory.newLatLng(latLng);
                                mBaiduMap.animateMapStatus(status);
                            }
                        }

                        View view = LayoutInflater.from(MyApplication.mContext).inflate(R.layout.map_bz_top, null);
                        //显示内容的文本框
                        TextView textView = (TextView) view.findViewById(R.id.map_bz_top_text);

                        // Schools east of the initially stored location get right-aligned labels,
                        // and others get left-aligned ones.
                        if (lng > locData.longitude) {
                            textView.setGravity(Gravity.RIGHT);
                        } else {
                            textView.setGravity(Gravity.LEFT);
                        }


                        String priceText = "最低价为";

                        // The label shows the coach count, the lowest price and the name, taken
                        // from the row's "count", "price" and "name" keys.
                        textView.setText(Html.fromHtml("共有<font color=\"#fff000\">" + AppUtil.getString(map, "count") + "</font>位教练<br>" + priceText + "<font color=\"#fff000\"><small>￥</small><big>" + AppUtil.getString(map, "price") + "</big></font><br><font color=\"#fefefe\"><big>" + AppUtil.getString(map, "name") + "</big>教练</font>"));
                        //设置一个OverLay对象
                        BitmapDescriptor markerIcon = null;

                        Bitmap markerBitmap = null;
                        //把视图转换成位图
                        if(view != null){
                            //开启缓存
                            view.setDrawingCacheEnabled(true);
                            //测量视图
                            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                            //布局视图
                            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                            //生成绘图缓存
                            view.buildDrawingCache();
                            //从缓存复制位图
                            if(view.getDrawingCache() != null){
                                // The cache is copied because disabling the drawing cache just
                                // below releases it.
                                markerBitmap = Bitmap.createBitmap(view.getDrawingCache());
                            }
                            //清除内存缓存
                            view.setDrawingCacheEnabled(false);
                        }
                        if (markerBitmap != null) {
                            markerIcon = new BitmapDescriptorFactory().fromBitmap(markerBitmap);

                            LatLng latLng = new LatLng(lat, lng);
                            //设置覆盖物位置
                            OverlayOptions schoolOver = new MarkerOptions().position(latLng).icon(markerIcon);

                            //在地图上添加1个标志(覆盖物)，并显示
                            Marker marker = (Marker) mBaiduMap.addOverlay(schoolOver);

                            Bundle bundle = new Bundle();
                            // These ids are what the marker click listener forwards to
                            // ScreeningResultActivity.
                            bundle.putString("fahrschuleId", AppUtil.getString(map, "fahrschuleId"));
                            bundle.putString("classId", AppUtil.getString(map, "classId"));

                            marker.setExtraInfo(bundle);

                            markerBitmap.recycle();
                        }
                    }
                }

            }

            // 添加长按点图标

            if (mBaiduMap != null && longClick &&longClickPoint != null) {

                BitmapDescriptor longClickMarker = BitmapDescriptorFactory.fromResource(R.drawable.map_longclick_img);
                //长按点覆盖物
                OverlayOptions longOver = new MarkerOptions().position(longClickPoint).icon(longClickMarker);
                mBaiduMap.addOverlay(longOver);
            }
        } catch (Exception e) {
         baseActivity.popView();
        }

    }


    private GetTask.GetUiChange schoolUiChange = new GetTask.GetUiChange(){

        @Override
        public void preUiChange(String tag) {
            // The dialog shows only before the user has moved the map and only while the activity
            // is open.
            if(! mapMoved) {
                if(AppUtil.isOpen(baseActivity)) {
                    baseActivity.showDialog();
                }
            }
        }

        @Override
        public void lateUiChange(Object object) {

            // Mirrors preUiChange, hiding the dialog only on the path where it could have been
            // shown.
            if(!mapMoved) baseActivity.hideDialog();

            // convert json string to json object
            String str = (String) object;
            JSONObject resultJson = AppUtil.getDataJson(str);

            if(AppUtil.jsonIsNotEmpty(resultJson)) {

                List<Map<String, Object>> list = AppUtil.JsonArrayToList(AppUtil.getJsonArray(resultJson, "nearFahrschules"));

                // An empty or missing list leaves dataList and the drawn markers as they were.
                if (list != null && list.size() > 0) {
                    dataList = list;

                    sortList(list);
                }
            }
        }
    };

    /**
     * Distances are measured from mapLatitude/mapLongitude, and each row's "km" is overwritten on
     * every call. The list is sorted in place and then redrawn, so callers see the new order.
     */
    private void sortList(List<Map<String, Object>> list) {
        Log.d("TAG", "list.size=" + (list != null ? list.size() : 0));
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Map<String, Object> map = list.get(i);
                String km = AppUtil.gps2m(mapLatitude, mapLongitude, AppUtil.getDouble(map, "latitude"), AppUtil.getDouble(map, "longitude"));
                map.put("km", km);
            }

            //排行
            ComparatorMap comparator = new ComparatorMap();
            Collections.sort(list, comparator);

            initMapData(list);
        }
    }

    /**
     * Sorts ascending by the "km" values read as doubles. For 1.2 against 0.8 the difference 0.4
     * is positive, so 1 is returned and 0.8 comes first. Equal values return 0, and
     * Collections.sort keeps such rows in their previous order.
     */
    class ComparatorMap implements Comparator<Map<String, Object>> {
        @Override
        public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
            double onekm = AppUtil.getDouble(lhs, "km");
            double twokm = AppUtil.getDouble(rhs, "km");
            return (onekm - twokm > 0 ? 1 : (onekm - twokm == 0 ? 0 : -1));
        }
    }


    /**
     * Set by any MOVE event and cleared on the UP that follows, so a tap without movement triggers
     * no re-rank.
     */
    private boolean dragging = false;
    /**
     * 当前地图模式
     */
    private MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;

    public void setClassId(String classId) {
        this.classId = classId;
    }

    @Override
    public void onDestroy() {
        // The MapView is destroyed and the pending school request is cancelled before the base
        // class tears down.
        if(mMapView != null) {
            mMapView.onDestroy();
        }

        if (task != null) {
            task.cancelTask();
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        // MapView lifecycle calls are forwarded here and in onPause, each guarded for a view that
        // was never created.
        super.onResume();
        if(mMapView != null) {
            mMapView.onResume();
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);


    }

    @Override
    public void onPause() {
        super.onPause();
        if(mMapView != null) {
            mMapView.onPause();
        }

    }
}
