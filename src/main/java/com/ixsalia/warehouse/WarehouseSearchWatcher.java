package com.ixsalia.warehouse;

import android.text.Editable;

import com.ixsalia.ui.SimpleTextWatcher;

/** The warehouse list's search field: each change lists the warehouses matching what is typed. */
class WarehouseSearchWatcher extends SimpleTextWatcher {
    private final Warehouse screen;

    WarehouseSearchWatcher(Warehouse screen) {
        this.screen = screen;
    }

    @Override
    public void afterTextChanged(Editable s) {
        screen.searchKeyword = s.toString();
        screen.loadList(screen.searchKeyword);
    }
}
