// Stand-in for the Testin crash agent (com.testin.agent.util): DeviceUtils, stack traces, the
// network type and the time of the report being made.
package com.testin.agent.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.testin.agent.crash.AgentState;

import java.io.PrintWriter;
import java.io.StringWriter;

public class DeviceUtils {
    private static volatile long timestamp = System.currentTimeMillis();

    public static String getStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /** whether the active network is Wi-Fi (AgentState.context) */
    public static boolean isWifi() {
        Context context = AgentState.context;
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** the time of the report being made; null = now */
    public static void updateTimestamp(Long time) {
        timestamp = time != null ? time : System.currentTimeMillis();
    }

    public static long getTimestamp() {
        return timestamp;
    }
}
