/*
 * Drives the new-orders entry that lives in the host activity's layout: it wires the entry's click
 * to open OpenTableNewsOrderActivity and shows a dot badge with the pending order count. Setup
 * runs in onAttach, which Android calls before onCreate, so the view holder exists by the time the
 * broadcast receiver can fire. The badge starts from the count stored in preferences and is then
 * refreshed by "NEW_OPEN_TABLE_MESSAGE" broadcasts. On detach the entry is hidden unless open
 * table mode and new open table mode are both on.
 */
package com.ixsalia.main.module.newopentable;
import io.reactivex.disposables.CompositeDisposable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.diamond.R;
import com.ixsalia.main.PosActivityRootViewModel;
import com.ixsalia.newopentable.OpenTableNewsOrderActivity;
import com.ixsalia.opentable.common.TableUtils;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.FragmentRoot;
import com.ixsalia.ui.dotview.IconDotTextView;

public class PosActivityNewScanOrderFragment extends FragmentRoot {
    public static String TAG = PosActivityNewScanOrderFragment.class.getSimpleName();

    /**
     * Disposed in tearDownNewsEntry when the fragment detaches.
     */
    CompositeDisposable disposables = new CompositeDisposable();
    private NewsViewHolder holder;
    /**
     * Live only between onCreate and onDestroy, where it is registered and unregistered on the
     * same activity.
     */
    BroadcastReceiver orderCountReceiver;

    public PosActivityNewScanOrderFragment() {
    }

    public PosActivityNewScanOrderFragment(PosActivityRootViewModel viewModel) {
    }


    /**
     * Setup only ever makes the entry visible; when scan ordering is off its visibility is left as
     * the layout sets it.
     */
    private void setupNewsEntry() {
        holder.newsFrame.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            Intent intent = new Intent(getActivity(), OpenTableNewsOrderActivity.class);
            startActivity(intent);
        });
        if (AppConfiguration.getInstance().isScanOrderEnabled()) {
            holder.newsFrame.setVisibility(View.VISIBLE);
        }
        // The stored count is a long narrowed to int: 3 shows a badge of 3, and 0 hides the dot.
        updateOrderCount((int) RootApplication.getPreferenceManager().getNewOrderCount());
    }

    private void tearDownNewsEntry() {
        // When the entry is hidden, its click listener is also cleared, so it can no longer launch
        // the orders screen after detach.
        if (!AppConfiguration.getInstance().isOpenTableEnabled() || !TableUtils.isNewOpenTable()) {
            holder.newsFrame.setVisibility(View.GONE);
            holder.newsFrame.setOnClickListener(null);
        }
        disposables.dispose();
    }

    private void updateOrderCount(int orderCount) {
        // Zero hides the badge; any other value is shown as the dot number.
        if (orderCount != 0) {
            holder.newsFrame.setDotNumber(orderCount);
            holder.newsFrame.setDotVisible(true);
        } else {
            holder.newsFrame.setDotVisible(false);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws ClassCastException if the host is not an AppCompatActivity.
        AppCompatActivity activity = (AppCompatActivity) context;
        View windowRoot = activity.findViewById(R.id.pos_activity_root);
        holder = new NewsViewHolder(windowRoot);
        setupNewsEntry();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderCountReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the extra counts as 0, which hides the badge.
                long orderCount = intent.getLongExtra("ORDER_COUNT", 0L);
                updateOrderCount((int) orderCount);
            }
        };

        getActivity().registerReceiver(orderCountReceiver, new IntentFilter("NEW_OPEN_TABLE_MESSAGE"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(orderCountReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        tearDownNewsEntry();
    }

    static class NewsViewHolder {
        IconDotTextView newsFrame;

        NewsViewHolder(View root) {
            newsFrame = root.findViewById(R.id.NewsFrame);
            TextView completeButton = root.findViewById(R.id.complete_button);
        }
    }
}
