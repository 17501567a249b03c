package com.app.okxueche.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.util.AppUtil;
import com.app.okxueche.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * Month grid of 5 rows by 7 columns, Monday first, under a weekday header row. Cells are built as
 * child views from the size captured on the first draw.
 */
public class CalendarView extends RelativeLayout {

	private LayoutInflater inflater;
	
	private TextView mDayNum;
	private TextView mDayText;
	private ImageView mWeatherImg;

	private final int TEXTCOLOR_GRAY = 0xFFBFBFC0;
	private final int TEXTCOLOR_BLACK = 0xFF4C4948;
	private final int TEXTCOLOR_BLUE = 0xFF009FE8;
	private final int TEXTCOLOR_RED = 0xFFE95513;
	private final int LINECOLOR = 0xFF717071;

	/**
	 * TOTAL_ROW * TOTAL_CELL cells: setDateMap sets TOTAL_ROW to the 5 or 6 rows the month needs and
	 * returns exactly that many entries, and
	 * setDays reads all of them by index.
	 */
	private int TOTAL_ROW = 5;
	private final int TOTAL_CELL = 7;
	private final int WEEKNAME_HEIGHT = 20;
	private final int LINE_WIDTH = AppUtil.convertDpToPx(0.5f);
	private final String[] WEEKNAME = {"周一","周二","周三","周四","周五","周六","周日"};

	private Timer timer;

	private RelativeLayout contentLayout;	//主界面layout
	private int layoutWidth = 0;
	private int layoutHeight = 0;

	/**
	 * Captured once per instance. nowtime starts from it, so the first grid shows the month this
	 * view was created in.
	 */
	private final long TODAY_TIME = System.currentTimeMillis();

	//TypedArray each Object
	private TypedArray typedArray;
	private int workDayResourceId;
	private int workDayTextColor;
	private int saturDayResourceId;
	private int saturDayTextColor;
	private int sunDayResourceId;
	private int sunDayTextColor;
	private int lineColorResourceId;
	private int lineColor;

	private List<View> childs = new ArrayList<View>();
	private List<Map<String, String>> dates = new ArrayList<Map<String, String>>();
	private List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();

	private CalendarOnClick calendarOnClick;	//日期查看回调

	private long nowtime = 0;
	private int type;

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		typedArray = context.obtainStyledAttributes(attrs, R.styleable.CalendarView);

		workDayResourceId = typedArray.getResourceId(R.styleable.CalendarView_calendarWorkDayColor, 0);
		setWorkDayTextColor(workDayResourceId);

		saturDayResourceId = typedArray.getResourceId(R.styleable.CalendarView_calendarSaturdayColor, 0);
		setSaturDayTextColor(saturDayResourceId);

		sunDayResourceId = typedArray.getResourceId(R.styleable.CalendarView_calendarSundayColor, 0);
		setSunDayTextColor(sunDayResourceId);

		lineColorResourceId = typedArray.getResourceId(R.styleable.CalendarView_calendarLineColor, 0);
		setLineColor(lineColorResourceId);
		typedArray.recycle();
		
		// ViewGroups skip onDraw by default. It is enabled so the first draw can capture the real
		// width and height.
		this.setWillNotDraw(false);

		init(context);

		Log.d("TAG", "width="+getWidth());

