package com.ixsalia.warehouse;

import android.view.View;

/** The warehouse list's back button closes the list. */
class WarehouseBackClickListener implements View.OnClickListener {
    private final Warehouse screen;

    WarehouseBackClickListener(Warehouse screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        screen.finish();
    }
}
