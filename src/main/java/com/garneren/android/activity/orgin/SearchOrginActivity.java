/*
 * Lets the user type or pick a search keyword and returns it to the caller under "content" with
 * RESULT_OK. Past keywords are kept in a SQLite table named records through
 * RecordSQLiteOpenHelper. insertData adds a keyword and trims the table to the ten newest ids, and
 * hasData checks for an exact match beforehand. queryData rebuilds the history list from a LIKE
 * query whenever the text changes or the history is altered.
 */
package com.garneren.android.activity.orgin;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.garneren.android.R;
import com.garneren.android.activity.BaseActivity;
import com.garneren.android.openhelper.RecordSQLiteOpenHelper;
import com.garneren.android.view.SearchListView;

import java.util.List;

/**
 * 搜索界面
 */
public class SearchOrginActivity extends BaseActivity {

    /**
     * 返回按钮
     */
    ImageView backImg;
    /**
     * 输入框
     */
    EditText searchEedit;
    /**
     * 搜索
     */
    TextView searchText;
    /**
     * 搜索历史
     */
    TextView historyText;
    /**
     * 搜索历史布局
     */
    LinearLayout historyLable;
    /**
     * 搜索历史列表
     */
    SearchListView historyList;
    /**
     * 清除搜索历史
     */
    TextView removeHistoryText;
    /**
     * 适配器
     */
    SimpleCursorAdapter adapter;

    /**
     * Created at field initialization with this activity as its context; each method below gets
     * its own database handle from it.
     */
    private RecordSQLiteOpenHelper helper = new RecordSQLiteOpenHelper(this);

    /**
     * Holds the writable handle only while insertData or deleteData runs; both close it before
     * returning.
     */
    private SQLiteDatabase db;

    List<String> stringList;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_searchorgin);
        backImg = (ImageView) findViewById(R.id.searchorgin_back);
        searchEedit =(EditText) findViewById(R.id.searchorgin_edit);
        searchText = (TextView) findViewById(R.id.searchorgin_search);
        historyText = (TextView) findViewById(R.id.searchorgin_historytext);
        historyLable = (LinearLayout) findViewById(R.id.searchorgin_historylable);
        historyList = (SearchListView) findViewById(R.id.searchorgin_historylist);
        removeHistoryText = (TextView) findViewById(R.id.searchorgin_removehistory);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_CANCELED does not trigger the caller's onResultOk, so its list stays
                // unchanged.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input does nothing. Otherwise the trimmed keyword is
                // returned, stored if it is not already present, and the screen closes.
                if(!"".equals(searchEedit.getText().toString().trim())){
                    Intent intent = new Intent();
                    intent.putExtra("content",searchEedit.getText().toString().trim());
                    // The trimmed text goes back under "content", the key the caller reads.
                    setResult(RESULT_OK,intent);
                    boolean hasData = hasData(searchEedit.getText().toString().trim());
                    if(!hasData){
                        insertData(searchEedit.getText().toString().trim());
                    }
                    finish();
                }
            }
        });
        //清空按钮
        findViewById(R.id.searchorgin_deleteimg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEedit .setText("");
                // Setting empty text also fires afterTextChanged, which queries with the same
                // empty text. An empty fragment matches every record, so the full history shows
                // again.
                queryData("");
            }
        });
        removeHistoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteData();
                //更新列表
                queryData("");
            }
        });
        searchEedit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter stores the keyword and refreshes the history but keeps the screen open.
                // Returning false lets the key event go on to its default handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    //隐藏软键盘
                    InputMethodManager im = (InputMethodManager) getSystemService(SearchOrginActivity.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                    //先查询，有相同数据则不保存
                    boolean hasData = hasData(searchEedit.getText().toString().trim());
                    if(!hasData){
                        insertData(searchEedit.getText().toString().trim());
                        queryData("");
                    }
                }
                return false;
            }
        });
        searchEedit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The header label switches between history and results depending on whether any
                // non-space text is present.
                if(s.toString().trim().length()==0){
                    historyText.setText("搜索历史");
                }else{
                    historyText.setText("搜索结果");
                }
                // The untrimmed text is used as the LIKE fragment, so each edit filters the list
                // as the user types.
                String tempName = searchEedit.getText().toString();
                queryData(tempName);
            }
        });
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a history row returns its text at once without storing it again, since
                // it already came from the table.
                TextView textView = (TextView)view.findViewById(R.id.item_search_history);
                String name = textView.getText().toString();
                searchEedit.setText(name);
                searchEedit.setSelection(searchEedit.getText().length());
                Intent intent = new Intent();
                intent.putExtra("content",searchEedit.getText().toString().trim());
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        queryData("");
    }

    /**
     * 将搜索数据插入数据库
     */
    private void insertData(String tempName) {
        db = helper.getWritableDatabase();
        db.execSQL("insert into records(name) values(?)", new Object[]{tempName});
        /*只保存最近的10条搜索记录*/
        Cursor cursor = helper.getReadableDatabase().rawQuery("select min(id) as minid from" +
                                "(select id as id from records order by id desc limit 10) as c", null);
        if (cursor.moveToNext()) {
            int minId = cursor.getInt(0); //获取最小的id值
            db.execSQL("delete from records where id < " + minId);
        }
        cursor.close();
        db.close();
    }

    /**
     * 查询数据库并把数据填充到列表
     */
    private void queryData(String tempName) {
        // id is aliased to _id because CursorAdapter requires a column of that name. "%" +
        // tempName + "%" matches names that contain the text, newest first.
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "select id as _id,name from records where name like ? order by id desc",
                new String[]{"%" + tempName + "%"});
        // The list being replaced no longer needs its cursor.
        if (adapter != null) {
            adapter.getCursor().close();
        }
        // 创建adapter适配器对象,装入模糊搜索的结果
        adapter = new SimpleCursorAdapter(this, R.layout.item_search_history, cursor,
                new String[] { "name" }, new int[] { R.id.item_search_history },CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        // 设置适配器
        historyList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The history block is shown only when at least one row matched.
        if(cursor.getCount()>0){
            historyLable.setVisibility(View.VISIBLE);
        }else{
            historyLable.setVisibility(View.GONE);
        }
    }

    /**
     * 查询这条数据是否存在
     */
    private boolean hasData(String tempName){
        // The comparison is exact, unlike the LIKE in queryData, so only a keyword with the same
        // full text counts as already stored.
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "select id as _id,name from records where name =?", new String[]{tempName});
        //判断是否有下一个
        boolean hasNext = cursor.moveToNext();
        cursor.close();
        return hasNext;
    }

    /**
     * 清空搜索记录
     */
    private void deleteData() {
        db = helper.getWritableDatabase();
        db.execSQL("delete from records");
        db.close();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }
}
