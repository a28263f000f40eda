package com.ixsalia.mobileopentable;

/** The "already paid" notice stays two seconds, then the screen's UI handler closes it with its result. */
class PaidNoticeThread extends Thread {
    private final OrderResultActivity activity;

    PaidNoticeThread(OrderResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.uiHandler.sendEmptyMessageDelayed(0, 2000);
    }
}
