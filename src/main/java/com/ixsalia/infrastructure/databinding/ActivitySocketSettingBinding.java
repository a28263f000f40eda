/*
 * Gives typed access to the four views of the socket device settings screen. The constructor finds
 * each view by id and clears the root's tag, and every binding hook is empty, because the layout
 * has no variables and nothing observable to track.
 */
package com.ixsalia.infrastructure.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ixsalia.infrastructure.R;
import com.ixsalia.ui.view.RowLayoutView;

/** Binding of activity_socket_setting, the socket device settings: enable row, IP and port rows, error line. No variables. */
public class ActivitySocketSettingBinding extends ViewDataBinding {

    @NonNull
    public final RowLayoutView cblSocketSetting;

    @NonNull
    public final RowLayoutView etCctvIp;

    @NonNull
    public final RowLayoutView etCctvPort;

    @NonNull
    public final TextView tvErrorInfo;

    public ActivitySocketSettingBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        // Zero tracked local fields: nothing in this layout is observed.
        super(component, root, 0);
        cblSocketSetting = root.findViewById(R.id.cbl_socket_setting);
        etCctvIp = root.findViewById(R.id.et_cctv_ip);
        etCctvPort = root.findViewById(R.id.et_cctv_port);
        tvErrorInfo = root.findViewById(R.id.tv_error_info);
        // The "layout/activity_socket_setting_0" tag has already served its purpose in the
        // mapper's lookup and is cleared here.
        root.setTag(null);
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Returning false tells callers that no variable id is accepted by this layout.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object value) {
        return false;
    }
}
