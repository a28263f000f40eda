/*
 * Keeps each view of the table dialog layout in a final field and exposes two bindable variables,
 * the view model and the click handler. The protected constructor takes twenty views from a
 * subclass in one fixed order and stores each under its id name. It then points four second-name
 * fields at the same input and label views. Both variables are read through the getters here and
 * set through abstract setters that a subclass must supply; setClickHandler only forwards to
 * setHandler.
 */
package com.ixsalia.opentable.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.ixsalia.newopentable.dialog.TableDialog;
import com.ixsalia.newopentable.dialog.TableDialogViewModel;

/**
 * The views of table_dialog (add or edit a table) in the order TableDialogBindingImpl passes them. The three
 * inputs and the area name are read by TableDialog under their ids (etTableName, etPersonCount, etHourFee,
 * tvAreaName) and by the binding implementation under its names (tableNameInput, personInput, hourlyFeeInput,
 * areaNameText): both names hold the same view.
 */
public abstract class TableDialogBinding extends ViewDataBinding {
    /**
     * Each field is final and set exactly once in the constructor, so the view objects a caller
     * gets never change for the life of the binding.
     */
    @NonNull public final LinearLayout aeraL;
    @NonNull public final TextView cancelButton;
    @NonNull public final TextView closeButton;
    @NonNull public final EditText etHourFee;
    @NonNull public final EditText etPersonCount;
    @NonNull public final EditText etTableName;
    @NonNull public final FrameLayout operation;
    @NonNull public final RelativeLayout parameter;
    @NonNull public final GridLayout productInfo;
    @NonNull public final TextView confirmButton;
    @NonNull public final LinearLayout deleteLayout;
    @NonNull public final TextView helpButton;
    @NonNull public final TextView selectAreaButton;
    @NonNull public final TextView submitButton;
    @NonNull public final LinearLayout endTimeLayout;
    @NonNull public final LinearLayout tableMaxPersonL;
    @NonNull public final LinearLayout tableNameL;
    @NonNull public final LinearLayout saveLayout;
    @NonNull public final TextView tvAreaName;
    @NonNull public final TextView titleText;

    /**
     * These four are not constructor parameters: the constructor copies them from the etHourFee,
     * etPersonCount, etTableName and tvAreaName arguments, so text written through hourlyFeeInput
     * is read back through etHourFee.
     */
    @NonNull public final EditText hourlyFeeInput;
    @NonNull public final EditText personInput;
    @NonNull public final EditText tableNameInput;
    @NonNull public final TextView areaNameText;

    /**
     * Null until set, since the constructor never assigns it; getViewModel returns it as is, so
     * callers must handle null.
     */
    @Bindable
    protected TableDialogViewModel mViewModel;
    /**
     * Returned by getClickHandler and, like mViewModel, null until a subclass assigns it.
     */
    @Bindable
    protected TableDialog.ClickHandler mHandler;

    /**
     * Arguments must come in exactly this order. Many neighbours share a type, so swapping
     * etHourFee and etPersonCount (both EditText) still compiles but stores each input under the
     * other's name.
     */
    protected TableDialogBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout aeraL,
            TextView cancelButton, TextView closeButton, EditText etHourFee, EditText etPersonCount, EditText etTableName,
            FrameLayout operation, RelativeLayout parameter, GridLayout productInfo, TextView confirmButton,
            LinearLayout deleteLayout, TextView helpButton, TextView selectAreaButton, TextView submitButton,
            LinearLayout endTimeLayout, LinearLayout tableMaxPersonL, LinearLayout tableNameL, LinearLayout saveLayout,
            TextView tvAreaName, TextView titleText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.aeraL = aeraL;
        this.cancelButton = cancelButton;
        this.closeButton = closeButton;
        this.etHourFee = etHourFee;
        this.etPersonCount = etPersonCount;
        this.etTableName = etTableName;
        this.operation = operation;
        this.parameter = parameter;
        this.productInfo = productInfo;
        this.confirmButton = confirmButton;
        this.deleteLayout = deleteLayout;
        this.helpButton = helpButton;
        this.selectAreaButton = selectAreaButton;
        this.submitButton = submitButton;
        this.endTimeLayout = endTimeLayout;
        this.tableMaxPersonL = tableMaxPersonL;
        this.tableNameL = tableNameL;
        this.saveLayout = saveLayout;
        this.tvAreaName = tvAreaName;
        this.titleText = titleText;
        // These lines copy the parameters, not the fields, so they do not depend on the order of
        // the assignments above; as every field is final, an alias and its id field always hold
        // one view.
        this.hourlyFeeInput = etHourFee;
        this.personInput = etPersonCount;
        this.tableNameInput = etTableName;
        this.areaNameText = tvAreaName;
    }

    @Nullable
    public TableDialogViewModel getViewModel() {
        return mViewModel;
    }

    /**
     * Abstract: each concrete binding decides how a new view model is stored and bound.
     */
    public abstract void setViewModel(@Nullable TableDialogViewModel viewModel);

    @Nullable
    public TableDialog.ClickHandler getClickHandler() {
        return mHandler;
    }

    /** The dialog sets its click handler under this name; it is the layout's handler variable. */
    public void setClickHandler(@Nullable TableDialog.ClickHandler handler) {
        // Because this only forwards, the two setter names cannot drift apart; a subclass that
        // overrides setHandler changes what setClickHandler does as well.
        setHandler(handler);
    }

    public abstract void setHandler(@Nullable TableDialog.ClickHandler handler);
}
