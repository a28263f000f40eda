/*
 * Runs a test screen that repeatedly sends one of three kinds of request through a
 * MeituanRequestSender, at an interval the user enters in seconds. Each start button reads the
 * count and interval fields, configures the sender, and schedules a Runnable on the activity's
 * Handler. That Runnable reposts itself after every request, so it keeps running until the stop
 * button or onDestroy removes all three tasks.
 */
package com.ixsalia.meituan.test;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsalia.meituan.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.util.CommonUtil;

public class MeituanTestActivity extends ActivityRoot {

    EditText countEditText;
    TextView timeText;
    TextView resultText;
    Button receiveButton;
    Button pendingButton;
    Button allButton;
    Button stopButton;

    EditText shopIdEditText;
    EditText intervalEditText;

    /**
     * All three tasks share this delay, and every start click overwrites it, so a running task
     * uses the newest value from its next repost onward.
     */
    int intervalMillis = 1000;

    Handler handler = new Handler();

    MeituanRequestSender sender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meituan_test);
        receiveButton = (Button) findViewById(R.id.receiveButton);
        pendingButton = (Button) findViewById(R.id.pendingButton);
        allButton = (Button) findViewById(R.id.allButton);
        countEditText = (EditText) findViewById(R.id.etCount);
        timeText = (TextView) findViewById(R.id.tvTime);
        stopButton = (Button) findViewById(R.id.stopButton);
        intervalEditText = (EditText) findViewById(R.id.etTime);
        shopIdEditText = (EditText) findViewById(R.id.etShopid);
        resultText = (TextView) findViewById(R.id.tvResult);

        shopIdEditText.setText("403321");

        sender = new MeituanRequestSender(this, timeText, resultText);

        setListeners();
    }

    @Override
    protected void onDestroy() {
        // Removing the queued tasks stops the self-reposting chains from calling the sender after
        // the activity is destroyed.
        handler.removeCallbacks(receiveTask);
        handler.removeCallbacks(pendingTask);
        handler.removeCallbacks(allTask);
        super.onDestroy();
    }

    /**
     * Posting itself again after each request keeps the loop running indefinitely; only
     * removeCallbacks ends it.
     */
    Runnable receiveTask = new Runnable() {
        @Override
        public void run() {
            sender.requestReceive();
            handler.postDelayed(this, intervalMillis);
        }
    };

    Runnable pendingTask = new Runnable() {
        @Override
        public void run() {
            sender.requestPending();
            handler.postDelayed(this, intervalMillis);
        }
    };

    Runnable allTask = new Runnable() {
        @Override
        public void run() {
            sender.requestAll();
            handler.postDelayed(this, intervalMillis);
        }
    };

    public void setListeners() {
        receiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                int count = CommonUtil.parseInt(countEditText.getText().toString());
                // The field holds seconds, so an entry of 3 gives 3000 ms between requests.
                intervalMillis = CommonUtil.parseInt(intervalEditText.getText().toString()) * 1000;
                // Only the receive button pushes the shop id into the sender; the pending and all
                // buttons keep whatever shop id the sender already holds.
                sender.setShopId(CommonUtil.parseInt(shopIdEditText.getText().toString()));
                sender.setCount(count);
                // The first request also waits one full interval, because the task is posted with
                // a delay rather than run at once.
                handler.postDelayed(receiveTask, intervalMillis);
            }
        });
        pendingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                int count = CommonUtil.parseInt(countEditText.getText().toString());
                intervalMillis = CommonUtil.parseInt(intervalEditText.getText().toString()) * 1000;
                sender.setCount(count);
                handler.postDelayed(pendingTask, intervalMillis);
            }
        });
        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                int count = CommonUtil.parseInt(countEditText.getText().toString());
                intervalMillis = CommonUtil.parseInt(intervalEditText.getText().toString()) * 1000;
                sender.setCount(count);
                handler.postDelayed(allTask, intervalMillis);
            }
        });

        // Stop cancels all three tasks whichever button started them, since removing a task that
        // is not queued has no effect.
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                handler.removeCallbacks(receiveTask);
                handler.removeCallbacks(pendingTask);
                handler.removeCallbacks(allTask);
            }
        });
    }
}
