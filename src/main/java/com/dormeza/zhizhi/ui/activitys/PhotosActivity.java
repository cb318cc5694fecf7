/*
 * Shows one picked image full-screen and deletes it on request. Deleting removes its path from the
 * shared MyApplication list chosen by "type", then broadcasts the position so the publish page can
 * drop the same entry.
 */
package com.dormeza.zhizhi.ui.activitys;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.adapters.MyApplication;

import java.util.List;

/**
 * 已选图片预览：extra "ID" 为图片下标（九宫格位置 - 1），"type" 1 帖子图片、2 链接图片
 * 图片路径来自 Bimp 记下的 MyApplication.getBmpPath()/getLinkBmpPath()
 * 删除时发广播 "delete"/"linkdelete"（int "position" = ID），由发布页删掉对应的图片
 * 不返回 RESULT_OK：这两个列表是本地文件路径，不是发布页要用的上传路径
 */
public class PhotosActivity extends BaseActivity implements View.OnClickListener {
	private int id;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photos);
		id = getIntent().getIntExtra("ID", 0);
		type = getIntent().getIntExtra("type", 1);
		List<String> paths = getPaths();
		// A missing "ID" counts as 0, and an index outside the list leaves the image empty instead
		// of failing.
		if (id >= 0 && id < paths.size()) {
			ImageView iv_photo = (ImageView) findViewById(R.id.iv_photo);
			iv_photo.setImageBitmap(BitmapFactory.decodeFile(paths.get(id)));
		}
		findViewById(R.id.tv_photos_back).setOnClickListener(this);
		findViewById(R.id.tv_photos_delete).setOnClickListener(this);
	}

	private List<String> getPaths() {
		return type == 2 ? MyApplication.getLinkBmpPath() : MyApplication.getBmpPath();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_photos_delete:
			List<String> paths = getPaths();
			if (id >= 0 && id < paths.size()) {
				// The shared list is changed before the broadcast, so the receiver already sees it
				// shortened. The position is broadcast even when the index was out of range and
				// nothing was removed.
				paths.remove(id);
			}
			Intent intent = new Intent(type == 2 ? "linkdelete" : "delete");
			intent.putExtra("position", id);
			sendBroadcast(intent);
			finish();
			break;
		case R.id.tv_photos_back:
			finish();
			break;
		}
	}
}
