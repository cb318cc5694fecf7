// Stand-in for andbase (com.ab.bitmap): AbImageDownloader, loads a picture from a URL into an
// ImageView. The loading is done by Universal Image Loader on the main thread (display may be
// called from any thread).
package com.ab.bitmap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class AbImageDownloader {
    private final Context context;

    /** may be built before the Activity is attached (a field initialiser): the context is only kept */
    public AbImageDownloader(Context context) {
        this.context = context;
    }

    public void display(final ImageView imageView, final String url) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ImageLoader loader = ImageLoader.getInstance();
                if (!loader.isInited()) {
                    loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
                }
                loader.displayImage(url, imageView);
            }
        });
    }
}
