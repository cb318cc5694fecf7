// Stand-in for the Qiniu Android SDK 7.2.3 (com.qiniu:qiniu-android-sdk): the upload completion callback.
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

/** 上传结束时在主线程调用；失败时 response 为 null */
public interface UpCompletionHandler {
    void complete(String key, ResponseInfo info, JSONObject response);
}
