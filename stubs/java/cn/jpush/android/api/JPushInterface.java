/*
 * Stand-in for the JPush SDK (cn.jpush.android), which no registry serves. There is no push cloud
 * here: the device's registration id, alias and tags are kept in its own preferences, and each
 * operation's result goes to the app's JPushMessageReceiver as the real SDK sends it, in a
 * broadcast to this package.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import cn.jpush.android.service.JPushMessageReceiver;

public class JPushInterface {
    private static final String PREFS = "jpush_standin";

    private JPushInterface() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getRegistrationID(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString("registrationId", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs.edit().putString("registrationId", id).apply();
        }
        return id;
    }

    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString("alias", alias).apply();
        getAlias(context, sequence);
    }

    public static void getAlias(Context context, int sequence) {
        send(context, JPushMessageReceiver.ACTION_ALIAS,
                new JPushMessage(sequence, 0, prefs(context).getString("alias", null), null));
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        prefs(context).edit().putStringSet("tags", new HashSet<>(tags)).apply();
        getAllTags(context, sequence);
    }

    public static void getAllTags(Context context, int sequence) {
        send(context, JPushMessageReceiver.ACTION_TAGS, new JPushMessage(sequence, 0, null,
                new HashSet<>(prefs(context).getStringSet("tags", new HashSet<>()))));
    }

    private static void send(Context context, String action, JPushMessage message) {
        Intent intent = new Intent(JPushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(JPushMessageReceiver.EXTRA_ACTION, action);
        intent.putExtra(JPushMessageReceiver.EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
