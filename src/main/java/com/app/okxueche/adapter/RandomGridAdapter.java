package com.app.okxueche.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.base.MyBaseAdapter;
import com.app.okxueche.entiy.Question;

/**
 * Grid of question numbers whose colours show how each question was answered.
 */
public class RandomGridAdapter extends MyBaseAdapter<Question> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.num_item, parent, false);
            mViewHolder.numText = (TextView) convertView.findViewById(R.id.num_text);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        Question question = dataList.get(position);
        // Concatenation passes text to setText. A bare int would be read as a string resource id.
        mViewHolder.numText.setText(question.getNum() + "");
        // getIsRight is an Integer. 0 shows red, 1 shows green, and null or any other value shows
        // grey. The null checks prevent a NullPointerException when unboxing.
        if (question.getIsRight() != null && question.getIsRight() == 0) {
            mViewHolder.numText.setBackgroundDrawable(MyApplication.mContext.getResources()
                    .getDrawable(R.drawable.num_circle_bg_wrong));
            mViewHolder.numText.setTextColor(0xffe50011);
        } else if (question.getIsRight() != null && question.getIsRight() == 1) {
            mViewHolder.numText.setBackgroundDrawable(MyApplication.mContext.getResources()
                    .getDrawable(R.drawable.num_circle_bg_right));
            mViewHolder.numText.setTextColor(0xff5db430);
        } else {
            mViewHolder.numText.setBackgroundDrawable(MyApplication.mContext.getResources()
                    .getDrawable(R.drawable.num_circle_bg));
            mViewHolder.numText.setTextColor(0xff888889);
        }

        return convertView;
    }

    class ViewHolder {
        TextView numText;
    }
}
