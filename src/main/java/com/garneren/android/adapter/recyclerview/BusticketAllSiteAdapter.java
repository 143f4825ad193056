/*
 * Turns a flat list of sites into an indexed list with a letter header row before the first site
 * of each letter A to Z, and shows both kinds of row in one list. setData stores the source list
 * and rebuilds the derived rows. Every count, view type, bind and scroll lookup reads those
 * derived rows, not the source list. Tapping a site row hands that site back to the calling screen
 * as its result and closes it, so the adapter's context must be an Activity.
 */
package com.garneren.android.adapter.recyclerview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garneren.android.R;
import com.garneren.android.model.busticket.SiteEntity;
import com.garneren.library.views.pull.BaseListAdapter;
import com.garneren.library.views.pull.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BusticketAllSiteAdapter extends BaseListAdapter {

    /**
     * View type for a letter header row; handleContact stores it on the header entries it creates.
     */
    private static final int ITEM_TYPE_CHARACTER = 0;

    /**
     * View type for a site row; onCreateNormalViewHolder treats any other type as a header.
     */
    private static final int ITEM_TYPE_NORMAL = 1;



    /**
     * Uppercase letters that already have a header, in first-seen order; getScrollPosition checks
     * it before searching.
     */
    private List<String> characterList;

    List<SiteEntity> data;

    /**
     * Rows actually shown: headers interleaved with sites, rebuilt on each setData.
     */
    private List<SiteEntity> resultModels;

    public BusticketAllSiteAdapter(Context context, List<SiteEntity> models) {
        super(context);
        setData(models);
    }

    @Override
    protected int getDataCount() {
        // Counts headers as well as sites, e.g. sites with letters a, a, b give 5 rows.
        return resultModels.size();
    }

    @Override
    public int getDataViewType(int position) {
        return resultModels.get(position).getType();
    }

    @Override
    protected BaseViewHolder onCreateNormalViewHolder(ViewGroup parent, int viewType) {
        return viewType == ITEM_TYPE_NORMAL ? createTextHolder() : createCharacterHolder();
    }


    /**
     * 分组
     */
    private void handleContact() {
        // Both lists are rebuilt from scratch, so a second setData keeps no headers from the
        // previous data.
        characterList = new ArrayList<>();
        resultModels = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            SiteEntity site = data.get(i);
            // Locale.ENGLISH keeps the case mapping the same whatever the device locale.
            final String character = site.getLetter().toUpperCase(Locale.ENGLISH);

            // For a one-character string the hash equals its char code, so only A to Z pass; a
            // site with a letter such as '#' gets no header and follows whatever header came
            // before it.
            if (character.hashCode() >= "A".hashCode() && character.hashCode() <= "Z".hashCode()) {
                // A header is added only at the first site of a letter, so groups are contiguous
                // only when data is ordered by letter; letters a, a, b give rows [A, site, site,
                // B, site].
                if (!characterList.contains(character)) {
                    characterList.add(character);
                    resultModels.add(new SiteEntity(character, ITEM_TYPE_CHARACTER));
                }
            }
            // Every source site is tagged as a normal row and kept, whether or not it got a
            // header; this changes the caller's own entities.
            site.setType(ITEM_TYPE_NORMAL);
            resultModels.add(site);
        }

    }

    protected BaseViewHolder createCharacterHolder() {
        // Inflated without a parent, so full-width, content-height params are set explicitly.
        View v = inflater.inflate(R.layout.view_item_indexrecyclerview_character, null, false);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new CharacterHolder(v);
    }

    protected BaseViewHolder createTextHolder() {
        View v = inflater.inflate(R.layout.view_item_indexrecyclerview_nornal, null, false);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new NormalHolder(v);
    }

    public List<SiteEntity> getData() {
        return data;
    }

    public void setData(List<SiteEntity> data) {
        this.data = data;
        handleContact();
    }

    /**
     * Returns the row of the given letter's header, e.g. "B" gives 3 for rows [A, site, site, B,
     * site], or -1 when no site has that letter; the letter must already be uppercase, and the
     * first row whose name equals it wins.
     */
    public int getScrollPosition(String character) {
        if (characterList.contains(character)) {
            for (int i = 0; i < resultModels.size(); i++) {
                if (resultModels.get(i).getName().equals(character)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public class CharacterHolder extends BaseViewHolder {

        TextView mTextView;

        @Override
        public void onBindViewHolder(int position) {
            SiteEntity entity = resultModels.get(position);
            mTextView.setText(entity.getName());
        }

        CharacterHolder(View view) {
            super(view);
            this.mTextView = (TextView) view.findViewById(R.id.character);
        }
    }


    public class NormalHolder extends BaseViewHolder {
        View view;
        TextView mTextView;
        NormalHolder(View view) {
            super(view);
            this.view = view;
            mTextView = (TextView) view.findViewById(R.id.normal);


        }
        @Override
        public void onBindViewHolder(int position) {
            final SiteEntity entity = resultModels.get(position);
            mTextView.setText(entity.getName());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chosen site goes back under the "result" extra; the casts need the
                    // context to be the Activity started for a result.
                    Intent intent = new Intent();
                    intent.putExtra("result",entity);
                    ((Activity)context).setResult(Activity.RESULT_OK,intent);
                    ((Activity)context).finish();

                }
            });
        }
    }
}
