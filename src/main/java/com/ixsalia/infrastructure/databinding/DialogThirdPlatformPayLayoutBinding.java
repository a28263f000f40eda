/*
 * Inflates the third-platform collection dialog and exposes its five views as fields. The static
 * inflate method is the only way to create the binding, since the constructor is private, and the
 * constructor looks up each view by id on the inflated root. No data binding component is used and
 * there are no variables, so every binding hook is empty.
 */
package com.ixsalia.infrastructure.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsalia.infrastructure.R;

/** Binding of dialog_third_platform_pay_layout, the third-platform collection QR: plan list, QR image, amount, cancel. No variables. */
public class DialogThirdPlatformPayLayoutBinding extends ViewDataBinding {

    @NonNull
    public final RecyclerView gvPackage;

    @NonNull
    public final ImageView ivPayImage;

    @NonNull
    public final TextView tvCancel;

    @NonNull
    public final TextView tvPayAmount;

    @NonNull
    public final TextView tvScan;

    /**
     * A null component and zero observed fields, because the layout binds nothing.
     */
    private DialogThirdPlatformPayLayoutBinding(View root) {
        super(null, root, 0);
        gvPackage = root.findViewById(R.id.gv_package);
        ivPayImage = root.findViewById(R.id.iv_pay_image);
        tvCancel = root.findViewById(R.id.tv_cancel);
        tvPayAmount = root.findViewById(R.id.tv_pay_amount);
        tvScan = root.findViewById(R.id.tv_scan);
    }

    @NonNull
    public static DialogThirdPlatformPayLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                              boolean attachToParent) {
        // The parent is passed so that its layout parameters apply, while the attach step is kept
        // for the check below.
        View view = inflater.inflate(R.layout.dialog_third_platform_pay_layout, parent, false);
        // The view is added only if attach was asked for and a parent exists; otherwise the caller
        // places the root itself.
        if (attachToParent && parent != null) {
            parent.addView(view);
        }
        return new DialogThirdPlatformPayLayoutBinding(view);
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object value) {
        return false;
    }
}
