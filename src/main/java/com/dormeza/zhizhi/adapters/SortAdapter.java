/*
 * Fills contact rows from SortModel objects, each with a name, a school and an avatar. When
 * showLetter is on, a row shows a group letter if it is the first with that letter. getView finds
 * that first row by calling getPositionForSection, so groups only show correctly when the list is
 * already sorted by sortLetters.
 */
package com.dormeza.zhizhi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.bean.SortModel;
import com.dormeza.zhizhi.ui.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 按拼音排好序的好友列表
 * showLetter 为 true 时每个首字母的第一行上面显示分组字母（通讯录），false 不显示（搜索结果）
 */
public class SortAdapter extends BaseAdapter {
    private List<SortModel> list;
    private boolean showLetter;
    private LayoutInflater inflater;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    public SortAdapter(Context mContext, List<SortModel> list, boolean showLetter) {
        this.list = list;
        this.showLetter = showLetter;
        inflater = LayoutInflater.from(mContext);
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        SortModel mContent = list.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_sort, null);
            viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.tv_catalog);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tvSchool = (TextView) convertView.findViewById(R.id.tv_school);
            viewHolder.ivAvatar = (CircleImageView) convertView.findViewById(R.id.iv_avatar);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        //该分组的第一行显示首字母
        if (showLetter && position == getPositionForSection(mContent.getSortLetters())) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(mContent.getSortLetters());
        } else {
            // Hidden explicitly because a recycled row may still show the letter from its previous
            // position.
            viewHolder.tvLetter.setVisibility(View.GONE);
        }
        viewHolder.tvName.setText(mContent.getName());
        String school = mContent.getSchool();
        // A null school is shown as empty text so the previous row's school does not remain.
        viewHolder.tvSchool.setText(school == null ? "" : school);
        String avatar = mContent.getAvatar();
        if (avatar != null && !"".equals(avatar)) {
            imageLoader.displayImage(avatar, viewHolder.ivAvatar, options);
        }
        return convertView;
    }

    /**
     * 某个首字母第一次出现的位置，没有时返回 -1
     */
    public int getPositionForSection(String letter) {
        // Scans from the start and returns the first match, so equal letters later in the list
        // never count as a group start.
        for (int i = 0; i < getCount(); i++) {
            if (list.get(i).getSortLetters() != null && list.get(i).getSortLetters().equals(letter)) {
                return i;
            }
        }
        return -1;
    }

    class ViewHolder {
        TextView tvLetter, tvName, tvSchool;
        CircleImageView ivAvatar;
    }
}
