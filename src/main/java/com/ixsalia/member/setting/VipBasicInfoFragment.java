/*
 * Edits the member card basics: the card name, whether members get a percentage discount or a
 * member price, the discount value, buying on credit, and the read-only-card flag. onCreate reads
 * the current values from AppConfiguration into one VipBasicSettings and keeps two clones, a
 * baseline and a working copy, and the working copy is also handed to the presenter. The view
 * holder's listeners write every user edit into the working copy, and hasChanges compares the two
 * with equals. Saving validates the working copy and passes it to the presenter. applyEdits(true)
 * then makes the working copy the new baseline.
 */
package com.ixsalia.member.setting;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.bpartnercharge.ProductDao;
import com.ixsalia.db.entity.MemberRank;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.FragmentRoot;
import com.ixsalia.ui.SimpleTextWatcher;
import com.ixsalia.ui.container.ActivityTitleBar;
import com.ixsalia.ui.container.LayoutLeftTextRightCheckbox;
import com.ixsalia.ui.container.LayoutLeftTextRightEditText;
import com.ixsalia.ui.container.LayoutLeftTextRightEditTextWithUnit;
import com.ixsalia.ui.container.LayoutLeftTextRightTextWithDialog;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.helpers.NumberFormatter;
import com.ixsalia.util.helpers.SoftInputUtils;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.vip.R;

import app.theme.ThemeHelper;

public class VipBasicInfoFragment extends FragmentRoot implements VipInfoView {
    private VipFormViewHolder viewHolder;
    /**
     * Baseline snapshot of the stored settings, replaced only by applyEdits after a successful
     * save.
     */
    private VipBasicSettings originalSettings;
    /**
     * Working copy changed by the form listeners; the same reference is given to the presenter's
     * constructor.
     */
    private VipBasicSettings editingSettings;
    VipInfoPresenter presenter;

    public static VipBasicInfoFragment newInstance() {
        // Arguments are an empty Bundle; everything the fragment shows is read from
        // AppConfiguration.
        VipBasicInfoFragment oFragment = new VipBasicInfoFragment();
        Bundle bundle = new Bundle();
        oFragment.setArguments(bundle);
        return oFragment;
    }

