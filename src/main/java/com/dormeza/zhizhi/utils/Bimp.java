/*
 * Image helpers built on one sampling decoder. getThumbUploadPath decodes a file, scales it to a
 * maximum side and writes a JPEG copy to the cache's upload folder, while revitionImageSize
 * records the path in MyApplication's lists and returns a thumbnail decoded near 256 pixels.
 */
package com.dormeza.zhizhi.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dormeza.zhizhi.adapters.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩：上传用的缩小副本和九宫格里的缩略图
 */
public class Bimp {
    //缩略图的最大边长
    private static final int THUMB_SIZE = 256;

    /**
     * 把图片缩小到最长边不超过 size，另存为 jpg，返回新文件的路径
     * 图片无法解码时返回原路径（原图上传）
     */
    public static String getThumbUploadPath(String path, int size) throws IOException {
        Bitmap bitmap = decode(path, size);
        if (bitmap == null) {
            return path;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int max = Math.max(width, height);
        if (max > size) {
            // Keeps the aspect ratio with integer math: a 3000x2000 image with size 1024 decodes
            // whole, since halving would drop the height below 1024, then scales to 1024x682.
            bitmap = Bitmap.createScaledBitmap(bitmap, width * size / max, height * size / max, true);
        }
        File dir = new File(MyApplication.getInstance().getCacheDir(), "upload");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The timestamp prefix keeps repeated copies of the same file apart; the original name is
        // kept even when it does not end in .jpg.
        File out = new File(dir, System.currentTimeMillis() + "_" + new File(path).getName());
        FileOutputStream fos = new FileOutputStream(out);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
            fos.flush();
        } finally {
            // Closed in finally so the stream is released even if compress or flush throws.
            fos.close();
        }
        return out.getAbsolutePath();
    }

    /**
     * 九宫格里的缩略图；type 1 为帖子图片，2 为链接图片
     * 同时按顺序记下图片路径（MyApplication.getBmpPath()/getLinkBmpPath()），PhotosActivity 按下标预览
     */
    public static Bitmap revitionImageSize(String path, int type) {
        // Type 2 replaces the single link entry; any other type, not just 1, appends to the post
        // list, so the order of calls sets each path's index.
        if (type == 2) {
            // 链接图片只有一张
            MyApplication.getLinkBmpPath().clear();
            MyApplication.getLinkBmpPath().add(path);
        } else {
            MyApplication.getBmpPath().add(path);
        }
        return decode(path, THUMB_SIZE);
    }

    /**
     * 按 2 的幂缩小采样解码，解码后的最长边不小于 size
     */
    private static Bitmap decode(String path, int size) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while both halved sides stay at least size, so neither side drops
        // below size. Example: 4000x3000 with size 256 gives sample 8 and decodes at 500x375. If
        // the bounds cannot be read, outWidth is -1, the loop does not run and the final decode
        // returns null.
        while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
