/*
 * Lists the "county" values from dataList in screening_list_item rows and marks one position as
 * selected with the pop_gou image. Callers choose that position through setSelectItem. It starts
 * at -1, which matches no row, so nothing is marked until it is set.
 */
package com.app.okxueche.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.okxueche.R;
import com.app.okxueche.base.MyBaseAdapter;
import com.app.okxueche.util.AppUtil;

import java.util.Map;

public class ScreeningListAdpater extends MyBaseAdapter<Map<String,Object>> {
    private int selectItem =-1;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView==null){
            convertView=inflater.inflate(R.layout.screening_list_item,null);
            viewHolder=new ViewHolder();
            viewHolder.text=(TextView)convertView.findViewById(R.id.screening_text);
            viewHolder.gou=(ImageView)convertView.findViewById(R.id.pop_gou);

            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }
        Map<String,Object> map = dataList.get(position);
        String text = AppUtil.getString(map, "county");
        // Newlines are stripped from the county name before it is shown, and the null check guards
        // the replace call.
        if(text!=null){
            text = text.replace("\n","");
            viewHolder.text.setText(text);
        }
        if (selectItem == position){
            viewHolder.gou.setVisibility(View.VISIBLE);
        }else {
            viewHolder.gou.setVisibility(View.GONE);
        }

        return convertView;
    }
    /**
     * Setting the selection does not redraw rows by itself. The mark follows the new value the
     * next time getView runs for each position.
     */
    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }
    class ViewHolder{
        TextView text;
        ImageView gou;
    }
}
