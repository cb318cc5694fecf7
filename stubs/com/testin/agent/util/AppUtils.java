// Stand-in for the Testin crash agent (com.testin.agent.util): AppUtils, the app's version and
// the report policy: 0 = submit the crash at once (default), 1 = only save it to a file.
package com.testin.agent.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {
    private static final String PREFS = "testin_agent";

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** 0 (submit) or 1 (save only), kept in the app's preferences */
    public static int getReportPolicy(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("policy", 0) == 1 ? 1 : 0;
    }

    public static void setReportPolicy(Context context, int policy) {
        if (policy != 0 && policy != 1) {
            throw new IllegalArgumentException("report policy must be 0 or 1: " + policy);
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt("policy", policy).commit();
    }
}
