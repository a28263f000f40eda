/*
 * Concrete binding for the payment detail screen. It finds 42 view slots, passes most of them to
 * the base class, and wires three layouts to a click presenter. Clicks flow from a
 * BindingClickListener tagged 1, 2 or 3 to handleClick, which calls the matching method on the
 * current mHandler. Two dirty bits are kept: 0x2 means the listeners still need attaching and 0x1
 * marks a new handler. executeBindings acts only on 0x2, because the handler is read at click
 * time.
 */
package com.ixsalia.diamond.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ixsalia.db.R;
import com.ixsalia.diamond.click.BindingClickListener;

public class ActivityPaymentDetailBindingImpl extends ActivityPaymentDetailBinding implements BindingClickListener.ClickHandler {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Ids fill slots 6 to 41, several of them drawn from com.ixsalia.db.R. Slots 0 to 5 have
        // no id here; the constructor reads slots 0, 1 and 5 into its own fields and passes 2, 3
        // and 4 to the base class.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.loading, 6);
        sViewsWithIds.put(com.ixsalia.diamond.R.id.line_left, 7);
        sViewsWithIds.put(com.ixsalia.diamond.R.id.ll_pay_detail, 8);
        sViewsWithIds.put(com.ixsalia.diamond.R.id.ll_pay_type, 9);
        sViewsWithIds.put(com.ixsalia.diamond.R.id.rg_pay_type, 10);
        sViewsWithIds.put(com.ixsalia.diamond.R.id.rb_ali_pay, 11);
        sViewsWithIds.put(com.ixsalia.diamond.R.id.rb_wechat_pay, 12);
        sViewsWithIds.put(com.ixsalia.diamond.R.id.ll_unbind_info, 13);
        sViewsWithIds.put(com.ixsalia.diamond.R.id.ll_btn_rebind, 14);
        sViewsWithIds.put(com.ixsalia.diamond.R.id.ll_bind_info, 15);
        sViewsWithIds.put(com.ixsalia.diamond.R.id.ll_user_pay_info, 16);
        sViewsWithIds.put(com.ixsalia.diamond.R.id.tv_store_abbreviation, 17);
        sViewsWithIds.put(com.ixsalia.diamond.R.id.tv_store_account, 18);
        sViewsWithIds.put(com.ixsalia.diamond.R.id.tv_legal_person_name, 19);
        sViewsWithIds.put(com.ixsalia.diamond.R.id.v_modify_business_information, 20);
        sViewsWithIds.put(com.ixsalia.diamond.R.id.ll_zero_rating, 21);
        sViewsWithIds.put(com.ixsalia.diamond.R.id.v_ll_zero_rating, 22);
        sViewsWithIds.put(com.ixsalia.diamond.R.id.llPaymentAuthenticationByAliPay, 23);
        sViewsWithIds.put(com.ixsalia.diamond.R.id.alipay_hint_and_evaluate, 24);
        sViewsWithIds.put(R.id.tvPaymentAuthentication, 25);
        sViewsWithIds.put(com.ixsalia.diamond.R.id.vLPaymentAuthenticationByAliPay, 26);
        sViewsWithIds.put(com.ixsalia.diamond.R.id.llPaymentAuthenticationByWechat, 27);
        sViewsWithIds.put(com.ixsalia.diamond.R.id.wechat_hint_and_evaluate, 28);
        sViewsWithIds.put(R.id.tvPaymentAuthenticationWeChat, 29);
        sViewsWithIds.put(com.ixsalia.diamond.R.id.vLPaymentAuthenticationByWechat, 30);
        sViewsWithIds.put(com.ixsalia.diamond.R.id.rl_pay_bottom, 31);
        sViewsWithIds.put(com.ixsalia.diamond.R.id.ll_pay_select, 32);
        sViewsWithIds.put(com.ixsalia.diamond.R.id.ll_pay_help, 33);
        sViewsWithIds.put(com.ixsalia.diamond.R.id.ll_pay_refresh, 34);
        sViewsWithIds.put(com.ixsalia.diamond.R.id.line_v, 35);
        sViewsWithIds.put(R.id.unBindTipsTv, 36);
        sViewsWithIds.put(com.ixsalia.diamond.R.id.tv_other_payment, 37);
        sViewsWithIds.put(R.id.otherPayTypeLv, 38);
        sViewsWithIds.put(R.id.btn_rebind, 39);
        sViewsWithIds.put(com.ixsalia.diamond.R.id.line_right, 40);
        sViewsWithIds.put(R.id.wechatOnlineArchivingHintTv, 41);
    }
    // views
    @Nullable
    private final android.view.View.OnClickListener payDetailClickListener;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    @NonNull
    private final android.widget.RelativeLayout payBottomLayout;
    @NonNull
    private final android.widget.ScrollView rootScroll;
    @Nullable
    private final android.view.View.OnClickListener aliPayClickListener;
    @Nullable
    private final android.view.View.OnClickListener wechatPayClickListener;

    public ActivityPaymentDetailBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 42 slots cover indexes 0 to 41; the highest is wechatOnlineArchivingHintTv at 41.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 42, sIncludes, sViewsWithIds));
    }
    private ActivityPaymentDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's parameter order, so slot numbers jump: slot 39
        // (btn_rebind) goes first, as a RelativeLayout. Each cast must match the view class in the
        // layout, or construction throws ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[39]
            , (android.widget.TextView) bindings[24]
            , (com.ixsalia.ui.textView.IconFontTextView) bindings[25]
            , (com.ixsalia.ui.textView.IconFontTextView) bindings[29]
            , (android.widget.ImageView) bindings[14]
            , (android.view.View) bindings[7]
            , (android.view.View) bindings[40]
            , (android.view.View) bindings[35]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[33]
            , (android.widget.LinearLayout) bindings[34]
            , (android.widget.LinearLayout) bindings[32]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[23]
            , (android.widget.LinearLayout) bindings[27]
            , (android.widget.RelativeLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[16]
            , (android.widget.LinearLayout) bindings[21]
            , (android.view.View) bindings[6]
            , (android.widget.ListView) bindings[38]
            , (android.widget.RadioButton) bindings[11]
            , (android.widget.RadioButton) bindings[12]
            , (android.widget.RadioGroup) bindings[10]
            , (android.widget.LinearLayout) bindings[36]
            , (android.widget.RelativeLayout) bindings[41]
            , (android.widget.RelativeLayout) bindings[31]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[37]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[18]
            , (android.view.View) bindings[26]
            , (android.view.View) bindings[30]
            , (android.view.View) bindings[22]
            , (android.view.View) bindings[20]
            , (android.widget.TextView) bindings[28]
            );
        // These three layouts receive the click listeners set in executeBindings, and their tags
        // are cleared once the lookup is done.
        this.payDetailLayout.setTag(null);
        this.aliPayLayout.setTag(null);
        this.wechatPayLayout.setTag(null);
        // Slots 0, 1 and 5 are kept here as private fields instead of being passed to the base
        // class.
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.payBottomLayout = (android.widget.RelativeLayout) bindings[1];
        this.payBottomLayout.setTag(null);
        this.rootScroll = (android.widget.ScrollView) bindings[5];
        this.rootScroll.setTag(null);
        setRootTag(root);
        // listeners
        payDetailClickListener = new BindingClickListener(this, 3);
        aliPayClickListener = new BindingClickListener(this, 1);
        wechatPayClickListener = new BindingClickListener(this, 2);
        // Sets only bit 0x2, so the first executeBindings attaches all three listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Any id other than 4 returns false, telling the caller this binding has no such variable.
        boolean variableSet = true;
        // 4 is the id of the onClickPresenter variable
        if (4 == variableId) {
            // A value of another type throws ClassCastException. Null is accepted and makes every
            // click do nothing.
            setHandler((com.ixsalia.setting.PaymentDetailActivity.OnClickPresenter) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setHandler(@Nullable com.ixsalia.setting.PaymentDetailActivity.OnClickPresenter Handler) {
        // Stores the presenter without touching the listeners. Bit 0x1 is set, property 4 is
        // announced and a rebind is requested, but executeBindings tests only 0x2. A clean binding
        // therefore keeps its attached listeners, and the next click simply reads the new handler.
        this.mHandler = Handler;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // The flags are copied and cleared under the lock. A setHandler that arrives during
            // this pass sets a bit for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // For example, right after construction the flags are 0x2 and the listeners are set. After
        // a later setHandler they are 0x1, and this block is skipped.
        if ((dirtyFlags & 0x2L) != 0) {
            this.payDetailLayout.setOnClickListener(payDetailClickListener);
            this.aliPayLayout.setOnClickListener(aliPayClickListener);
            this.wechatPayLayout.setOnClickListener(wechatPayClickListener);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void handleClick(int viewId, android.view.View clickView){
        // viewId is the position given to BindingClickListener, not an Android view id.
        switch (viewId){
            // Case 1 comes from aliPayLayout, case 2 from wechatPayLayout and case 3 from
            // payDetailLayout, matching the listeners built in the constructor.
            case 1:{
                // mHandler is read once into a local, so the null check and the call use the same
                // presenter even if setHandler runs in between. With no presenter, the click is
                // dropped.
                com.ixsalia.setting.PaymentDetailActivity.OnClickPresenter handler = mHandler;
                // handler != null
                boolean HandlerJavaLangObjectNull = (handler) != (null);
                if (HandlerJavaLangObjectNull) {
                    handler.onAliPayClick();
                }
                break;
            }
            case 2:{
                com.ixsalia.setting.PaymentDetailActivity.OnClickPresenter handler = mHandler;
                // handler != null
                boolean HandlerJavaLangObjectNull = (handler) != (null);
                if (HandlerJavaLangObjectNull) {
                    handler.onWechatPayClick();
                }
                break;
            }
            case 3:{
                com.ixsalia.setting.PaymentDetailActivity.OnClickPresenter handler = mHandler;
                // handler != null
                boolean HandlerJavaLangObjectNull = (handler) != (null);
                if (HandlerJavaLangObjectNull) {
                    handler.onPayDetailClick();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): handler
        flag 1 (0x2L): all views
    flag mapping end*/
}
