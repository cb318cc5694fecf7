// Stand-in for RongCloud IMKit 2.x (io.rong.imkit): RongContext, the kit's context, made by RongIM.init.
package io.rong.imkit;

public class RongContext {
    private static RongContext instance;

    static void init() {
        instance = new RongContext();
    }

    /** null before RongIM.init */
    public static RongContext getInstance() {
        return instance;
    }
}
