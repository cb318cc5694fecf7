/*
 * Decodes the image named by the "PATH" extra at a reduced size and shows it. On confirm it cuts
 * the centered square, scales it down and writes it as a JPEG in the app cache. The decode in
 * onCreate must succeed before the buttons are wired, because crop() works on the bitmap field it
 * leaves.
 */
package com.dormeza.zhizhi.ui.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dormeza.zhizhi.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪图片：传入 "PATH"，取图片中间的正方形（最大 480 像素）另存，
 * 以 RESULT_OK 和 "image"（新文件路径）返回；取消或读不出图片时不带数据返回
 */
public class CropImageActivity extends BaseActivity implements View.OnClickListener {
	private static final int MAX_SIZE = 480;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_image);
		String path = getIntent().getStringExtra("PATH");
		if (path != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions, so the full-size image is never loaded
			// just to choose the sample size.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			// For a 2000×1500 image the loop doubles from 1 to 2, since 1000 and 750 are both at
			// least 480. It stops at 2 because 1500/4 = 375 is below 480, so the decoded bitmap is
			// about 1000×750. Both sides stay at least 480 whenever the original allows it.
			int sample = 1;
			while (options.outWidth / (sample * 2) >= MAX_SIZE && options.outHeight / (sample * 2) >= MAX_SIZE) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			bitmap = BitmapFactory.decodeFile(path, options);
		}
		// This also covers a missing extra or an unreadable file: decodeFile returns null and the
		// activity closes without a result.
		if (bitmap == null) {
			Toast.makeText(this, R.string.pub_crop_error, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		((ImageView) findViewById(R.id.iv_crop)).setImageBitmap(bitmap);
		findViewById(R.id.btn_crop_ok).setOnClickListener(this);
		findViewById(R.id.btn_crop_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_crop_ok:
			String newPath = crop();
			if (newPath == null) {
				Toast.makeText(this, R.string.pub_crop_error, Toast.LENGTH_SHORT).show();
			} else {
				Intent data = new Intent();
				data.putExtra("image", newPath);
				setResult(RESULT_OK, data);
			}
			finish();
			break;
		case R.id.btn_crop_cancel:
			finish();
			break;
		}
	}

	/**
	 * 中间的正方形缩放到 MAX_SIZE 以内，存成 jpg，返回路径
	 */
	private String crop() {
		// Continuing the 1000×750 example: side is 750, the square starts at (125, 0), and since
		// 750 > 480 it is scaled to 480×480.
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
				(bitmap.getHeight() - side) / 2, side, side);
		if (side > MAX_SIZE) {
			square = Bitmap.createScaledBitmap(square, MAX_SIZE, MAX_SIZE, true);
		}
		File dir = new File(getCacheDir(), "crop");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The file is named by the current time in milliseconds, so each crop gets its own file in
		// the cache "crop" folder.
		File out = new File(dir, System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream fos = new FileOutputStream(out);
			square.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
			return out.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