    @Override
    public boolean hasChanges() {
        // Returns false while either snapshot is null, so a save before onCreate has built both
        // does nothing.
        return originalSettings != null
                && editingSettings != null
                && !originalSettings.equals(editingSettings);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始值，取会员等级0的折扣，保存到配置文件
        if (AppConfiguration.getInstance().getMemberDiscount() < 0) {
            MemberRank vipLevelDetailModel = MemberSettings.getInstance().getRank(0);
            if(null!=vipLevelDetailModel){
                double discount = vipLevelDetailModel.getRankDiscount();
                AppConfiguration.getInstance().setMemberDiscount(discount);
            }else{
                AppConfiguration.getInstance().setMemberDiscount(100);
            }
        }
        // Built after the seeding above, so the discount read here is never negative.
        VipBasicSettings vipBasicSettings = new VipBasicSettings(AppConfiguration.getInstance().getMemberCardName(this.getActivity()), AppConfiguration.getInstance().isMemberDiscountEnabled(), AppConfiguration.getInstance().getMemberDiscount(), AppConfiguration.getInstance().isMemberOnCreditEnabled(), AppConfiguration.getInstance().isOnlyReadCard());
        try {
            // Two clones are taken so the baseline and the working copy are separate objects.
            originalSettings = vipBasicSettings.clone();
            editingSettings = vipBasicSettings.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // Created after the clones so the presenter receives the working copy rather than null.
        presenter = new VipInfoPresenter(getActivity(), this, editingSettings);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vip_basic_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // saveWithCheck dereferences viewHolder, so saving must only happen after this has run.
        super.onViewCreated(view, savedInstanceState);
        // view绑定初始化
        viewHolder = new VipFormViewHolder(getView());
    }

    @Override
    public void save() {
        // Uses the same checked path with no title bar.
        saveWithCheck(null);
    }

    @Override
    public void showError(String error) {
        // Errors are only toasted while the fragment still has an activity and is attached.
        if (getActivity() != null && !isDetached()) {
            ToastUtils.instance.showText(error);
        }
    }

    @Override
    public void saveWithCheck(ActivityTitleBar activityTitleBar) {
        if (getActivity() != null) {
            //保存的时候，编辑框失去焦点、 收回键盘
            SoftInputUtils.instance.hideSoftInput(getActivity());
        }
        // Both edit fields lose focus before the change check, so the keyboard and cursor are
        // released even when nothing is saved.
        viewHolder.cardNameLayout.getEditText().clearFocus();
        viewHolder.discountLayout.getEditText().clearFocus();

        // Unchanged settings return silently, with no toast and no presenter call.
        if (!hasChanges()) {
            return;
        }
        // Only discount mode is range-checked; in member-price mode any stored discount goes
        // through.
        if (editingSettings.isEnabled()) {
            double discountLocal = editingSettings.getDiscount();
            // Accepted discounts are greater than 0 and at most 100. Double.compare orders NaN
            // above every number, so NaN is also rejected. The check runs only while the form
            // has discount mode selected.
            if (Double.compare(discountLocal, 0D) <= 0 || Double.compare(discountLocal, 100D) > 0) {
                ToastUtils.instance.showResource(R.string.member_discount_range);
                return;
            }
        }
        // Reached only with changes and, in discount mode, a valid value, for example 85 or 100,
        // whereas 0 or 100.5 stop at the toast above.
        presenter.save(false);
    }

    @Override
    public void applyEdits(boolean isSaveSuccess) {
        // A failed save leaves the baseline alone, so hasChanges stays true and the next save
        // retries with the same edits.
        if (isSaveSuccess) {
            try {
                originalSettings = editingSettings.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReset() {
        //do nothing
    }

    @Override
    public void onDismiss() {
        //do nothing
    }

    /**
     * Wraps the form rows and keeps the working copy in step with them.
     */
    class VipFormViewHolder {
        View rootView;
        LayoutLeftTextRightEditText cardNameLayout;
        LayoutLeftTextRightTextWithDialog discountTypeLayout;
        LayoutLeftTextRightEditTextWithUnit discountLayout;
        com.ixsalia.ui.container.LayoutLeftTextRightCheckbox creditLayout;
        LayoutLeftTextRightCheckbox readOnlyCardLayout;

        public VipFormViewHolder(View rootView) {
            this.rootView = rootView;
            // Values are filled in before listeners are attached, so the initial setChecked and
            // setRightText calls run while no listener is registered and cannot touch
            // editingSettings or trigger the empty-field toasts.
            bindViews();
            initValues();
            bindListeners();
        }

        private void bindViews() {
            cardNameLayout = rootView.findViewById(R.id.layout_vip_card_name);
            ThemeHelper.setThemedBackground(getActivity(), cardNameLayout, R.drawable.pos_up_main_state_item_background);
            discountTypeLayout = rootView.findViewById(R.id.layoutDiscountType);
            discountTypeLayout.setItems(new String[]{getString(R.string.pos_vip_dicount_title), getString(R.string.pos_vip_price)}, new LayoutLeftTextRightTextWithDialog.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position, String selectedLabel) {
                    // Position 0 is the discount label and any other position is member price,
                    // matching the order of the items array.
                    if (position == 0) {
                        setDiscountEnabled(true);
                        discountTypeLayout.setRightText(getString(R.string.pos_vip_dicount_title));
                        editingSettings.setDiscountEnabled(true);
                    } else {
                        setDiscountEnabled(false);
                        discountTypeLayout.setRightText(getString(R.string.pos_vip_price));
                        editingSettings.setDiscountEnabled(false);
                        // Each time member price is picked, ProductDao fills discount sale prices
                        // and is closed right after.
                        ProductDao productDao = new ProductDao(getActivity());
                        productDao.fillDiscountSalePrice();
                        productDao.close();
                    }
                }
            });
            // When the open version is 1, clicking the type row only records the click and toasts
            // that the setting can't be edited.
            if (RootApplication.getDbHelper().getOpenVersion() == 1) {
                discountTypeLayout.setOnClickListener(v -> {
                    TrackViewHelper.trackViewOnClick(v);
                    ToastUtils.instance.showResource(R.string.vip_setting_can_not_edit);
                });
            }
            discountLayout = rootView.findViewById(R.id.layout_discount);
            // The discount field takes decimal digits only, limited by CommonUtil using the
            // configured number of decimal places.
            discountLayout.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            CommonUtil.limitDecimalInput(discountLayout.getEditText(), 20, AppConfiguration.getInstance().getDecimalPlaces());
            // This visibility can be replaced in initValues, which runs next and sets it from the
            // discount mode before applying the open-version rule.
            discountLayout.setVisibility(RootApplication.getDbHelper().getOpenVersion() == 1 ? View.GONE : View.VISIBLE);
            creditLayout = rootView.findViewById(R.id.layoutVipOnCredit);
            readOnlyCardLayout = rootView.findViewById(R.id.only_read_card_layout);
        }

        private void bindListeners() {
            cardNameLayout.getEditText().addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // An empty name only toasts; the working copy keeps the last non-empty name,
                    // so clearing the field does not count as a change.
                    if (TextUtils.isEmpty(s.toString())) {
                        ToastUtils.instance.showResource(R.string.member_card_name_not_null);
                    } else {
                        editingSettings.setCardName(s.toString());
                    }
                }
            });
            discountLayout.getEditText().addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Likewise, an empty discount keeps the previous value; any other text is
                    // parsed with Double.parseDouble into the working copy.
                    if (TextUtils.isEmpty(s.toString())) {
                        ToastUtils.instance.showResource(R.string.member_discount_not_null);
                    } else {
                        editingSettings.setDiscount(Double.parseDouble(s.toString()));
                    }
                }
            });
            creditLayout.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    TrackViewHelper.trackViewOnCheckedChanged(buttonView, isChecked);
                    // Checkbox changes are tracked and copied into the working copy straight away.
                    editingSettings.setOnCredit(isChecked);
                }
            });
            readOnlyCardLayout.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    TrackViewHelper.trackViewOnCheckedChanged(buttonView, isChecked);
                    editingSettings.setOnlyReadCard(isChecked);
                }
            });
        }

        private void initValues() {
            setOnCredit(AppConfiguration.getInstance().isMemberOnCreditEnabled());
            setReadOnlyCard(AppConfiguration.getInstance().isOnlyReadCard());
            boolean enabledDiscount = AppConfiguration.getInstance().isMemberDiscountEnabled();
            // Mode label and field visibility come from the stored flag, so the form opens in the
            // mode last saved.
            discountTypeLayout.setRightTextResource(enabledDiscount ? R.string.pos_vip_dicount_title : R.string.pos_vip_price);
            discountLayout.setVisibility(enabledDiscount ? View.VISIBLE : View.GONE);

            // 格式化折扣显示
            discountLayout.setRightText(NumberFormatter.instance.formatDouble(AppConfiguration.getInstance().getMemberDiscount()));
            // The card name field accepts at most 10 characters.
            cardNameLayout.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            cardNameLayout.setRightText(AppConfiguration.getInstance().getMemberCardName(getActivity()));
            // Runs last so it overrides the discount visibility chosen above, whichever mode is
            // stored.
            if (RootApplication.getDbHelper().getOpenVersion() == 1) {
                /* 1、隐藏会员折扣
                 * 2、隐藏“赊账”
                 * 3、调整折扣方式和卡片不可读的样式
                 */
                discountLayout.setVisibility(View.GONE);
                ((ViewGroup.MarginLayoutParams) readOnlyCardLayout.getLayoutParams()).topMargin = 0;
                ThemeHelper.setThemedBackground(getActivity(), readOnlyCardLayout, R.drawable.pos_round_main_state_item_background);
                // requestLayout makes the changed top margin take effect.
                readOnlyCardLayout.requestLayout();
                creditLayout.setVisibility(View.GONE);
                ThemeHelper.setThemedBackground(getActivity(), discountTypeLayout, R.drawable.pos_down_main_state_item_background);
            }
        }

        /**
         * 绑定卡片刷卡不可读
         *
         * @param isCardReadable
         */
        private void setReadOnlyCard(boolean isCardReadable) {
            // The checkbox shows the stored read-only-card flag.
            readOnlyCardLayout.setChecked(isCardReadable);
        }

        /**
         * 绑定赊账
         *
         * @param isOnCredit
         */
        private void setOnCredit(Boolean isOnCredit) {
            // The checkbox shows the stored on-credit flag.
            creditLayout.setChecked(isOnCredit);
        }

        /**
         * Shows or hides the discount field and swaps the type row's background drawable to match;
         * the stored mode itself is set separately by the selection listener.
         */
        public void setDiscountEnabled(boolean enable) {
            if (enable) {
                discountLayout.setVisibility(View.VISIBLE);
                ThemeHelper.setThemedBackground(getActivity(), discountTypeLayout, R.drawable.pos_updown_main_state_item_background);
            } else {
                discountLayout.setVisibility(View.GONE);
                ThemeHelper.setThemedBackground(getActivity(), discountTypeLayout, R.drawable.pos_down_main_state_item_background);
            }
        }
    }
}
