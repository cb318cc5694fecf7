// Stand-in for the Testin crash agent (com.testin.agent.model): ReportItem, one entry of the
// JSON array posted to the crash endpoint: {"type": ..., "content": {...}}.
package com.testin.agent.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportItem {
    private String type;
    private JSONObject content;

    public void setType(String type) {
        this.type = type;
    }

    public void setContent(JSONObject content) {
        this.content = content;
    }

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", type);
            obj.put("content", content);
        } catch (JSONException e) {
            // 键都不为空，不会发生
        }
        return obj;
    }
}
