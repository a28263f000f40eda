/*
 * Base binding for a table-info layout, holding the inputs, time rows, note row, operation row and
 * buttons that the concrete binding pulls from its slot array. Fields are assigned from
 * constructor parameters by position, so the argument order in TableInfoFragmentBindingImpl
 * decides which view each field holds. The person and hourly-fee inputs are each stored twice,
 * under a descriptive name and under a name matching their layout id.
 */
package com.ixsalia.opentable.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.ixsalia.ui.textView.IconFontTextView;

public abstract class TableInfoFragmentBinding extends ViewDataBinding {
    @NonNull
    public final TextView cancelButton;
    @NonNull
    public final TextView confirmButton;
    @NonNull
    public final EditText hourlyFeeInput;
    @NonNull
    public final EditText personInput;
    @NonNull
    public final IconFontTextView endTimeIcon;
    @NonNull
    public final IconFontTextView startTimeIcon;
    @NonNull
    public final LinearLayout hourlyFeeLayout;
    @NonNull
    public final LinearLayout endTimeLayout;
    @NonNull
    public final LinearLayout orderNoteLayout;
    @NonNull
    public final LinearLayout startTimeLayout;
    /**
     * The text views here take the values of the tv-prefixed parameters; for example, endTimeText
     * receives tvEndTime.
     */
    @NonNull
    public final TextView endTimeText;
    @NonNull
    public final TextView orderNoteText;
    @NonNull
    public final TextView startTimeText;
    /** The views the table info pane reads under their layout ids' names */
    @NonNull
    public final EditText etTablePerson;
    /**
     * This is the same EditText object as hourlyFeeInput, so a listener or text set through either
     * name lands on one view.
     */
    @NonNull
    public final EditText etHourlyFee;
    @NonNull
    public final LinearLayout operationLayout;
    @NonNull
    public final TextView tvTableName;
    @NonNull
    public final TextView tvTableMaxPerson;
    /**
     * Arguments are positional: TableInfoFragmentBindingImpl passes them in this order from its
     * slot array, for example cancelButton from slot 22 and tvTableName from slot 3.
     */
    protected TableInfoFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView cancelButton,
        TextView confirmButton, EditText hourlyFeeInput, EditText personInput, IconFontTextView endTimeIcon,
        IconFontTextView startTimeIcon, LinearLayout hourlyFeeLayout, LinearLayout llPerson,
        View parameter, LinearLayout endTimeLayout, LinearLayout operationLayout,
        LinearLayout orderNoteLayout, LinearLayout startTimeLayout, RelativeLayout rlTableTitle,
        TextView tablePersonLabel, TextView tvEndTime, TextView tvHourlyFee, TextView tvOrderNote,
        TextView tvPerson, TextView tvStartTime, TextView tvTableMaxPerson,
        TextView tvTableName, View vTopLine) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cancelButton = cancelButton;
        this.confirmButton = confirmButton;
        this.hourlyFeeInput = hourlyFeeInput;
        this.personInput = personInput;
        this.endTimeIcon = endTimeIcon;
        this.startTimeIcon = startTimeIcon;
        this.hourlyFeeLayout = hourlyFeeLayout;
        this.endTimeLayout = endTimeLayout;
        this.orderNoteLayout = orderNoteLayout;
        this.startTimeLayout = startTimeLayout;
        this.endTimeText = tvEndTime;
        this.orderNoteText = tvOrderNote;
        this.startTimeText = tvStartTime;
        // These are aliases, not separate views: etTablePerson refers to the same object as
        // personInput, and etHourlyFee to the same object as hourlyFeeInput.
        this.etTablePerson = personInput;
        this.etHourlyFee = hourlyFeeInput;
        this.operationLayout = operationLayout;
        this.tvTableName = tvTableName;
        this.tvTableMaxPerson = tvTableMaxPerson;
    }
}
