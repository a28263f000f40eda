/*
 * Diagnostic step that looks up the gateway address, logs it and pings it through NetworkUtils. A
 * successful ping marks the step passed, and any other result marks it failed.
 */
package com.ixsalia.print.type.net.diagnose;

import android.content.Context;

import com.ixsalia.infrastructure.R;
import com.ixsalia.print.diagnose.DiagnoseStep;
import com.ixsalia.util.NetworkUtils;

public class NetGatewayCheck extends DiagnoseStep {
    Context context;
    public NetGatewayCheck(Context context) {
        super(context.getString(R.string.diagnose_net_printer_gateway_title));
        this.context = context;
    }

    @Override
    public void run() {
        markRunning();
        // The gateway value is appended to the log message exactly as returned, and that same
        // value is then passed to ping, so the log shows what was actually pinged.
        String gateway= NetworkUtils.getGateway(context);
        log(context.getString(R.string.diagnose_net_printer_gateway_1) + gateway);
        if (NetworkUtils.ping(gateway, 5)) {
            log(context.getString(R.string.diagnose_state_pass));
            markPassed();
        } else {
            log(context.getString(R.string.diagnose_net_printer_gateway_1_failed));
            markFailed();
        }
    }
}
