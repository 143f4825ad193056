/*
 * Lets the user find a bus site in three lists. The first is a full list read in pages of 15 from
 * the local ORMLite database and ordered by letter, with a letter bar that jumps within it. The
 * second is a hot-site grid fetched from the server. The third holds search results, re-queried
 * from the database on every text change and shown only while the search field has focus. The
 * database helper is taken in initData and must stay held until onDestroy releases it. Both the
 * paging and the search queries go through it.
 */
package com.garneren.android.activity.busticekt;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.garneren.android.R;
import com.garneren.android.activity.BaseActivity;
import com.garneren.android.adapter.recyclerview.BusTicketHotSiteAdapter;
import com.garneren.android.adapter.recyclerview.BusTicketSearchSiteAdapter;
import com.garneren.android.adapter.recyclerview.BusticketAllSiteAdapter;
import com.garneren.android.db.DataBaseHelper;
import com.garneren.android.decoration.DividerItemDecoration;
import com.garneren.android.model.busticket.SiteEntity;
import com.garneren.android.model.busticket.SitesEntity;
import com.garneren.android.model.request.RequestEntitiy;
import com.garneren.android.model.request.RequestHeaderEntity;
import com.garneren.android.model.response.ResponseEntity;
import com.garneren.android.request.AppRequest;
import com.garneren.android.view.indexrecycler.LetterView;
import com.garneren.library.http.listener.EntityRequestListener;
import com.garneren.library.listener.AbsTextWatcher;
import com.garneren.library.views.pull.layoutmanager.BaseLinearLayoutManager;
import com.garneren.library.views.pull.layoutmanager.BaseStaggeredGridLayoutManager;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 搜索站点
 */

public class BusTicketSearchSiteActivity extends BaseActivity {
     private RecyclerView allCityRv;
     BusticketAllSiteAdapter adapter;
     private RecyclerView hotCityRv;
     BusTicketHotSiteAdapter hotSiteAdapter;
     private RecyclerView searchCityRv;
     BusTicketSearchSiteAdapter searchSiteAdapter;
     private EditText searchEt;
     private boolean isStart;
     /**
      * Held from initData to onDestroy. ORMLite's OpenHelperManager counts getHelper calls, so
      * each must be paired with one releaseHelper.
      */
     DataBaseHelper helper;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Defaults to true when the caller sends no "isStart" extra.
        isStart = getIntent().getBooleanExtra("isStart", true);
        // The adapters start with empty lists so initView can attach them before any rows are
        // loaded. Later loads only swap their data.
        adapter=new BusticketAllSiteAdapter(this,new ArrayList<SiteEntity>());
        hotSiteAdapter=new BusTicketHotSiteAdapter(this,new ArrayList<SiteEntity>());
        searchSiteAdapter=new BusTicketSearchSiteAdapter(this,new ArrayList<SiteEntity>());
        helper = OpenHelperManager.getHelper(this, DataBaseHelper.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OpenHelperManager.releaseHelper();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_search_site);
        allCityRv=(RecyclerView) findViewById(R.id.searchsite_resultcity);
        allCityRv.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        // Stored in the field, not a local, because the letter bar listener needs it to scroll.
        layoutManager = new BaseLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        allCityRv.setLayoutManager(layoutManager);
        allCityRv.setAdapter(adapter);

        LetterView letterView=(LetterView)findViewById(R.id.searchsite_letter);
        letterView.setCharacterListener(new LetterView.CharacterClickListener() {
            @Override
            public void clickCharacter(String character) {
                // Offset 0 puts the position the adapter gives for the tapped letter at the very
                // top of the list.
                layoutManager.scrollToPositionWithOffset(adapter.getScrollPosition(character), 0);
            }
        });

        hotCityRv=(RecyclerView) findViewById(R.id.searchsite_hotcity);
        hotCityRv.setLayoutManager(new BaseStaggeredGridLayoutManager(4,1));
        hotCityRv.setAdapter(hotSiteAdapter);

        searchCityRv=(RecyclerView)findViewById(R.id.searchsite_searchcity);
        searchCityRv.setLayoutManager(new BaseLinearLayoutManager(this));
        searchCityRv.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        searchCityRv.setAdapter(searchSiteAdapter);

