/*
 * Keeps the order info pane's views in final fields, filled in two ways. The first group arrives
 * from a subclass through the protected constructor in a fixed order. The second group is looked
 * up by id under the root view with findViewById, once, after super(). Since each lookup runs only
 * at construction, a view added to the tree later is never picked up, and a field in the second
 * group is null when the root holds no view with its id.
 */
package com.ixsalia.opentable.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * The views of the layout that TableOrderInfoFragmentBindingImpl binds, by id; the layout has no variables.
 */
public abstract class TableOrderInfoFragmentBinding extends ViewDataBinding {
    /**
     * First group: each field is set once from its constructor argument, in the order listed.
     */
    @NonNull
    public final android.widget.LinearLayout btMore;

    @NonNull
    public final android.widget.LinearLayout btSettlement;

    @NonNull
    public final com.ixsalia.ui.textView.IconFontTextView icAddOrSubtractItem;

    @NonNull
    public final com.ixsalia.ui.textView.IconFontTextView icClear;

    @NonNull
    public final com.ixsalia.ui.textView.IconFontTextView icSettlementAndClearTable;

    @NonNull
    public final android.widget.LinearLayout llAddOrSubtractItem;

    @NonNull
    public final android.widget.LinearLayout llChangTable;

    @NonNull
    public final android.widget.LinearLayout llClear;

    @NonNull
    public final android.widget.LinearLayout llOperation;

    @NonNull
    public final android.widget.LinearLayout llSettlementAndClearTable;

    @NonNull
    public final android.widget.LinearLayout llUpdateTableInfo;

    /**
     * rlOrderInfo and rvTableNumber are both RecyclerViews, and each shows no rows until it has a
     * layout manager and an adapter.
     */
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView rlOrderInfo;

    @NonNull
    public final android.widget.RelativeLayout rlTableTitle;

    @NonNull
    public final androidx.recyclerview.widget.RecyclerView rvTableNumber;

    @NonNull
    public final android.widget.TextView tvAddOrSubtractItem;

    @NonNull
    public final android.widget.TextView tvClear;

    @NonNull
    public final android.widget.TextView tvNewTable;

    @NonNull
    public final android.widget.TextView tvSettlementAndClearTable;

    @NonNull
    public final android.widget.TextView tvTableName;

    /**
     * The Line fields are plain View objects with no text.
     */
    @NonNull
    public final android.view.View vAddOrSubtractItemLine;

    @NonNull
    public final android.view.View vChangTableLine;

    @NonNull
    public final android.view.View vClearLine;

    @NonNull
    public final android.view.View vMoreLine;

    @NonNull
    public final android.view.View vSettlementLine;

    @NonNull
    public final android.view.View vTopLine;

    @NonNull
    public final android.view.View vUpdateTableInfoLine;

    /** The order info pane's operation bar and title, which it reads by these names (views of its layout, by id) */
    @NonNull
    public final android.widget.LinearLayout llConfirm;
    @NonNull
    public final android.widget.LinearLayout llCheckout;
    @NonNull
    public final android.widget.LinearLayout llSettle;
    @NonNull
    public final android.widget.LinearLayout llUpdate;
    @NonNull
    public final android.widget.LinearLayout llChangePositions;
    @NonNull
    public final android.widget.LinearLayout llClearTable;
    @NonNull
    public final android.widget.LinearLayout llMore;
    @NonNull
    public final android.widget.TextView tvConfirm;
    @NonNull
    public final android.widget.TextView tvClearTable;
    @NonNull
    public final android.widget.TextView tvClearTableSub;
    @NonNull
    public final android.widget.TextView tvSettle;
    @NonNull
    public final android.widget.TextView tvSettleSub;
    @NonNull
    public final android.widget.TextView tvOrder;
    @NonNull
    public final android.widget.TextView tvTableTitle;
    /**
     * Dividers of the second group, found by id the same way as the rows and texts above.
     */
    @NonNull
    public final android.view.View vChangePositionsDivider;
    @NonNull
    public final android.view.View vCheckoutDivider;
    @NonNull
    public final android.view.View vClearTableDivider;
    @NonNull
    public final android.view.View vMoreDivider;
    @NonNull
    public final android.view.View vSettleDivider;
    @NonNull
    public final android.view.View vUpdateDivider;


