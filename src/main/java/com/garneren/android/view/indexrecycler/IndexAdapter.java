/*
 * Turns a list of named models into a flat adapter list in which each run of names sharing an
 * initial letter is preceded by a letter header row. handleContact sorts the models by the first
 * letter of their pinyin, inserts header models of type ITEM_TYPE_CHARACTER and marks the rest
 * ITEM_TYPE_NORMAL. The base adapter then asks for counts, view types and holders, and each
 * IndexViewHolder binds the entry at its position. getScrollPosition maps a letter to the position
 * of its header so the list can jump there.
 */
package com.garneren.android.view.indexrecycler;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garneren.android.utils.ChineseUtil;
import com.garneren.library.views.pull.BaseListAdapter;
import com.garneren.library.views.pull.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public abstract class IndexAdapter<T extends Model> extends BaseListAdapter {

    private static final int ITEM_TYPE_CHARACTER = 0;
    private static final int ITEM_TYPE_NORMAL = 1;
    /**
     * Headers and data models in display order; every count, view type and bind is read from this
     * list.
     */
    private List<Model> resultModels = new ArrayList<>();
    /**
     * Uppercase letters that already have a header, in the order they first appeared.
     */
    private List<String> characterList = new ArrayList<>();
    private List<T> models;

    @Override
    protected int getDataCount() {
        return resultModels.size();
    }

    @Override
    protected BaseViewHolder onCreateNormalViewHolder(ViewGroup parent, int viewType) {
        return viewType == ITEM_TYPE_CHARACTER ? createCharacterHolder() : createTextHolder();
    }

    protected abstract IndexAdapter<T>.IndexViewHolder createCharacterHolder();

    protected abstract IndexAdapter<T>.IndexViewHolder createTextHolder();

    public IndexAdapter(Context context) {
        super(context);
    }

    public IndexAdapter(Context context, List<T> data) {
        this(context);
        // A null list becomes an empty one; the given list itself is sorted in place by
        // handleContact.
        models = data == null ? new ArrayList<T>() : data;
        handleContact();
    }

    private void handleContact() {
        characterList = new ArrayList<>();
        resultModels = new ArrayList<>();
        // Collections.sort is stable, so names sharing a first letter keep their input order.
        // Example: Bob, amy, Ann become A header, amy, Ann, B header, Bob.
        Collections.sort(models, new ModelComparator());
        for (int i = 0; i < models.size(); i++) {
            T model = models.get(i);
            String name = model.getName();
            name = ChineseUtil.getPingYin(name);

            String c = name.length() > 0 ? name.charAt(0) + "" : "";
            c = c.toUpperCase(Locale.ENGLISH);
            // For a one-character string the hash code equals the character code, so only A to Z
            // pass; an empty name gives 0, and names starting with digits or other symbols get no
            // header but stay in the list.
            if (c.hashCode() >= "A".hashCode()
                    && c.hashCode() <= "Z".hashCode()) {
                if (!characterList.contains(c)) {
                    characterList.add(c);
                    resultModels.add(new Model(c, ITEM_TYPE_CHARACTER));
                }
            }
            model.setType(ITEM_TYPE_NORMAL);
            resultModels.add(model);
        }
    }

    @Override
    public int getDataViewType(int position) {
        return resultModels.get(position).getType();
    }

    /**
     * models must not be null here, because handleContact sorts it without the constructor's null
     * check.
     */
    public void setModels(List<T> models) {
        this.models = models;
        handleContact();

    }

    public abstract class IndexViewHolder extends BaseViewHolder {

        public IndexViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindViewHolder(int position) {
            onBindViewHolder(resultModels.get(position));
        }

        protected abstract void onBindViewHolder(Model model);
    }

    /**
     * c must be an uppercase letter; in the example above "A" gives 0, "B" gives 3, and a letter
     * without a header gives -1.
     */
    public int getScrollPosition(String c) {

        if (characterList.contains(c)) {
            for (int i = 0; i < resultModels.size(); i++) {
                Model model = resultModels.get(i);
                if (model.getName().equals(c)) {
                    return i;
                }
            }
        }
        return -1;
    }

}
