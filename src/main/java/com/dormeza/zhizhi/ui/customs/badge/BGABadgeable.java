/*
 * Declares what a badge-bearing view exposes: view-style size, id, parent and redraw methods, plus
 * calls to show a dot, text or bitmap badge, hide it, and set a drag-dismiss delegate.
 */
package com.dormeza.zhizhi.ui.customs.badge;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.ViewParent;

public interface BGABadgeable {

    int getId();

    int getWidth();

    int getHeight();

    void postInvalidate();

    ViewParent getParent();

    void hiddenBadge();

    boolean callSuperOnTouchEvent(MotionEvent event);

    void setDragDismissDelegage(BGADragDismissDelegate delegage);

    void showCirclePointBadge();

    void showTextBadge(String badgeText);

    void showDrawableBadge(Bitmap bitmap);
}
