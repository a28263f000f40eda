/*
 * Dialog list entry that exposes its id and name through DialogItem. The same name serves as both
 * the dialog text and the text-view text. The nullable value is reachable only as a package field.
 */
package app.poll.labels;

import androidx.annotation.Nullable;

import com.ixsalia.db.dialog.DialogItem;

public class OptionItem implements DialogItem {
    long id;
    CharSequence name;
    @Nullable
    String value;

    public OptionItem(long id, CharSequence name, @Nullable String value) {
        this.id = id;
        this.name = name;
        this.value = value;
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
