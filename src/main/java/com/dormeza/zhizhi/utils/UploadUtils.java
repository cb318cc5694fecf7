/*
 * Builds a multipart/form-data POST by hand over HttpURLConnection and returns the response body
 * decoded as UTF-8. Both public entry points turn their input into parallel lists of files and
 * form file names and pass them to post, which differs only in the field name: "file[]" for
 * several files, "file" for one. An IOException or any status other than 200 gives an empty
 * string, and the connection is disconnected whenever it was opened. All network work runs on the
 * calling thread.
 */
package com.dormeza.zhizhi.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * 图片上传：multipart/form-data 的 POST，返回服务器的回复内容，失败时返回 ""
 * 多张图片的表单项为 file[]，单张为 file；请在子线程中调用
 */
public class UploadUtils {
    /**
     * Must not appear inside any uploaded file; the same string goes into the Content-Type header
     * and every part delimiter.
     */
    private static final String BOUNDARY = "----zhizhiFormBoundary7MA4YWxkTrZu0gW";
    private static final String LINE_END = "\r\n";
    /**
     * Milliseconds, applied separately to connecting and to each read.
     */
    private static final int TIME_OUT = 30 * 1000;
    private static UploadUtils instance;

    private UploadUtils() {
    }

    /**
     * Creates the shared instance lazily; synchronized so two threads cannot both create it. Only
     * uploadFile needs an instance, since uploadFiles and post are static.
     */
    public static synchronized UploadUtils getInstance() {
        if (instance == null) {
            instance = new UploadUtils();
        }
        return instance;
    }

    /**
     * 多张图片一起上传（api_img_uploads）
     */
    public static String uploadFiles(ArrayList<File> files, String url) {
        // Each file's own name becomes its form filename, kept in the same order as files.
        ArrayList<String> names = new ArrayList<String>();
        for (File file : files) {
            names.add(file.getName());
        }
        return post(files, names, "file[]", url);
    }

    /**
     * 单张图片上传（api_img_upload），fileName 为表单里的文件名
     */
    public String uploadFile(File file, String fileName, String url) {
        ArrayList<File> files = new ArrayList<File>();
        files.add(file);
        ArrayList<String> names = new ArrayList<String>();
        names.add(fileName);
        return post(files, names, "file", url);
    }

    /**
     * names must have an entry for every index of files; an empty files list sends only the
     * closing delimiter.
     */
    private static String post(ArrayList<File> files, ArrayList<String> names, String field, String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIME_OUT);
            conn.setReadTimeout(TIME_OUT);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            // Each part is a delimiter line, a Content-Disposition line with field and filename, a
            // Content-Type line, a blank line, the raw file bytes, then CRLF before the next
            // delimiter.
            for (int i = 0; i < files.size(); i++) {
                StringBuilder head = new StringBuilder();
                head.append("--").append(BOUNDARY).append(LINE_END);
                head.append("Content-Disposition: form-data; name=\"").append(field)
                        .append("\"; filename=\"").append(names.get(i)).append("\"").append(LINE_END);
                head.append("Content-Type: application/octet-stream").append(LINE_END);
                head.append(LINE_END);
                out.write(head.toString().getBytes("UTF-8"));
                InputStream in = new FileInputStream(files.get(i));
                try {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    // Closed in finally so a failed read still releases the file; the IOException
                    // then reaches the outer catch.
                    in.close();
                }
                out.write(LINE_END.getBytes("UTF-8"));
            }
            // The trailing "--" after the boundary ends the whole body.
            out.write(("--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8"));
            out.flush();
            out.close();
            // Checked only after the body is written and closed, since getResponseCode waits for
            // the server's reply.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                body.write(buffer, 0, len);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
