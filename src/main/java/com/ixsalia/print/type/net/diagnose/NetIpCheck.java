/*
 * Two-stage diagnostic step for a printer address. It first checks that the string is a valid IP,
 * then asks NetworkUtils whether the address is available. Each stage logs its own message, and
 * the first failing stage marks the step failed and returns.
 */
package com.ixsalia.print.type.net.diagnose;

import android.content.Context;

import com.ixsalia.infrastructure.R;
import com.ixsalia.print.diagnose.DiagnoseStep;
import com.ixsalia.util.NetworkUtils;

public class NetIpCheck extends DiagnoseStep {
    String ip;
    Context context;
    public NetIpCheck(Context context, String ip) {
        super(context.getString(R.string.diagnose_net_printer_ip_title));
        this.ip = ip;
        this.context = context;
    }

    @Override
    public void run() {
        markRunning();
        log(context.getString(R.string.diagnose_net_printer_ip_1) + ip);
        if (NetworkUtils.isValidIp(ip)) {
            log(context.getString(R.string.diagnose_state_pass));
        } else {
            log(context.getString(R.string.diagnose_net_printer_ip_1_failed));
            markFailed();
            // Returning here means the availability check only ever runs on an address that passed
            // the format check.
            return;
        }
        log(context.getString(R.string.diagnose_net_printer_ip_2));
        if (NetworkUtils.isIpAvailable(ip)) {
            log(context.getString(R.string.diagnose_state_pass));
        } else {
            log(context.getString(R.string.diagnose_net_printer_ip_2_failed));
            markFailed();
            return;
        }

        // Passed is marked only when both stages have logged a pass.
        markPassed();
    }
}
