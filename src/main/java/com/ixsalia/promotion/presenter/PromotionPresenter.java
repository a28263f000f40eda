/*
 * Loads the promotion list for a view on a background thread. Each call to loadPromotions starts a
 * new AsyncTask. onPreExecute turns the loading indicator on and doInBackground reads from a
 * RoutingPromotionListSource. On the main thread, onPostExecute then shows the list and turns
 * loading off.
 */
package com.ixsalia.promotion.presenter;

import android.os.AsyncTask;

import com.ixsalia.db.promotion.entity.PromotionEntity;
import com.ixsalia.promotion.datasource2.PromotionListSource;
import com.ixsalia.promotion.datasource.impl.RoutingPromotionListSource;
import com.ixsalia.promotion.view.PromotionListView;
import com.ixsalia.ui.ActivityRoot;

import java.util.ArrayList;

/**
 * 优惠活动列表视图的控制器
 */

public class PromotionPresenter {

    private PromotionListView view;
    private PromotionListSource dataSource;

    public PromotionPresenter(ActivityRoot activityRoot, PromotionListView view) {
        this.view = view;
        // The activity serves as the Context for the lazily created list data source.
        dataSource = new RoutingPromotionListSource(activityRoot);
    }

    /**
     * 加载优惠活动列表
     */
    public void loadPromotions() {
        // An AsyncTask instance can run only once, so each load creates a new task.
        new LoadPromotionTask().execute();
    }

    private class LoadPromotionTask extends AsyncTask<Void, Void, ArrayList<PromotionEntity>> {

        @Override
        protected ArrayList<PromotionEntity> doInBackground(Void... voids) {
            return dataSource.getPromotions();
        }

        @Override
        protected void onPreExecute() {
            view.setLoading(true);
        }

        @Override
        protected void onPostExecute(ArrayList<PromotionEntity> promotions) {
            // The result is assumed non-null. An empty list is shown as well and ends the loading
            // state.
            view.showPromotionList(promotions);
            view.setLoading(false);
        }
    }
}
