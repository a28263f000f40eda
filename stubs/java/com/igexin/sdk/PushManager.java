/*
 * Stand-in for the Getui push SDK (com.igexin.sdk), which no registry serves. There is no push
 * cloud here: initialize gives the device a client id (kept in its own preferences) and reports it,
 * with the online state, to the app's GTIntentService (the service of the app's manifest that
 * extends it); alias and tag commands are kept on the device and answered through the same
 * service, as the real channel answers them. Feedback for a delivered message is recorded.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import com.igexin.sdk.message.BindAliasCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.QueryTagCmdMessage;
import com.igexin.sdk.message.SetTagCmdMessage;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private static final String PREFS = "getui_standin";
    private boolean online;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void initialize(Context context) {
        SharedPreferences prefs = prefs(context);
        String clientId = prefs.getString("clientId", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("clientId", clientId).apply();
        }
        online = true;
        deliver(context, GTIntentService.EVENT_CLIENT_ID, clientId);
        deliver(context, GTIntentService.EVENT_ONLINE_STATE, true);
    }

    public boolean queryPushOnLine(Context context) {
        return online;
    }

    public boolean bindAlias(Context context, String alias, String sn) {
        prefs(context).edit().putString("alias", alias).putString("aliasSn", sn).apply();
        deliver(context, GTIntentService.EVENT_COMMAND_RESULT, new BindAliasCmdMessage(sn, "0"));
        return true;
    }

    public boolean queryTag(Context context, String sn) {
        Set<String> names = prefs(context).getStringSet("tags", new HashSet<>());
        Tag[] tags = new Tag[names.size()];
        int i = 0;
        for (String name : names) {
            tags[i] = new Tag();
            tags[i++].setName(name);
        }
        deliver(context, GTIntentService.EVENT_COMMAND_RESULT, new QueryTagCmdMessage(sn, "0", tags));
        return true;
    }

    /** Replaces the device's tags with the non-null ones given; answers 0 (done). */
    public int setTag(Context context, Tag[] tags, String sn) {
        Set<String> names = new HashSet<>();
        for (Tag tag : tags) {
            if (tag != null && tag.getName() != null) {
                names.add(tag.getName());
            }
        }
        prefs(context).edit().putStringSet("tags", names).apply();
        deliver(context, GTIntentService.EVENT_COMMAND_RESULT, new SetTagCmdMessage(sn, "0"));
        return 0;
    }

    /** Records that the message of this task was handled; false without a task or message id. */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        if (taskId == null || messageId == null) {
            return false;
        }
        prefs(context).edit().putInt("feedback:" + taskId + ":" + messageId, actionId).apply();
        return true;
    }

    private static void deliver(Context context, String event, Serializable value) {
        Class<?> service = findIntentService(context);
        if (service == null) {
            return;
        }
        Intent intent = new Intent(context, service);
        intent.putExtra(GTIntentService.EXTRA_EVENT, event);
        intent.putExtra(GTIntentService.EXTRA_VALUE, value);
        context.startService(intent);
    }

    private static Class<?> findIntentService(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            if (info.services == null) {
                return null;
            }
            for (ServiceInfo service : info.services) {
                Class<?> cls = Class.forName(service.name);
                if (GTIntentService.class.isAssignableFrom(cls)) {
                    return cls;
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
