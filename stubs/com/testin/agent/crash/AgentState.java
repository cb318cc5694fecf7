// Stand-in for the Testin crash agent (com.testin.agent.crash): AgentState, what the application
// sets before installing CrashHandler: the context, and the config (report only on Wi-Fi or not).
package com.testin.agent.crash;

import android.content.Context;

public class AgentState {
    public static Config config = new Config();
    public static Context context;

    public static class Config {

        /** the app sets no config: crashes are reported on any network */
        public boolean isReportOnlyWifi() {
            return false;
        }
    }
}
