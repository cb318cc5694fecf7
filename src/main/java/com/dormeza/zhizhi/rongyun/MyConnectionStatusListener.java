/*
 * Receives RongIM client connection status changes; each listed status is matched but every branch
 * only breaks, so no status change has any effect here.
 */
package com.dormeza.zhizhi.rongyun;

import io.rong.imlib.RongIMClient;

/**
 * 融云连接状态监听。
 */
public class MyConnectionStatusListener implements RongIMClient.ConnectionStatusListener{


    @Override
    public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
        // A status not listed simply falls out of the switch, which has no default branch.
        switch (status) {
            case CONNECTED://连接成功。
                break;
            case DISCONNECTED://断开连接。
                break;
            case CONNECTING://连接中。
                break;
            case NETWORK_UNAVAILABLE://网络不可用。
                break;
            case KICKED_OFFLINE_BY_OTHER_CLIENT://用户账户在其他设备登录，本机会被踢掉线
                break;
        }
    }
}
