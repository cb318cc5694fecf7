/*
 * Lists the device's images newest first in a grid and returns either one tapped path or a set of
 * checked paths. loadPictures fills pictures once, in onCreate. The grid adapter and the click
 * listener both read pictures and selected, and every change to selected is followed by
 * notifyDataSetChanged so the check boxes redraw.
 */
package com.dormeza.zhizhi.ui.activitys;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.adapters.MyApplication;
import com.dormeza.zhizhi.utils.SPUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 相册：列出手机媒体库里的图片
 * "isMultiSelect" 为 true 时多选，点“完成”以 RESULT_OK 和 "list"（路径列表）返回；
 * 帖子图片（SPUtils.takeUploadType() == 1）最多再选 MyApplication.restPic1 张，链接图片 1 张
 * 单选时点一张即以 RESULT_OK 和 "imagepath" 返回
 */
public class PictureActivity extends BaseActivity {
	private ArrayList<String> pictures = new ArrayList<String>();
	/**
	 * Kept in tap order and returned as-is, so the caller gets the paths in the order they were
	 * checked.
	 */
	private ArrayList<String> selected = new ArrayList<String>();
	private boolean isMultiSelect;
	private int maxCount;
	private PictureAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture);
		isMultiSelect = getIntent().getBooleanExtra("isMultiSelect", false);
		// The limit counts only picks made on this screen. For example, with restPic1 = 3 a fourth
		// new tap shows the warning, while unchecking one picture frees a slot.
		maxCount = new SPUtils(this).takeUploadType() == 1 ? MyApplication.restPic1 : 1;
		loadPictures();

		findViewById(R.id.tv_picture_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		View done = findViewById(R.id.tv_picture_done);
		// Done appears only in multi-select mode; tapping it with nothing checked still returns
		// RESULT_OK with an empty list.
		done.setVisibility(isMultiSelect ? View.VISIBLE : View.GONE);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putStringArrayListExtra("list", selected);
				setResult(RESULT_OK, data);
				finish();
			}
		});

		GridView gv_picture = (GridView) findViewById(R.id.gv_picture);
		adapter = new PictureAdapter(this);
		gv_picture.setAdapter(adapter);
		gv_picture.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = pictures.get(position);
				if (!isMultiSelect) {
					Intent data = new Intent();
					data.putExtra("imagepath", path);
					setResult(RESULT_OK, data);
					finish();
				} else if (selected.contains(path)) {
					selected.remove(path);
					adapter.notifyDataSetChanged();
				} else if (selected.size() >= maxCount) {
					Toast.makeText(PictureActivity.this, R.string.most_have_nine_pic, Toast.LENGTH_SHORT).show();
				} else {
					selected.add(path);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * 查询媒体库里的图片，新的在前
	 */
	private void loadPictures() {
		// The query asks only for the DATA column, the file path, so cursor column 0 below is that
		// path; it runs on the main thread when onCreate calls it.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media.DATA}, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves the grid empty, and the finally block closes the cursor even if
		// reading a row throws.
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (path != null) {
					pictures.add(path);
				}
			}
		} finally {
			cursor.close();
		}
	}

	class PictureAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		PictureAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return pictures.size();
		}

		@Override
		public Object getItem(int position) {
			return pictures.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_picture, parent, false);
			}
			ImageView iv_picture = (ImageView) convertView.findViewById(R.id.iv_picture);
			CheckBox cb_picture = (CheckBox) convertView.findViewById(R.id.cb_picture);
			String path = pictures.get(position);
			ImageLoader.getInstance().displayImage("file://" + path, iv_picture);
			// Both visibility and checked state are reset for every view, including reused ones,
			// so a recycled cell never shows a stale tick.
			cb_picture.setVisibility(isMultiSelect ? View.VISIBLE : View.GONE);
			cb_picture.setChecked(selected.contains(path));
			return convertView;
		}
	}
}
