package com.ixsalia.opentable;

import android.content.Context;
import android.content.Intent;

import com.ixsalia.db.DbApplication;
import com.ixsalia.opentable.common.OpenTableException;
import com.ixsalia.opentable.common.StatusCallback;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.log.Logger2;

/**
 * Handles the server's OPEN_TABLE push (a table of the shop changed elsewhere): passes the message
 * on to the open-table screens as the OPEN_TABLE_MESSAGE broadcast, the way the new open table's
 * pushes reach its screens. The callback, when given, learns whether a message was passed on.
 */
public final class OpenTableMessageHandler {

    public static final String ACTION_OPEN_TABLE_MESSAGE = "OPEN_TABLE_MESSAGE";
    public static final String EXTRA_MESSAGE = "message";

    public static final OpenTableMessageHandler instance = new OpenTableMessageHandler();

    private OpenTableMessageHandler() {
    }

    public void handle(String message, StatusCallback callback) {
        boolean passedOn = false;
        if (!StringUtils.isBlank(message)) {
            Context context = DbApplication.getContext();
            Intent intent = new Intent(ACTION_OPEN_TABLE_MESSAGE);
            intent.setPackage(context.getPackageName());
            intent.putExtra(EXTRA_MESSAGE, message);
            context.sendBroadcast(intent);
            passedOn = true;
        }
        if (callback != null) {
            try {
                callback.onStatus(passedOn);
            } catch (OpenTableException e) {
                Logger2.log("OpenTable", e.getExceptionHint(), e.getExceptionContent());
            }
        }
    }
}
