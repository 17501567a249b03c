/*
 * Runs the first-launch guide. It registers the push identity, installs a custom notification
 * layout with JPush, and shows four image pages in a ViewPager. The welcome button appears only on
 * the last page. Tapping it stores isFirst as false, opens MainActivity and closes the guide.
 */
package com.app.okxueche.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.adapter.GuideViewPagerAdapter;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.task.GetTask;
import com.app.okxueche.util.PushUtil;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements View.OnClickListener{
	@ViewInject(R.id.welcome_btn)
	private Button mWelcomeBtn;
	@ViewInject(R.id.guide_viewpager)
	private ViewPager viewPager;
	
	private GuideViewPagerAdapter adapter;  
    private List<View> views;  
    
    /**
     * Page images in display order. The array length also decides which page counts as the last
     * one.
     */
    private  static  final  int[] IMAGE_RESID={R.drawable.guideii2,
    	R.drawable.guideii3, R.drawable.guideii4,
    	R.drawable.guideii5};  
    
    /**
     * Starts at 0 and is not changed by the code shown here.
     */
    private  int nowIndex=0;  
    
    private GetTask task;
    
	@Override
	protected int getLayoutId() {
		return R.layout.guide;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initView();
	}
	
	private void initView(){
    	// When getUserId() is zero or negative, the device IMEI code becomes the push identity and
    	// an update request is sent without a callback. Otherwise the user object is used.
    	if(MyApplication.getUserId() <= 0){
    		task = GetTask.getInterface();
    		task.getString("http://app.drivingapp.example/jiaxiao/updateStudentActive.do", null, null);
    		PushUtil.setPushUser(MyApplication.getImeiCode());
    	}else {
    		PushUtil.setPushUser(MyApplication.getUser());
		}
    	// The layout, icon, title and text ids must all belong to notitfication_layout so that
    	// JPush can fill them in.
    	CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(this,  
    		R.layout.notitfication_layout,  
    		R.id.notify_icon,  
    		R.id.notify_title,  
    		R.id.notify_text);
    	builder.statusBarDrawable = R.drawable.share_icon;
    	builder.layoutIconDrawable = R.drawable.share_icon;
		// The SDK is initialised before the default builder is set, so the builder applies to all
		// later notifications.
		JPushInterface.init(this);  
        JPushInterface.setDefaultPushNotificationBuilder(builder);
		views=new ArrayList<View>();  
		
        //添加view到viewPager  
        for(int i=0;i<IMAGE_RESID.length;i++){ 
            // Builds one inflated page per image resource, so the adapter gets four views in array
            // order.
            views.add(addItem(IMAGE_RESID[i]));  
        }
        
        mWelcomeBtn.setOnClickListener(this);  
        
        adapter=new GuideViewPagerAdapter(views);  
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			@Override
			public void onPageSelected(int position) {
				// With four images, only position 3 shows the button. Swiping back to an earlier
				// page hides it again.
				if(position == IMAGE_RESID.length-1){
					mWelcomeBtn.setVisibility(View.VISIBLE);
				}else {
					mWelcomeBtn.setVisibility(View.GONE);
				}
			}
			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});  
      
	}
	
	private View  addItem(int  resId){  
		// Inflated with no parent; the adapter attaches each view when the page is shown.
		View view = inflater.inflate(R.layout.guide_introduce, null);
		ImageView image = (ImageView) view.findViewById(R.id.guide_introduce_image);
		image.setBackgroundResource(resId);
		return view;  
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.welcome_btn:
			// The flag is committed before navigating, so it is already saved when the guide
			// closes.
			SharedPreferences.Editor editor = MyApplication.config.edit();
			editor.putBoolean("isFirst", false);
			editor.commit();
			pushView(MainActivity.class, null);
			popView();
			break;
		}
	}
	
	@Override
    protected void onResume() {
        super.onResume();   
        // JPush's onResume and onPause calls are paired with the activity lifecycle.
        JPushInterface.onResume(mContext);
    }
    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(mContext);
    }
}
