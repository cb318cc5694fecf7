// Stand-in for RongCloud IMLib 2.x (io.rong.imlib): RongIMClient, here only the listener and
// callback types that the app and the RongIM stand-in use.
package io.rong.imlib;

import io.rong.imlib.model.Message;
import io.rong.notification.PushNotificationMessage;

public class RongIMClient {

    private RongIMClient() {
    }

    /** ConnectCallback.onError is never called by the stand-in, so there are no codes */
    public enum ErrorCode {
    }

    /** result of RongIM.connect: onSuccess with the user id the token names */
    public static abstract class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTING, CONNECTED, DISCONNECTED, NETWORK_UNAVAILABLE, KICKED_OFFLINE_BY_OTHER_CLIENT
        }

        void onChanged(ConnectionStatus status);
    }

    public interface OnReceiveMessageListener {
        /** left: messages still to come in this batch */
        boolean onReceived(Message message, int left);
    }

    public interface OnReceivePushMessageListener {
        boolean onReceivePushMessage(PushNotificationMessage message);
    }
}
