/*
 * Serializable contract for a dialog entry: a numeric id, plus separate texts for the dialog list
 * and for a text view.
 */
package com.ixsalia.db.dialog;

import java.io.Serializable;

public interface DialogItem extends Serializable {

    /** dialog中item的id */
    long getIdOfItem();

    /** 对话框的item的显示内容 */
    CharSequence getTextOfDialogItem();

    /** 文本框的显示内容 */
    CharSequence getTextOfTextView();
}
