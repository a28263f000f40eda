/*
 * Screen where the takeout marketing settings are edited: a start price, a coupon row, and two
 * percentage discounts, one for WeChat and one for ordering. It serves as the view for
 * TakeOutMarketingPresenter, which is created and initialised in onCreate. Its
 * TakeOutMarketingView methods write values into the fields, show progress and errors, and finish
 * the screen. On save, the activity parses and checks the fields, hands each valid value to the
 * presenter, and only then calls the presenter's save. Coupon choices arrive through
 * onActivityResult and are passed on to the presenter as well.
 */
package com.ixsalia.pos.industry.weiorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsalia.diamond.R;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.container.EditRowContainer;
import com.ixsalia.ui.container.LabelRowContainer;
import com.ixsalia.ui.container.TitleBarContainer;
import com.ixsalia.ui.container.ViewContainer;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.ui.dialog.ProgressDialogHelper;
import com.ixsalia.util.StringUtils;
import com.ixsalia.util.view.InputFilterUtil;

import java.util.ArrayList;

public class TakeOutMarketingActivity extends ActivityRoot implements TakeOutMarketingView {

    /**
     * Bound child views of the inflated layout; it is set in onCreate before any other method here
     * touches it.
     */
    ContentViews content;
    TitleBarContainer titleBar;
    TakeOutMarketingPresenter presenter;
    /**
     * Holds whatever list setCoupons last received, which may be null.
     */
    ArrayList<DiscountRule> coupons;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before ContentViews.create, because that calls setContentView and Android
        // refuses window features requested after content is added.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        content = ContentViews.create(this);
        titleBar = TitleBarContainer.create(this);

        presenter = new TakeOutMarketingPresenter(this, this);
        // setupViews afterwards only sets labels, input types and filters, so any field text
        // written during init stays in place; filters added later do not re-check text already
        // present.
        presenter.init();

        setupViews();

