/*
 * Provides a debug screen with a single button that opens the customer display through the shared
 * CustomerDisplayConfig instance, clears it, shows a fixed number and closes it again, reporting
 * open or write failures as a toast.
 */
package com.ixsalia.pos.hardware;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.ixsalia.customerdisplay.CustomerDisplayDevice;
import com.ixsalia.diamond.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.FragmentRoot;
import com.ixsalia.ui.ViewUtils;
import com.ixsalia.util.helpers.ToastUtils;

import java.io.IOException;

public class CustomerDisplayDebugFragment extends FragmentRoot {
    private DebugViewHolder views;

    private CustomerDisplayConfig config;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_customer_display_debug, null);
        views = new DebugViewHolder(root);

        // The config is taken from the shared instance once, when the view is created, and the
        // click handler uses that reference for every press.
        config = CustomerDisplayConfig.instance;

        views.debugButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                try {
                    // A new device is opened on each click and is closed before the handler
                    // returns, so nothing stays open between presses.
                    CustomerDisplayDevice display = config.openDevice();
                    try {
                        display.clear();
                        display.display(123412);
                    } finally {
                        // Closing in finally releases the device even when clear or display
                        // throws; the exception then reaches the outer catch.
                        display.close();
                    }
                } catch (SecurityException | IOException e) {
                    // Only SecurityException and IOException are caught here; the toast shows the
                    // exception message, and any other exception type propagates out of the click
                    // handler.
                    ToastUtils.instance.showText(e.getMessage());
                    e.printStackTrace();
                }
            }
        });
        return root;
    }

    private static class DebugViewHolder {
        public Button debugButton;
        public DebugViewHolder(View root) {
            debugButton = ViewUtils.findView(root, R.id.btn);
        }

    }
}
