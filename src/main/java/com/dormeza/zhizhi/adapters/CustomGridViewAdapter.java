/*
 * Fills a grid with thumbnail images, one cell per thums entry, and opens TieZiBigPicActivity when
 * a cell is tapped. The thumbnail list sets the cell count. The images list is passed whole, along
 * with the tapped index.
 */
package com.dormeza.zhizhi.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.ui.activitys.TieZiBigPicActivity;

import java.util.ArrayList;

/**
 * 帖子九宫格：显示缩略图，点一张打开大图（全部原图，从点的那张开始）
 */
public class CustomGridViewAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> thums;
    /**
     * Full-size URLs, indexed the same way as thums, since the tapped position is sent as the
     * start index into this list.
     */
    private ArrayList<String> images;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public CustomGridViewAdapter(Context context, ArrayList<String> thums, ArrayList<String> images) {
        this.context = context;
        this.thums = thums;
        this.images = images;
    }

    @Override
    public int getCount() {
        return thums.size();
    }

    @Override
    public Object getItem(int position) {
        return thums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageView iv;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_custom_grid, parent, false);
        }
        // Works only if the root of item_custom_grid is an ImageView, because inflated and
        // recycled views are cast straight to it.
        iv = (ImageView) convertView;
        imageLoader.displayImage(thums.get(position), iv);
        // A new listener is set on every bind, so a recycled cell opens the position it now shows
        // and not the one it first held.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TieZiBigPicActivity.class);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("piclist", images);
                // Tapping the third cell sends position 2 with the whole images list under
                // "piclist".
                bundle.putInt("position", position);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
