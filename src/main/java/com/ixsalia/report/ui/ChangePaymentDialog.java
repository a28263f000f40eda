/*
 * Top-anchored dialog that lets the user swap the payment account on each of a list of AccountItem
 * entries, keeping each entry's amount and money direction. The constructor copies the entries
 * into an original list and a working list, then builds one read-only amount row and one tappable
 * payment row per entry. Tapping a payment row records its position in a relay and opens a picker
 * over the source accounts; the picker's callback writes a new AccountItem into the working list.
 * OK publishes the working list through observeConfirm, while cancel and dismiss copy the original
 * entries back into the list and the rows.
 */
package com.ixsalia.report.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixsalia.db.R;
import com.ixsalia.db.dialog.DialogItem;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.dialog.BaseDialog2;
import com.ixsalia.ui.dialog.LoadingDialog;
import com.ixsalia.ui.dialog.SelectDialog;
import com.ixsalia.ui.dialog.SelectDialog2;
import com.ixsalia.util.helpers.ToastUtils;

import app.order.sync.AccountItem;

import com.jakewharton.rxrelay2.BehaviorRelay;
import com.jakewharton.rxrelay2.PublishRelay;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ChangePaymentDialog extends BaseDialog2 {

    private int itemCount;
    /**
     * Picker entries built from srcItems; each entry's id equals its index in that list.
     */
    private List<PaymentItemWrapper> itemWrappers;

    private Button okButton;
    private Button cancelButton;
    private PaymentRowHolder[] paymentHolders;
    private AmountRowHolder[] amountHolders;
    private TextView titleView;
    /**
     * Emits on every OK tap. The dialog stays open, so the subscriber decides whether to show
     * loading or dismiss.
     */
    private PublishRelay<Pair<View, List<AccountItem>>> confirmSubject = PublishRelay.create();
    /**
     * Holds the last tapped row position. As a BehaviorRelay it keeps that value, so the picker
     * callback can read it back after the tap.
     */
    private BehaviorRelay<Integer> itemClickSubject = BehaviorRelay.create();
    private Context context;
    private LoadingDialog loadingDialog;
    /**
     * Both lists start with the same AccountItem objects; replacing an entry in currentPayments
     * leaves originalPayments unchanged.
     */
    private List<AccountItem> originalPayments = new ArrayList<>();
    private List<AccountItem> currentPayments = new ArrayList<>();

    public ChangePaymentDialog(@NonNull Context context, List<AccountItem> items, final List<AccountItem> srcItems) {
        super(context, R.style.pos_product_dialog);
        this.context = context;
        originalPayments.addAll(items);
        currentPayments.addAll(items);
        itemWrappers = wrapItems(srcItems);

        // With no items, the window and views are never set up, so the holders stay null and
        // itemCount stays 0. show then only displays a toast, because currentPayments is empty.
        if (items.isEmpty()) {
            return;
        }
        // At most 99 entries get rows. For example, 120 items give 99 row pairs, while both
        // payment lists still hold all 120.
        this.itemCount = Math.min(99, items.size());

        setupWindow();
        setupViews();
    }

    @SuppressLint("CheckResult")
    private void setupViews() {
        this.setContentView(com.ixsalia.diamond.R.layout.top_strip_dialog);
        titleView = findViewById(R.id.tvTitle);
        titleView.setText(com.ixsalia.diamond.R.string.pos_change_payment);
        okButton = findViewById(com.ixsalia.diamond.R.id.btnOk);
        cancelButton = findViewById(com.ixsalia.vip.R.id.btnCancel);

        okButton.setOnClickListener(view -> {
            TrackViewHelper.trackViewOnClick(view);
            // The working list itself is passed, not a copy. A later restorePayments on cancel or
            // dismiss refills the same list a subscriber received.
            confirmSubject.accept(new Pair<>(view, currentPayments));
        });
        cancelButton.setOnClickListener(view -> {
            TrackViewHelper.trackViewOnClick(view);
            // Cancel hides the dialog rather than dismissing it, so it can be shown again with the
            // restored rows.
            hide();
            restorePayments();
        });
        // throttleFirst drops taps that arrive within 50 ms of the last accepted one, so a double
        // tap opens one picker, not two. The emitted position is ignored here; the picker callback
        // reads it back from the relay.
        itemClickSubject
                .throttleFirst(50L, TimeUnit.MILLISECONDS)
                .subscribe((Consumer<Integer>) integer -> {
                    Dialog dialog = createPaymentPicker();
                    dialog.show();
                });

        buildItemViews();
    }

    private Dialog createPaymentPicker() {
        SelectDialog2 dialog = new SelectDialog<>(
                getContext(),
                itemWrappers,
                (dialog1, position, wrapper) -> {
                    // The pick applies to the last position the relay accepted.
                    int position1 = itemClickSubject.getValue();
                    paymentHolders[position1]
                            .textView
                            .setText(wrapper.payment.name);
                    AccountItem oldPayment = currentPayments.get(position1);
                    AccountItem newPayment = wrapper.payment;
                    // Takes the account id, direction and name from the picked account but keeps
                    // the money direction and amount of the entry being replaced, so only the
                    // payment account changes.
                    AccountItem pp = AccountItem.create(newPayment.accountId, newPayment.direction, newPayment.name, oldPayment.moneyDirection, oldPayment.amount);
                    currentPayments.set(position1, pp);
                }
        );
        // Wrapper ids run from 0 upward, so -1 matches no entry.
        dialog.selectById(-1L);
        return dialog;
    }

    private void buildItemViews() {
        amountHolders = new AmountRowHolder[itemCount];
        paymentHolders = new PaymentRowHolder[itemCount];

        ViewGroup container = findViewById(com.ixsalia.diamond.R.id.gridContent);

        for (int i = 0; i < itemCount; i++) {
            View itemView = getLayoutInflater().inflate(
                    com.ixsalia.diamond.R.layout.top_strip_dialog_item_text,
                    container,
                    false
            );
            View itemView2 = getLayoutInflater().inflate(
                    com.ixsalia.diamond.R.layout.top_strip_dialog_item_text,
                    container,
                    false
            );

            // Rows are interleaved: entry i puts its amount row at index 2i and its payment row at
            // 2i + 1. For example, entry 2 fills indices 4 and 5.
            container.addView(itemView, i << 1);
            container.addView(itemView2, (i << 1) + 1);
            amountHolders[i] = new AmountRowHolder(itemView);
            paymentHolders[i] = new PaymentRowHolder(itemView2);

            // The amount row is display only; only the payment row responds to taps.
            amountHolders[i].get().setClickable(false);
            amountHolders[i].labelView.setText(com.ixsalia.diamond.R.string.change_payment_label_amount);
            amountHolders[i].textView.setText(String.valueOf(currentPayments.get(i).amount.get()));

            // Captured per row so each listener pushes its own index.
            final int position = i;

            paymentHolders[i].labelView.setText(com.ixsalia.diamond.R.string.change_payment_label_payment);
            paymentHolders[i].textView.setText(currentPayments.get(i).name);
            paymentHolders[i].textView.setTextColor(getContext().getResources().getColor(R.color.pos_text_brown));
            paymentHolders[i].get().setOnClickListener(view -> {
                TrackViewHelper.trackViewOnClick(view);
                itemClickSubject.accept(position);
            });
        }
    }

    private void setupWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.TOP);
        window.setWindowAnimations(R.style.dialog_top);
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    public void dismiss() {
        // Dismissing also closes any loading dialog and reverts the working list, so the dialog
        // starts again from the original payments.
        super.dismiss();
        dismissLoading();
        restorePayments();
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public Observable<Pair<View, List<AccountItem>>> observeConfirm() {
        return confirmSubject;
    }

    /**
     * Resets both row texts and the working list to the original entries. Cancel and dismiss also
     * run it.
     */
    public void restorePayments() {
        for (int i = 0; i < itemCount; i++) {
            amountHolders[i].textView.setText(String.valueOf(originalPayments.get(i).amount.get()));
            paymentHolders[i].textView.setText(originalPayments.get(i).name);
        }
        currentPayments.clear();
        currentPayments.addAll(originalPayments);
    }

    public void showLoading() {
        // The loading dialog is created once as non-cancelable and reused on later calls.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
            loadingDialog.setCancelable(false);
        }
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    @Override
    public void show() {
        if (currentPayments.isEmpty()) {
            ToastUtils.instance.showText("Oops");
            return;
        }
        // Sets the window's width and height just before showing, so the top strip spans the full
        // width.
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        super.show();
    }

    private List<PaymentItemWrapper> wrapItems(List<AccountItem> items) {
        List<PaymentItemWrapper> result = new ArrayList<>(items.size());
        for (int i = 0; i < items.size(); ++i) {
            AccountItem item = items.get(i);
            result.add(new PaymentItemWrapper(item, i));
        }
        return result;
    }

    /**
     * Holds the row view through a SoftReference. The container also holds the view once it is
     * added, so get() still returns it while the row is attached.
     */
    static class PaymentRowHolder extends SoftReference<View> {
        TextView labelView;
        TextView textView;

        public PaymentRowHolder(View view) {
            super(view);
            labelView = (TextView) get().findViewById(com.ixsalia.diamond.R.id.tvLabel);
            textView = (TextView) get().findViewById(com.ixsalia.diamond.R.id.tvText);
        }
    }

    static class AmountRowHolder extends SoftReference<View> {
        TextView labelView;
        TextView textView;

        public AmountRowHolder(View view) {
            super(view);
            labelView = (TextView) get().findViewById(com.ixsalia.diamond.R.id.tvLabel);
            textView = (TextView) get().findViewById(com.ixsalia.diamond.R.id.tvText);
        }
    }

    private static class PaymentItemWrapper implements DialogItem {
        AccountItem payment;
        int itemId;

        public PaymentItemWrapper(AccountItem item, int itemId) {
            payment = item;
            this.itemId = itemId;
        }

        @Override
        public long getIdOfItem() {
            return itemId;
        }

        @Override
        public CharSequence getTextOfDialogItem() {
            return payment.name;
        }

        @Override
        public CharSequence getTextOfTextView() {
            return payment.name;
        }
    }
}
