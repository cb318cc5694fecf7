// Stand-in for the Qiniu Android SDK 7.2.3 (com.qiniu:qiniu-android-sdk): the result of one upload.
package com.qiniu.android.http;

/** 一次上传的结果：HTTP 状态（连接失败为 -1）、请求号、错误信息、主机和耗时 */
public final class ResponseInfo {
    public final int statusCode;
    public final String reqId, error, host;
    public final double duration;

    public ResponseInfo(int statusCode, String reqId, String error, String host, double duration) {
        this.statusCode = statusCode;
        this.reqId = reqId;
        this.error = error;
        this.host = host;
        this.duration = duration;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }

    @Override
    public String toString() {
        return "{ResponseInfo: status:" + statusCode + ", reqId:" + reqId + ", host:" + host
                + ", duration:" + duration + " s, error:" + error + "}";
    }
}
