// Stand-in for the Testin crash agent (com.testin.agent.data): CrashRecord, one crash as recorded
// (type 10 = submit, 11 = exception), saved to a file as its JSON.
package com.testin.agent.data;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashRecord {
    public final int errorType, type, versionCode;
    /** message: the stack trace */
    public final String title, message, detail, device;
    public final long time;

    public CrashRecord(int errorType, int type, String title, String message, String detail,
                       long time, int versionCode, String device) {
        this.errorType = errorType;
        this.type = type;
        this.title = title;
        this.message = message;
        this.detail = detail;
        this.time = time;
        this.versionCode = versionCode;
        this.device = device;
    }

    public int getType() {
        return type;
    }

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("errorType", errorType);
            obj.put("type", type);
            obj.put("title", title);
            obj.put("message", message);
            obj.put("detail", detail);
            obj.put("time", time);
            obj.put("versionCode", versionCode);
            obj.put("device", device);
        } catch (JSONException e) {
            // 数值都是有限的，不会发生
        }
        return obj;
    }
}
