/*
 * Connects the tagged keys of an on-screen key pad to click handlers and turns each press into
 * either a listener call or a key-down event sent to a window callback. The keyboard view is
 * walked two levels deep, through its child groups and then their children, and every tagged child
 * shares one handler whose action depends on the tag text. A mode that uses a listener and a mode
 * that only sends key events sit side by side, and two helpers pass a set of edit fields to
 * SoftInputUtils.
 */
package com.ixsalia.main;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.helpers.SoftInputUtils;

public class KeyPadHelper {
    /**
     * consumeKeyEvent becomes useListener: true sends numbers to listener.onKey, and false
     * dispatches them as key events. The "empty" and "sure" tags reach the listener in both modes,
     * so it must not be null when such keys exist.
     */
    public static void bindKeyPad(Window.Callback callback, ViewGroup keyboard, boolean consumeKeyEvent, KeyPadListener listener) {
        KeyPadClickListener onKeyClick = new KeyPadClickListener(callback, consumeKeyEvent, listener);
        for (int i = 0; i < keyboard.getChildCount(); i++) {
            // Every direct child of keyboard is cast to ViewGroup, so a plain view there throws
            // ClassCastException; untagged grandchildren keep whatever click handling they had.
            ViewGroup key = (ViewGroup) keyboard.getChildAt(i);
            for (int j = 0; j < key.getChildCount(); j++) {
                View view = key.getChildAt(j);
                if (view.getTag() != null) {
                    view.setOnClickListener(onKeyClick);
                }
            }
        }
    }

    public interface KeyPadListener {
        /**
         * 按下确定（商品查询面板按输入即查，不处理确定键）
         */
        default void onSure() {
        }

        /**
         * 按下数字
         *
         * @param key 数字值
         */
        void onKey(int key);

        /**
         * 按下删除按钮
         */
        void onClear();
    }

    private static class KeyPadClickListener implements View.OnClickListener {

        Window.Callback callback;
        KeyPadListener listener;
        boolean useListener;

        @Override
        public void onClick(View v) {
            TrackViewHelper.trackViewOnClick(v);
            // The tag is read through toString, so any tag object works; for tag "5" the listener
            // gets onKey(5), or a key-down with key code 5 is dispatched.
            String text = v.getTag().toString();
            if (text.equals("empty")) {
                listener.onClear();
            } else if (text.equals("sure")) {
                listener.onSure();
            } else {
                int value = CommonUtil.parseInt(text);
                if (useListener) {
                    listener.onKey(value);
                } else {
                    // Only ACTION_DOWN is sent, with zero times and repeat count, and the parsed
                    // tag number is used unchanged as the key code.
                    KeyEvent keyEvent = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN,
                            value, 0, KeyEvent.META_NUM_LOCK_ON);
                    callback.dispatchKeyEvent(keyEvent);
                }

            }

        }

        private KeyPadClickListener(Window.Callback callback, boolean useListener,
                                    KeyPadListener listener) {
            this.callback = callback;
            this.listener = listener;
            this.useListener = useListener;
        }
    }

    public static void bindKeyClicks(Window.Callback callback, ViewGroup keyboard) {
        KeyEventClickListener onKeyClick = new KeyEventClickListener(callback);
        for (int i = 0; i < keyboard.getChildCount(); i++) {
            ViewGroup key = (ViewGroup) keyboard.getChildAt(i);
            for (int j = 0; j < key.getChildCount(); j++) {
                View view = key.getChildAt(j);
                if (view.getTag() != null) {
                    view.setOnClickListener(onKeyClick);
                }
            }
        }
    }

    /**
     * Behaves like the key-event branch of KeyPadClickListener but has no special tags: every
     * tagged key is parsed and dispatched.
     */
    private static class KeyEventClickListener implements View.OnClickListener {

        Window.Callback callback;

        @Override
        public void onClick(View v) {
            TrackViewHelper.trackViewOnClick(v);
            String text = v.getTag().toString();
            int value = CommonUtil.parseInt(text);
            KeyEvent keyEvent = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN,
                    value, 0, KeyEvent.META_NUM_LOCK_ON);
            callback.dispatchKeyEvent(keyEvent);

        }

        private KeyEventClickListener(Window.Callback callback) {
            this.callback = callback;
        }
    }

    /**
     * Returns at once on a null array; otherwise each field, in order, goes to
     * SoftInputUtils.allowSoftInputOnFocus with the window.
     */
    public static void disableEditTexts(Window window, EditText... editTexts) {
        if (editTexts == null) {
            return;
        }
        for (EditText editText : editTexts) {
            SoftInputUtils.INSTANCE.allowSoftInputOnFocus(window, editText);
        }

    }

    /**
     * Mirrors disableEditTexts but hands each field to SoftInputUtils.disableSoftInput instead.
     */
    public static void enableEditTexts(Window window, EditText... editTexts) {
        if (editTexts == null) {
            return;
        }
        for (EditText editText : editTexts) {
            SoftInputUtils.INSTANCE.disableSoftInput(window, editText);
        }

    }
}
