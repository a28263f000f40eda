/*
 * Keeps the views of the order header row in final fields: the row containers, the label and value
 * text of each detail row, the print and state icons, and two divider views. The protected
 * constructor stores each view a subclass passes, in one fixed order. It then points seven extra
 * fields at some of the same views, so code can use either name. No field is reassigned after
 * construction.
 */
package com.ixsalia.opentable.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * The views of the layout that TableOrderHeaderItemBindingImpl binds, by id; the layout has no variables.
 */
public abstract class TableOrderHeaderItemBinding extends ViewDataBinding {
    /**
     * RelativeLayout rows; rlElapsedTimeTitle, rlBillingEndTimeTitle and rlHourlyRateTitle can
     * also be reached as layoutElapsedTime, layoutBillingTime and layoutHourlyRate.
     */
    @NonNull
    public final android.widget.RelativeLayout rlBillingEndTimeTitle;

    @NonNull
    public final android.widget.RelativeLayout rlBillingStartTimeTitle;

    @NonNull
    public final android.widget.RelativeLayout rlCustomerNote;

    @NonNull
    public final android.widget.RelativeLayout rlElapsedTimeTitle;

    @NonNull
    public final android.widget.RelativeLayout rlHourlyRateTitle;

    @NonNull
    public final android.widget.RelativeLayout rlOrderNote;

    @NonNull
    public final android.widget.RelativeLayout rlOrderTimeTitle;

    @NonNull
    public final android.widget.RelativeLayout rlSerialNumberTitle;

    @NonNull
    public final android.widget.RelativeLayout rlTableTitle;

    /**
     * Text views come in value and Label pairs, such as tvBillingEndTime with
     * tvBillingEndTimeLabel, and each view has its own field.
     */
    @NonNull
    public final android.widget.TextView tvBillingEndTime;

    @NonNull
    public final android.widget.TextView tvBillingEndTimeLabel;

    @NonNull
    public final android.widget.TextView tvBillingStartTime;

    @NonNull
    public final android.widget.TextView tvBillingStartTimeLabel;

    @NonNull
    public final android.widget.TextView tvCustomerNote;

    @NonNull
    public final android.widget.TextView tvCustomerNoteLabel;

    @NonNull
    public final android.widget.TextView tvElapsedTime;

    @NonNull
    public final android.widget.TextView tvElapsedTimeLabel;

    @NonNull
    public final android.widget.TextView tvHourlyRate;

    @NonNull
    public final android.widget.TextView tvHourlyRateLabel;

    /**
     * The same view as tvSettlePrint.
     */
    @NonNull
    public final com.ixsalia.ui.textView.IconFontTextView tvKitchenPrint;

    @NonNull
    public final android.widget.TextView tvOrderNote;

    @NonNull
    public final android.widget.TextView tvOrderNoteLabel;

    @NonNull
    public final android.widget.TextView tvOrderTime;

    @NonNull
    public final android.widget.TextView tvOrderTimeLabel;

    @NonNull
    public final android.widget.TextView tvPerson;

    @NonNull
    public final android.widget.TextView tvPersonLabel;

    /**
     * The same view as tvCheckoutPrint, so a click listener set under either name replaces one set
     * under the other.
     */
    @NonNull
    public final com.ixsalia.ui.textView.IconFontTextView tvPrint;

    @NonNull
    public final android.widget.TextView tvSerialNumber;

    @NonNull
    public final android.widget.TextView tvSerialNumberLabel;

    /**
     * vOneLine and vTwoLine are plain View objects with no text.
     */
    @NonNull
    public final android.view.View vOneLine;

    /**
     * The same view as vToConfirmTag; vSettlementIcon below is likewise the same view as
     * vClearTableTag.
     */
    @NonNull
    public final com.ixsalia.ui.textView.IconFontTextView vPayIcon;

    @NonNull
    public final com.ixsalia.ui.textView.IconFontTextView vSettlementIcon;

    @NonNull
    public final android.view.View vTwoLine;

    /** The order info pane reads these rows under its own names: the print buttons, the timer rows, the state tags */
    @NonNull
    public final com.ixsalia.ui.textView.IconFontTextView tvSettlePrint;
    @NonNull
    public final com.ixsalia.ui.textView.IconFontTextView tvCheckoutPrint;
    /**
     * For example, layoutElapsedTime is rlElapsedTimeTitle and layoutHourlyRate is
     * rlHourlyRateTitle, so changing visibility under either name changes the same row.
     */
    @NonNull
    public final android.widget.RelativeLayout layoutElapsedTime;
    /**
     * Points at the billing end time row, rlBillingEndTimeTitle; the billing start time row has no
     * second name.
     */
    @NonNull
    public final android.widget.RelativeLayout layoutBillingTime;
    @NonNull
    public final android.widget.RelativeLayout layoutHourlyRate;
    @NonNull
    public final com.ixsalia.ui.textView.IconFontTextView vClearTableTag;
    @NonNull
    public final com.ixsalia.ui.textView.IconFontTextView vToConfirmTag;


