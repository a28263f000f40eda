/*
 * Shows a web page in a dialog with a title and two buttons. The constructor inflates the layout,
 * gives the window a transparent background and a fixed size, and wires cancel and confirm to call
 * the supplied listener and then dismiss. loadUrl starts the page load and shows the dialog in one
 * step.
 */
package com.ixsalia.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsalia.infrastructure.R;
import com.ixsalia.resource.BaseWebView;
import com.ixsalia.track.util.TrackViewHelper;

public class WebDialog extends Dialog {
    protected View contentView;
    private BaseWebView webView;
    private TextView titleView;
    private TextView confirmView;
    private TextView cancelView;

    @SuppressLint("SetJavaScriptEnabled")
    public WebDialog(Context context, WebDialogListener listener) {
        super(context);
        // Inflated with no parent, so the root's layout_width and layout_height from XML are not
        // applied; the window size set below governs.
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_web, (ViewGroup) null);
        setContentView(contentView);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Width is 800 px and height -2 (WRAP_CONTENT). This runs after setContentView(), whose
            // decor set-up resets a floating window's layout to WRAP_CONTENT.
            getWindow().setLayout(800, -2);
        }
        setCanceledOnTouchOutside(true);
        titleView = (TextView) findViewById(R.id.dialog_title);
        // Default title until setTitleText replaces it.
        titleView.setText("网页加载");
        webView = (BaseWebView) findViewById(R.id.dialog_webview);
        webView.setVerticalScrollBarEnabled(true);//启用滚动条
        webView.setHorizontalScrollBarEnabled(true);

        confirmView = (TextView) findViewById(R.id.dialog_confirm);
        cancelView = (TextView) findViewById(R.id.dialog_cancel);

        // Both handlers call the listener with no null check, so the constructor's listener
        // argument must not be null; each calls it before dismiss().
        cancelView.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            listener.onCancel();
            dismiss();
        });

        confirmView.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            listener.onConfirm();
            dismiss();
        });
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    public void loadUrl(String url) {
        if (webView == null) {
            return;
        }
        // The load is started before show(), and each call reuses the same web view, replacing
        // whatever page it held.
        webView.loadUrl(url);
        show();
    }

    public void setCancelText(String text) {
        cancelView.setText(text);
    }

    public void setConfirmText(String text) {
        confirmView.setText(text);
    }

    public interface WebDialogListener {
        void onCancel();

        void onConfirm();
    }
}
