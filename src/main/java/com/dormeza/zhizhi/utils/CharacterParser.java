/*
 * Converts a string to toneless lowercase pinyin through pinyin4j, one character at a time, using
 * a single eagerly created instance with a fixed output format.
 */
package com.dormeza.zhizhi.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音，交给 pinyin4j 去查
 */
public class CharacterParser {
    private static CharacterParser characterParser = new CharacterParser();
    private HanyuPinyinOutputFormat format;

    private CharacterParser() {
        format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        // Lowercase, no tone marks or numbers, and ü written as v, e.g. 女 becomes "nv".
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static CharacterParser getInstance() {
        return characterParser;
    }

    /**
     * 把一个词转成拼音，汉字以外的字符原样保留
     * @param chs 要转换的词
     * @return 拼音，如 "小明" -> "xiaoming"
     */
    public String getSelling(String chs) {
        StringBuilder buffer = new StringBuilder();
        // null yields an empty string, which the contacts list files under "#".
        if (chs == null) {
            return "";
        }
        for (int i = 0; i < chs.length(); i++) {
            char c = chs.charAt(i);
            String[] pinyin = null;
            // Characters at 128 and below are copied unchanged; above that pinyin4j is asked, and
            // a null or empty result also falls back to copying the character, so letters, digits
            // and symbols pass through as they are.
            if (c > 128) {
                try {
                    pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            }
            //多音字取第一个读音
            if (pinyin != null && pinyin.length > 0) {
                buffer.append(pinyin[0]);
            } else {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }
}
