package com.ixsalia.opentable.common;

/**
 * Tracks whether the LAN link's connection check has answered: a thread waiting for the answer is woken when it is
 * marked checked.
 */
public class ConnectionCheckTracker {
    private boolean checked;

    public synchronized void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** Wakes the threads waiting for the check's answer. */
    public synchronized void notifyChecked() {
        notifyAll();
    }
}
