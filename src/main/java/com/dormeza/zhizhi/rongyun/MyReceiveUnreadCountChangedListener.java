package com.dormeza.zhizhi.rongyun;

import io.rong.imkit.RongIM;

/**
 * 融云未读消息数监听。
 */
public class MyReceiveUnreadCountChangedListener implements RongIM.OnReceiveUnreadCountChangedListener {

    /**
     * 收到未读消息通知的处理。
     *
     * @param count 未读消息条数。
     */
    @Override
    public void onMessageIncreased(int count) {
    }
}
