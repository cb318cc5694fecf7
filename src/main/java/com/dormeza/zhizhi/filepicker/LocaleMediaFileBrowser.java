/*
 * Lists the files of a media-store collection given as the intent's data Uri, and returns the
 * chosen file's path as a result. onCreate decides audio or video from the Uri, then reads the
 * DATA column into paths and the file names into the list rows. A tap looks up the path by row
 * index, sets the result and finishes.
 */
package com.dormeza.zhizhi.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dormeza.zhizhi.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 本地媒体文件选择：列出 intent data（音频或视频的媒体库 Uri）里的文件，标题为 extra "title"
 * 选中后返回 "data" = 文件路径：音频 resultCode 2（路径经 Uri 编码，调用方会解码），视频 resultCode 1（原路径）
 */
public class LocaleMediaFileBrowser extends Activity {
	public static final int RESULT_AUDIO = 2;
	public static final int RESULT_VIDEO = 1;
	/**
	 * Same index as the displayed names, since both lists are filled together.
	 */
	private ArrayList<String> paths = new ArrayList<String>();
	private boolean isAudio;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_browser);
		Uri uri = getIntent().getData();
		isAudio = uri != null && uri.getPathSegments().contains("audio");
		((TextView) findViewById(R.id.tv_media_title)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.tv_media_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ArrayList<String> names = new ArrayList<String>();
		if (uri != null) {
			Cursor cursor = getContentResolver().query(uri,
					new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
			if (cursor != null) {
				try {
					while (cursor.moveToNext()) {
						String path = cursor.getString(0);
						// Rows with a null path are skipped in both lists, which keeps row
						// positions and paths aligned.
						if (path != null) {
							paths.add(path);
							names.add(new File(path).getName());
						}
					}
				} finally {
					// Closed in finally so the cursor is released even if reading a row throws.
					cursor.close();
				}
			}
		}

		ListView lv_media = (ListView) findViewById(R.id.lv_media);
		lv_media.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		lv_media.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = paths.get(position);
				Intent data = new Intent();
				// The "/" argument leaves slashes alone, so "/sdcard/My Song.mp3" becomes
				// "/sdcard/My%20Song.mp3".
				data.putExtra("data", isAudio ? Uri.encode(path, "/") : path);
				setResult(isAudio ? RESULT_AUDIO : RESULT_VIDEO, data);
				finish();
			}
		});
	}
}
