/*
 * Shows the retry log as a list that loads 20 rows per page and reloads from the start on every
 * onResume. refresh resets the paging state and bumps a generation counter. loadPage reads one
 * page on an RxJava io thread and applies it on the UI thread, and the adapter's load-more
 * callback asks for the next page. offset, hasMore, loading and generation are set on the UI
 * thread, and the io task only reads offset.
 */
package com.ixsalia.report.sync;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixsalia.db.retrylog.DbRetryLogEntity;
import com.ixsalia.db.retrylog.DbRetryLogManager;
import com.ixsalia.diamond.R;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.util.CommonUtil;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 重试日志页面
 */
public class RetryLogActivity extends ActivityRoot implements
        BaseQuickAdapter.RequestLoadMoreListener {

    private RecyclerView recyclerView;
    private FrameLayout noDataLayout;
    private ProgressBar loadingBar;

    private RetryLogAdapter adapter;

    private int offset = 0;
    private boolean hasMore = true;
    private boolean loading = false;
    /**
     * Incremented by each refresh. Pages requested under an older value are discarded when they
     * arrive.
     */
    private int generation = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(R.layout.activity_retry_log);
        setTitleTextViewHideRightView(R.string.retry_log);

        CommonUtil.setupActivity(this);

        initViews();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.rv_retry_log);
        noDataLayout = findViewById(R.id.no_data);
        loadingBar = findViewById(R.id.pb_loading);

        adapter = new RetryLogAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(this, recyclerView);
        // Load-more stays off until the first page shows that more rows may exist.
        adapter.setEnableLoadMore(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    private void refresh() {
        generation++;
        offset = 0;
        hasMore = true;
        // Clearing this lets the new load start even if an earlier load never finished, because a
        // discarded result never resets it.
        loading = false;
        adapter.setEnableLoadMore(false);
        adapter.setNewData(new ArrayList<>());
        loadingBar.setVisibility(View.VISIBLE);
        loadPage(true);
    }

    private void loadPage(boolean isRefresh) {
        // Prevents overlapping loads and stops requests once the end has been reached.
        if (loading || !hasMore) return;
        loading = true;
        final int gen = generation;

        Schedulers.io().scheduleDirect(() -> {
            // offset is read when the io task runs, not when it is scheduled.
            List<DbRetryLogEntity> logs = DbRetryLogManager.getRetryLogs(20, offset);
            runOnUiThread(() -> {
                // UI updates are dropped once the activity is finishing or a newer refresh has started.
                if (isFinishing() || gen != generation) return;
                loading = false;
                loadingBar.setVisibility(View.GONE);

                if (isRefresh) {
                    adapter.setNewData(new ArrayList<>(logs));
                } else {
                    adapter.addData((Collection<DbRetryLogEntity>) logs);
                }
                // The next page starts after everything already shown. For example, two full pages
                // give an offset of 40.
                offset = adapter.getData().size();
                // A short page ends paging. If the last page is exactly full (20 rows), one more
                // request returns 0 rows and then sets hasMore to false.
                hasMore = logs.size() >= 20;
                adapter.setEnableLoadMore(hasMore);
                if (!isRefresh) {
                    if (hasMore) {
                        adapter.loadMoreComplete();
                    } else {
                        adapter.loadMoreEnd(true);
                    }
                }
                // Shows the empty view when no rows are loaded, for example when the first page
                // returns nothing.
                boolean hasData = !adapter.getData().isEmpty();
                recyclerView.setVisibility(hasData ? View.VISIBLE : View.GONE);
                noDataLayout.setVisibility(hasData ? View.GONE : View.VISIBLE);
            });
        });
    }

    @Override
    public void onLoadMoreRequested() {
        loadPage(false);
    }
}
