/*
 * Reacts to status changes of a print job that changes an IP. Once the job is finished it logs the
 * outcome and passes status 4 on as result code 0 and status 5 as result code 4 to the owner's
 * result listener, if one is set. When restartOnEnd is set, it then starts the owner again with
 * its stored request, whatever the final status.
 */
package com.ixsalia.print.type.net;

import com.ixsalia.print.model.PrintJob;
import com.ixsalia.util.log.Logger;

class ChangeIpListener implements PrintJob.StatusListener {
    final boolean restartOnEnd;
    final PayTypeItemLayout owner;

    ChangeIpListener(PayTypeItemLayout owner, boolean restartOnEnd) {
        this.owner = owner;
        this.restartOnEnd = restartOnEnd;
    }

    @Override
    public void onStatusChanged(PrintJob printJob, int status) {
        if (printJob.isFinished()) {
            Logger.instance.log(PayTypeItemLayout.TAG, "change ip job ended, result: %s", new Object[]{status == 4 ? "Success" : "Failed"});
            if (status == 4) {
                if (owner.resultListener != null) {
                    owner.resultListener.onResult(0);
                }
            } else if (status == 5) {
                if (owner.resultListener != null) {
                    owner.resultListener.onResult(4);
                }
            }
            // The restart happens after any result is reported, and also for finished statuses
            // other than 4 and 5.
            if (restartOnEnd) {
                owner.start(owner.request);
            }
        }
    }
}
