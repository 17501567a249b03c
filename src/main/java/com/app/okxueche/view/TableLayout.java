/*
 * A price table view that inflates a header layout and appends one row per county. The string form
 * of setTableContent reads the "cityGroupPrice" array from the response's data JSON. From each
 * county entry it builds a list of strings: the county name, then each "price" from
 * "countyGroupPrice". The list form turns every such list into a horizontal row of equal-weight
 * cells. Rows are only ever appended, so calling it twice adds the rows twice.
 */
package com.app.okxueche.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.okxueche.R;
import com.app.okxueche.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TableLayout extends LinearLayout {
    
    private Context context;
    private LinearLayout tableContent;
    private TextView titleText,itemTitleText;

	public TableLayout(Context context) {
		super(context);
		this.context = context;
		initView();
	}
	
	public TableLayout(Context context , AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}
	
	public TableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initView();
	}

	public TableLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.context = context;
		initView();
	}

	public void initView(){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.table_layout, this);
		tableContent = (LinearLayout)findViewById(R.id.table_content);
		titleText = (TextView)findViewById(R.id.county_price_title);
		itemTitleText = (TextView)findViewById(R.id.table_item_title);
		// The header text puts its unit suffix in an HTML small tag, so Html.fromHtml renders it
		// smaller.
		itemTitleText.setText(Html.fromHtml("团员价格<small>(元)</small>"));
	}

    public void setTitleText(CharSequence text){
    	if(titleText != null){
    		titleText.setText(text);
    	}
    }
    public void setTitleLayoutParams(ViewGroup.LayoutParams layoutParams){
    	if(titleText != null){
    		titleText.setLayoutParams(layoutParams);
    	}
    }

	/**
	 * Empty JSON adds nothing. Rows are added only after the whole array is read, so any parse
	 * exception, which is swallowed, leaves the table unchanged.
	 */
	public void setTableContent(String json) {
		Log.d("TAG", "json=" + json);
		try{
			if(AppUtil.isNotEmpty(json)){
				JSONArray jsonArray = AppUtil.getJsonArray(AppUtil.getDataJson(json), "cityGroupPrice");
				List<List<String>> dataList = new ArrayList<List<String>>();
				if(jsonArray != null && jsonArray.length() > 0){
					for(int i = 0;i < jsonArray.length();i++){
						List<String> priceList = new ArrayList<String>();
						JSONObject countyJson = jsonArray.getJSONObject(i);
						String countyText = AppUtil.getJsonStringValue(countyJson, "county");
						priceList.add(countyText);
						JSONArray priceArray = AppUtil.getJsonArray(countyJson, "countyGroupPrice");
						if(priceArray != null && priceArray.length() > 0){
							for(int j = 0;j < priceArray.length();j++){
								JSONObject priceObj = priceArray.getJSONObject(j);
								String price = AppUtil.getJsonStringValue(priceObj, "price");
								priceList.add(price);
							}
						}
						// A row needs the county plus at least two prices. For example, a county
						// with one price gives size 2 and is dropped.
						if(priceList.size() > 2){
							dataList.add(priceList);
						}
					}
				}
				
				if(dataList.size() > 0){
					setTableContent(dataList);
				}
			}
		}catch(Exception e){}
	}
	
	public void setTableContent(List<List<String>> dataList){
		
		for(int i = 0;i < dataList.size();i++){
			List<String> priceList = dataList.get(i);
			LinearLayout linearLayout = new LinearLayout(context);
			// Each row is 40dp tall, with a 2dp gap above it.
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,AppUtil.convertDpToPx(40));
			llp.topMargin = AppUtil.convertDpToPx(2);
			linearLayout.setLayoutParams(llp);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			for(int j = 0;j < priceList.size();j++){
				TextView textView = new TextView(context);
				textView.setMaxLines(2);
				textView.setEllipsize(TextUtils.TruncateAt.END);
				// Every cell gets weight 1, so the cells share the row equally whatever the price
				// count.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,1);
				// Cell 0 holds the county name and gets its own color and a 14sp size. The price
				// cells use 15sp and a 0.5dp right margin.
				if(j != 0){
					lp.rightMargin = AppUtil.convertDpToPx(0.5f);
					textView.setTextColor(0xffa39280);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				}else{
					textView.setTextColor(0xff4784a6);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				}
				// Every cell except index 5 gets a 0.5dp left margin. Together with the right
				// margins, this leaves thin gaps that show as grid lines between the grey cells.
				if(j != 5){
					lp.leftMargin = AppUtil.convertDpToPx(0.5f);
				}
				textView.setText(priceList.get(j));
				textView.setLayoutParams(lp);
				textView.setBackgroundColor(0xffefefef);
				textView.setGravity(Gravity.CENTER);
				linearLayout.addView(textView);
			}
			tableContent.addView(linearLayout);
		}
	}

}
