// Stand-in for the Testin crash agent (com.testin.agent.crash): AsyncReportThread, reports a
// caught exception (record type 11) in the background, following the report policy like
// ReportThread, without marking the handler's crash report as done.
package com.testin.agent.crash;

import com.testin.agent.data.CrashRecord;
import com.testin.agent.util.AppUtils;
import com.testin.agent.util.RecordUtils;

class AsyncReportThread extends Thread {

    final CrashHandler owner;
    final int errorType;
    final String message;
    final String detail;

    AsyncReportThread(CrashHandler owner, int errorType, String message, String detail) {
        this.owner = owner;
        this.errorType = errorType;
        this.message = message;
        this.detail = detail;
    }

    @Override
    public void run() {
        CrashRecord record = RecordUtils.createRecord(owner.context, errorType, 11, "", message, detail);
        if (AppUtils.getReportPolicy(owner.context) == 0) {
            boolean reported = owner.reported;
            owner.submitRecord(record);
            owner.reported = reported;
        } else {
            RecordUtils.saveRecord(owner.context, record);
        }
    }
}
