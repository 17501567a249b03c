/*
 * Shows a map centred on a coordinate passed in the launching intent, with a marker drawn from a
 * layout that shows the school name, the coach name and the distance to the user. A second marker
 * marks the user's last known position from MyApplication.location. onCreate sets the location
 * mode, then initView reads the intent extras, configures the map, wires the re-centre button and
 * calls setSchoolMap to render and add the school marker. The MapView's resume, pause and destroy
 * calls are forwarded from the matching activity lifecycle methods.
 */
package com.app.okxueche.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.util.AppUtil;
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

/**
 * 显示教练的具体位置
 */
public class CoachMapActivity extends BaseActivity {


    @ViewInject(R.id.map_view)
    private MapView mMapView;
    @ViewInject(R.id.top_layout)
    private RelativeLayout mTopLayout;
    @ViewInject(R.id.nav_title)
    private TextView mNavTitle;
    @ViewInject(R.id.my_location)
    private TextView mMyLocation;
    @ViewInject(R.id.map_location_text)
    private TextView locationText;
    @ViewInject(R.id.map_location_icon)
    private ImageView locationIcon;
    private BaiduMap mBaiduMap;
    private OverlayOptions locOver;
    private MyLocationData locData;
    private BDLocation locInfo;
    private double latitude;
    private double longitude;
    private MyLocationConfiguration.LocationMode mCurrentMode;
    /**
     * Guards the GPS prompt at the end of initView so it is shown at most once for this activity
     * instance.
     */
    private boolean showOpenGps = true;
    private String schoolName;
    private String address;
    private String coacheName;

    @Override
    protected int getLayoutId() {
        return R.layout.mapview_school;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        initView();
    }

    public void initView() {
        mNavTitle.setText("驾校地址");
        mTopLayout.setVisibility(View.VISIBLE);
        mMapView.showZoomControls(false);
        mMapView.showScaleControl(false);

        // Missing extras default to 0.0, so without them the camera, the location data and the
        // school marker all sit at latitude 0, longitude 0.
        latitude = mIntent.getDoubleExtra("latitude", 0.0);
        longitude = mIntent.getDoubleExtra("longitude", 0.0);
        schoolName = mIntent.getStringExtra("schoolName");
        address = mIntent.getStringExtra("schoolAddress");
        coacheName = mIntent.getStringExtra("coacheName");
        mBaiduMap = mMapView.getMap();
        // Stays empty when there is no last known location, which selects the "no location" text
        // below.
        String myLocationStr = "";
        if (MyApplication.location != null) {
            myLocationStr = MyApplication.location.getCity() + MyApplication.location.getDistrict() + MyApplication.location.getStreet() +
                    MyApplication.location.getStreetNumber();
        }
        if (AppUtil.isNotEmpty(myLocationStr)) {
            mMyLocation.setText(Html.fromHtml("<small>您的地址：</small>" + myLocationStr));
        } else {
            mMyLocation.setText("暂无位置信息");
        }
        // Every map setup step is skipped when getMap returns null, but setSchoolMap later still
        // calls addOverlay on the same field.
        if (mBaiduMap != null) {
            mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
            // 关闭定位图层
            mBaiduMap.setMyLocationEnabled(false);
            locInfo = MyApplication.location;
            // The location data takes its accuracy from the user's fix (0 when there is none) but
            // its position from the school coordinate, with a fixed direction of 100.
            locData = new MyLocationData.Builder()
                    .accuracy(locInfo != null ? locInfo.getRadius() : 0)
                    .direction(100).latitude(latitude)
                    .longitude(longitude).build();
            mBaiduMap.setMyLocationData(locData);

            //定位我的地图标注
            BitmapDescriptor locationMarker = BitmapDescriptorFactory.fromResource(R.drawable.map_locaton_img);
            // The same bitmap descriptor is reused as the icon of the user-position overlay added
            // below.
            MyLocationConfiguration config = new MyLocationConfiguration(mCurrentMode, false, locationMarker);
            mBaiduMap.setMyLocationConfigeration(config);
            //缩放到指定级别
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15.5f));
            LatLng schoolLatLng = new LatLng(latitude, longitude);
            MapStatusUpdate status = MapStatusUpdateFactory.newLatLng(schoolLatLng);

