/*
 * Shows a month calendar built from the list given to the constructor, with arrows to step back or
 * forward one month. Each click reads the calendar view's current time, moves it by one month and
 * pins it to day 1. It then writes the "yyyy.MM" label and hands the new time back to the view.
 * The label first shows the system's current month, set on its own rather than read from the view.
 */
package com.app.okxueche.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.base.BaseFragment;
import com.app.okxueche.util.DateUtil;
import com.app.okxueche.view.CalendarView;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class CalendarFragment extends BaseFragment {

    /**
     * Rows passed straight to CalendarView; stays null when the no-argument constructor is used.
     */
    private List<Map<String, Object>> list;

    public CalendarFragment() {
    }

    public CalendarFragment(List<Map<String, Object>> list) {
        this.list = list;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.calendarfargment, container, false);

        RelativeLayout calendarLayout = (RelativeLayout) view.findViewById(R.id.calendar);

        // Built in code with the application context and a null attribute set, then added to the
        // placeholder layout. The calendar's state lives in this view, which both click handlers
        // read.
        final CalendarView calendarView = new CalendarView(MyApplication.mContext, null, list);
        calendarLayout.addView(calendarView);

        //上个月
        ImageView leftButton = (ImageView) view.findViewById(R.id.calendar_lastmonth);

        //下个月
        ImageView rightButton = (ImageView) view.findViewById(R.id.calendar_nextmonth);

        final TextView monthTextView = (TextView) view.findViewById(R.id.calendar_monthtext);

        // The initial label comes from the clock, not from calendarView.getNowtime(), so the two
        // only agree if the view also starts at the current month.
        String month = DateUtil.format(System.currentTimeMillis(), "yyyy.MM");
        monthTextView.setText(month);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long nowtime = calendarView.getNowtime();

                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(nowtime);
                c.add(Calendar.MONTH, -1);
                // The day is set to 1 after the month change. Calendar first clamps the day, so
                // the 31st of a month stepped back into February lands on February's last day,
                // then becomes the 1st. This way every time passed to the view is the first of a
                // month.
                c.set(Calendar.DAY_OF_MONTH, 1);

                //日历的时间
                String monthText = DateUtil.format(c.getTimeInMillis(), "yyyy.MM");
                monthTextView.setText(monthText);

                // Passes the application context and a null third argument; the view's own
                // getNowtime() is what the next click will read.
                calendarView.setNowtime(MyApplication.mContext, c.getTimeInMillis(), null);
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long nowtime = calendarView.getNowtime();

                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(nowtime);
                // Calendar rolls the year, so stepping forward from December gives January of the
                // next year, and the label shows that new year.
                c.add(Calendar.MONTH, 1);
                c.set(Calendar.DAY_OF_MONTH, 1);

                //日历的时间
                String monthText = DateUtil.format(c.getTimeInMillis(), "yyyy.MM");
                monthTextView.setText(monthText);

                calendarView.setNowtime(MyApplication.mContext, c.getTimeInMillis(), null);
            }
        });

        return view;
    }
}
