/*
 * Screen that lists the recorded login log entries and lets the user upload them. onCreate adds a
 * send action to the title, initViews attaches LoginLogAdapter to the RecyclerView, and loadLogs
 * reads every entry on the io scheduler. Loaded entries go to showLogs on the main thread, which
 * fills both the list and a summary of start time, status and elapsed time. sendLogs snapshots the
 * shown entries, exports them to a file, uploads it and deletes it off the main thread, and
 * showSendResult turns the result code into a toast. Every subscription is held in disposables,
 * which onDestroy clears.
 */
package com.ixsalia.login.view;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.loginlog.LoginLogEntity;
import com.ixsalia.db.loginlog.LoginLogTracker;
import com.ixsalia.diamond.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.NumberUtil;
import com.ixsalia.util.file.upload.FileUploader;
import com.ixsalia.util.helpers.ToastUtils;

import app.loginlog.LoginLogExporter;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LoginLogActivity extends ActivityRoot {

    /**
     * Result codes of the send task; showSendResult shows a different toast for each and the
     * failure toast for any other value.
     */
    private static final int SEND_RESULT_SUCCESS = 0;
    private static final int SEND_RESULT_DELETE_FAILED = 2;

    /**
     * Clearing this in onDestroy disposes pending load and send work, so their callbacks do not
     * reach views of a destroyed screen.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Mirrors the entries last passed to showLogs; sendLogs reads it to decide whether there is
     * anything to send.
     */
    private final List<LoginLogEntity> logs = new ArrayList<>();
    /**
     * Full date and time, used only for the summary start time; rows show time of day through
     * LoginLogAdapter.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private TextView startTimeView;
    private TextView statusView;
    private TextView elapsedView;
    private LoginLogAdapter logAdapter;

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_login_log);
        emptyLayout = (LinearLayout) findViewById(R.id.layout_login_log_empty);
        startTimeView = (TextView) findViewById(R.id.tv_login_log_start_time);
        statusView = (TextView) findViewById(R.id.tv_login_log_status);
        elapsedView = (TextView) findViewById(R.id.tv_login_log_total_elapsed);
        logAdapter = new LoginLogAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(logAdapter);
    }

    private void loadLogs() {
        disposables.add(LoginLogTracker.loadAllEntries()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<List<LoginLogEntity>>) this::showLogs, throwable -> {
                    // A load error is shown as an empty log, so the screen falls back to its empty
                    // state instead of failing.
                    showLogs(new ArrayList<>());
                }));
    }

    private String getAccount() {
        // An account passed by the launching intent takes precedence over the logged-in account
        // stored in the database.
        if (getIntent().hasExtra("login_log_account")) {
            return getIntent().getStringExtra("login_log_account");
        }
        return RootApplication.getDbHelper().getLoginAccount();
    }

    private void sendLogs() {
        // With nothing to send, resetSaveButtonProgress is called and a no-data toast shown; no
        // file is written or uploaded.
        if (logs.isEmpty()) {
            resetSaveButtonProgress();
            ToastUtils.instance.showResource(R.string.login_log_send_no_data);
            return;
        }
        String account = getAccount();
        // A copy is taken because showLogs clears and refills logs on the main thread while the
        // export runs on an io thread.
        final List<LoginLogEntity> sendingLogs = new ArrayList<>(logs);
        // The files directory and the account are read here on the main thread; the background
        // task only uses the captured values.
        File rootDir = getFilesDir();
        disposables.add(Single.fromCallable(() -> {
            File exportFile = LoginLogExporter.exportLoginLog(getApplicationContext(), rootDir, account, sendingLogs);
            FileUploader.upload("example-error-log/login-log", buildLogFileName(account), exportFile);
            // A file that still exists and cannot be deleted gives DELETE_FAILED, otherwise
            // SUCCESS; an exception from export or upload reaches the error consumer and its
            // failure toast.
            return exportFile.exists() && !exportFile.delete() ? SEND_RESULT_DELETE_FAILED : SEND_RESULT_SUCCESS;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> showSendResult((int) result), throwable -> {
                    resetSaveButtonProgress();
                    ToastUtils.instance.showResource(R.string.login_log_send_failed);
                }));
    }

    private String buildLogFileName(String account) {
        // The name joins login_log, account, app version code, shop id and a local timestamp with
        // underscores and ends in .log; the timestamp has date, hours and minutes, then seconds as
        // a separate part.
        String time = new SimpleDateFormat("yyyyMMdd_HHmm_ss", Locale.getDefault()).format(new Date());
        return "login_log_"
                + account
                + "_"
                + NumberUtil.getVersionCode(getApplicationContext())
                + "_"
                + RootApplication.getDbHelper().getShopId()
                + "_"
                + time
                + ".log";
    }

    private void showSendResult(int result) {
        resetSaveButtonProgress();
        if (result == SEND_RESULT_SUCCESS) {
            ToastUtils.instance.showResource(R.string.login_log_send_success);
        } else if (result == SEND_RESULT_DELETE_FAILED) {
            ToastUtils.instance.showResource(R.string.login_log_send_success_delete_failed);
        } else {
            ToastUtils.instance.showResource(R.string.login_log_send_failed);
        }
    }

    private void showLogs(List<LoginLogEntity> entries) {
        // A null list and an empty list are treated alike and both show the empty state.
        boolean hasLogs = entries != null && !entries.isEmpty();
        logs.clear();
        if (hasLogs) {
            logs.addAll(entries);
        }
        emptyLayout.setVisibility(hasLogs ? View.GONE : View.VISIBLE);
        recyclerView.setVisibility(hasLogs ? View.VISIBLE : View.GONE);
        if (!hasLogs) {
            startTimeView.setText(R.string.login_log_summary_empty);
            statusView.setText(R.string.login_log_status_none);
            elapsedView.setText(R.string.login_log_elapsed_none);
            logAdapter.setNewData(new ArrayList<>());
            return;
        }

        // Checked before the data changes: only when the list was already scrolled to the bottom
        // does it jump to the new last entry, so a user reading older rows keeps their place.
        boolean isBottom = !recyclerView.canScrollVertically(1);
        logAdapter.setNewData(new ArrayList<>(entries));
        // The first entry's event time is shown as the start, and the last entry drives the status
        // line and total elapsed time.
        LoginLogEntity firstEntity = entries.get(0);
        LoginLogEntity lastEntity = entries.get(entries.size() - 1);
        startTimeView.setText(getString(R.string.login_log_summary_start_time, dateFormat.format(new Date(firstEntity.getEventTime()))));
        statusView.setText(statusText(entries, lastEntity));
        statusView.setTextColor(statusColor(entries, lastEntity));
        elapsedView.setText(getString(R.string.login_log_summary_elapsed, lastEntity.getElapsedMs()));
        if (isBottom) {
            recyclerView.scrollToPosition(entries.size() - 1);
        }
    }

    /**
     * Precedence: a last entry at stage LOGIN_SUCCESS with status 1 is success, a last status of 3
     * is failed, any SLOW_LOGIN_WARNING entry anywhere is slow, else running. For example, a slow
     * warning followed by a last status of 3 reads as failed.
     */
    private String statusText(List<LoginLogEntity> entries, LoginLogEntity lastEntity) {
        if ("LOGIN_SUCCESS".equals(lastEntity.getStage()) && lastEntity.getStatus() == 1) {
            return getString(R.string.login_log_status_success);
        }
        if (lastEntity.getStatus() == 3) {
            return getString(R.string.login_log_status_failed);
        }
        for (LoginLogEntity entry : entries) {
            if ("SLOW_LOGIN_WARNING".equals(entry.getStage())) {
                return getString(R.string.login_log_status_slow);
            }
        }
        return getString(R.string.login_log_status_running);
    }

    /**
     * Walks the same checks in the same order as statusText, so the colour always matches the
     * text: green, red, caveat, then main text colour.
     */
    private int statusColor(List<LoginLogEntity> entries, LoginLogEntity lastEntity) {
        if ("LOGIN_SUCCESS".equals(lastEntity.getStage()) && lastEntity.getStatus() == 1) {
            return getResources().getColor(com.ixsalia.db.R.color.green_color_10500);
        }
        if (lastEntity.getStatus() == 3) {
            return getResources().getColor(com.ixsalia.db.R.color.red_color_10500);
        }
        for (LoginLogEntity entry : entries) {
            if ("SLOW_LOGIN_WARNING".equals(entry.getStage())) {
                return getResources().getColor(com.ixsalia.db.R.color.caveat_text_color);
            }
        }
        return getResources().getColor(com.ixsalia.db.R.color.main_text_color);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(R.layout.activity_login_log);
        setTitleTextView(R.string.login_log_title);
        // The send action in the title bar is the only trigger for sendLogs.
        setTitleTextViewRight(getText(R.string.login_log_send), true, view -> {
            TrackViewHelper.trackViewOnClick(view);
            sendLogs();
        });
        CommonUtil.hideKeyboard(this);
        initViews();
        // loadLogs runs after initViews, because showLogs uses the views and adapter set up there.
        loadLogs();
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }
}