            // The user marker is only added when a last known location exists; there is no
            // fallback position.
            if (locInfo != null) {
                LatLng latLng = new LatLng(locInfo.getLatitude(), locInfo.getLongitude());
                locOver = new MarkerOptions()
                        .position(latLng).icon(locationMarker);
                //定位用户位置标注
                mBaiduMap.addOverlay(locOver);
            }
            // 移動到选定地图
            mBaiduMap.animateMapStatus(status);
        }
        //驾校地址
        locationText.setText(Html.fromHtml("<small>驾校地址：</small>" + address));
        // Repeats the zoom and pan from initView, so the user can return to the school after
        // moving the map around.
        locationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //缩放到指定级别
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15.5f));
                LatLng schoolLatLng = new LatLng(latitude, longitude);
                MapStatusUpdate status = MapStatusUpdateFactory
                        .newLatLng(schoolLatLng);
                mBaiduMap.animateMapStatus(status);
            }
        });
        //设置驾校地图
        setSchoolMap();

        // The flag is cleared after the first prompt, so calling initView again would not show the
        // GPS dialog a second time.
        if (showOpenGps){
            openGps("请打开GPS精确定位，以便为您搜索到最近的练车场！");
            showOpenGps = false;
        }
    }

    /**
     * Renders the school info layout into a bitmap and adds it as the marker at the school
     * coordinate. When no bitmap can be produced, no school marker is added at all.
     */
    private void setSchoolMap() {

        Bitmap markerBitmap = null;
        // The layout is inflated with the application context and no parent, so it must be
        // measured and laid out by hand before it can be drawn.
        View view = LayoutInflater.from(MyApplication.mContext).
                inflate(R.layout.school_map_bg, null);

        TextView schoolText = (TextView) view.findViewById(R.id.map_school_text);
        TextView coacheNameText = (TextView) view.findViewById(R.id.map_coache_name);
        TextView disText = (TextView) view.findViewById(R.id.map_coache_dis);
        schoolText.setText(Html.fromHtml(schoolName));
        coacheNameText.setText(Html.fromHtml(coacheName + "<small><small>教练</small></small>"));
        if (MyApplication.location != null) {
            // The value from AppUtil.gps2m is inserted unformatted between the enlarged tags. When
            // there is no user location, the distance line is hidden instead.
            disText.setText(Html.fromHtml("和您相距<big><big>"
                    + AppUtil.gps2m(latitude, longitude,
                    MyApplication.location.getLatitude(), MyApplication.location.getLongitude())
                    + "</big></big>公里"));
        } else {
            disText.setVisibility(View.GONE);
        }


        if (view != null) {
            view.setDrawingCacheEnabled(true);
            // 调用此方法，系统会为当前视图构建一个默认大小的缓冲区
            view.measure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED));

            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

            view.buildDrawingCache();
            if (view.getDrawingCache() != null) {
                // The bitmap is taken from the cache before the cache is disabled on the following
                // lines.
                markerBitmap = Bitmap.createBitmap(view.getDrawingCache());
            }
            view.setDrawingCacheEnabled(false); // 禁用DrawingCahce否则会影响性能
        }
        LatLng latLng = new LatLng(latitude, longitude);
        BitmapDescriptor schoolIcon;
        if (markerBitmap != null) {
            schoolIcon = BitmapDescriptorFactory.fromBitmap(markerBitmap);
            OverlayOptions schoolOver = new MarkerOptions()
                    .position(latLng).icon(schoolIcon);
            //设置驾校地址
            Marker schoolMarker = (Marker) mBaiduMap.addOverlay(schoolOver);
            // The extras carry the route endpoints as "lat,lng" strings, for example origin
            // "31.2,121.4" and destination "31.3,121.5". They are only attached when the user
            // location is known; otherwise the marker has no extra info.
            Bundle bundle = new Bundle();
            if (MyApplication.location != null) {
                bundle.putString("origin", MyApplication.location.getLatitude() + "," +
                        MyApplication.location.getLongitude());
                bundle.putString("destination", latitude + "," + longitude);
                schoolMarker.setExtraInfo(bundle);
            }
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // 释放资源
        if (mMapView != null){
            // The map view is destroyed before the activity's own teardown.
            mMapView.onDestroy();
        }
        super.onDestroy();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mMapView != null){
            // The map view is resumed after the activity itself.
            mMapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMapView != null){
            // The map view is paused after the activity itself.
            mMapView.onPause();
        }
    }

}
