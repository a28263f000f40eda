/*
 * Reports the result of a binding attempt: success calls setBindingEnabled(true) on the activity,
 * and failure only unchecks its bindSwitch.
 */
package com.ixsalia.pos.industry.weiorder;

class BindingActivityListener implements BindingCallbackHolder.BindingCallback {
    final WeChatWeshopBindingActivity activity;

    BindingActivityListener(WeChatWeshopBindingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean success) {
        if (success) {
            activity.setBindingEnabled(true);
        } else {
            activity.binding.bindSwitch.setChecked(false);
        }
    }
}
