/*
 * Orders SortModel entries by their sort letter, treating a null letter as "#" and placing "#"
 * after every other letter; entries with the same letter are then ordered by a case-insensitive
 * comparison of the strings CharacterParser.getSelling returns for their names.
 */
package com.dormeza.zhizhi.utils;

import com.dormeza.zhizhi.bean.SortModel;

import java.util.Comparator;

/**
 * 按拼音首字母排序，"#" 排在最后；首字母相同时按整个名字的拼音排
 */
public class PinyinComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel o1, SortModel o2) {
        String l1 = letter(o1);
        String l2 = letter(o2);
        // Example: o1 with "B" and o2 with "#" reach the else branch and give -1, so "B" sorts
        // first; "A" against "C" falls through to plain String ordering.
        if (!l1.equals(l2)) {
            if ("#".equals(l1)) {
                return 1;
            } else if ("#".equals(l2)) {
                return -1;
            }
            return l1.compareTo(l2);
        }
        CharacterParser parser = CharacterParser.getInstance();
        return parser.getSelling(o1.getName()).compareToIgnoreCase(parser.getSelling(o2.getName()));
    }

    private String letter(SortModel model) {
        String s = model.getSortLetters();
        return s == null ? "#" : s;
    }
}
