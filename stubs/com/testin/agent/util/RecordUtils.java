// Stand-in for the Testin crash agent (com.testin.agent.util): RecordUtils, makes crash records,
// keeps them as JSON files in <files dir>/testin_crash/ and turns them into report contents.
package com.testin.agent.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.testin.agent.data.CrashRecord;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class RecordUtils {
    private static final String TAG = "RecordUtils";
    private static final AtomicInteger counter = new AtomicInteger();

    /** type: 10 = submit (a crash), 11 = exception (a caught one) */
    public static CrashRecord createRecord(Context context, int errorType, int type, String title,
                                           String message, String detail) {
        return new CrashRecord(errorType, type, title, message, detail, DeviceUtils.getTimestamp(),
                AppUtils.getVersionCode(context), Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE);
    }

    public static void saveRecord(Context context, CrashRecord record) {
        File file = new File(dir(context), "crash_" + record.time + "_" + counter.incrementAndGet() + ".json");
        OutputStream out = null;
        try {
            file.getParentFile().mkdirs();
            out = new FileOutputStream(file);
            out.write(record.toJson().toString().getBytes("UTF-8"));
        } catch (IOException e) {
            Log.e(TAG, "cannot save " + file, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // 忽略
                }
            }
        }
    }

    /** the saved records' files, oldest first */
    public static List<File> listRecords(Context context) {
        File[] files = dir(context).listFiles();
        if (files == null) {
            return new ArrayList<File>();
        }
        Arrays.sort(files);
        return new ArrayList<File>(Arrays.asList(files));
    }

    public static JSONObject toSubmitData(CrashRecord record) {
        JSONObject obj = toExceptionData(record);
        try {
            obj.put("title", record.title);
            obj.put("detail", record.detail);
            obj.put("vc", record.versionCode);
            obj.put("device", record.device);
        } catch (JSONException e) {
            // 不会发生
        }
        return obj;
    }

    public static JSONObject toExceptionData(CrashRecord record) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("et", record.errorType);
            obj.put("stack", record.message);
            obj.put("time", record.time);
        } catch (JSONException e) {
            // 不会发生
        }
        return obj;
    }

    private static File dir(Context context) {
        return new File(context.getFilesDir(), "testin_crash");
    }
}
