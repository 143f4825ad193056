/*
 * Converts Chinese text to toneless lower-case pinyin with pinyin4j, one character at a time, with
 * nothing placed between syllables.
 */
package com.garneren.android.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Chinese text helpers.
 */
public class ChineseUtil {

    /**
     * The name in lower-case pinyin without tones; characters that are not Chinese stay as they are.
     */
    public static String getPingYin(String name) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder pinyin = new StringBuilder();
        // Syllables run together with no separator, and a null name throws on toCharArray.
        for (char c : name.toCharArray()) {
            try {
                // A character with several readings contributes only its first; a null array, as
                // pinyin4j gives for non-Chinese characters, keeps the character itself.
                String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
                pinyin.append(readings == null ? String.valueOf(c) : readings[0]);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // On a format error the raw character is kept and the loop goes on with the next
                // one.
                pinyin.append(c);
            }
        }
        return pinyin.toString();
    }
}
