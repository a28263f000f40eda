/*
 * Forwards status changes of registered printer jobs to one shared listener. register gives a job
 * a status listener that calls dispatch on each change, passing the registered job rather than the
 * callback's job argument. dispatch does nothing while no listener is set, and setListener
 * replaces any earlier listener.
 */
package com.ixsalia.print.failed;

import java.util.Collection;

public class PrintEventDispatcher {
    public interface PrintEventListener {
        void onPrintEvent(com.ixsalia.print.model.PrintJob job);
    }

    private static PrintEventDispatcher instance = null;
    private PrintEventListener listener;

    private PrintEventDispatcher() {
    }

    public static PrintEventDispatcher getInstance() {
        if (instance == null) {
            instance = new PrintEventDispatcher();
        }
        return instance;
    }

    public void dispatch(com.ixsalia.print.model.PrintJob job) {
        if (listener != null) {
            listener.onPrintEvent(job);
        }
    }

    public void setListener(PrintEventListener l) {
        listener = l;
    }

    public void register(final com.ixsalia.print.model.PrintJob job) {
        job.setStatusListener(new com.ixsalia.print.model.PrintJob.StatusListener() {
            @Override
            public void onStatusChanged(com.ixsalia.print.model.PrintJob changedJob, int status) {
                dispatch(job);
            }
        });
    }

    public void registerAll(Collection<com.ixsalia.print.model.PrintJob> jobs) {
        for (final com.ixsalia.print.model.PrintJob job : jobs) {
            register(job);
        }
    }
}
