/*
 * Runs a query through QueryDispatcher while a 12-second timer guards the loading state. If no
 * result cancels the timer first, the timer shows a connection-timeout toast and clears loading on
 * the UI thread. Results are posted through ThreadUtil.post to the view and then cancel the
 * current timer. Each new query cancels the timer left by the one before.
 */
package com.ixsalia.member.query;

import android.app.Activity;
import android.content.Context;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.member.QueryParams;
import com.ixsalia.ordertool.event.ReturnOrderAreaEvent;
import com.ixsalia.print.util.ThreadUtil;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.vip.R;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Dispatches to {@link CallbackQueryRunner}
 */
public class TimedQuery implements QueryRunner {
    private QueryView view;
    private Context context;
    private Timer timer;
    private CallbackQueryRunner dispatcher;

    public TimedQuery(QueryView view, Context context) {
        this.view=view;
        this.context=context;
        // Registration on the default EventBus happens only when order tool mode is nonzero, so
        // the subscriber below gets events only in that mode.
        if (RootApplication.getSettings().getOrderToolMode() != 0) {
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
        }
        dispatcher = new QueryDispatcher(context);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onReturnOrderAreaTableDataEvent(ReturnOrderAreaEvent event) {
        event.getType();
        throw null;
    }


    @Override
    public void runQuery(int bPartnerType, int action, QueryParams params) {
        // Cancelling the previous timer keeps an older query's timeout toast from firing over a
        // newer query.
        if (timer != null) {
            timer.cancel();
        }
        // The timer is also kept in a final local, so the task cancels its own timer even after
        // the field points to a newer one.
        final Timer queryTimer = new Timer();
        timer = queryTimer;
        // 阻止加载动画一直转
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                queryTimer.cancel();
                // With a non-Activity context the timeout only cancels the timer: no toast appears
                // and loading stays on.
                if (context instanceof Activity) {
                    ((Activity) context).runOnUiThread(() -> {
                        String message = context.getString(R.string.connection_timeout_try_again);
                        ToastUtils.instance.showText(message);
                        view.setLoading(false);
                    });
                }
            }
        }, 12000);

        // LocalQuery calls back on an io thread, so the result is handed to ThreadUtil.post before
        // it reaches the view.
        dispatcher.runQueryWithCallback(bPartnerType, action, params, new QueryCallback() {
            @Override
            public void onResult(List<Map<String, String>> arrList, int action) {
                ThreadUtil.post(() -> {
                    view.onResult(arrList, action);
                    // The field is read when the posted task runs, so this cancels whatever timer
                    // is current at that moment, and purge then drops cancelled tasks from that
                    // timer's queue.
                    if (timer != null) {
                        timer.cancel();
                        timer.purge();
                    }
                });
            }
        });
    }
}
