// Stand-in for the Qiniu Android SDK 7.2.3 (com.qiniu:qiniu-android-sdk): the result of one upload.
package com.qiniu.android.http;

/** 一次上传的结果：HTTP 状态（连接失败为 -1）和错误信息；应用只打印它 */
public final class ResponseInfo {
    private final int statusCode;
    private final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }

    @Override
    public String toString() {
        return "upload status " + statusCode + (error == null ? "" : ", error: " + error);
    }
}
