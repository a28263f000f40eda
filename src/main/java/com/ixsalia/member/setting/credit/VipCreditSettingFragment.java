/*
 * Settings section for member credit, built from a toggle that allows negative balances and a
 * credit limit field, backed by CreditSettingPresenter. onCreateView builds the views, lets the
 * presenter load and push the saved values into them, then attaches listeners. Those listeners
 * forward each toggle change or text edit to the presenter's editing copy. Both save and
 * bindContainer persist the edits through the presenter.
 */
package com.ixsalia.member.setting.credit;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixsalia.pos.settings.SettingsSection;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.FragmentRoot;
import com.ixsalia.ui.container.ActivityTitleBar;
import com.ixsalia.ui.container.LeftEditUnitHolder;
import com.ixsalia.ui.container.LeftToggleHolder;
import com.ixsalia.ui.container.ViewBinder;
import com.ixsalia.util.helpers.NumberParser;
import com.ixsalia.util.view.InputFilterUtil;
import com.ixsalia.vip.R;

public class VipCreditSettingFragment extends FragmentRoot implements SettingsSection, CreditSettingView {
	CreditSettingPresenter presenter;
	CreditSettingContainer container;

	@Override
	public boolean isReady() {
		// Reports the presenter's unsaved-edit state, and false before onCreateView has created
		// the presenter.
		if (presenter != null)
			return presenter.hasUnsavedChanges();
		else
			return false;
	}

	public static class CreditSettingContainer extends ViewBinder<ViewGroup> {
		public static final int LAYOUT_RES = R.layout.fragment_vip_credit_setting;

		public static CreditSettingContainer create(Fragment fragment) {
			final View root = LayoutInflater.from(fragment.getActivity()).inflate(LAYOUT_RES, null);
			// The inflated root is bound by the bindViews call below; the constructor hands only
			// the id android.R.id.content to ViewBinder.
			final CreditSettingContainer container = new CreditSettingContainer(android.R.id.content, root);
			container.bindViews(root);
			return container;
		}

		public LeftEditUnitHolder limitLayout = new LeftEditUnitHolder(R.id.layoutLimit);
		public LeftToggleHolder creditLayout = new LeftToggleHolder(R.id.layoutCredit);

		public CreditSettingContainer(int layoutRes, View root) {
			super(layoutRes);
		}
	}

	/**
	 * 让赊账设置区域获取焦点
	 */
	private void requestCreditFocus() {
		// Both focusable flags are set so that requestFocus can take focus while in touch mode.
		container.creditLayout.getView().setFocusableInTouchMode(true);
		container.creditLayout.getView().setFocusable(true);
		container.creditLayout.getView().requestFocus();
	}

private void bindListeners() {
	container.creditLayout.toggleButton.getView().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
			TrackViewHelper.trackViewOnCheckedChanged(compoundButton, isChecked);
			// Only the editing copy changes; nothing is written to the settings store until save.
			presenter.setAllowNegative(isChecked);
            if (isChecked) {
                requestCreditFocus();
            }

			// The limit row is visible only while credit is allowed, the same rule
			// showAllowNegative applies.
			container.limitLayout.getView().setVisibility(isChecked ? View.VISIBLE : View.GONE);
		}
	});
	container.limitLayout.editText.getView().addTextChangedListener(new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence source, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence source, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
			// An empty field is stored as -1, and showCreditLimit leaves the field blank for
			// negative values, so "no limit" round-trips as an empty field.
			if (TextUtils.isEmpty(editable)) {
				presenter.setCreditLimit(-1);
			} else {
				presenter.setCreditLimit(NumberParser.instance.parseLooseDouble(editable.toString()));
			}
		}
	});
}

	private void initViews() {
		container.creditLayout.leftText.getView().setText(getString(R.string.membership_allows_negative_values));
		container.limitLayout.leftText.getView().setText(getString(R.string.vip_credit_limit));

		container.limitLayout.editText.getView().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		container.limitLayout.editText.getView().setFilters(InputFilterUtil.createInputFilters(99));

		container.creditLayout.getView().setBackgroundResource(R.drawable.shape_rounded_rectangle_up_click);
		container.limitLayout.getView().setBackgroundResource(R.drawable.shape_rounded_rectangle_down_click);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The container must exist before load, because load calls refreshView, which writes into
		// these views.
		this.container = CreditSettingContainer.create(this);
		presenter = new CreditSettingPresenter(getActivity(), this);
		presenter.load();
		initViews();
		// Listeners are attached after load, so the initial setChecked and setText calls do not
		// fire them and change the editing copy.
		bindListeners();
		return this.container.getView();
	}

	@Override
	public void save() {
		presenter.save();
	}

	@Override
	public void bindContainer(ActivityTitleBar container) {
		// Persists the edits the same way save does.
		presenter.save();
	}

	@Override
	public void showCreditLimit(double creditLimit) {
		// Negative values, such as the -1 stored for an empty field, leave the text untouched; a
		// limit of 500 shows as "500.0" through string concatenation.
		if (creditLimit >= 0) {
			container.limitLayout.editText.getView().setText(creditLimit + "");
		}
	}

	@Override
	public void showAllowNegative(boolean allowNegative) {
		container.creditLayout.toggleButton.getView().setChecked(allowNegative);
		container.limitLayout.getView().setVisibility(allowNegative ? View.VISIBLE : View.GONE);
	}
}