        searchEt=(EditText)findViewById(R.id.searchsite_edit);
        searchEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Results stay visible only while the field has focus. onBackPressed also hides
                // them by clearing focus.
                if(hasFocus){
                    searchCityRv.setVisibility(View.VISIBLE);
                }else {
                    searchCityRv.setVisibility(View.GONE);
                }
            }
        });
        searchEt.addTextChangedListener(new AbsTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    Dao<SiteEntity,String> entitiyDao=helper.getDao(SiteEntity.class);
                    // Matches rows whose name or letter starts with the typed text. Typing "b"
                    // finds names starting with "b" as well as rows whose letter starts with "b".
                    // Only siteId and name are selected and de-duplicated, so other fields of the
                    // results stay unset. Empty text becomes "%" and matches every row.
                    Where<SiteEntity, ?> whereentities = entitiyDao.queryBuilder().selectColumns("siteId", "name").distinct().where().like("name", new SelectArg(s + "%")).or().like("letter", new SelectArg(s + "%"));
                    Iterator<SiteEntity> iterator=whereentities.iterator();
                    List<SiteEntity> entities=new ArrayList<SiteEntity>();
                    while (iterator.hasNext()){
                        entities.add(iterator.next());
                    }
                    // Each keystroke replaces the whole result list rather than filtering the
                    // previous one.
                    searchSiteAdapter.setData(entities);
                    searchSiteAdapter.notifyDataSetChanged();
                } catch (SQLException e) {
                    // On a query error the previous results stay on screen unchanged.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void loadData() {
        getHotRequest();
        // The empty loop keeps reading pages of 15 until getData returns false. With 40 rows,
        // pages 0 and 1 are full, page 2 has 10 rows, and page 3 is empty, so there are four calls
        // in all.
        for(int i=0;getData(i,15);i++){
        }
    }

    public void backOnclick(View view) {
        finish();
    }

    /**
     * Clearing the text fires onTextChanged with an empty string, which lists every site as a
     * search result.
     */
    public void clearOnclick(View view) {
        searchEt.setText("");
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes the search results. A second press leaves the screen.
        if(searchCityRv.getVisibility()==View.VISIBLE){
            searchCityRv.setVisibility(View.GONE);
            searchEt.clearFocus();
        }else {
            super.onBackPressed();
        }
    }

    BaseLinearLayoutManager layoutManager;
    List<SiteEntity> allEntities=new ArrayList<>();
    /**
     * Page 2 of 15 reads rows 30 to 44 ordered by letter. Rows pile up in allEntities, so calling
     * this again for the same page adds them twice.
     */
    private boolean getData(long pageIndex,long pageSize){
        try {
            Dao<SiteEntity,String> entitiyDao=helper.getDao(SiteEntity.class);
            // The offset is pageIndex times pageSize, and ordering by letter gives each page a
            // fixed slice so pages neither overlap nor skip rows.
            List<SiteEntity> entities = entitiyDao.queryBuilder().offset(pageIndex*pageSize).limit(pageSize).orderBy("letter",true).query();
            // An empty page means the table is exhausted and ends the loading loop.
            if(entities.size()!=0){
                allEntities.addAll(entities);
                adapter.setData(allEntities);
                adapter.notifyDataSetChanged();
                return true;
            }else {
                return false;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Reached only after an SQLException, which also ends the loop, leaving whatever pages
        // were already loaded.
        return  false;
    }
    /**
     * Fetches hot sites with an empty header and no body. On code "0000" the grid is replaced with
     * the returned list. Any other code toasts the server's description, and a transport failure
     * toasts a network error.
     */
    public void getHotRequest(){
        AppRequest request=new AppRequest("https://api.example/Ticket/BusTicket/GetHotSites");
        request.setEntity(new RequestEntitiy( new RequestHeaderEntity(),  null));
        request.setIRequestListener(new EntityRequestListener<ResponseEntity<SitesEntity>>() {


            @Override
            public void onSuccess(Object result) {
                ResponseEntity<SitesEntity> responseEntity = (ResponseEntity<SitesEntity>) result;
                if (responseEntity.getHeader().getCode().equals("0000")) {
                    List<SiteEntity> data = responseEntity.getBody().getList();
                    hotSiteAdapter.setData(data);
                    hotSiteAdapter.notifyDataSetChanged();
                }
                else {
                    Toast.makeText(BusTicketSearchSiteActivity .this,responseEntity.getHeader().getDesc(),Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFilure(Exception result) {
                dismissLoading();
                Toast.makeText(BusTicketSearchSiteActivity .this,"网络连接失败，请稍后重试",Toast.LENGTH_LONG).show();
            }
        });
        request.execute();
    }



    /**
     * Replaces the full list's data with twenty fixed single-character entries instead of reading
     * the database.
     */
    private void test() {
        List<SiteEntity> list = new ArrayList<>();
        list.add(new SiteEntity("赵"));
        list.add(new SiteEntity("钱"));
        list.add(new SiteEntity("孙"));
        list.add(new SiteEntity("李"));
        list.add(new SiteEntity("周"));
        list.add(new SiteEntity("吴"));
        list.add(new SiteEntity("郑"));
        list.add(new SiteEntity("王"));
        list.add(new SiteEntity("冯"));
        list.add(new SiteEntity("陈"));
        list.add(new SiteEntity("楮"));
        list.add(new SiteEntity("卫"));
        list.add(new SiteEntity("蒋"));
        list.add(new SiteEntity("沈"));
        list.add(new SiteEntity("韩"));
        list.add(new SiteEntity("杨"));
        list.add(new SiteEntity("朱"));
        list.add(new SiteEntity("秦"));
        list.add(new SiteEntity("尤"));
        list.add(new SiteEntity("许"));
        adapter.setData(list);
        adapter.notifyDataSetChanged();
    }
}
