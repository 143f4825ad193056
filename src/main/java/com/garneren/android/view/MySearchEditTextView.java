/*
 * An EditText that keeps a short search history in shared preferences under the caller-set key,
 * stored as one semicolon-joined string with the newest entry first, and shows it in a drop-down
 * popup when the field is clicked. getData splits the stored string, saveData puts a new entry in
 * front and trims to count, and removeData drops one entry by index. The popup and its adapter are
 * built once, on the first showPopup that finds history, so the background setters only take
 * effect if called before then. Tapping a row copies it into the field; the delete button and the
 * clear label rewrite storage and then call refreshWindow.
 */
package com.garneren.android.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garneren.android.R;
import com.garneren.android.adapter.listview.CommonAdapter;
import com.garneren.android.adapter.listview.ViewHolder;
import com.garneren.library.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class MySearchEditTextView extends EditText {

    private Drawable delImg;


    private PopupWindow popup;
    CommonAdapter adapter;

    /**
     * saveData keeps the new entry plus at most count-1 older ones, so with 5 no more than five
     * entries are stored.
     */
    private int count = 5;//搜索的项数

    private String key;

    public MySearchEditTextView(Context context) {
        super(context);
        init();
    }

    public MySearchEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MySearchEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        this.setClickable(true);

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup();
            }
        });

    }

    public void showPopup() {
        List<String> list = getData();

        // 不存在缓存，不进行提示（气泡窗口）
        // 窗口存在，不进行加载数据，避免反复刷新窗口
        if (list.size() != 0) {
            // The popup is built once, and its width is the view's getWidth() at this moment, so
            // later resizes of the field don't resize it.
            if (popup == null)
                initPopupWindow();

            // 若窗口未显示，则弹出窗口
            if (!popup.isShowing()) {
                // 显示窗口
                adapter.setmDatas(list);
                // The rows are refilled on every reopen, so entries saved while the popup was
                // closed appear.
                adapter.notifyDataSetChanged();
                popup.showAsDropDown(this, 0, 0); // 设置弹出框的显示位置
            }

        }
    }

        /**
         * Rereads storage after a change; while history remains the rows are reloaded, otherwise
         * the popup is closed.
         */
        public void refreshWindow() {
            if (getData().size()>0 && adapter!=null) {
                adapter.setmDatas(getData());
                adapter.notifyDataSetChanged();
            } else {
                popup.dismiss();

            }
        }


    int backgroundColor = 0;
    int backgroundResource = 0;

    private void initPopupWindow() {

        View localView = LayoutInflater.from(getContext()).inflate(R.layout.view_pop_windoe, null);
        // A value of 0 means unset; a resource id takes precedence over a color when both are set.
        if (backgroundResource != 0 || backgroundColor !=0) {
            if (backgroundResource != 0) {
                localView.setBackgroundResource(backgroundResource);
            } else {
                localView.setBackgroundColor(backgroundColor);
            }
        }
        final ListView listView = (ListView) localView.findViewById(R.id.lvGroup);
        TextView clearList = (TextView) localView.findViewById(R.id.lv_clear);
        clearList.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This drops the whole stored string, so getData returns an empty list and
                // refreshWindow closes the popup.
                SharedPreferencesUtil.removeSharedPreference(getContext(), getKey());
                refreshWindow();
            }
        });

        // 设置数据
        final List<String> list = getData();
        adapter = new CommonAdapter<String>(getContext(), list, R.layout.item_popular) {
            @Override
            public void convert(ViewHolder holder, String s, final int position, View convertView) {
                holder.setText(R.id.search_text, s);
                holder.getView(R.id.search_close).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The row position matches getData() order, so the stored entry at that
                        // index is removed.
                        removeData(position);
                        refreshWindow();
                    }
                });
                //额外添加
                if (addons!=null) {
                    addons.convert(holder, s, position, convertView);
                }
            }
        };
        listView.setAdapter(adapter);


        popup = new PopupWindow(localView, getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setTouchable(true);
        popup.update();
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#00ffffff"));
        // 设置弹出窗体的背景
        popup.setBackgroundDrawable(dw);
        // A non-null background together with outside touch lets a tap outside the popup dismiss
        // it.
        popup.setOutsideTouchable(true);


        // 设置ListView点击事件监听
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Reads the row's entry from the list the adapter shows now.
                MySearchEditTextView.this.setText((String) adapter.getItem(position)); // 把选择的选项内容显示在EditText上
                popup.dismiss();
            }
        });

    }

    public void setPopBackgroundResource(int id) {
        this.backgroundResource = id;
    }
    public void setPopBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    /**
     * Because saveData prepends, this is the most recently saved entry; with no history it returns
     * null.
     */
    public String getFirst() {
        List<String> list = getData();
        if (list.size()>0) {
            return list.get(0);
        }
        return null;

    }
    private List<String> getData() {
        String strings = SharedPreferencesUtil.getSharedPreference(getContext(), this.getKey(),"").toString();
        List<String> list = new ArrayList<>();
        // Without this check an empty stored value would split into one blank entry; "a;b" gives
        // [a, b].
        if (!"".equals(strings)) {

            String[] arrayStrings = strings.split(";");
            for (int i=0;i<arrayStrings.length;i++){
                list.add(arrayStrings[i]);
            }
        }
        return list;
    }

    public void saveData(String str) {
        String strings = SharedPreferencesUtil.getSharedPreference(getContext(), this.getKey(),"").toString();
        // 按完整记录判断是否已存在，避免子串误判
        if (!getData().contains(str)) {
            // Example with count 5: stored "b;c;d;e;f" and saving "a" gives "a;b;c;d;e", dropping
            // f. With empty storage the split yields one empty piece, giving "a;", whose trailing
            // separator getData's split discards.
            String temp = str;
            String[] arrayStrings = strings.split(";");
            for (int i=0;i<arrayStrings.length && i<count-1;i++) {
                temp += ";" + arrayStrings[i];
            }
            SharedPreferencesUtil.setSharedPreference(getContext(), this.getKey(),temp);
        }
    }

    /**
     * 通过下标值删除历史记录。
     *
     * @param index
     */
    public void removeData(int index) {
        // Example: "a;b;c" with index 1 becomes "a;c"; removing the last index leaves a trailing
        // ";", which getData ignores. An index outside the range keeps every entry.
        String strings = SharedPreferencesUtil.getSharedPreference(getContext(), this.getKey(), "").toString();
        String[] arrayStrings = strings.split(";");
        String temp = "";
        for (int i=0;i< arrayStrings.length;i++) {
            if (i != index) {
                if (i < arrayStrings.length-1) {
                    temp += arrayStrings[i] + ";";
                } else {
                    temp += arrayStrings[i];
                }
            }
        }
        SharedPreferencesUtil.setSharedPreference(getContext(), this.getKey(), temp);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    ConvertAddons addons;

    public void setAddons(ConvertAddons addons) {
        this.addons = addons;
    }

    /**
     * Lets a caller add its own binding to each history row, called with the same holder, item and
     * position as the built-in binding.
     */
    public interface ConvertAddons {
        void convert(ViewHolder holder , String item, int position, View convertView);
    }
}
