package com.ixsalia.eleme;

import app.poll.labels.OptionItem;

/** An entry of the Eleme screen's pick lists (the pickup code formats): its id and name. */
class DocRecordWriter extends OptionItem {

    DocRecordWriter(int id, String name) {
        super(id, name, null);
    }

    int getId() {
        return (int) getIdOfItem();
    }

    String getName() {
        return getTextOfDialogItem().toString();
    }
}
