/*
 * Edits takeout payment options through a presenter. The activity implements WeiOrderView and
 * forwards every toggle change to WeiOrderPresenter, which reports back through the setters, the
 * warning dialogs, the progress methods and showError. onCreate requests the custom title feature
 * before PaymentViews.inflate sets the content view. It then attaches the title bar, creates the
 * presenter and asks it to load settings, and only afterwards fills in texts and attaches
 * listeners. Unsaved edits are guarded by onBackPressed, which asks the presenter whether anything
 * changed before leaving.
 */
package com.ixsalia.pos.industry.weiorder;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixsalia.db.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.container.ActivityTitleBar;
import com.ixsalia.ui.container.LeftToggleHolder;
import com.ixsalia.ui.container.ViewBinder;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.ui.dialog.LoadingDialog2;
import com.ixsalia.util.helpers.ToastUtils;

public class TakeOutPaymentSettingsActivity extends ActivityRoot implements WeiOrderView{
    /**
     * Assigned in onCreate and used by every view callback, so those callbacks expect onCreate to
     * have run first.
     */
    PaymentViews paymentViews;
    ActivityTitleBar titleBar;
    WeiOrderPresenter presenter;

    /**
     * Shown from onBackPressed when the presenter reports changes. The cancel side finishes
     * without saving, and the confirm side asks the presenter to save but does not finish here.
     * onClose does nothing, leaving the screen and its edits as they were.
     */
    private void showQuitDialog() {
        final ConfirmDialog quitDialog = new ConfirmDialog(this, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onConfirm() {
                presenter.saveSettings();
            }

            @Override
            public void onClose() {
                //no opts
            }
        });
        quitDialog.setTitle(getString(R.string.pos_quit_save_hint_dialog_title));
        quitDialog.setLinkedMessage(getString(R.string.pos_quit_save_hint_dialog_msg));
        quitDialog.setRightButtonText(getString(R.string.pos_quit_save_hint_dialog_cancel));
        quitDialog.setButtonLabel(getString(R.string.pos_quit_save_hint_dialog_sure));
        quitDialog.show();
    }

    private void setListeners(){
        // The title bar back arrow goes through onBackPressed, so it gets the same unsaved-changes
        // check as the system back key.
        titleBar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                TakeOutPaymentSettingsActivity.this.onBackPressed();
            }
        });

        // helpButton is relabelled as save in setupViews and serves as the save action.
        titleBar.helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                TakeOutPaymentSettingsActivity.this.save();
            }
        });

        // Each toggle reports its new state to the presenter, with a mapping fixed by position:
        // first row to setWechatPay, second to setArrivalPay, third to setWechatEnabled, fourth to
        // setArrivalPayEnabled. The view setters of the same names check those same rows, so
        // presenter and screen stay in step.
        paymentViews.wechatPaymentRow.toggleButton.getView().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TrackViewHelper.trackViewOnCheckedChanged(buttonView, isChecked);
                presenter.setWechatPay(isChecked);
            }
        });

        paymentViews.arrivalPaymentRow.toggleButton.getView().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TrackViewHelper.trackViewOnCheckedChanged(buttonView, isChecked);
                presenter.setArrivalPay(isChecked);
            }
        });

        paymentViews.alipayPaymentRow.toggleButton.getView().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TrackViewHelper.trackViewOnCheckedChanged(buttonView, isChecked);
                presenter.setWechatEnabled(isChecked);
            }
        });

        paymentViews.orderWechatPaymentRow.toggleButton.getView().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TrackViewHelper.trackViewOnCheckedChanged(buttonView, isChecked);
                presenter.setArrivalPayEnabled(isChecked);
            }
        });

        // A tap anywhere on a row clicks its toggle, which flips the checked state and so runs
        // that toggle's listener above; a row tap and a toggle tap take the same path.
        paymentViews.wechatPaymentRow.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                paymentViews.wechatPaymentRow.toggleButton.getView().performClick();
            }
        });

        paymentViews.arrivalPaymentRow.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                paymentViews.arrivalPaymentRow.toggleButton.getView().performClick();
            }
        });

        paymentViews.alipayPaymentRow.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                paymentViews.alipayPaymentRow.toggleButton.getView().performClick();
            }
        });

        paymentViews.orderWechatPaymentRow.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                paymentViews.orderWechatPaymentRow.toggleButton.getView().performClick();
            }
        });
    }

    /**
     * Fills in only texts and the click-state background of each row, and hides helpButton2;
     * visibility and checked states come from the presenter.
     */
    private void setupViews(){
        titleBar.helpButton2.setVisibility(View.GONE);
        titleBar.helpButton.setText(getString(R.string.save));
        titleBar.titleText.setText(getString(com.ixsalia.diamond.R.string.takeout_payment_settings_title));
        paymentViews.wechatLabel.getView().setText(getString(com.ixsalia.diamond.R.string.takeout_marketing_settings_wechat_label));
        paymentViews.orderLabel.getView().setText(getString(com.ixsalia.diamond.R.string.pos_online_orderdishes));
        paymentViews.wechatPaymentRow.leftText.getView().setText(getString(com.ixsalia.diamond.R.string.weshop_payment_wechat_pay));
        paymentViews.arrivalPaymentRow.leftText.getView().setText(getString(R.string.weshop_payment_arrival_pay));
        paymentViews.alipayPaymentRow.leftText.getView().setText(getString(com.ixsalia.diamond.R.string.order_payment_alipay));
        paymentViews.orderWechatPaymentRow.leftText.getView().setText(getString(com.ixsalia.diamond.R.string.order_payment_wechat_pay));
        paymentViews.wechatPaymentRow.getView().setBackground(getResources().getDrawable(R.drawable.click_state));
        paymentViews.arrivalPaymentRow.getView().setBackground(getResources().getDrawable(R.drawable.click_state));
        paymentViews.alipayPaymentRow.getView().setBackground(getResources().getDrawable(R.drawable.click_state));
        paymentViews.orderWechatPaymentRow.getView().setBackground(getResources().getDrawable(R.drawable.click_state));
        paymentViews.introTitle.getView().setText(getString(com.ixsalia.diamond.R.string.takeout_payment_settings_intro_title));
        paymentViews.introText.getView().setText(getString(com.ixsalia.diamond.R.string.takeout_payment_settings_intro));
    }

    @Override
    public void showNoPaymentWarning() {
        // Confirming turns the first row back on by going through presenter.setWechatPay(true);
        // cancelling or closing leaves things unchanged.
        ConfirmDialog dialog = new ConfirmDialog(this, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onCancel() {
                // No opts
            }

            @Override
            public void onConfirm() {
                presenter.setWechatPay(true);
            }

            @Override
            public void onClose() {
                // no opts
            }
        });
        dialog.setTitle("");
        dialog.setRightButtonText(getString(com.ixsalia.diamond.R.string.Cancel));
        dialog.setButtonLabel(getString(com.ixsalia.diamond.R.string.ok_button_string));
        dialog.setLinkedMessage(getString(com.ixsalia.diamond.R.string.takeout_payment_wechat_dialog));
        dialog.show();
    }

    /**
     * Controls whether the third row is shown at all, not its checked state, which
     * setWechatEnabled sets.
     */
    @Override
    public void setAlipayEnabled(boolean isChecked) {
        if (isChecked) {
            paymentViews.alipayPaymentRow.getView().setVisibility(View.VISIBLE);
        } else {
            paymentViews.alipayPaymentRow.getView().setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides the first row; its checked state is set separately by setWechatPay.
     */
    @Override
    public void setWechatBindingVisible(boolean isVisible) {
        if (isVisible) {
            paymentViews.wechatPaymentRow.getView().setVisibility(View.VISIBLE);
        } else {
            paymentViews.wechatPaymentRow.getView().setVisibility(View.GONE);
        }
    }

    @Override
    public void setArrivalPay(boolean isChecked) {
        // CompoundButton.setChecked notifies the listener from setListeners only when the state
        // actually changes, so this value is passed back to presenter.setArrivalPay. Setting the
        // state it already has fires nothing, which ends any round trip between view and
        // presenter.
        paymentViews.arrivalPaymentRow.toggleButton.getView().setChecked(isChecked);
    }

    @Override
    public void showArrivalWarning() {
        // Confirming asks the presenter to switch the second row on through setArrivalPay(true);
        // the message is the same resource that showNoPaymentWarning uses.
        ConfirmDialog dialog = new ConfirmDialog(this, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onCancel() {
                // no op;
            }

            @Override
            public void onConfirm() {
                presenter.setArrivalPay(true);
            }

            @Override
            public void onClose() {
                // no op;
            }
        });
        dialog.setTitle("");
        dialog.setRightButtonText(getString(com.ixsalia.diamond.R.string.Cancel));
        dialog.setButtonLabel(getString(com.ixsalia.diamond.R.string.ok_button_string));
        dialog.setLinkedMessage(getString(com.ixsalia.diamond.R.string.takeout_payment_wechat_dialog));
        dialog.show();
    }

    @Override
    public void showProgress() {
        LoadingDialog2.showLoading(this);
    }

    @Override
    public void hideProgress() {
        LoadingDialog2.dismissLoading(this);
    }

    @Override
    public void onBackPressed() {
        // Leaves straight away when nothing changed; otherwise the quit dialog decides between
        // discarding and saving.
        if(presenter.hasChanges()){
            showQuitDialog();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before PaymentViews.inflate calls setContentView, because Android rejects
        // window feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        paymentViews = PaymentViews.inflate(this);

        titleBar = ActivityTitleBar.attachToActivity(this);

        presenter = new WeiOrderPresenter(this, this);

        // Loading runs before setListeners, so if the presenter sets toggles during this call,
        // those setChecked calls find no listener yet and are not echoed back to it.
        presenter.loadSettings();
        setupViews();
        setListeners();
    }

    /**
     * Called by the title bar save button; saves whenever canSave allows, which as written is
     * every time.
     */
    public void save() {
        if(canSave()) {
            presenter.saveSettings();
        }
    }

    /**
     * The single gate for save(). It returns true, so a check added here would block saving
     * without any change to the button wiring.
     */
    public boolean canSave(){

        return true;
    }

    @Override
    public void showError(String message) {
        // Presenter errors are shown as a toast only; nothing on screen is reset.
        ToastUtils.instance.show(this, message);
    }

    @Override
    public void showArrivalDisabledWarning() {
        // Confirming switches the fourth row back on via presenter.setArrivalPayEnabled(true);
        // cancel and close leave it unchanged.
        ConfirmDialog dialog = new ConfirmDialog(this, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onCancel() {
                // No opts
            }

            @Override
            public void onConfirm() {
                presenter.setArrivalPayEnabled(true);
            }

            @Override
            public void onClose() {
                // no opts
            }
        });
        dialog.setTitle("");
        dialog.setRightButtonText(getString(com.ixsalia.diamond.R.string.Cancel));
        dialog.setButtonLabel(getString(com.ixsalia.diamond.R.string.ok_button_string));
        dialog.setLinkedMessage(getString(com.ixsalia.diamond.R.string.takeout_payment_order_dialog));
        dialog.show();
    }

    @Override
    public void setWechatEnabled(boolean isChecked) {
        // Sets the third row's toggle, the same one whose listener calls
        // presenter.setWechatEnabled.
        paymentViews.alipayPaymentRow.toggleButton.getView().setChecked(isChecked);
    }

    @Override
    public void showWechatDisabledWarning() {
        // Confirming switches the third row back on via presenter.setWechatEnabled(true); the
        // message is the order-payment resource that showArrivalDisabledWarning also uses.
        ConfirmDialog dialog = new ConfirmDialog(this, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onCancel() {
                // No opts
            }

            @Override
            public void onConfirm() {
                presenter.setWechatEnabled(true);
            }

            @Override
            public void onClose() {
                // no opts
            }
        });
        dialog.setTitle("");
        dialog.setRightButtonText(getString(com.ixsalia.diamond.R.string.Cancel));
        dialog.setButtonLabel(getString(com.ixsalia.diamond.R.string.ok_button_string));
        dialog.setLinkedMessage(getString(com.ixsalia.diamond.R.string.takeout_payment_order_dialog));
        dialog.show();
    }

    @Override
    public void setWechatPay(boolean isChecked) {
        paymentViews.wechatPaymentRow.toggleButton.getView().setChecked(isChecked);
    }

    @Override
    public void setArrivalPayEnabled(boolean isChecked) {
        // Sets the fourth row's toggle, whose listener calls presenter.setArrivalPayEnabled.
        paymentViews.orderWechatPaymentRow.toggleButton.getView().setChecked(isChecked);
    }

    /**
     * Groups the binders for the four toggle rows and four text views by layout id. inflate builds
     * the layout, makes it the activity's content and binds every field against that root before
     * returning.
     */
    public static class PaymentViews extends ViewBinder<ViewGroup>{
        public LeftToggleHolder wechatPaymentRow = new LeftToggleHolder(com.ixsalia.diamond.R.id.layout_wechat_payment);
        public LeftToggleHolder arrivalPaymentRow = new LeftToggleHolder(com.ixsalia.diamond.R.id.layout_arrival_payment);
        public LeftToggleHolder alipayPaymentRow = new LeftToggleHolder(com.ixsalia.diamond.R.id.layout_order_alipay_payment);
        public LeftToggleHolder orderWechatPaymentRow = new LeftToggleHolder(com.ixsalia.diamond.R.id.layout_order_wechat_payment);
        public ViewBinder<TextView> wechatLabel = new ViewBinder<>(com.ixsalia.diamond.R.id.tv_wechat_label);
        public ViewBinder<TextView> orderLabel = new ViewBinder<>(com.ixsalia.diamond.R.id.tv_order_label);
        public ViewBinder<TextView> introText = new ViewBinder<>(com.ixsalia.diamond.R.id.tv_intro);
        public ViewBinder<TextView> introTitle = new ViewBinder<>(com.ixsalia.diamond.R.id.tv_intro_title);

        public PaymentViews(int detacherId) {
            super(detacherId);
        }

        public static PaymentViews inflate(Activity owner){
            // Inflated with a null parent and then passed to setContentView, which places it in
            // the activity content frame.
            View root = LayoutInflater.from(owner).inflate(com.ixsalia.diamond.R.layout.activity_takeout_payment, null);
            owner.setContentView(root);
            // android.R.id.content is the frame that now holds root.
            PaymentViews task = new PaymentViews(android.R.id.content);
            task.bindViews(root);
            return task;
        }
    }

}
