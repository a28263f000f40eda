package com.ixsalia.eleme;

import com.ixsalia.db.dialog.DialogItem;

/** An entry of the Eleme screen's pick lists (the pickup code formats): its id and name. */
class DocRecordWriter implements DialogItem {
    private final int id;
    private final String name;

    DocRecordWriter(int id, String name) {
        this.id = id;
        this.name = name;
    }

    int getId() {
        return id;
    }

    String getName() {
        return name;
    }

    @Override
    public long getIdOfItem() {
        return id;
    }

    @Override
    public CharSequence getTextOfDialogItem() {
        return name;
    }

    @Override
    public CharSequence getTextOfTextView() {
        return name;
    }
}
