/*
 * Displays GongZuoBean entries as rows showing title, price and date. When a description is
 * present, the row also shows that description and a key label on a badge tinted with the entry's
 * icon color. Rows use the standard convertView recycling, with a ViewHolder stored as the view's
 * tag.
 */
package com.dormeza.zhizhi.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.bean.GongZuoBean;

import java.util.ArrayList;

public class ZiYoukeAdapter extends BaseAdapter {
    private ArrayList<GongZuoBean> mList;
    private TextView tv_title;
    private TextView tv_price;
    private TextView tv_date;
    private Context context;
    int[] colors ={ R.color.chuangyi_diy, R.color.chuangyi_dongman, R.color.chuangyi_duanzi, R.color.chuangyi_fuzhuang, R.color.chuangyi_lol, R.color.chuangyi_sheying, R.color.chuangyi_shipin, R.color.chuangyi_tiancai, R.color.chuangyi_yinyue, R.color.chuangyi_weimixiu };
    LayoutInflater inflater;
    public ZiYoukeAdapter(Context context, ArrayList<GongZuoBean> list){
        inflater = LayoutInflater.from(context);
        this.context = context;
        mList = list ;

    }
    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        System.out.println("-------------------mlist:"+mList.size());
        ViewHolder viewHolder;
        // Inflates the layout and tags a new holder only when no recycled view is given; otherwise
        // the holder comes back from the view's tag.
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_ziyouke,null);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tv_gongzuo_title);
            viewHolder.price = (TextView) convertView.findViewById(R.id.tv_gongzuo_price);
            viewHolder.date = (TextView) convertView.findViewById(R.id.tv_gongzuo_date);
            viewHolder.icon = (TextView) convertView.findViewById(R.id.tv_icon);
            viewHolder.des = (TextView) convertView.findViewById(R.id.tv_des);
            convertView.setTag(viewHolder);

        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        System.out.println("--------------------："+ mList.get(position).toString());
        viewHolder.title.setText(mList.get(position).getTitle());
        // Price and date are appended to an empty string so setText always receives text. An int
        // passed to setText would instead be looked up as a string resource id.
        viewHolder.price.setText(""+ mList.get(position).getPrice());
        viewHolder.date.setText(""+mList.get(position).getDate());
        // Description, badge text and badge color are set only when desc is non-null. For other
        // entries, a recycled row keeps the values it last showed in these three views.
        if(mList.get(position).getDesc() != null){
            viewHolder.des.setText(mList.get(position).getDesc());
            viewHolder.icon.setText(mList.get(position).getKey());
            // mutate() gives this view its own drawable state, so changing the color does not tint
            // other rows that share the same background. getIconColor is resolved as a color
            // resource id.
            GradientDrawable mygradien = (GradientDrawable) viewHolder.icon.getBackground().mutate();
            mygradien .setColor(context.getResources().getColor(mList.get(position).getIconColor()));
        }

        return convertView;
    }
    class ViewHolder{
        public TextView title,price,date,icon,des;
    }
}
