/*
 * Holds two copies of the member credit settings. load reads one from the shop settings store and
 * clones it into the copy that the view edits through the setters. save writes the edited copy
 * back and makes it the new saved copy. load must run before the setters, save or refreshView,
 * because it creates both copies. hasUnsavedChanges compares the two copies with equals.
 */
package com.ixsalia.member.setting.credit;

import android.content.Context;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.vip.R;

public class CreditSettingPresenter {
	private CreditSettingView view;
	// 编辑中的赊账配置
	CreditSettings editingSettings;
	// 保存的赊账配置，在打开页面或是保存时更新
	CreditSettings savedSettings;

	public CreditSettingPresenter(Context context, CreditSettingView view) {
		this.view = view;
	}

	/**
	 * 从数据库中读取赊账配置信息
	 */
	public void load() {
		savedSettings = new CreditSettings();
		savedSettings.creditLimit = AppConfiguration.ShopSettingsHolder().getMemberCreditLimit();
		savedSettings.allowNegative = AppConfiguration.ShopSettingsHolder().isMemberCreditEnabled();
		// Editing starts as a clone, so setter changes leave the saved copy alone until save.
		editingSettings = savedSettings.clone();
		refreshView();
	}

	/**
	 * 判断放弃编辑是否有未保存的数据
	 */
	public boolean hasUnsavedChanges() {
		if (editingSettings != null && savedSettings != null) {
			return !editingSettings.equals(savedSettings);
		}
		return false;
	}

	/**
	 * 保存编辑的赊账配置
	 */
	public void save() {
		AppConfiguration.ShopSettingsHolder().setMemberCreditEnabled(editingSettings.allowNegative);
		AppConfiguration.ShopSettingsHolder().setMemberCreditLimit(editingSettings.creditLimit);
		// Re-cloning after writing makes hasUnsavedChanges return false again until the next edit.
		savedSettings = editingSettings.clone();
		ToastUtils.instance.showResource(R.string.save_success);
	}

	/**
	 * 同步保存的配置到界面中
	 */
	public void refreshView() {
		// Shows the saved values, not any edits in progress.
		view.showAllowNegative(savedSettings.allowNegative);
		view.showCreditLimit(savedSettings.creditLimit);
	}

    public void setAllowNegative(boolean allowNegative) {
        editingSettings.allowNegative = allowNegative;
    }

    public void setCreditLimit(double value) {
        editingSettings.creditLimit = value;
	}
}
