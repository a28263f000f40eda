/*
 * Inflates the footer row of a paged list and exposes its progress bar, error text, retry button
 * and "no more data" text. The static inflate is the only entry point and calls the private
 * constructor, which finds each view by id. The binding hooks are empty because the layout
 * declares no variables.
 */
package com.ixsalia.infrastructure.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.ixsalia.infrastructure.R;

/** Binding of load_state_item, the footer row of a paged list; the layout binds no variables. */
public class LoadStateItemBinding extends ViewDataBinding {
    @NonNull public final ProgressBar progressBar;
    @NonNull public final TextView errorMessage;
    @NonNull public final Button retryButton;
    @NonNull public final TextView noMoreDataText;

    private LoadStateItemBinding(@NonNull View root) {
        super(null, root, 0);
        progressBar = root.findViewById(R.id.progress_bar);
        errorMessage = root.findViewById(R.id.error_message);
        retryButton = root.findViewById(R.id.retry_button);
        noMoreDataText = root.findViewById(R.id.no_more_data_text);
    }

    @NonNull
    public static LoadStateItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated against the parent for its layout parameters but not attached yet; attaching
        // happens just below and only when asked.
        View root = inflater.inflate(R.layout.load_state_item, parent, false);
        // With a null parent the row stays detached even when attachToParent is true.
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return new LoadStateItemBinding(root);
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    /**
     * Every variable id is refused, since the layout has none.
     */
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