		nowtime = TODAY_TIME;
	}
	
	public CalendarView(Context context, AttributeSet attrs, List<Map<String, Object>> datas) {
		this(context, attrs);
		this.datas = datas;
	}

	//init childview
	public void init(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.calendarview, this);
		contentLayout = (RelativeLayout) findViewById(R.id.calendar_content);

		nowtime = TODAY_TIME;
		
		//日期内容
		setDateMap();
	}


	//设置周名称
	private void setWeekName(Context context) {
		// Turned off again before children are added, so later redraws do not normally reach
		// onDraw, which would rebuild the whole grid again.
		setWillNotDraw(true);

		//周名称
		for (int i = 0; i < TOTAL_CELL; i++) {
			RelativeLayout relativeLayout = new RelativeLayout(context);
			// Each header cell is one seventh of the width. For example, 1080 px gives 154 px
			// cells at left margins 0, 154, 308 and so on.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(layoutWidth / TOTAL_CELL, AppUtil.convertDpToPx(WEEKNAME_HEIGHT));
			lp.leftMargin = layoutWidth / TOTAL_CELL * (i);
			lp.topMargin = LINE_WIDTH;
			relativeLayout.setLayoutParams(lp);

			View cView = inflater.inflate(R.layout.sunday_layout, null);
			TextView textView = (TextView) cView.findViewById(R.id.sunday_text);
			textView.setText(WEEKNAME[i]);

			//周六周日
			if (i == 5) {
				// Indexes 5 and 6 are Saturday and Sunday because the week starts on Monday.
				textView.setTextColor(0xFFF19327);
			}else if (i == 6) {
				textView.setTextColor(0xFFF19327);
			}

			relativeLayout.addView(cView);
			contentLayout.addView(relativeLayout);
		}

		//获取日期
		List<Map<String, String>> list = setDateMap();
		//上课信息

		if (datas != null && list != null) {	//日历和数据都不为空
			// Each record is matched to the cell with the same yyyy-MM-dd date. If two records
			// share a day, the later one overwrites that cell's subject, content and id.
			for (int i = 0; i < datas.size(); i++) {
				Map<String, Object> dataMap = datas.get(i);
				for (int j = 0; j < list.size(); j++) {
					Map<String, String> map = list.get(j);

					String studyDate = DateUtil.format(AppUtil.getString(dataMap, "studyTime"), "yyyy-MM-dd");
					String cellDate = DateUtil.format(Long.valueOf(map.get("time")).longValue(), "yyyy-MM-dd");

					if (studyDate.equals(cellDate)) {	//是同一天
						String subject = AppUtil.getString(dataMap, "subject");
						// Removing 目 turns a subject like 科目一 into 科一, which is the form setDays
						// matches for its background colors.
						subject = subject.replace("目", "");
						map.put("subject", subject);
						map.put("content", AppUtil.getString(dataMap, "content"));
						map.put("id", AppUtil.getString(dataMap, "id"));
						break;
					}
				}
			}
		}

		setDays(context, list);
	}

	/**
	 * list must hold at least TOTAL_ROW * 7 entries, as setDateMap returns. Cells are filled row by row, so
	 * the entry index is row * 7 + column.
	 */
	public void setDays(Context context, List<Map<String, String>> list) {
		int cellIndex = 0;
		// Rows share the height left below the header. For example, 1000 px minus a 60 px header
		// gives 188 px per row.
		int height = (layoutHeight - AppUtil.convertDpToPx(WEEKNAME_HEIGHT)) / TOTAL_ROW;
		int width = layoutWidth / TOTAL_CELL;
		for (int r = 0; r < TOTAL_ROW; r++) {	//5

			for (int c = 0; c < TOTAL_CELL; c++) {		//7

				RelativeLayout resultView = new RelativeLayout(context);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
				lp.leftMargin = layoutWidth / TOTAL_CELL * (c);
				lp.topMargin =  LINE_WIDTH + AppUtil.convertDpToPx(WEEKNAME_HEIGHT) + height * (r);
				resultView.setLayoutParams(lp);

				View cView = inflater.inflate(R.layout.calendar_day, null);
				mDayNum = (TextView) cView.findViewById(R.id.calendar_day_num);
				mDayText = (TextView) cView.findViewById(R.id.calendar_day_text);
				mWeatherImg = (ImageView) cView.findViewById(R.id.calendar_day_wether);

				long time = Long.valueOf(list.get(cellIndex).get("time"));
				mDayNum.setText(list.get(cellIndex).get("day"));

				//周六周日
				if (c == 6 || c == 5) {
					cView.setBackgroundResource(R.drawable.sunday_bg_selector);
				}

				//日历内容显示
				Map<String, String> map = list.get(cellIndex);

				// Cells without a subject keep the layout's default text and visibility.
				if (map.get("subject") != null) {	//有科目
					String subject = map.get("subject");
					mDayText.setText(subject + "\n" + map.get("content"));

					if (subject.equals("科一")) {
						mDayText.setBackgroundColor(0xFF4B8CCA);
					}else if (subject.equals("科二")) {
						mDayText.setBackgroundColor(0xFF00A63C);
					}else if (subject.equals("科三")) {
						mDayText.setBackgroundColor(0xFFF5AB2C);
					}

					mDayText.setVisibility(View.VISIBLE);
				}

				//日期是否是历史天
				if (DateUtil.format(time, "yyyy-MM-dd").compareTo(DateUtil.format(System.currentTimeMillis(), "yyyy-MM-dd")) < 0) {
					mDayNum.setTextColor(TEXTCOLOR_GRAY);
					mDayText.setBackgroundColor(TEXTCOLOR_GRAY);
				}

				resultView.addView(cView);
				contentLayout.addView(resultView);
				cellIndex++;
			}

			//设置日期下线
			if (r != 0) {
				// A separator goes above every row except the first, which sits directly under the
				// header.
				View lineView = new View(context);
				RelativeLayout.LayoutParams topLlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LINE_WIDTH);
				topLlp.topMargin = AppUtil.convertDpToPx(WEEKNAME_HEIGHT) + height * (r);
				topLlp.rightMargin = AppUtil.convertDpToPx(2);
				lineView.setLayoutParams(topLlp);
				lineView.setBackgroundColor(getResources().getColor(R.color.line_color));
				contentLayout.addView(lineView);
			}

			View bottomLineView = new View(context);
			bottomLineView.setBackgroundColor(getResources().getColor(R.color.line_color));
			RelativeLayout.LayoutParams bottomLlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LINE_WIDTH);
			// This bottom edge line is added once per row, always at the same position.
			bottomLlp.topMargin = layoutHeight - LINE_WIDTH;
			bottomLlp.rightMargin = AppUtil.convertDpToPx(2);
			bottomLineView.setLayoutParams(bottomLlp);
			contentLayout.addView(bottomLineView);
		}
	}
	
	//设置日期Map中的每一年每一月每一天
	private List<Map<String, String>> setDateMap() {
		
		// Builds the TOTAL_ROW * 7 cells for the month of nowtime: the last days of the previous month up to
		// the Monday column, then day 1 onward, running into the next month. Each map holds "day"
		// (the day of month) and "time" (milliseconds as a string, keeping nowtime's time of day).
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		
		Calendar c = Calendar.getInstance();	//日历
		c.setTimeInMillis(nowtime);
		c.set(Calendar.DATE, 1);
		// Calendar.DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7.
		int week = c.get(Calendar.DAY_OF_WEEK);	//获取星期

		//限定周一为每周第一天
		if (week == Calendar.SUNDAY) {
			week = 7;
		}else {
			// Subtracting 1 gives Monday 1 through Saturday 6, which is day 1's column counted
			// from 1.
			week = week - 1;
		}

		if (week > 1) {	//不是周一
			
			// Adds week - 1 earlier days by stepping backwards. For example, a month starting on
			// Wednesday gives week 3 and two leading days.
			for (int k = week-1; k > 0; k--) {
				
				Map<String, String> map = new HashMap<String, String>();
				c.add(Calendar.DAY_OF_MONTH, -1);

				map.put("day", ""+ c.get(Calendar.DAY_OF_MONTH)); //前个月

				map.put("time", ""+c.getTimeInMillis());
				list.add(map);
			}
			
			// Stepping backwards added the days newest first, so sorting restores ascending order.
			// At most six days at the end of a month are added, all two-digit numbers, so string
			// order matches numeric order.
			Collections.sort(list, new Comparator<Map<String, String>>() {

				@Override
				public int compare(Map<String, String> lhs, Map<String, String> rhs) {
					return lhs.get("day").compareTo(rhs.get("day"));
				}
			});
		}
		
		// Reset to day 1, because the backward loop moved c into the previous month.
		c.setTimeInMillis(nowtime);
		c.set(Calendar.DATE, 1);
		
		int len = list.size();
		// Enough rows for the leading days and the whole month. The loop runs key - 1 times,
		// filling the remaining cells. For example, len 2 in a 5-row month gives key 34, so 33
		// cells are added for 35 in total.
		TOTAL_ROW = (len + c.getActualMaximum(Calendar.DAY_OF_MONTH) + TOTAL_CELL - 1) / TOTAL_CELL;
		int key = TOTAL_ROW*TOTAL_CELL + 1 - len;	//填满剩余格子
		for (int k = 1; k < key; k++) { //添加每个格子里的数字
			
			Map<String, String> map = new HashMap<String, String>();
			// The first pass keeps day 1 itself. Later passes advance one day each, rolling into
			// the next month as needed.
			if (k != 1) {	//日期增加
				c.add(Calendar.DAY_OF_MONTH, 1);
			}

			map.put("day", ""+c.get(Calendar.DAY_OF_MONTH)); //设置日

			map.put("time", ""+c.getTimeInMillis());
			
			list.add(map);
		}

		return list;
	}

	//设置时间
	public void setNowtime(Context context, long time, List<Map<String, Object>> datas) {
		
		//清空上个月日期控件
		childs.clear();
		dates.clear();
		// Removes the header, cells and lines so the new month's views do not stack on top of the
		// old ones.
		contentLayout.removeAllViews();
		
		// time may be any moment in the target month; only its month decides the grid.
		nowtime = time; //设置时间

		// Passing null keeps the previous records.
		if (datas != null) {
			this.datas = datas;
		}

		setDateMap();
		// Builds from layoutWidth and layoutHeight, which are set on the first draw. If this is
		// called before that draw, the cells get zero size.
		setWeekName(context);

		invalidate();
	}
	
	//获取当前时间
	public long getNowtime() {
		
		return nowtime;
	}

	//接口
	public interface CalendarOnClick{

		void onClick(TextView view, Map<String, String> map);
	}

	//设置工作日文本颜色
	private void setWorkDayTextColor(int workDayResourceId) {

		// A resource reference wins. Otherwise the attribute is read as a literal color, falling
		// back to the given default.
		workDayTextColor = workDayResourceId > 0 ? typedArray.getResources().getColor(workDayResourceId) : typedArray.getColor(R.styleable.CalendarView_calendarWorkDayColor, TEXTCOLOR_BLACK);
	}

	//设置周六文本颜色
	private void setSaturDayTextColor(int saturDayResourceId) {

		saturDayTextColor = saturDayResourceId > 0 ? typedArray.getResources().getColor(saturDayResourceId) : typedArray.getColor(R.styleable.CalendarView_calendarSaturdayColor, TEXTCOLOR_BLUE);
	}

	//设置周日文本颜色
	private void setSunDayTextColor(int sunDayResourceId) {

		sunDayTextColor = sunDayResourceId > 0 ? typedArray.getResources().getColor(sunDayResourceId) : typedArray.getColor(R.styleable.CalendarView_calendarSundayColor, TEXTCOLOR_RED);
	}

	//设置分割线颜色
	private void setLineColor(int lineColorResourceId) {

		lineColor = lineColorResourceId > 0 ? typedArray.getResources().getColor(lineColorResourceId) : typedArray.getColor(R.styleable.CalendarView_calendarLineColor, LINECOLOR);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);	//只是画出背景

		// The size is read here because it is only final once the view has been laid out. Each
		// call clears and rebuilds every child view.
		layoutWidth = canvas.getWidth();	//视图的宽高会在视图结束后才固定
		layoutHeight = canvas.getHeight();

		contentLayout.removeAllViews();
		setWeekName(MyApplication.mContext);
	}
}
