package com.ixsalia.vip.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsalia.vip.R;

/**
 * Binding of activity_vip_doc_hsv, the member document screen (not in the first commit; written for VipDocActivity,
 * which reads its document list rvDocList); the layout binds no variables. The vip binder mapper makes it.
 */
public class ActivityVipDocHsvBinding extends ViewDataBinding {
    @NonNull public final RecyclerView rvDocList;

    public ActivityVipDocHsvBinding(@NonNull View root) {
        super(null, root, 0);
        rvDocList = root.findViewById(R.id.rv_doc_list);
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
