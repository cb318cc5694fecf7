// Stand-in for Mob SMSSDK (cn.smssdk): SMSSDK, phone verification codes. No SMS is sent:
// getVerificationCode makes a random 4-digit code for the number and logs it (tag "SMSSDK"),
// submitVerificationCode checks it; both report to the registered EventHandlers on a new thread.
// Tests read the code with SMSSDK.lastCode(phone).
package cn.smssdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SMSSDK {
    public static final int RESULT_ERROR = 0, RESULT_COMPLETE = 1;
    public static final int EVENT_GET_VERIFICATION_CODE = 1, EVENT_SUBMIT_VERIFICATION_CODE = 2, EVENT_GET_SUPPORTED_COUNTRIES = 3;

    private static final String TAG = "SMSSDK";
    private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
    private static final Map<String, String> codes = new HashMap<String, String>();
    private static final Random random = new Random();

    /** starts afresh: no handlers, no codes */
    public static void initSDK(Context context, String appKey, String appSecret) {
        synchronized (handlers) {
            handlers.clear();
            codes.clear();
        }
    }

    public static void registerEventHandler(EventHandler handler) {
        synchronized (handlers) {
            handlers.add(handler);
        }
    }

    public static void unregisterEventHandler(EventHandler handler) {
        synchronized (handlers) {
            handlers.remove(handler);
        }
    }

    public static void getVerificationCode(String country, String phone) {
        if (phone == null || !phone.matches("\\d{5,20}")) {
            report(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, new Throwable("手机号码格式错误: " + phone));
            return;
        }
        String code = String.valueOf(1000 + random.nextInt(9000));
        synchronized (handlers) {
            codes.put(phone, code);
        }
        Log.i(TAG, "verification code for +" + country + " " + phone + ": " + code);
        report(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        String expected;
        synchronized (handlers) {
            expected = codes.get(phone);
            if (expected != null && expected.equals(code)) {
                codes.remove(phone);
            }
        }
        boolean ok = expected != null && expected.equals(code);
        report(EVENT_SUBMIT_VERIFICATION_CODE, ok ? RESULT_COMPLETE : RESULT_ERROR, ok ? null : new Throwable("验证码错误"));
    }

    /** the code last made for this number and not yet used, or null: for tests */
    public static String lastCode(String phone) {
        synchronized (handlers) {
            return codes.get(phone);
        }
    }

    private static void report(final int event, final int result, final Object data) {
        final List<EventHandler> copy;
        synchronized (handlers) {
            copy = new ArrayList<EventHandler>(handlers);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (EventHandler h : copy) {
                    h.afterEvent(event, result, data);
                }
            }
        }, "SMSSDK").start();
    }
}
