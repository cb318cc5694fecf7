/*
 * Static helpers that check for an active network and save or load a text file in the app's
 * private storage. Every method uses the static context that the constructor sets. An instance
 * must be constructed before any static call, and the context from the most recent construction is
 * the one used.
 */
package com.dormeza.zhizhi.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class NetWorkUtils {
    /**
     * Shared by all static methods and stays null until the constructor runs.
     */
    private static Context context;

    public NetWorkUtils(Context context){
        this.context = context;
    }
    private static ConnectivityManager manager;
    /**
     * 判断手机是否联网
     */
    public static boolean getNetInfo(){
        manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // Any non-null active network counts as online; its connection state is not checked.
        if (networkInfo == null){

            return false;
        }else{
            return true;
        }
    }

    /**
     * 存取Json文件
     * @param fileName 存储的文件名
     * @param info 存储的内容
     */
    public static void saveJson(String fileName,String info){
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        BufferedWriter bw = null;
        try {
            // MODE_PRIVATE replaces any existing file of that name and keeps it readable only by
            // this app.
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            osw = new OutputStreamWriter(fos);
            bw = new BufferedWriter(osw);
            bw.write(info);
            bw.flush();
            bw.close();
            osw.close();
            fos.close();
        } catch (FileNotFoundException e) {
            // Errors are printed and go no further; the caller gets no sign the save failed.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取Json
     * @param fileName 读取的文件名
     * @return 文件内容,读取失败时为null
     */
    public static String getJson(String fileName){
        String info = null;
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        StringBuffer sbf = null;
        try {
            fis = context.openFileInput(fileName);
            isr = new InputStreamReader(fis);
            br = new BufferedReader(isr);
            sbf = new StringBuffer();
            String Line;
            // readLine drops line breaks, so a file with several lines comes back joined into one
            // string.
            while ((Line = br.readLine()) != null){
                sbf.append(Line);
            }
            br.close();
            isr.close();
            fis.close();
            info = sbf.toString();
        } catch (FileNotFoundException e) {
            // Either failure leaves info null, and that null is what the caller receives.
            Log.e("tag","没有缓存文件");
        } catch (IOException e) {
            Log.e("tag","没有缓存文件的流");
        }

        return info;
    }
}
