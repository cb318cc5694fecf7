/*
 * Single-method callback handed the BGABadgeable passed to onDismiss.
 */
package com.dormeza.zhizhi.ui.customs.badge;

public interface BGADragDismissDelegate {
    void onDismiss(BGABadgeable badgeable);
}
