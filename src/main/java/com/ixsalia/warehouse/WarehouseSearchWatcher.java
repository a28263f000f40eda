package com.ixsalia.warehouse;

import android.text.Editable;
import android.text.TextWatcher;

/** The warehouse list's search field: each change lists the warehouses matching what is typed. */
class WarehouseSearchWatcher implements TextWatcher {
    private final Warehouse screen;

    WarehouseSearchWatcher(Warehouse screen) {
        this.screen = screen;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        screen.searchKeyword = s.toString();
        screen.loadList(screen.searchKeyword);
    }
}
