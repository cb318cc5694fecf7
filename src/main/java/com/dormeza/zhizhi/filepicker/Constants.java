/*
 * Defines the app's file folders under the external storage root, each ending in "/" so a file
 * name can be appended directly.
 */
package com.dormeza.zhizhi.filepicker;

import android.os.Environment;

/**
 * 常量
 */
public class Constants {
    public static final String FILE_BASEPATH = Environment.getExternalStorageDirectory() + "/appFiles/";
    public static final String AVATAR_SAVEPATH = FILE_BASEPATH + "avatar/";
    public static final String DOWNLOAD_PATH = FILE_BASEPATH + "download/";
    public static final String FILERECV_PATH = FILE_BASEPATH + "fileRecv/";
}
