// Stand-in for andbase (com.ab.bitmap): AbImageDownloader, loads a picture from a URL into an
// ImageView. The loading is done by Universal Image Loader (initialised by the application) on
// the main thread (display may be called from any thread).
package com.ab.bitmap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class AbImageDownloader {

    /** may be built before the Activity is attached (a field initialiser): the context is not used */
    public AbImageDownloader(Context context) {
    }

    public void display(final ImageView imageView, final String url) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ImageLoader.getInstance().displayImage(url, imageView);
            }
        });
    }
}
