/*
 * Shows a focusable popup with a message under an anchor view, and makes the host activity's
 * window half transparent while the popup is up. It keeps at most one popup per activity in a
 * static map. show toggles: a call while the popup is visible dismisses it instead. The dismiss
 * listener removes the map entry and restores the host window's alpha.
 */
package com.ixsalia.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixsalia.infrastructure.R;
import com.ixsalia.util.device.DisplayUtil;

import java.util.WeakHashMap;

/**
 * Popup that shows one line of text below an anchor view. It keeps one instance per activity and
 * reuses it across calls until it is dismissed.
 */
public class MessagePopup extends PopupWindow {

    private static final int layoutId;

    static {
        layoutId = R.layout.popup_message;
    }

    /**
     * Weak keys let the garbage collector drop a finished activity's entry. Entries are also
     * removed explicitly on dismiss.
     */
    private static WeakHashMap<Activity, MessagePopup> instances = new WeakHashMap<>();
    public MessagePopup(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        setContentView(view);
        messageView = (TextView) view.findViewById(R.id.tv_msg);
        setHeight(DisplayUtil.display.dpToPx(context,200.0F));
        setWidth(DisplayUtil.display.dpToPx(context,400.0F));
        // WRAP_CONTENT layout modes ask the window manager to size the popup to its content
        // instead of the explicit sizes set just above.
        setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // A background together with focusable lets a touch outside the popup or the back key
        // dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    TextView messageView;

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public static MessagePopup show(final Activity host, String message, View showView) {
        MessagePopup messagePopup = getOrCreate(host, message);

        if (messagePopup == null) {
            return null;
        }

        // The message is updated before this check, so a call that closes the popup still changes
        // its text.
        if (messagePopup.isShowing()) {
            messagePopup.dismiss();
        } else {
            WindowManager.LayoutParams params = host.getWindow().getAttributes();
            // Window alpha 0.5 makes the whole activity window half transparent until the dismiss
            // listener sets it back to 1.
            params.alpha = 0.5f;
            host.getWindow().setAttributes(params);
            messagePopup.showAsDropDown(showView);
        }
        return messagePopup;
    }

    private static MessagePopup getOrCreate(final Activity host, String message){
        // Returns null for a missing or finishing activity, so show then returns null without
        // touching any window.
        if (host == null || host.isFinishing()) {
            return null;
        }
        MessagePopup messagePopup = instances.get(host);

        if (messagePopup == null) {
            messagePopup = new MessagePopup(host);
            messagePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    instances.remove(host);
                    // The entry is removed first; a finishing activity's window is left alone.
                    if (host == null || host.isFinishing()) {
                        return;
                    }
                    WindowManager.LayoutParams params = host.getWindow().getAttributes();
                    params.alpha = 1f;
                    host.getWindow().setAttributes(params);
                }
            });
            instances.put(host, messagePopup);
        }

        messagePopup.setMessage(message);

        return messagePopup;
    }
}
