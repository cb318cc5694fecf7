// Stand-in for the Testin crash agent (com.testin.agent.util): AppUtils, the app's version and
// the report policy (0 = submit the crash at once, 1 = only save it to a file).
package com.testin.agent.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** the app sets no policy: always 0, submit at once */
    public static int getReportPolicy(Context context) {
        return 0;
    }
}