        setListeners();
    }

    private void setListeners() {
        titleBar.btnBack.setOnClickListener(new BackClickListener(this));
        titleBar.btnRight.setOnClickListener(new SaveClickListener(this));
        // The listener sits on the whole coupon row view, so a tap anywhere on the row fires it,
        // not just on its label.
        content.couponLayout.getView().setOnClickListener(new CouponClickListener(this));
    }

    private void setupViews() {
        titleBar.tvTitle.setText(getString(R.string.takeout_marketing_settings_title));
        titleBar.btnRight.setText(getString(com.ixsalia.eleme.R.string.save));
        titleBar.btnRightSecondary.setVisibility(View.GONE);
        content.tvWechatLabel.getView().setText(getString(R.string.takeout_marketing_settings_wechat_label));
        content.tvOrderLabel.getView().setText(getString(R.string.pos_online_orderdishes));
        content.startPriceLayout.tvLeft.getView().setText(R.string.weshop_payment_minimal_price);
        content.startPriceLayout.tvRight.getView().setText(R.string.currency_unit);
        content.couponLayout.tvLeft.getView().setText(getString(R.string.weshop_payment_coupons));
        content.wechatDiscountLayout.tvLeft.getView().setText(getString(R.string.takeout_marketing_settings_wechat_discount));
        content.wechatDiscountLayout.tvRight.getView().setText("%");
        content.orderDiscountLayout.tvRight.getView().setText("%");
        content.orderDiscountLayout.tvLeft.getView().setText(getString(R.string.takeout_marketing_settings_order_discount));
        content.tvIntroTitle.getView().setText(getString(R.string.takeout_marketing_settings_intro_title));
        content.tvIntro.getView().setText(getString(R.string.takeout_marketing_settings_intro));

        // All three inputs get a decimal number keyboard, but only the two discount fields get a
        // digit filter below, so the start price length is not limited here.
        content.startPriceLayout.etInput.getView().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        content.wechatDiscountLayout.etInput.getView().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        content.orderDiscountLayout.etInput.getView().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        content.wechatDiscountLayout.etInput.getView().setFilters(InputFilterUtil.decimalFilters(3, 2));
        content.orderDiscountLayout.etInput.getView().setFilters(InputFilterUtil.decimalFilters(3, 2));
    }

    /**
     * 保存,校验数据
     */
    public void save() {

        // Nothing is saved unless all three fields pass. validateInputs also pushes each checked
        // value into the presenter, so presenter.save works with the values just typed.
        if(validateInputs()){
            presenter.save();
        }
    }

    @Override
    public void setCoupons(ArrayList<DiscountRule> coupons) {
        this.coupons = coupons;
    }

    @Override
    public void setStartPrice(double startPrice) {
        // Uses Java's double-to-string form, so 15 shows as "15.0" and values of 10 million or
        // more show in exponent form, such as "1.0E7".
        content.startPriceLayout.etInput.getView().setText(startPrice+"");
    }

    @Override
    public void setWechatDiscount(double wechatDiscount) {
        // Formatted the same way as the start price, e.g. 8.5 shows as "8.5".
        content.wechatDiscountLayout.etInput.getView().setText(wechatDiscount+"");
    }

    @Override
    public void setOrderDiscount(double orderDiscount) {
        content.orderDiscountLayout.etInput.getView().setText(orderDiscount+"");
    }

    @Override
    public void showError(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showProgress() {
        ProgressDialogHelper.show(this);
    }

    @Override
    public void hideProgress() {
        ProgressDialogHelper.dismiss(this);
    }

    @Override
    public void exit() {
        // Closes the screen directly, without going through the quit-save dialog.
        finish();
    }

    /**
     * Checks start price, then the WeChat discount, then the order discount, and stops at the
     * first failure with a toast. Fields checked before that failure have already been passed to
     * the presenter. The start price is only checked for being empty or not a number.
     */
    private boolean validateInputs() {
        String startPrice =  content.startPriceLayout.etInput.getView().getText().toString();
        // Blank text fails here first. Text that is present but not a number, such as a lone ".",
        // is caught by parseDouble below and gets the same empty-price message.
        if(TextUtils.isEmpty(startPrice)){
            Toast.makeText(this,getString(R.string.takeout_marketing_null_start_price),Toast.LENGTH_SHORT).show();
            return false;
        }else{
            try {
                presenter.setStartPrice(Double.parseDouble(startPrice));
            } catch (NumberFormatException e) {
                Toast.makeText(this,getString(R.string.takeout_marketing_null_start_price),Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        String wechatDiscount = content.wechatDiscountLayout.etInput.getView().getText().toString();
        if(TextUtils.isEmpty(wechatDiscount)){
            Toast.makeText(this,getString(R.string.takeout_marketing_null_wechat_discount),Toast.LENGTH_SHORT).show();
            return false;
        }else{
            // Text that is no number (the filter lets a lone point through) reads as -1 and is refused.
            double discount = StringUtils.toDoubleOrDefault(wechatDiscount, -1);
            // Bounds are inclusive, so 0 and 100 both pass, while anything above 100 and the -1
            // fallback fail.
            if(discount < 0 || discount > 100){
                Toast.makeText(this,getString(R.string.takeout_marketing_invalid_discount),Toast.LENGTH_SHORT).show();
                return false;
            }else{
                presenter.setWechatDiscount(discount);
            }
        }

        String orderDiscount = content.orderDiscountLayout.etInput.getView().getText().toString();
        if(TextUtils.isEmpty(orderDiscount)){
            Toast.makeText(this,getString(R.string.takeout_marketing_null_order_discount),Toast.LENGTH_SHORT).show();
            return false;
        }else{
            // Same rule as the WeChat discount: unparseable text becomes -1 and is refused with
            // the shared invalid-discount message.
            double discount = StringUtils.toDoubleOrDefault(orderDiscount, -1);
            if(discount < 0 || discount > 100){
                Toast.makeText(this,getString(R.string.takeout_marketing_invalid_discount),Toast.LENGTH_SHORT).show();
                return false;
            }else{
                presenter.setOrderDiscount(discount);
            }
        }

        return true;
    }


    /**
     * 展示退出保存的对话框
     */
    final void showQuitSaveDialog() {
        // QuitSaveDialogListener receives the button presses; this method only sets the texts and
        // shows the dialog.
        ConfirmDialog dlg = new ConfirmDialog(this, new QuitSaveDialogListener(this));
        dlg.setTitle(getString(com.ixsalia.eleme.R.string.pos_quit_save_hint_dialog_title));
        dlg.setMessage(getString(com.ixsalia.eleme.R.string.pos_quit_save_hint_dialog_msg));

        // The right button carries the confirm text and the other button carries the cancel text.
        dlg.setRightButtonText(getString(com.ixsalia.eleme.R.string.pos_quit_save_hint_dialog_sure));
        dlg.setButtonLabel(getString(com.ixsalia.eleme.R.string.pos_quit_save_hint_dialog_cancel));
        dlg.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or other non-OK results are ignored, so the presenter keeps the coupons it
        // already had.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case 1: {//选择的优惠券
                    // The result extra "couponList" must hold an ArrayList of DiscountRule; this cast is
                    // unchecked.
                    ArrayList<DiscountRule> couponList = (ArrayList<DiscountRule>) data.getSerializableExtra("couponList");
                    // The chosen list is handed to the presenter rather than written into the
                    // coupons field here.
                    presenter.setCoupons(couponList);
                    break;
                }
            }
        }
    }

    /**
     * Holds the screen's child views by id, each field being a container for a single view or for
     * a row with a left label, an input or body, and a right unit label.
     */
    public static class ContentViews extends ViewContainer<ViewGroup> {
        public ViewContainer<TextView> tvWechatLabel = new ViewContainer<TextView>(R.id.tv_wechat_label);
        public EditRowContainer startPriceLayout = new EditRowContainer(R.id.layout_start_price);
        public LabelRowContainer couponLayout = new LabelRowContainer(R.id.layout_coupon);
        public EditRowContainer wechatDiscountLayout = new EditRowContainer(R.id.layout_wechat_discount);
        public ViewContainer<TextView> tvOrderLabel = new ViewContainer<TextView>(R.id.tv_order_label);
        public EditRowContainer orderDiscountLayout = new EditRowContainer(R.id.layout_order_discount);
        public ViewContainer<TextView> tvIntroTitle = new ViewContainer<TextView>(R.id.tv_intro_title);
        public ViewContainer<TextView> tvIntro = new ViewContainer<TextView>(R.id.tv_intro);

        public ContentViews(int rootViewResId) {
            super(rootViewResId);
        }

        public static ContentViews create(Activity activity) {
            // Inflating with a null parent drops the root's XML layout parameters, and
            // setContentView then sizes the view to fill the window's content frame.
            View view = LayoutInflater.from(activity).inflate(R.layout.activity_takeout_marketing, null);

            activity.setContentView(view);

            // The container's root id is the window's content frame, which now holds the view just
            // set, and init is given the inflated view itself.
            ContentViews ret = new ContentViews(android.R.id.content);
            ret.init(view);
            return ret;
        }
    }
}