    /**
     * Twenty-six views arrive in this order; same-typed neighbours, such as the seven Line views,
     * compile when swapped but then sit under the wrong names.
     */
    protected TableOrderInfoFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.LinearLayout btMore, android.widget.LinearLayout btSettlement, com.ixsalia.ui.textView.IconFontTextView icAddOrSubtractItem, com.ixsalia.ui.textView.IconFontTextView icClear, com.ixsalia.ui.textView.IconFontTextView icSettlementAndClearTable, android.widget.LinearLayout llAddOrSubtractItem, android.widget.LinearLayout llChangTable, android.widget.LinearLayout llClear, android.widget.LinearLayout llOperation, android.widget.LinearLayout llSettlementAndClearTable, android.widget.LinearLayout llUpdateTableInfo, androidx.recyclerview.widget.RecyclerView rlOrderInfo, android.widget.RelativeLayout rlTableTitle, androidx.recyclerview.widget.RecyclerView rvTableNumber, android.widget.TextView tvAddOrSubtractItem, android.widget.TextView tvClear, android.widget.TextView tvNewTable, android.widget.TextView tvSettlementAndClearTable, android.widget.TextView tvTableName, android.view.View vAddOrSubtractItemLine, android.view.View vChangTableLine, android.view.View vClearLine, android.view.View vMoreLine, android.view.View vSettlementLine, android.view.View vTopLine, android.view.View vUpdateTableInfoLine) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btMore = btMore;
        this.btSettlement = btSettlement;
        this.icAddOrSubtractItem = icAddOrSubtractItem;
        this.icClear = icClear;
        this.icSettlementAndClearTable = icSettlementAndClearTable;
        this.llAddOrSubtractItem = llAddOrSubtractItem;
        this.llChangTable = llChangTable;
        this.llClear = llClear;
        this.llOperation = llOperation;
        this.llSettlementAndClearTable = llSettlementAndClearTable;
        this.llUpdateTableInfo = llUpdateTableInfo;
        this.rlOrderInfo = rlOrderInfo;
        this.rlTableTitle = rlTableTitle;
        this.rvTableNumber = rvTableNumber;
        this.tvAddOrSubtractItem = tvAddOrSubtractItem;
        this.tvClear = tvClear;
        this.tvNewTable = tvNewTable;
        this.tvSettlementAndClearTable = tvSettlementAndClearTable;
        this.tvTableName = tvTableName;
        this.vAddOrSubtractItemLine = vAddOrSubtractItemLine;
        this.vChangTableLine = vChangTableLine;
        this.vClearLine = vClearLine;
        this.vMoreLine = vMoreLine;
        this.vSettlementLine = vSettlementLine;
        this.vTopLine = vTopLine;
        this.vUpdateTableInfoLine = vUpdateTableInfoLine;
        // findViewById searches the root and its descendants and returns the first match, or null.
        // Its generic result is cast to the field's type here, so a view of another class under
        // that id throws ClassCastException while the binding is being built.
        this.llConfirm = _root.findViewById(com.ixsalia.opentable.R.id.llConfirm);
        this.llCheckout = _root.findViewById(com.ixsalia.opentable.R.id.llCheckout);
        this.llSettle = _root.findViewById(com.ixsalia.opentable.R.id.llSettle);
        this.llUpdate = _root.findViewById(com.ixsalia.opentable.R.id.llUpdate);
        this.llChangePositions = _root.findViewById(com.ixsalia.opentable.R.id.llChangePositions);
        this.llClearTable = _root.findViewById(com.ixsalia.opentable.R.id.llClearTable);
        this.llMore = _root.findViewById(com.ixsalia.opentable.R.id.llMore);
        // For example, if the layout has no view with id tvConfirm, this field stays null, and a
        // later setText on it throws NullPointerException.
        this.tvConfirm = _root.findViewById(com.ixsalia.opentable.R.id.tvConfirm);
        this.tvClearTable = _root.findViewById(com.ixsalia.opentable.R.id.tvClearTable);
        this.tvClearTableSub = _root.findViewById(com.ixsalia.opentable.R.id.tvClearTableSub);
        this.tvSettle = _root.findViewById(com.ixsalia.opentable.R.id.tvSettle);
        this.tvSettleSub = _root.findViewById(com.ixsalia.opentable.R.id.tvSettleSub);
        this.tvOrder = _root.findViewById(com.ixsalia.opentable.R.id.tvOrder);
        this.tvTableTitle = _root.findViewById(com.ixsalia.opentable.R.id.tvTableTitle);
        this.vChangePositionsDivider = _root.findViewById(com.ixsalia.opentable.R.id.vChangePositionsDivider);
        this.vCheckoutDivider = _root.findViewById(com.ixsalia.opentable.R.id.vCheckoutDivider);
        this.vClearTableDivider = _root.findViewById(com.ixsalia.opentable.R.id.vClearTableDivider);
        this.vMoreDivider = _root.findViewById(com.ixsalia.opentable.R.id.vMoreDivider);
        this.vSettleDivider = _root.findViewById(com.ixsalia.opentable.R.id.vSettleDivider);
        // Each of the twenty lookups walks the tree on its own; they run only once, so this cost
        // is paid only when the binding is built.
        this.vUpdateDivider = _root.findViewById(com.ixsalia.opentable.R.id.vUpdateDivider);
    }
}
