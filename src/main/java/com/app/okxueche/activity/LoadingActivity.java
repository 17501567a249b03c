/*
 * Splash screen. It shows a saved welcome image or a default one and plays the welcome animation.
 * When the animation ends, a background thread waits 300 ms and then routes to the guide or the
 * main screen. On destroy it schedules a location request. The result is stored in the shared
 * config and in MyApplication.location. If either the selected city id or the new selected city is
 * empty, the region id is looked up, stored, and announced by broadcast.
 */
package com.app.okxueche.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.task.GetTask;
import com.app.okxueche.util.AppUtil;
import com.app.okxueche.util.BaiduMapManager;
import com.baidu.location.BDLocation;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoadingActivity extends BaseActivity {
	private ImageView mBg;
	private GetTask getCityIdTask;
	
	@Override
	protected int getLayoutId() {
		Log.d("TAG", "dd");
		// Returns 0 because onCreate inflates and sets the loading layout itself.
		return 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate runs; startLocation returns false.
		locationListener = new BaseActivity.LocationListener() {
			@Override
			public boolean startLocation() {
				return false;
			}
		};
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(this).inflate(R.layout.loading, null);
		
		mBg = (ImageView) view.findViewById(R.id.bg);
		setContentView(view);
		
		// Looks for welcomeImg.jpg in the app's private files directory; if it is missing, the
		// bundled guideii1 drawable is shown.
		File file = new File(mContext.getFilesDir() + "/welcomeImg.jpg");
		if (file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(mContext.getFilesDir() + "/welcomeImg.jpg");
			mBg.setImageBitmap(bitmap);
		}else{
			mBg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.guideii1));
		}
		
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.welcome);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            	// Runs on a new thread, so the 300 ms sleep does not block the UI thread.
            	MyRunnable run = new MyRunnable();
				new Thread(run).start();
            }
        });
        view.startAnimation(anim);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
    protected void onPause() {
        super.onPause();
    }
	
	@Override
    protected void onDestroy() {
		// The Handler binds to the thread that calls onDestroy. The location request starts 300 ms
		// later, after this activity is already gone.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				BaiduMapManager.getInstance().requestLocation(new BaiduMapManager.LocationChangedListener() {
					@Override
					public void onLocationChanged(BDLocation newLocation) {
						String city = newLocation.getCity();
						// The trailing 市 is stripped only when no city is selected yet, so X市
						// becomes X. Otherwise the raw name is stored under city.
						if(!AppUtil.isNotEmpty(MyApplication.getSelectCity())){
							if (AppUtil.isNotEmpty(city)) {
								city = city.replace("市", "");
							}
						}
						SharedPreferences.Editor editor = MyApplication.config.edit();
						editor.putString("latitude", String.valueOf(newLocation.getLatitude()));
						editor.putString("longitude", String.valueOf(newLocation.getLongitude()));
						editor.putString("address", newLocation.getAddrStr());
						editor.putString("district", newLocation.getDistrict());
						editor.putString("city", city);
						// selectCity is filled only when it is empty, so a city the user already
						// chose is never overwritten.
						if(AppUtil.isEmpty(MyApplication.getSelectCity())){
							editor.putString("selectCity", city);
						}
						editor.commit();
						MyApplication.location = newLocation;
						// A region lookup is sent when either the selected city id or the new
						// selected city is empty. The cleaned city name and the district are sent
						// as parameters.
						if (!AppUtil.isNotEmpty(MyApplication.getSelectCityId()) || !AppUtil.isNotEmpty(MyApplication.getNewSelectCity())){
							getCityIdTask = GetTask.getInterface();
							Map<String, String> map = new HashMap<String, String>();
							map.put("city", city);
							map.put("county", newLocation.getDistrict());
							getCityIdTask.getString("http://app.drivingapp.example/jiaxiao/student/locationRegion.do", map, getCityIdUiChange);
						}
					}
				});
			}}, 300);
		super.onDestroy();
	}
	
	class MyRunnable implements Runnable {
		@Override
		public void run() {
			try {
				Thread.sleep(300);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Chooses the guide or the main screen from getIsFirst(), then pops the splash screen.
			if (MyApplication.getIsFirst()) {
				pushView(GuideActivity.class, null);
			}else {
				pushView(MainActivity.class, null);
			}
			popView();
		}
	}
	
	private GetTask.GetUiChange getCityIdUiChange = new GetTask.GetUiChange() {
		@Override
		public void preUiChange(String url) {
		}

		@Override
		public void lateUiChange(Object data) {
			String jsonData = (String) data;
			JSONObject json;
			// An empty response or empty data JSON stores nothing and sends no broadcast.
			if(AppUtil.isNotEmpty(jsonData)){
				json = AppUtil.getDataJson(jsonData);
				if (AppUtil.jsonIsNotEmpty(json)) {
					String regionId = AppUtil.getJsonStringValue(json,"regionId");
					SharedPreferences.Editor editor = MyApplication.config.edit();
					// The same regionId is written to both selectCityId and cityId before the
					// getRegionId.action broadcast, so receivers read matching values.
					editor.putString("selectCityId", regionId);
					editor.putString("cityId", regionId);
					editor.commit();
					Intent intent = new Intent();
					intent.setAction("getRegionId.action");
					sendBroadcast(intent);
				}
			}
		}
	};
	
}
