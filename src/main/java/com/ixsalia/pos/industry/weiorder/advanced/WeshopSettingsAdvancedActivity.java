/*
 * Hosts the advanced-settings promotion list. It inflates a layout holding a RecyclerView,
 * attaches the title bar and fills the list from AdvancedSettingsProvider.buildItems through
 * WeshopSettingsAdvancedAdapter.
 */
package com.ixsalia.pos.industry.weiorder.advanced;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsalia.diamond.R;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.ViewUtils;
import com.ixsalia.ui.container.ActivityTitleBar;
import com.ixsalia.util.CommonUtil;

public class WeshopSettingsAdvancedActivity extends ActivityRoot{
    ListViewHolder contentHolder;
    ActivityTitleBar titleBar;

    @Override
    public void onCreate(Bundle paramBundle){
        super.onCreate(paramBundle);
        // Requested before ListViewHolder.inflate calls setContentView, the order Android requires
        // for window features.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        this.contentHolder=ListViewHolder.inflate(this);
        this.titleBar=ActivityTitleBar.attachToActivity(this);
        CommonUtil.applyStyle(this);
        setupViews();
        setListeners();
    }

    public void setListeners(){
        this.titleBar.backButton.setOnClickListener(view->{
            com.ixsalia.track.util.TrackViewHelper.trackViewOnClick(view);
            onBackPressed();
        });
        // Hides the title bar's help button; only the back button gets a listener.
        this.titleBar.helpButton.setVisibility(View.GONE);
    }

    public void setupViews(){
        this.titleBar.titleText.setText(getString(R.string.wei_order_advanced_manage));
        // The RecyclerView lays out no rows until a layout manager is set, so this must come
        // before the adapter is expected to show anything.
        this.contentHolder.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The RecyclerView itself is passed in so that the header row's button can scroll the list
        // to the contact image.
        WeshopSettingsAdvancedAdapter weshopSettingsAdvancedAdapter=
                new WeshopSettingsAdvancedAdapter(this,AdvancedSettingsProvider.buildItems(),this.contentHolder.recyclerView);
        this.contentHolder.recyclerView.setAdapter(weshopSettingsAdvancedAdapter);
    }

    public static class ListViewHolder{
        public RecyclerView recyclerView;

        public ListViewHolder(View paramView){this.recyclerView=((RecyclerView)ViewUtils.findView(paramView,R.id.lv_load_advanced));}

        /**
         * Sets the inflated view as the activity's content and returns a holder bound to its
         * RecyclerView.
         */
        public static ListViewHolder inflate(Activity paramActivity){
            View view=LayoutInflater.from(paramActivity).inflate(R.layout.activity_weshop_advanced,null);
            paramActivity.setContentView(view);
            return new ListViewHolder(view);
        }
    }
}
