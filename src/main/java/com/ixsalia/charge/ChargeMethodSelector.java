/*
 * Shows the ways to charge an account under a custom title bar. The no-limit package option and
 * the UnionPay option share one ChargeMethodClickListener, which gets the clicked view. The back
 * button is handled by ChargeBackClickListener, and the help button is hidden.
 */
package com.ixsalia.charge;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsalia.wallet.R;

public class ChargeMethodSelector extends Activity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView, and its layout applied with
		// setFeatureInt after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.charge_method_selector);
		//加载自定义的Tittle
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, com.ixsalia.eleme.R.layout.ui_titlebar);
		((TextView)findViewById(com.ixsalia.eleme.R.id.ui_titlebar_txt)).setText(com.ixsalia.diamond.R.string.charge_method_selector_title);
		//添加选择的点击事件
		((LinearLayout)findViewById(R.id.llChargePackageNoLimit)).setOnClickListener(paymentClickListener);
		((LinearLayout)findViewById(R.id.llUnionPay)).setOnClickListener(paymentClickListener);
		
		
		View backView=findViewById(com.ixsalia.eleme.R.id.ui_titlebar_back_btn);
		//返回
		backView.setOnClickListener(backClickListener);
		((Button)findViewById(com.ixsalia.eleme.R.id.ui_titlebar_help_btn)).setVisibility(View.GONE);
			
		// Lets the back button take focus in touch mode as well as by key navigation.
		backView.setFocusableInTouchMode(true);
	}
	
	/**
	 * 充值方式点击事件
	 */
	View.OnClickListener paymentClickListener=new ChargeMethodClickListener(this);
	/**
	 * 返回键的点击事件
	 */
	View.OnClickListener backClickListener=new ChargeBackClickListener(this);
}
