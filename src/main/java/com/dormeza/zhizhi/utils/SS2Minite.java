/*
 * Formats durations as minutes:seconds: formate takes milliseconds, formate2 takes seconds and
 * pads both parts to two digits.
 */
package com.dormeza.zhizhi.utils;

/**
 * 将时间转换为分:秒
 */
public class SS2Minite {
    //将毫秒转换为分:秒
    public static String formate(int Number) {
        //先转化为秒
        int mSecond = Number / 1000;
        //再转换为分
        int min = mSecond / 60;
        //再取余下的秒
        int mySecond = mSecond % 60;
        // Seconds are not padded: 65000 ms is 65 s, that is 1 minute 5 seconds, shown as "1:5".
        String sumTime = min + ":" + mySecond;
        return sumTime;
    }
    //将秒转换为分:秒,不足两位补0
    public static String formate2(int Number) {
        int mSecond = Number;
        //再转换为分
        int min = mSecond / 60;
        //再取余下的秒
        int mySecond = mSecond % 60;
        String sumTime = "";
        // Both parts get a leading zero below 10: 65 seconds becomes "01:05" and 600 becomes
        // "10:00"; minutes are not capped, so 3600 gives "60:00".
        if (min < 10) {
            sumTime = "0" + min;
        } else {
            sumTime = "" + min;
        }
        if (mySecond < 10) {
            sumTime += ":" + "0" + mySecond;
        } else {
            sumTime += ":" + mySecond;
        }
        return sumTime;
    }
}
