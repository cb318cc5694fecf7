// Stand-in for the Testin crash agent (com.testin.agent.data): CrashManager, the user data sent
// along with a crash. The app sets none, so there is never any to send.
package com.testin.agent.data;

import android.content.Context;

import com.testin.agent.model.ReportItem;

public class CrashManager {

    public CrashManager(Context context) {
    }

    /** null: no user data is set in this app */
    public ReportItem getUserData() {
        return null;
    }

    public void markUserDataSent(int id) {
    }

    public void markUserDataFailed(int id) {
    }
}
