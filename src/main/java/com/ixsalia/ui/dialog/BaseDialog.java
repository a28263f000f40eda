package com.ixsalia.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixsalia.infrastructure.R;

/**
 * Base of the dialogs that show one layout: the constructor inflates it into mView and makes it
 * the content. mActivity is the context the dialog was made with. tvTitle is the title view of the
 * layout; each subclass binds it, since the title's id differs from layout to layout.
 */
public class BaseDialog extends Dialog {

    protected Context mActivity;
    protected View mView;
    protected TextView tvTitle;

    public BaseDialog(Context context, int layoutId) {
        this(context, layoutId, R.style.pos_dialog);
    }

    public BaseDialog(Context context, int layoutId, int themeResId) {
        super(context, themeResId);
        mActivity = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mView = LayoutInflater.from(getContext()).inflate(layoutId, null);
        setContentView(mView);
    }

    /**
     * Places the dialog at the top of the screen, centred across it, so that the soft keyboard
     * below does not cover its input fields.
     */
    public void setPositionTop() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams params = window.getAttributes();
        params.y = 0;
        window.setAttributes(params);
    }
}
