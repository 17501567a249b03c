/*
 * Shows every question as one numbered grid cell under sticky headers, colouring each cell wrong,
 * right or neutral from the question's getIsRight value, by the same rule SelectNumAdapter uses.
 * Headers come from the questions themselves: each cell's header id is its chapter number from
 * getType_timu, so questions of one chapter share a header showing that chapter's number and name.
 * refreshUIByReplaceData swaps in a new list and asks the grid to redraw.
 */
package com.app.okxueche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.entiy.Question;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.List;

public class StickyGridAdapter extends BaseAdapter implements
        StickyGridHeadersSimpleAdapter {
    private List<Question> questionList;
    private LayoutInflater mInflater;

    public StickyGridAdapter(Context context, List<Question> list) {
        mInflater = LayoutInflater.from(context);
        questionList = list;
    }

    /**
     * The adapter keeps the given list itself, and every later read goes through it.
     * notifyDataSetChanged makes the grid query count, cells and headers again.
     */
    public void refreshUIByReplaceData(List<Question> list) {
        questionList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return questionList.size();
    }

    @Override
    public Object getItem(int position) {
        return questionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.num_item, parent, false);
            viewHolder.numText = (TextView) convertView
                    .findViewById(R.id.num_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every binding below sets the text, background and colour, so a recycled cell keeps
        // nothing of the question it showed before.
        Question q = questionList.get(position);

        viewHolder.numText.setText("" + q.getNum());
        // null and any value other than 0 or 1 fall to the neutral style.
        if (q.getIsRight() != null && q.getIsRight() == 0) {
            viewHolder.numText.setBackgroundDrawable(MyApplication.mContext
                    .getResources().getDrawable(R.drawable.num_circle_bg_wrong));
            viewHolder.numText.setTextColor(0xffe50011);
        } else if (q.getIsRight() != null && q.getIsRight() == 1) {
            viewHolder.numText.setBackgroundDrawable(MyApplication.mContext
                    .getResources().getDrawable(R.drawable.num_circle_bg_right));
            viewHolder.numText.setTextColor(0xff5db430);
        } else {
            viewHolder.numText.setBackgroundDrawable(MyApplication.mContext
                    .getResources().getDrawable(R.drawable.num_circle_bg));
            viewHolder.numText.setTextColor(0xff888889);
        }

        return convertView;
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
        // position here is a cell position, so the header reads the chapter number and name from
        // the question in that cell. Any question of the chapter gives the same text.
        Question q = questionList.get(position);
        holder.text.setText("第" + q.getType_timu() + "章 "
                + q.getTypeName_timu());
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Questions with the same chapter number get the same id, so they share one header.
        return Long.valueOf(questionList.get(position).getType_timu());
    }

    class HeaderViewHolder {
        TextView text;
    }

    class ViewHolder {
        TextView numText;
    }
}
