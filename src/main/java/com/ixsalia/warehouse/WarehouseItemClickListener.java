package com.ixsalia.warehouse;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/** A tap on a warehouse of the list opens its edit screen (the row's id as "warehouseID"). */
class WarehouseItemClickListener implements AdapterView.OnItemClickListener {
    private final Warehouse screen;

    WarehouseItemClickListener(Warehouse screen) {
        this.screen = screen;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        screen.startActivity(new Intent(screen, WarehouseChange.class).putExtra("warehouseID", id));
    }
}
