package com.garneren.android.adapter.listview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter whose rows all use one layout; subclasses fill a row in convert(). A null list
 * shows no rows.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    private final Context context;

    /**
     * May be null, either from the constructor or from setmDatas; getCount then reports no rows.
     */
    private List<T> mDatas;

    private final int layoutId;

    public CommonAdapter(Context context, List<T> datas, int layoutId) {
        this.context = context;
        this.mDatas = datas;
        this.layoutId = layoutId;
    }

    /**
     * Replaces the list; the caller notifies.
     */
    public void setmDatas(List<T> datas) {
        this.mDatas = datas;
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        // getView asks only for positions below getCount, so a null list does not reach this call
        // through getView.
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change whenever the list is replaced or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still shows its earlier item, so convert must set every view it uses.
        ViewHolder holder = ViewHolder.get(context, convertView, parent, layoutId);
        convert(holder, getItem(position), position, holder.getmContentView());
        return holder.getmContentView();
    }

    /**
     * Fills the row of the item at the position; convertView is the row's root view.
     */
    public abstract void convert(ViewHolder holder, T item, int position, View convertView);
}
