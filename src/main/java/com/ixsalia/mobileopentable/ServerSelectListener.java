package com.ixsalia.mobileopentable;

import com.ixsalia.dcb.api.util.ServerAddressStore;
import com.ixsalia.ui.dialog.ListSelectDialog;

/** A till address picked from the ones the link found: it is kept and the link connects to it. */
class ServerSelectListener implements ListSelectDialog.OnItemSelectedListener {
    private final OrderResultActivity activity;
    private final String[] addresses;

    ServerSelectListener(OrderResultActivity activity, String[] addresses) {
        this.activity = activity;
        this.addresses = addresses;
    }

    @Override
    public void onItemSelected(int position) {
        new ServerAddressStore(activity).setServerAddress(addresses[position]);
        activity.showProgress();
        new ReconnectThread(activity).start();
    }
}
