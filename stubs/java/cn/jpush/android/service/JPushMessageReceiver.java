/*
 * Stand-in for the JPush SDK (cn.jpush.android), which no registry serves: the app's receiver of
 * what the push channel delivers. A broadcast of ACTION_RECEIVE_MESSAGE carries one event, which
 * onReceive turns into the matching callback; the callbacks do nothing unless the app overrides
 * them.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

/**
 * The JPush SDK calls onCommandResult, onMultiActionClicked, onNotificationSettingsCheck and the
 * three notification callbacks as those events occur, but onReceive here never reaches them, so
 * overrides of them stay silent; only the seven actions it switches on arrive.
 */
public abstract class JPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    static final String PREFIX = "cn.jpush.android.";
    public static final String EXTRA_ACTION = PREFIX + "action";
    public static final String EXTRA_MESSAGE = PREFIX + "message";
    public static final String ACTION_ALIAS = "alias";
    public static final String ACTION_TAGS = "tags";
    public static final String ACTION_CHECK_TAG = "checkTag";
    public static final String ACTION_MOBILE_NUMBER = "mobileNumber";
    public static final String ACTION_CUSTOM_MESSAGE = "message";
    public static final String ACTION_CONNECTED = "connected";
    public static final String ACTION_REGISTER = "register";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getStringExtra(EXTRA_ACTION);
        if (action == null) {
            return;
        }
        switch (action) {
            case ACTION_ALIAS:
                onAliasOperatorResult(context, (JPushMessage) intent.getSerializableExtra(EXTRA_MESSAGE));
                break;
            case ACTION_TAGS:
                onTagOperatorResult(context, (JPushMessage) intent.getSerializableExtra(EXTRA_MESSAGE));
                break;
            case ACTION_CHECK_TAG:
                onCheckTagOperatorResult(context, (JPushMessage) intent.getSerializableExtra(EXTRA_MESSAGE));
                break;
            case ACTION_MOBILE_NUMBER:
                onMobileNumberOperatorResult(context, (JPushMessage) intent.getSerializableExtra(EXTRA_MESSAGE));
                break;
            case ACTION_CUSTOM_MESSAGE:
                onMessage(context, (CustomMessage) intent.getSerializableExtra(EXTRA_MESSAGE));
                break;
            case ACTION_CONNECTED:
                onConnected(context, intent.getBooleanExtra(EXTRA_MESSAGE, false));
                break;
            case ACTION_REGISTER:
                onRegister(context, intent.getStringExtra(EXTRA_MESSAGE));
                break;
            default:
                break;
        }
    }

    public void onAliasOperatorResult(Context context, JPushMessage message) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage message) {
    }

    public void onTagOperatorResult(Context context, JPushMessage message) {
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage message) {
    }

    public void onCommandResult(Context context, CmdMessage message) {
    }

    public void onConnected(Context context, boolean isConnected) {
    }

    public void onMessage(Context context, CustomMessage message) {
    }

    public void onMultiActionClicked(Context context, Intent intent) {
    }

    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    public void onRegister(Context context, String registrationId) {
    }
}
