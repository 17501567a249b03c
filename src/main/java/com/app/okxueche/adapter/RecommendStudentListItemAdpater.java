/*
 * Renders each map in dataList as a recommendstudent_list_item row: the name, the creation date
 * formatted as yyyy.MM.dd, a price line, and an optional repeat-recommendation line. The price
 * title depends on the "isfirst" flag. Both lines are HTML, so their units appear in a smaller
 * size. Rows reuse a holder from the view tag, and every shown field is rewritten on each call.
 */
package com.app.okxueche.adapter;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.okxueche.R;
import com.app.okxueche.base.MyBaseAdapter;
import com.app.okxueche.util.AppUtil;
import com.app.okxueche.util.DateUtil;

import java.util.Map;

/**
 * 推荐学员
 */
public class RecommendStudentListItemAdpater extends MyBaseAdapter<Map<String, Object>> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.recommendstudent_list_item, null);
            viewHolder.priceText = (TextView) convertView.findViewById(R.id.recommendstudent_item_price);
            viewHolder.pcountText= (TextView) convertView.findViewById(R.id.recommendstudent_item_pcount);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.recommendstudent_item_name);
            viewHolder.dateText = (TextView) convertView.findViewById(R.id.recommendstudent_item_date);
            viewHolder.priceTitle = (TextView) convertView.findViewById(R.id.recommendstudent_item_price_text);
            viewHolder.pcountTitle= (TextView) convertView.findViewById(R.id.recommendstudent_item_pcount_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Map<String, Object> map = dataList.get(position);

        viewHolder.nameText.setText(AppUtil.getString(map, "realName"));
        viewHolder.dateText.setText(DateUtil.format(AppUtil.getString(map, "createTime"), "yyyy.MM.dd"));

        // isfirst 0 selects the 继续推荐 title. Any other value, 1 included, selects 30天内首推.
        if(AppUtil.getInteger(map,"isfirst")==0){
            viewHolder.priceTitle.setText("继续推荐");
        }else{
            viewHolder.priceTitle.setText("30天内首推");
        }
        // Example: price "200" shows as 200元, with 元 two steps smaller. The price line is filled
        // whatever isfirst holds.
        viewHolder.priceText.setText(Html.fromHtml(AppUtil.getString(map,"price") + "<small><small>元</small></small>"));
        // This line is filled only when "recount" is positive, and cleared otherwise. For example, reprice "10" and
        // recount 3 render as 10元 x 3位, with both units in small text.
        if(AppUtil.getInteger(map, "recount")>0){
            // The title reuses "realName", so this line is labelled with the same name shown in
            // nameText.
            viewHolder.pcountTitle.setText(AppUtil.getString(map,"realName") + "的推荐");
            viewHolder.pcountText.setText(
                    Html.fromHtml(
                            AppUtil.getString(map, "reprice")
                                    + "<small><small>元</small></small>&nbsp;x&nbsp;" +
                                    AppUtil.getInteger(map, "recount")
                                    + "<small><small>位</small></small>"
                    )
            );
        }else{
            // Clearing both views matters for recycled rows. Without it, a row reused from a
            // student with recommendations would keep that earlier count.
            viewHolder.pcountTitle.setText("");
            viewHolder.pcountText.setText("");
        }
        return convertView;
    }

    class ViewHolder {
        TextView priceText;
        TextView pcountText;
        TextView nameText;
        TextView dateText;
        TextView priceTitle;
        TextView pcountTitle;
    }
}
