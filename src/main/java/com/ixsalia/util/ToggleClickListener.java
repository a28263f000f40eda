/*
 * Click listener that flips the state of a target view, which may differ from the clicked view,
 * and reports the new state. onClick calls onEnabledChanged, stops if the target is disabled or
 * shouldIntercept returns true, changes the state by view type, runs onAfterToggle and finally
 * notifies the ToggleListener if one is set.
 */
package com.ixsalia.util;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.togglebutton.IconFontToggleButton;
import com.ixsalia.util.helpers.SoftInputUtils;

public class ToggleClickListener implements View.OnClickListener {

    private final View view;

    private ToggleListener listener;

    private Context context;
    /**
     * 默认值：获得焦点时，是否显示软键盘,
     * 该参数只对EditText有作用
     */
    private boolean showKeyboard = true;

    public ToggleClickListener(Context context, View v) {
        this(context, v, true);
    }

    public void setToggleListener(ToggleListener listener) {
        this.listener = listener;
    }

    public interface ToggleListener {
        void onToggled(View v, boolean isSelected);
    }

    public ToggleClickListener(Context context, View v, boolean showKeyboard) {
        this.context = context;
        this.view = v;
        this.showKeyboard = showKeyboard;
    }

    /**
     * 状态变更事件
     *
     * @param selected 当前的enable值
     */
    protected void onEnabledChanged(boolean selected) {
        //do nothing
    }

    /**
     * @param v       被单击view
     * @param focused 被切换状态的view
     * @return 是否拦截本次切换
     */
    protected boolean shouldIntercept(View v, View focused) {
        return false;
    }

    /**
     * 切换选中状态之后的操作
     * <p>
     * 如果需要修改现有状态，请重写此方法。
     * 在这个方法里不要去调用任何有关焦点状态的方法
     * @param v       被单击view
     * @param focused 被切换状态的view
     */
    protected void onAfterToggle(View v, View focused) {
        //do nothing
    }

    @Override
    public void onClick(View v) {
        TrackViewHelper.trackViewOnClick(v);

        // Called on every click with the target's enabled flag, including clicks on a disabled
        // target that toggle nothing.
        onEnabledChanged(view.isEnabled());
        if (!view.isEnabled()) {
            return;
        }

        //通知外部为false时，才可进入toggle代码
        if (shouldIntercept(v, view)) {
            return;
        }

        boolean isSelected = false;

        // An EditText is not toggled: it takes focus, optionally shows the keyboard, and its
        // current selected flag is reported unchanged.
        if (view instanceof EditText) {
            view.requestFocus();
            if (showKeyboard) {
                SoftInputUtils.instance.showSoftInput(context, view);
            }
            isSelected = view.isSelected();
        } else if (view instanceof CheckBox) {
            ((CheckBox) view).toggle();
            isSelected = ((CheckBox) view).isChecked();
        } else if (view instanceof IconFontToggleButton) {
            ((IconFontToggleButton) view).toggle();
            isSelected = ((IconFontToggleButton) view).isChecked();
        } else {
            // Any other view type flips its selected flag.
            view.setSelected(!view.isSelected());
            isSelected = view.isSelected();
        }
        onAfterToggle(v, view);

        // isSelected was captured before onAfterToggle, so state changes made in that hook are not
        // reflected in what the listener receives.
        if (null != listener) {
            listener.onToggled(v, isSelected);
        }
    }
}
