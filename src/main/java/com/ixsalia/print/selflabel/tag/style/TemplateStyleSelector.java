package com.ixsalia.print.selflabel.tag.style;

import android.app.Activity;
import android.content.Intent;

/**
 * Lets the label designer pick a picture from the device's gallery; the picked picture's uri comes
 * back to the activity under the given request code (23: a picture item, 24: the background).
 * Written from TagTemplatePresenter's call (not in the first commit).
 */
public final class TemplateStyleSelector {
    private TemplateStyleSelector() {
    }

    public static void select(int requestCode, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }
}
