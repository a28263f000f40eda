/*
 * Both methods build an implicit intent and hand it to start, which adds the new-task flag for
 * contexts that are not activities.
 */
package com.ixsalia.util.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Opens a page in the browser or hands a link to the apps that share text. */
public final class ShareUtil {
    private ShareUtil() {
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openUrl(Context context, String url, String title) {
        // The title is not used when opening a page.
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void share(Context context, String url, String title) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        // A title "Menu" and url "u" send "Menu u"; a null title sends the url alone.
        send.putExtra(Intent.EXTRA_TEXT, title == null ? url : title + " " + url);
        // The chooser also shows the title as its heading.
        start(context, Intent.createChooser(send, title));
    }

    public static void shareUrl(Context context, String url, String title) {
        share(context, url, title);
    }
}
