package com.dormeza.zhizhi.chat;

import static org.junit.Assert.assertEquals;

import com.dormeza.zhizhi.bean.SortModel;
import com.dormeza.zhizhi.utils.CharacterParser;
import com.dormeza.zhizhi.utils.PinyinComparator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** 拼音规则：汉字转拼音，按首字母 A-Z 排，"#" 在最后 */
@RunWith(RobolectricTestRunner.class)
public class PinyinRulesTest {

    @Test
    public void sellingSpellsChineseAndKeepsOtherCharacters() {
        CharacterParser parser = CharacterParser.getInstance();
        assertEquals("xiaoming", parser.getSelling("小明"));
        assertEquals("lv", parser.getSelling("吕"));
        assertEquals("Bob9hao", parser.getSelling("Bob9号"));
    }

    @Test
    public void comparatorOrdersByLetterThenSpellingWithHashLast() {
        List<SortModel> list = new ArrayList<SortModel>();
        for (String[] s : new String[][]{{"9号", "#"}, {"小明", "X"}, {"Bob", "B"}, {"_x", "#"},
                {"小红", "X"}, {"阿强", "A"}}) {
            SortModel m = new SortModel();
            m.setName(s[0]);
            m.setSortLetters(s[1]);
            list.add(m);
        }
        Collections.sort(list, new PinyinComparator());
        List<String> names = new ArrayList<String>();
        for (SortModel m : list) {
            names.add(m.getName());
        }
        assertEquals(Arrays.asList("阿强", "Bob", "小红", "小明", "9号", "_x"), names);
    }
}
