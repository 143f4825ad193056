/*
 * Orders models only by the first character of their upper-cased pinyin name, so Apple against
 * Berry gives 65 - 66 = -1, and two names with the same initial compare as equal. An empty name
 * counts as 0 and sorts first.
 */
package com.garneren.android.view.indexrecycler;

import com.garneren.android.utils.ChineseUtil;

import java.util.Comparator;

public class ModelComparator implements Comparator<Model> {

    @Override
    public int compare(Model lhs, Model rhs) {
        final String c1 = ChineseUtil.getPingYin(lhs.getName()).toUpperCase();
        final String c2 = ChineseUtil.getPingYin(rhs.getName()).toUpperCase();
        int c1Int = c1.length() > 0 ? c1.charAt(0) : 0;
        int c2Int = c2.length() > 0 ? c2.charAt(0) : 0;
        return c1Int - c2Int;
    }

}
