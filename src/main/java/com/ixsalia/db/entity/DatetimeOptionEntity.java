/*
 * Wraps a date-time choice for a dialog: an id, an array of datetime values, texts for text views
 * and a dialog label, all stored as given and returned through getters and DialogItem.
 */
package com.ixsalia.db.entity;

import com.ixsalia.db.dialog.DialogItem;

public class DatetimeOptionEntity implements DialogItem {
    long id;
    long[] datetime;
    String[] textOfTextView;
    String textOfDialog;

    public DatetimeOptionEntity(long id, long[] datetime, String[] textOfTextView, String textOfDialog) {
        this.id = id;
        this.datetime = datetime;
        this.textOfTextView = textOfTextView;
        this.textOfDialog = textOfDialog;
    }

    /**
     * Returns the stored array itself, not a copy, so changes a caller makes to its elements show
     * in this entity.
     */
    public long[] getDatetime() {
        return datetime;
    }

    public String[] getDatetimeString() {
        return textOfTextView;
    }

    @Override
    public long getIdOfItem() {
        return id;
    }

    @Override
    public CharSequence getTextOfDialogItem() {
        return textOfDialog;
    }

    @Override
    public CharSequence getTextOfTextView() {
        return textOfDialog;
    }
}
