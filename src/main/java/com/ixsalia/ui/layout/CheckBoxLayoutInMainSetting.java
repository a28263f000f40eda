/*
 * CheckBoxLayout inflated from the main-setting layout resource instead of the default one.
 */
package com.ixsalia.ui.layout;

import android.content.Context;
import android.util.AttributeSet;

import com.ixsalia.infrastructure.R;

/**
 * 使用主设置页布局的CheckBoxLayout。
 * 
 */
public class CheckBoxLayoutInMainSetting extends CheckBoxLayout {

	public CheckBoxLayoutInMainSetting(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initLayoutId() {
		super.initLayoutId();
		this.layoutId = R.layout.checkbox_layout_in_mainsetting;

	}
}