    /**
     * The views must come in exactly this order. Most neighbours share a type, so swapping a pair
     * such as tvOrderNote and tvOrderNoteLabel compiles and stores each under the other's name.
     */
    protected TableOrderHeaderItemBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.RelativeLayout rlBillingEndTimeTitle, android.widget.RelativeLayout rlBillingStartTimeTitle, android.widget.RelativeLayout rlCustomerNote, android.widget.RelativeLayout rlElapsedTimeTitle, android.widget.RelativeLayout rlHourlyRateTitle, android.widget.RelativeLayout rlOrderNote, android.widget.RelativeLayout rlOrderTimeTitle, android.widget.RelativeLayout rlSerialNumberTitle, android.widget.RelativeLayout rlTableTitle, android.widget.TextView tvBillingEndTime, android.widget.TextView tvBillingEndTimeLabel, android.widget.TextView tvBillingStartTime, android.widget.TextView tvBillingStartTimeLabel, android.widget.TextView tvCustomerNote, android.widget.TextView tvCustomerNoteLabel, android.widget.TextView tvElapsedTime, android.widget.TextView tvElapsedTimeLabel, android.widget.TextView tvHourlyRate, android.widget.TextView tvHourlyRateLabel, com.ixsalia.ui.textView.IconFontTextView tvKitchenPrint, android.widget.TextView tvOrderNote, android.widget.TextView tvOrderNoteLabel, android.widget.TextView tvOrderTime, android.widget.TextView tvOrderTimeLabel, android.widget.TextView tvPerson, android.widget.TextView tvPersonLabel, com.ixsalia.ui.textView.IconFontTextView tvPrint, android.widget.TextView tvSerialNumber, android.widget.TextView tvSerialNumberLabel, android.view.View vOneLine, com.ixsalia.ui.textView.IconFontTextView vPayIcon, com.ixsalia.ui.textView.IconFontTextView vSettlementIcon, android.view.View vTwoLine) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rlBillingEndTimeTitle = rlBillingEndTimeTitle;
        this.rlBillingStartTimeTitle = rlBillingStartTimeTitle;
        this.rlCustomerNote = rlCustomerNote;
        this.rlElapsedTimeTitle = rlElapsedTimeTitle;
        this.rlHourlyRateTitle = rlHourlyRateTitle;
        this.rlOrderNote = rlOrderNote;
        this.rlOrderTimeTitle = rlOrderTimeTitle;
        this.rlSerialNumberTitle = rlSerialNumberTitle;
        this.rlTableTitle = rlTableTitle;
        this.tvBillingEndTime = tvBillingEndTime;
        this.tvBillingEndTimeLabel = tvBillingEndTimeLabel;
        this.tvBillingStartTime = tvBillingStartTime;
        this.tvBillingStartTimeLabel = tvBillingStartTimeLabel;
        this.tvCustomerNote = tvCustomerNote;
        this.tvCustomerNoteLabel = tvCustomerNoteLabel;
        this.tvElapsedTime = tvElapsedTime;
        this.tvElapsedTimeLabel = tvElapsedTimeLabel;
        this.tvHourlyRate = tvHourlyRate;
        this.tvHourlyRateLabel = tvHourlyRateLabel;
        this.tvKitchenPrint = tvKitchenPrint;
        this.tvOrderNote = tvOrderNote;
        this.tvOrderNoteLabel = tvOrderNoteLabel;
        this.tvOrderTime = tvOrderTime;
        this.tvOrderTimeLabel = tvOrderTimeLabel;
        this.tvPerson = tvPerson;
        this.tvPersonLabel = tvPersonLabel;
        this.tvPrint = tvPrint;
        this.tvSerialNumber = tvSerialNumber;
        this.tvSerialNumberLabel = tvSerialNumberLabel;
        this.vOneLine = vOneLine;
        this.vPayIcon = vPayIcon;
        this.vSettlementIcon = vSettlementIcon;
        this.vTwoLine = vTwoLine;
        // The aliases copy the parameters, so they do not depend on the assignments above having
        // run first; because every field is final, each alias and its source field always hold one
        // view.
        this.tvSettlePrint = tvKitchenPrint;
        this.tvCheckoutPrint = tvPrint;
        this.layoutElapsedTime = rlElapsedTimeTitle;
        this.layoutBillingTime = rlBillingEndTimeTitle;
        this.layoutHourlyRate = rlHourlyRateTitle;
        this.vClearTableTag = vSettlementIcon;
        this.vToConfirmTag = vPayIcon;
    }
}
