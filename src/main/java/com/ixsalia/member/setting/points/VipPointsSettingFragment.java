/*
 * Renders the member points settings screen and forwards user edits to PointsSettingPresenter,
 * which it creates in onCreateView and asks to load on every onStart. When loading finishes,
 * onSettingsLoaded fills the texts, switches and rule fields, then binds listeners once; later
 * loads only refresh values. Listeners push each parsed edit into the presenter's current
 * settings. save validates the ratio and rule fields before asking the presenter to persist. When
 * the database reports VIP custom version 1, the rule and ratio inputs are disabled and switch
 * changes are reverted with a toast.
 */
package com.ixsalia.member.setting.points;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import app.theme.ThemeHelper;
import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.pos.settings.SettingsSection;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.FragmentRoot;
import com.ixsalia.ui.ProgressBarCircularIndeterminate;
import com.ixsalia.ui.SimpleTextWatcher;
import com.ixsalia.ui.ViewUtils;
import com.ixsalia.ui.container.ActivityTitleBar;
import com.ixsalia.ui.container.LeftEditUnitHolder;
import com.ixsalia.ui.container.LeftToggleHolder;
import com.ixsalia.ui.container.ViewBinder;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.helpers.NumberFormatter;
import com.ixsalia.util.helpers.SoftInputUtils;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.view.InputFilterUtil;
import com.ixsalia.vip.R;

public class VipPointsSettingFragment extends FragmentRoot implements SettingsSection, PointsSettingView {
    /**
     * Title bar supplied through bindContainer; during a save its help button and spinner swap
     * places. It is null until bound, so progress calls do nothing before then.
     */
    ActivityTitleBar stateContainer;
    PointsSettingPresenter presenter;
    PointsSettingViews views;
    /**
     * Guards bindListeners so repeated loads don't stack duplicate watchers; it is reset with each
     * new view in onCreateView.
     */
    private boolean listenersBound;

    private void focusRootView() {
        // The row is made focusable in touch mode first, because requestFocus has no effect on a
        // view that cannot take focus.
        views.integrationLayout.getView().setFocusableInTouchMode(true);
        views.integrationLayout.getView().setFocusable(true);
        views.integrationLayout.getView().requestFocus();
    }

    @Override
    public boolean isReady() {
        // True only once settings are loaded and differ from the saved copy.
        return presenter != null && presenter.hasChanges();
    }

    @Override
    public void save() {
        if (validateInputs()) {
            presenter.saveSettings();
            //把焦点移到根布局，并收起软键盘
            focusRootView();
            SoftInputUtils.instance.hideSoftInput(getActivity());
        }
    }

    public boolean validateInputs() {
        String creditRatioStr = views.creditRatioLayout.editText.getView().getText().toString().trim();
        // The ratio field is checked first and takes focus on failure: "" fails the empty test,
        // and "0" fails the positive test.
        if (StringUtils.isNullOrEmpty(creditRatioStr)) {
            com.ixsalia.util.helpers.ToastUtils.instance.showResource(R.string.pos_vip_credit_points_ratio_not_empty);
            views.creditRatioLayout.editText.getView().requestFocus();
            return false;
        } else if (Double.valueOf(creditRatioStr) <= 0) {
            com.ixsalia.util.helpers.ToastUtils.instance.showResource(R.string.pos_vip_credit_points_ratio_not_empty_zero);
            views.creditRatioLayout.editText.getView().requestFocus();
            return false;
        }
        String numeratorStr = views.numeratorInput.getText().toString().trim();
        String denominatorStr =  views.denominatorInput.getText().toString().trim();
        // Numerator and denominator must both be present and must not be zero according to
        // ZeroChecker; this error leaves focus where it is.
        if (TextUtils.isEmpty(numeratorStr) || TextUtils.isEmpty(denominatorStr) ||
                com.ixsalia.util.helpers.ZeroChecker.instance.isZeroOrEmpty(numeratorStr) ||
                com.ixsalia.util.helpers.ZeroChecker.instance.isZeroOrEmpty(denominatorStr)) {
            com.ixsalia.util.helpers.ToastUtils.instance.showResource(R.string.pos_vip_credit_points_rule_not_empty_zero);
            return false;
        }
        return true;
    }

