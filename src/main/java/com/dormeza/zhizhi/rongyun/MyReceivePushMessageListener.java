package com.dormeza.zhizhi.rongyun;

import io.rong.imlib.RongIMClient;
import io.rong.notification.PushNotificationMessage;

/**
 * 融云推送消息监听。
 */
public class MyReceivePushMessageListener implements RongIMClient.OnReceivePushMessageListener {

    /**
     * 收到 push 消息后，选择是否自己处理消息。
     *
     * @param pushNotificationMessage push 消息。
     * @return 如果需要自己处理消息，则返回 "true"，否则返回 "false" 按照默认方式处理。
     */
    @Override
    public boolean onReceivePushMessage(PushNotificationMessage pushNotificationMessage) {
        return false;
    }

}
