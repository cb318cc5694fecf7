// Stand-in for the Testin crash agent (com.testin.agent.util): NetUtils, the network state and
// the crash server's address (http://crash.example, reached through the JVM's proxy setting).
package com.testin.agent.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {
    private static final String HOST = "http://crash.example";

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getUrl(String path) {
        return HOST + path;
    }
}
