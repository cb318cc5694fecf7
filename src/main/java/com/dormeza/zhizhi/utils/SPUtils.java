/*
 * Saves and reads user, tab, upload, flag, token and sex values across several SharedPreferences
 * files, one small method per value. The context is a public static field set by the constructor,
 * so an instance must be made before any call, and all instances share the last context given.
 * Every save writes synchronously with commit. Reads fall back to a fixed default when the key is
 * missing: null for strings, 1 for the upload type, false for the first-run flag and true for sex.
 */
package com.dormeza.zhizhi.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class SPUtils {
    public static Context context;
    public SPUtils(Context context){
        this.context = context;
    }

    /**
     * 保存session
     */
    public void savePlumSession(String session){
        // Goes in the user file, which also holds the avatar, nickname, school and ic image.
        SharedPreferences sharedPreferences = context.getSharedPreferences("user",context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("plum_session_api",session);
        editor.commit();
    }

    /**
     * 保存Tab栏信息
     */
    public void saveTab(ArrayList<String> list){
        SharedPreferences sharedPreferences = context.getSharedPreferences("tabName",context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The count is stored under "size" and each name under its index as a string key, so tab 0
        // is key "0"; keys past size may remain from an earlier, longer save.
        editor.putInt("size", list.size());

        for(int i = 0;i<list.size();i++){
            editor.putString(i + "",list.get(i));
        }
        editor.commit();
    }

    /**
     * 保存Tabid
     */
    public void saveTabId(ArrayList<String> listId){
        // Same layout as saveTab but in its own file, so ids and names line up by index.
        SharedPreferences sharedPreferences = context.getSharedPreferences("tabNameId",context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("size",listId.size());

        for(int i = 0;i<listId.size();i++){
            editor.putString(i + "",listId.get(i));
        }
        editor.commit();
    }

    public void clearTab(){
        SharedPreferences sharedPreferences = context.getSharedPreferences("tabName",context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Empties only the tab names file; the tab id file keeps its entries.
        editor.clear();
        editor.commit();
    }
    public void saveUploadType(int flag){
        SharedPreferences sharedPreferences = context.getSharedPreferences("upload",context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("uploadType",flag);
        editor.commit();
    }
    public int takeUploadType(){
        SharedPreferences sharedPreferences = context.getSharedPreferences("upload",context.MODE_PRIVATE);
        // Falls back to 1 when nothing is stored, including after clearSP empties the upload file.
        int flag = sharedPreferences.getInt("uploadType",1);
        return flag;
    }
    public void saveUserAvatar(String autor_img){
        // Key "icon" in the user file; takeUserAvatar reads the same key.
        SharedPreferences sharedPreferences = context.getSharedPreferences("user",context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("icon",autor_img);
        editor.commit();
    }
    public void saveicImage(String icImage){
        SharedPreferences sharedPreferences = context.getSharedPreferences("user",context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("icImage",icImage);
        editor.commit();
    }

    public String takeicImage(){
        SharedPreferences sharedPreferences = context.getSharedPreferences("user",context.MODE_PRIVATE);
        String icImage = sharedPreferences.getString("icImage",null);
        return icImage;
    }
    public void  saveUserNickname(String nickName){
        SharedPreferences sharedPreferences = context.getSharedPreferences("user",context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("nickname",nickName);
        editor.commit();
    }
    public String takeUserAvatar(){
        SharedPreferences sharedPreferences = context.getSharedPreferences("user",context.MODE_PRIVATE);
        String touxiang = sharedPreferences.getString("icon",null);
        return touxiang;
    }
    public String takeUserSession(){
        SharedPreferences sharedPreferences = context.getSharedPreferences("user",context.MODE_PRIVATE);
        String session = sharedPreferences.getString("plum_session_api",null);
        return session;
    }

    public String takeNickName(){
        SharedPreferences sharedPreferences = context.getSharedPreferences("user",context.MODE_PRIVATE);
        String NickName = sharedPreferences.getString("nickname",null);
        return NickName;
    }
    public void saveUserFlag(boolean flag){
        // Kept in its own flag file under "isFirst".
        SharedPreferences sharedPreferences = context.getSharedPreferences("flag",context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isFirst",flag);
        editor.commit();
    }
    public boolean takeUserflag(){
        SharedPreferences sharedPreferences = context.getSharedPreferences("flag",context.MODE_PRIVATE);
        // false until saveUserFlag stores a value, and again after clearSP empties the flag file.
        boolean flag = sharedPreferences.getBoolean("isFirst",false);
        return flag;
    }
    public void saveToken(String token){
        // Token has its own file, which clearSP empties.
        SharedPreferences sharedPreferences = context.getSharedPreferences("token",context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("token",token);
        editor.commit();
    }
    public String takeToken(){
        SharedPreferences sharedPreferences = context.getSharedPreferences("token",context.MODE_PRIVATE);
        String token = sharedPreferences.getString("token",null);
        return token;
    }
    public String takeId(){
        // A missing key yields null; this initial value is returned only if the lookup throws, for
        // example when context has not been set.
        String id = "";
        try{
            SharedPreferences sharedPreferences = context.getSharedPreferences("user",context.MODE_PRIVATE);
            id = sharedPreferences.getString("id",null);
        }catch (Exception e){

        }
        return id;
    }
    public String takeSchool(){
        // Same pattern as takeId: null for a missing key, the initial value only when the lookup
        // throws.
        String school = "";
        try{
            SharedPreferences sharedPreferences = context.getSharedPreferences("user",context.MODE_PRIVATE);
            school = sharedPreferences.getString("school",null);
        }catch (Exception e){

        }
        return school;
    }

    public void saveSchool(String school){
        SharedPreferences sharedPreferences = context.getSharedPreferences("user",context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("school",school);
        editor.commit();
    }

    public void saveSex(boolean truth){
        // Sex has its own file, so clearSP can empty it without touching the user file.
        SharedPreferences sharedPreferences = context.getSharedPreferences("sex",context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("sex",truth);
        editor.commit();
    }
    public boolean takeSex(){
        SharedPreferences sharedPreferences = context.getSharedPreferences("sex",context.MODE_PRIVATE);
        // Falls back to true when no value is stored.
        boolean sex = sharedPreferences.getBoolean("sex",true);
        return sex;
    }

    public void clearSP(){
        // Empties six files one after another, session, upload, userAvatar, flag, token and sex,
        // each with its own commit; the user, tabName and tabNameId files are not touched.
        SharedPreferences sharedPreferences = context.getSharedPreferences("session",context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
        SharedPreferences sharedPreferences1 = context.getSharedPreferences("upload",context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = sharedPreferences1.edit();
        editor1.clear();
        editor1.commit();
        SharedPreferences sharedPreferences2 = context.getSharedPreferences("userAvatar",context.MODE_PRIVATE);
        SharedPreferences.Editor editor2 = sharedPreferences2.edit();
        editor2.clear();
        editor2.commit();
        SharedPreferences sharedPreferences3 = context.getSharedPreferences("flag",context.MODE_PRIVATE);
        SharedPreferences.Editor editor3 = sharedPreferences3.edit();
        editor3.clear();
        editor3.commit();
        SharedPreferences sharedPreferences4 = context.getSharedPreferences("token",context.MODE_PRIVATE);
        SharedPreferences.Editor editor4 = sharedPreferences4.edit();
        editor4.clear();
        editor4.commit();
        SharedPreferences sharedPreferences5 = context.getSharedPreferences("sex",context.MODE_PRIVATE);
        SharedPreferences.Editor editor5 = sharedPreferences5.edit();
        editor5.clear();
        editor5.commit();
    }


}
