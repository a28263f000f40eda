/*
 * Diagnostic step that pings a given host through NetworkUtils and marks itself passed or failed
 * by the result.
 */
package com.ixsalia.print.type.net.diagnose;

import android.content.Context;

import com.ixsalia.infrastructure.R;
import com.ixsalia.print.diagnose.DiagnoseStep;
import com.ixsalia.util.NetworkUtils;

public class NetPingCheck extends DiagnoseStep {
    String host;
    Context context;
    public NetPingCheck(Context context, String host) {
        super("ping " + host);
        this.context = context;
        this.host = host;
    }

    @Override
    public void run() {
        markRunning();
        log("ping " + host);
        if (NetworkUtils.ping(host,5)) {
            log(context.getString(R.string.diagnose_state_pass));
        } else {
            log(context.getString(R.string.diagnose_net_printer_ping_1_failed));
            markFailed();
            return;
        }

        markPassed();
    }
}
