/*
 * Diagnostic step that passes when the device reports a network connection and fails otherwise,
 * logging a localized message for each outcome. run marks the step running first, then marks it
 * either passed or failed.
 */
package com.ixsalia.print.type.net.diagnose;

import android.content.Context;

import com.ixsalia.infrastructure.R;
import com.ixsalia.print.diagnose.DiagnoseStep;
import com.ixsalia.util.NetworkUtils;

public class NetConnectivityCheck extends DiagnoseStep {
    Context context;
    public NetConnectivityCheck(Context context) {
        super(context.getString(R.string.diagnose_net_printer_connectivity_title));
        this.context = context;
    }

    @Override
    public void run() {
        markRunning();
        log(context.getString(R.string.diagnose_net_printer_connectivity_1));
        // Only the device's own connection is tested here, since the call takes nothing but the
        // context and no printer address is involved.
        if (NetworkUtils.isNetworkConnected(context)) {
            log(context.getString(R.string.diagnose_state_pass));
            markPassed();
        } else {
            log(context.getString(R.string.diagnose_net_printer_connectivity_1_failed));
            markFailed();
        }
    }
}
