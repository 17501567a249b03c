/*
 * Shows each Question in dataList as a numbered num_item cell, styled by its isRight value. Cells
 * reuse a holder stored in the view tag.
 */
package com.app.okxueche.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.base.MyBaseAdapter;
import com.app.okxueche.entiy.Question;

public class RandomGridAdapter extends MyBaseAdapter<Question> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.num_item, parent, false);
            viewHolder.numText = (TextView) convertView.findViewById(R.id.num_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Question question = dataList.get(position);
        // Concatenating with an empty string turns the number into a String for setText.
        viewHolder.numText.setText(question.getNum() + "");
        // isRight 0 selects num_circle_bg_wrong and 1 selects num_circle_bg_right. null or any
        // other value falls to the plain num_circle_bg. Background and text colour are set in
        // every branch, so a recycled cell never keeps an earlier question's style.
        if (question.getIsRight() != null && question.getIsRight() == 0) {
            viewHolder.numText.setBackgroundDrawable(MyApplication.mContext.getResources()
                    .getDrawable(R.drawable.num_circle_bg_wrong));
            viewHolder.numText.setTextColor(0xffe50011);
        } else if (question.getIsRight() != null && question.getIsRight() == 1) {
            viewHolder.numText.setBackgroundDrawable(MyApplication.mContext.getResources()
                    .getDrawable(R.drawable.num_circle_bg_right));
            viewHolder.numText.setTextColor(0xff5db430);
        } else {
            viewHolder.numText.setBackgroundDrawable(MyApplication.mContext.getResources()
                    .getDrawable(R.drawable.num_circle_bg));
            viewHolder.numText.setTextColor(0xff888889);
        }

        return convertView;
    }

    class ViewHolder {
        TextView numText;
    }
}
