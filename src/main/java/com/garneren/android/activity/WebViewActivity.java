/*
 * Hosts a WebViewFragment in R.id.container. It passes the optional "url", "nativeBack" and
 * "title" Intent extras through to the fragment as arguments. loadData builds the fragment and
 * fetches the support FragmentManager, onCreate adds the fragment, and onDestroy removes it and
 * drops both references.
 */
package com.garneren.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.garneren.android.R;
import com.garneren.android.fragment.WebViewFragment;

public class WebViewActivity extends BaseActivity {
    FragmentManager manager;
    WebViewFragment fragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // The transaction uses the fragment and manager that loadData assigns. If they are still
        // null here, the resulting exception is caught and printed, and the activity shows no
        // fragment.
        try{
            manager.beginTransaction().add(R.id.container, fragment).commitAllowingStateLoss();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            if(manager!=null){
                // commitAllowingStateLoss lets the removal go through even after the state has
                // been saved during teardown.
                manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
            
        }catch(Exception ex){
            ex.printStackTrace();
        }
        fragment=null;
        manager=null;
    }

    @Override
    protected void loadData() {
        super.loadData();
        fragment=new WebViewFragment();
        Bundle bundle=new Bundle();
        Intent intent=getIntent();
        // Extras are copied only when present, so the fragment can tell an absent value from a
        // default one. For example, nativeBack is stored only if the caller supplied it.
        if(intent.hasExtra("url")){
            bundle.putString("url", intent.getStringExtra("url"));
        }
        if(intent.hasExtra("nativeBack")){
            bundle.putBoolean("nativeBack", intent.getBooleanExtra("nativeBack",false));
        }
        if(intent.hasExtra("title")){
            bundle.putString("title", intent.getStringExtra("title"));
        }
        fragment.setArguments(bundle);
        manager=getSupportFragmentManager();
    }
}
