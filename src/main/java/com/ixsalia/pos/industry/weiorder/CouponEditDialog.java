/*
 * Shows a dialog for adding or editing one discount rule made of a threshold and a discount
 * amount. A null rule opens add mode with the delete button hidden, and a given rule opens modify
 * mode with both fields prefilled. The dialog decides nothing itself: confirm, delete and cancel
 * only report to the listener set through setListener, which must close the dialog and store the
 * result. Confirm reaches the listener only when both fields hold text that parses as a double.
 */
package com.ixsalia.pos.industry.weiorder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsalia.diamond.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.dialog.BaseDialog;
import com.ixsalia.util.helpers.ToastUtils;

public class CouponEditDialog extends BaseDialog {


    /**
     * Callbacks for the three buttons. Each receives this dialog, so one listener can serve
     * several dialogs and call getCoupon to tell an add from an edit.
     */
    public interface CouponDialogListener {
        void onSave(CouponEditDialog dialog, double threshold, double discount);

        void onDelete(CouponEditDialog dialog);

        void onCancel(CouponEditDialog dialog);
    }

    /**
     * Stays null until setListener is called, and while it is null the buttons only record the
     * click.
     */
    CouponDialogListener listener = null;
    TextView titleView;
    EditText thresholdInput;
    EditText discountInput;
    TextView confirmButton;
    TextView cancelButton;
    TextView deleteButton;
    ViewGroup thresholdLayout;
    ViewGroup discountLayout;

    /**
     * The rule being edited, or null in add mode; the dialog never writes the parsed values back
     * into it.
     */
    DiscountRule coupon;

    public CouponEditDialog(Context context, DiscountRule coupon) {
        super(context, R.layout.dialog_weshop_coupon);
        setPositionTop();
        this.coupon = coupon;

        titleView = (TextView) findViewById(com.ixsalia.db.R.id.tv_title);
        thresholdInput = (EditText) findViewById(R.id.et_threshold);
        discountInput = (EditText) findViewById(R.id.et_discount);
        confirmButton = (TextView) findViewById(com.ixsalia.db.R.id.tv_confirm);
        cancelButton = (TextView) findViewById(com.ixsalia.db.R.id.tv_cancel);
        deleteButton = (TextView) findViewById(R.id.tv_delete);

        thresholdLayout = (ViewGroup) findViewById(R.id.layout_threshold);
        discountLayout = (ViewGroup) findViewById(com.ixsalia.eleme.R.id.layout_discount);

        if (coupon == null) {
            deleteButton.setVisibility(View.GONE);
            titleView.setText(getContext().getString(com.ixsalia.vip.R.string.add));
        } else {
            deleteButton.setVisibility(View.VISIBLE);
            titleView.setText(getContext().getString(com.ixsalia.vip.R.string.modify));
            // String concatenation prints the double as Java does, so a threshold of 100 shows as
            // "100.0".
            thresholdInput.setText("" + coupon.getThreshold());
            discountInput.setText("" + coupon.getDiscount());
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                if (TextUtils.isEmpty(thresholdInput.getText())) {
                    ToastUtils.INSTANCE.showResource(R.string.weshop_coupon_threshold_empty_tip);
                    return;
                }
                if (TextUtils.isEmpty(discountInput.getText())) {
                    ToastUtils.INSTANCE.showResource(R.string.weshop_coupon_discount_empty_tip);
                    return;
                }

                // errorTip starts on the threshold tip and switches to the discount tip once the
                // threshold has parsed, so the catch names the field that failed. Because the
                // catch takes any Exception, one thrown from onSave also shows the discount tip.
                int errorTip = R.string.weshop_coupon_threshold_empty_tip;
                try {
                    // Text that does not parse, e.g. "1.2.3", ends in the catch, so nothing
                    // is saved and the tip for the failing field is shown.
                    double threshold = Double.parseDouble(thresholdInput.getText().toString());
                    errorTip = R.string.weshop_coupon_discount_empty_tip;
                    double discount = Double.parseDouble(discountInput.getText().toString());
                    // No range check is made, so zero or negative values reach onSave as they were
                    // parsed.
                    if (listener != null) {
                        listener.onSave(CouponEditDialog.this, threshold, discount);
                    }
                } catch (Exception e) {
                    ToastUtils.INSTANCE.showResource(errorTip);
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                if (listener != null) {
                    listener.onDelete(CouponEditDialog.this);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                if (listener != null) {
                    listener.onCancel(CouponEditDialog.this);
                }
            }
        });
        // Tapping anywhere in a field's row moves focus to its input.
        thresholdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                thresholdInput.requestFocus();
            }
        });
        discountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                discountInput.requestFocus();
            }
        });
    }

    public void setListener(CouponDialogListener listener) {
        this.listener = listener;
    }

    public DiscountRule getCoupon() {
        return coupon;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Focus returns to the threshold field each time the dialog starts.
        thresholdInput.requestFocus();
    }
}
