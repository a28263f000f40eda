package com.ixsalia.warehouse;

import android.content.Intent;
import android.view.View;

/** The warehouse list's title button (labelled "new") opens the create screen. */
class WarehouseHelpClickListener implements View.OnClickListener {
    private final Warehouse screen;

    WarehouseHelpClickListener(Warehouse screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        screen.startActivity(new Intent(screen, WarehouseCreate.class));
    }
}
