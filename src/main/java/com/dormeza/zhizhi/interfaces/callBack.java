/*
 * Declares a one-method callback contract, stopPlay, taking nothing and returning nothing.
 */
package com.dormeza.zhizhi.interfaces;

public interface callBack {
    void stopPlay();
}