    @Override
    public void dismissProgress() {
        if (stateContainer != null) {
            stateContainer.helpButton2.setVisibility(View.VISIBLE);
            stateContainer.progressBar.setVisibility(View.GONE);
        }
    }

    public void bindListeners() {
        //vip定制版，积分设置项不能修改
        if (RootApplication.getDbHelper().getVipCustomVersion() == 1) {
            views.numeratorInput.setEnabled(false);
            views.denominatorInput.setEnabled(false);
            views.ruleLayout.setOnClickListener(v -> {
                TrackViewHelper.trackViewOnClick(v);
                com.ixsalia.util.helpers.ToastUtils.instance.showResource(R.string.vip_setting_can_not_edit);
            });
        } else {
            views.numeratorInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(final Editable s) {
                    // Empty text is ignored, so clearing the field keeps the last parsed numerator
                    // in the presenter until validateInputs rejects the empty field on save.
                    if (!TextUtils.isEmpty(s.toString())) {
                        try {
                            double numerator = Double.parseDouble(s.toString());
                            presenter.setPointsNumerator(numerator);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            views.denominatorInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(final Editable s) {
                    // Same rule as the numerator: empty text keeps the previous denominator.
                    if (!TextUtils.isEmpty(s.toString())) {
                        try {
                            double denominator = Double.parseDouble(s.toString());
                            presenter.setPointsDenominator(denominator);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        views.creditPointsLayout.toggleButton.getView().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TrackViewHelper.trackViewOnCheckedChanged(buttonView, isChecked);
                //vip定制版，积分设置项不能修改
                if (RootApplication.getDbHelper().getVipCustomVersion() == 1) {
                    com.ixsalia.util.helpers.ToastUtils.instance.showResource(R.string.vip_setting_can_not_edit);
                    // Reverting with setChecked re-enters this listener with the stored value, and
                    // this inequality check stops a second revert.
                    if (presenter.currentSettings.getCreditPointsEnabled() != isChecked) {
                        views.creditPointsLayout.toggleButton.getView().setChecked(presenter.currentSettings.getCreditPointsEnabled());
                    }
                } else {
                    presenter.setCreditPointsEnabled(isChecked);
                    // Keeps the row background and the ratio row's visibility in step with the
                    // switch.
                    updateCreditPointsSwitch(isChecked);
                }
            }
        });

        views.integrationLayout.toggleButton.getView().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TrackViewHelper.trackViewOnCheckedChanged(buttonView, isChecked);
                //vip定制版，积分设置项不能修改
                if (RootApplication.getDbHelper().getVipCustomVersion() == 1) {
                    com.ixsalia.util.helpers.ToastUtils.instance.showResource(R.string.vip_setting_can_not_edit);
                    // Same revert-and-stop pattern as the credit points switch.
                    if (presenter.currentSettings.getIntegrationEnabled() != isChecked) {
                        views.integrationLayout.toggleButton.getView().setChecked(presenter.currentSettings.getIntegrationEnabled());
                    }
                    return;
                }
                presenter.setIntegrationEnabled(isChecked);
                if (isChecked) {
                    views.autoUpgradeRuleLayout.setVisibility(View.VISIBLE);
                    views.creditPointsLayout.getView().setVisibility(View.VISIBLE);
                } else {
                    // Turning integration off first switches credit points off with performClick,
                    // which runs the credit listener and hides the ratio row; it also clicks the
                    // auto-upgrade row before both rows are hidden.
                    if (views.creditPointsLayout.toggleButton.getView().isChecked()) {
                        views.creditPointsLayout.toggleButton.getView().performClick();
                        views.autoUpgradeRuleLayout.performClick();
                    }
                    views.creditPointsLayout.getView().setVisibility(View.GONE);
                    views.autoUpgradeRuleLayout.setVisibility(View.GONE);
                }
            }
        });

        views.creditRatioLayout.editText.getView().addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(final Editable s) {
                try {
                    // Text that isn't a plain integer, including empty text, throws here and
                    // leaves the presenter's ratio unchanged.
                    int v = Integer.parseInt((s.toString()));
                    presenter.setRatioPoints(v);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        //积分比例是否可编辑
        if (RootApplication.getDbHelper().getVipCustomVersion() == 1) {
            views.creditRatioLayout.editText.getView().setEnabled(false);
        }

    }

    public void populateViews() {
        // Applies labels, the ratio field's input type and filter, and the row backgrounds;
        // onSettingsLoaded calls it on every load, so it has to stay repeatable.
        views.creditRatioLayout.leftText.getView().setText(getString(R.string.pos_vip_credit_points_ratio));
        views.creditRatioLayout.unitText.getView().setText(getString(R.string.pos_vip_credit_points_ratio_context));
        ThemeHelper.setThemedTextColor(getActivity().getApplicationContext(), views.creditRatioLayout.unitText.getView(), R.color.main_text_color);
        views.creditRatioLayout.editText.getView().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        views.creditRatioLayout.editText.getView().setFilters(InputFilterUtil.getDecimalFilters(5, 0));
        views.creditPointsLayout.leftText.getView().setText(getString(R.string.pos_vip_credit_points_enable));
        views.integrationLayout.leftText.getView().setText(getString(R.string.pos_vip_switch_points_enable));
        //上下背景改变
        ThemeHelper.setThemedBackground(getActivity().getApplicationContext(), views.creditPointsLayout.getView(), R.drawable.pos_up_main_state_item_background);
        ThemeHelper.setThemedBackground(getActivity().getApplicationContext(), views.integrationLayout.getView(), R.drawable.pos_round_main_state_item_background);
        ThemeHelper.setThemedBackground(getActivity().getApplicationContext(), views.creditRatioLayout.getView(), R.drawable.pos_down_main_state_item_background);
    }

    @Override
    public void showProgress() {
        if (stateContainer != null) {
            stateContainer.helpButton2.setVisibility(View.GONE);
            stateContainer.progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean isNetworkAvailable() {
        // Returns whether the fragment is attached; the presenter checks this before touching
        // views from task callbacks, which can finish after the fragment is detached.
        return isAdded();
    }

    @Override
    public void hideProgress() {
        // Counterpart of onRefresh: hides the loading spinner and shows the content.
        views.progressBar.setVisibility(View.GONE);
        views.contentLayout.setVisibility(View.VISIBLE);
    }

    public void setCreditRatioText(final int text) {
        // Prefixing "" turns the int into text; passing the int alone would select the
        // setText(int) overload, which takes a resource id.
        views.creditRatioLayout.editText.getView().setText("" + text);
    }

    @Override
    public void showError(final String message) {
        com.ixsalia.util.helpers.ToastUtils.instance.showText(message);
    }

    public void updateIntegrationSwitch(final boolean isChecked) {
        // setChecked fires the integration listener when the state changes and listeners are
        // already bound.
        views.integrationLayout.toggleButton.getView().setChecked(isChecked);
        if (isChecked) {
            views.creditPointsLayout.getView().setVisibility(View.VISIBLE);
        } else {
            views.creditPointsLayout.getView().setVisibility(View.GONE);
        }
    }

    public void setAutoUpgradeRuleVisible(boolean visible) {
        views.autoUpgradeRuleLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void bindContainer(final ActivityTitleBar stateContainer) {
        // Besides storing the title bar, binding runs the same validate-and-save sequence as
        // save().
        this.stateContainer = stateContainer;
        if (validateInputs()) {
            presenter.saveSettings();
            //把焦点移到根布局，并收起软键盘
            focusRootView();
            SoftInputUtils.instance.hideSoftInput(getActivity());
        }
    }

    public void updateCreditPointsSwitch(final Boolean isChecked) {
        // The background drawable changes together with the ratio row's visibility.
        ThemeHelper.setThemedBackground(getActivity(), views.creditPointsLayout.getView(), isChecked ? R.drawable.pos_up_main_state_item_background : R.drawable.pos_round_main_state_item_background);
        if (isChecked) {
            views.creditPointsLayout.toggleButton.getView().setChecked(true);
            views.creditRatioLayout.getView().setVisibility(View.VISIBLE);
        } else {
            views.creditPointsLayout.toggleButton.getView().setChecked(false);
            views.creditRatioLayout.getView().setVisibility(View.GONE);
        }
    }

    public void showRatioValues(final Pair<Double, Double> pair) {
        // Formatted through NumberFormatter; once listeners are bound, these setText calls re-run
        // the watchers and write the same values back to the presenter.
        views.numeratorInput.setText(NumberFormatter.instance.formatDouble(pair.first));
        views.denominatorInput.setText(NumberFormatter.instance.formatDouble(pair.second));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Each view creation gets a fresh view holder and presenter, so listeners must be bound
        // again; that is why the flag is reset here.
        views = PointsSettingViews.create(this);
        listenersBound = false;
        this.presenter = new PointsSettingPresenter(getActivity(), this);
        return views.getView();
    }

    @Override
    public void onRefresh() {
        views.progressBar.setVisibility(View.VISIBLE);
        views.contentLayout.setVisibility(View.GONE);
    }

    @Override
    public void onSettingsLoaded(final PointsSettings settings) {
        // Skips every update when the fragment is no longer attached.
        if (this.isNetworkAvailable()) {
            populateViews();
            //集成vip后,积分规则的显示控件
            setAutoUpgradeRuleVisible(settings.getIntegrationEnabled());
            updateCreditPointsSwitch(settings.getCreditPointsEnabled());
            updateIntegrationSwitch(settings.getIntegrationEnabled());
            setCreditRatioText(settings.getRatioPoints());
            showRatioValues(new Pair<>(settings.getPointsNumerator(), settings.getPointsDenominator()));
            // Listeners are bound after the first fill, so the initial values written above don't
            // trigger them.
            if (!listenersBound) {
                listenersBound = true;
                bindListeners();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads on every start, which replaces any unsaved edits with the stored values.
        presenter.loadSettings();
    }

    public static class PointsSettingViews extends ViewBinder<ViewGroup> {
        public static final int LAYOUT = R.layout.fragment_vip_points_setting;
        public LeftEditUnitHolder creditRatioLayout = new LeftEditUnitHolder(R.id.layoutCreditRatio);
        public LeftToggleHolder creditPointsLayout = new LeftToggleHolder(R.id.layoutCreditPoints);
        public LeftToggleHolder integrationLayout = new LeftToggleHolder(R.id.layout_enable_integration);
        public ProgressBarCircularIndeterminate progressBar;
        public ViewGroup contentLayout;
        public View ruleLayout;
        public EditText numeratorInput;
        public EditText denominatorInput;
        public View autoUpgradeRuleLayout;

        public PointsSettingViews(int resId, View view) {
            super(resId);
            this.progressBar = (ProgressBarCircularIndeterminate) ViewUtils.findView(view, R.id.ivProgress);
            this.contentLayout = (ViewGroup) ViewUtils.findView(view, R.id.llContent);
            this.ruleLayout = ViewUtils.findView(view, R.id.et_rule);
            this.numeratorInput = (EditText) ViewUtils.findView(view, R.id.point_numerator);
            // Both rule inputs get the same number filter, built from 20 and the shop's configured
            // decimal places.
            CommonUtil.setNumberInputFilter(numeratorInput, 20, AppConfiguration.ShopSettingsHolder().getDecimalPlaces());
            this.denominatorInput = (EditText) ViewUtils.findView(view, R.id.point_denominator);
            CommonUtil.setNumberInputFilter(denominatorInput, 20, AppConfiguration.ShopSettingsHolder().getDecimalPlaces());
            this.autoUpgradeRuleLayout = ViewUtils.findView(view, R.id.ll_autoUpgrade_rule);
        }

        public static PointsSettingViews create(Fragment activity) {
            View view = LayoutInflater.from(activity.getActivity()).inflate(LAYOUT, null);
            // Built with android.R.id.content as its id; bindViews is then run on the inflated
            // tree.
            PointsSettingViews vh = new PointsSettingViews(android.R.id.content, view);
            vh.bindViews(view);
            return vh;
        }
    }
}
