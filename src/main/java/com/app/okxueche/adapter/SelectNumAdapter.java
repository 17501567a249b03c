/*
 * Renders a sticky-header list in which each row is one chapter. A chapter is drawn as lines of
 * numbered circles, six per line, coloured by whether each question was answered wrong, right or
 * not yet. mHeadList and mContentList are parallel: the row at a position takes its questions from
 * mContentList and its header text and id from mHeadList at the same position. getView rebuilds
 * the circle lines on every call, reusing only the outer layout held by the ViewHolder tag. Rows
 * report isEnabled false, so the list treats none of them as clickable.
 */
package com.app.okxueche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.entiy.Question;
import com.app.okxueche.util.AppUtil;

import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class SelectNumAdapter extends BaseAdapter implements
        StickyListHeadersAdapter {
    /**
     * Each map supplies the "type_timu" and "typeName_timu" values of one chapter header. It must
     * hold at least as many entries as mContentList, since both are read by the same position.
     */
    private List<Map<String, Object>> mHeadList;
    private List<List<Question>> mContentList;
    private final Context mContext;
    private LayoutInflater mInflater;

    public SelectNumAdapter(Context context,
                            List<Map<String, Object>> headList,
                            List<List<Question>> contentList) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.mHeadList = headList;
        this.mContentList = contentList;
    }

    @Override
    public int getCount() {
        // The row count comes from the chapter lists alone, so an empty mContentList shows no rows
        // and no headers.
        return mContentList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the whole question list of the chapter, not a single question.
        return mContentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.test_list_item_layout,
                    parent, false);
            holder.layout = (LinearLayout) convertView
                    .findViewById(R.id.num_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled row still holds the circle lines of the chapter it showed before.
        holder.layout.removeAllViews();
        List<Question> qList = mContentList.get(position);
        // placedCount runs across all lines, so it walks the chapter's questions in order; the
        // first slot of the second line reads question index 6.
        int placedCount = 0;
        // six number circles per row, separated by 8dp gaps
        int width = (AppUtil.getScreenWidth(MyApplication.mContext) - AppUtil
                .convertDpToPx(8.0f) * 7) / 6;
        for (int i = 0; i < qList.size() / 6.0f; i++) {
            RelativeLayout lineLayout = new RelativeLayout(MyApplication.mContext);
            for (int j = 0; j < 6; j++) {
                placedCount += 1;
                // placedCount is the 1-based count of circles placed so far. Past the last question
                // the inner loop stops early.
                if (placedCount > qList.size()) {
                    break;
                }
                Question q = qList.get(placedCount - 1);
                View view = mInflater.inflate(R.layout.num_item, null);
                TextView numText = (TextView) view.findViewById(R.id.num_text);

                // 0 picks the wrong style and 1 the right style; null or any other value falls to
                // the neutral style. The null check comes first so that an unanswered question is
                // never unboxed.
                if (q.getIsRight() != null && q.getIsRight() == 0) {
                    numText.setBackgroundDrawable(MyApplication.mContext
                            .getResources()
                            .getDrawable(R.drawable.num_circle_bg_wrong));
                    numText.setTextColor(0xffe50011);
                } else if (q.getIsRight() != null && q.getIsRight() == 1) {
                    numText.setBackgroundDrawable(MyApplication.mContext
                            .getResources()
                            .getDrawable(R.drawable.num_circle_bg_right));
                    numText.setTextColor(0xff5db430);
                } else {
                    numText.setBackgroundDrawable(MyApplication.mContext
                            .getResources()
                            .getDrawable(R.drawable.num_circle_bg));
                    numText.setTextColor(0xff888889);
                }

                // width is the circle side: seven 8dp gaps are taken from the screen width and the
                // rest is split six ways. On a 1080px screen where 8dp is 24px, that gives (1080 −
                // 168) / 6 = 152px.
                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                        width, width);
                // Circle j sits after j circles and j+1 gaps; with the sizes above, j = 2 gives
                // 2·152 + 3·24 = 376px.
                rl.leftMargin = j * width
                        + AppUtil.convertDpToPx(8.0f) * (j + 1);
                rl.topMargin = AppUtil.convertDpToPx(10.0f);
                numText.setLayoutParams(rl);
                numText.setText("" + q.getNum());
                lineLayout.addView(numText);
            }
            // A line is added even when the break left it short, so the last line can hold fewer
            // than six circles.
            holder.layout.addView(lineLayout);
        }
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.header, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // The header puts the chapter number from "type_timu" between 第 and 章, then appends the
        // chapter name from "typeName_timu".
        holder.text.setText("第"
                + AppUtil.getString(mHeadList.get(position), "type_timu") + "章 "
                + AppUtil.getString(mHeadList.get(position), "typeName_timu"));
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // indexOf returns the first position holding an equal map. A chapter whose map is unique
        // gets its own position as its id. Chapters whose maps are equal share the first one's id
        // and therefore one header.
        return mHeadList.indexOf(mHeadList.get(position));
    }

    class HeaderViewHolder {
        TextView text;
    }

    class ViewHolder {
        LinearLayout layout;
    }
}
