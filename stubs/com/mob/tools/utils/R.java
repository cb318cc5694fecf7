// Stand-in for MobTools (com.mob.tools.utils): R, resource ids looked up by name.
package com.mob.tools.utils;

import android.content.Context;

public class R {

    /** the id of string resource `name` in the app, 0 when there is none */
    public static int getStringRes(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
