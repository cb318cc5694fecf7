/*
 * Image view that zooms with two fingers by passing touch events to a ScaleGestureDetector and
 * applying the running scale as scaleX and scaleY on the whole view. It has only a Context
 * constructor, so it is created in code.
 */
package com.dormeza.zhizhi.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可以双指缩放的图片（看大图用）
 */
public class GestureImageView extends ImageView {
    private static final float MAX_SCALE = 4f;
    private float scale = 1f;
    private ScaleGestureDetector detector;

    public GestureImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            // Multiplies the running scale by each step's factor before clamping; e.g. scale 3
            // times factor 1.5 gives 4.5, stored as 4.
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                //缩放比例限制在 1 到 4 倍之间
                scale = Math.max(1f, Math.min(MAX_SCALE, scale * d.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        // Consumes events while a pinch is in progress; otherwise normal ImageView handling
        // decides.
        return detector.isInProgress() || super.onTouchEvent(event);
    }
}
