/*
 * Shows the order's business type choices, retail sales and sales return, under a custom title
 * bar. onCreate sets the layout and title, then calls initViews, bindClickListeners, initOptional
 * and configureTitleBar in that order. initViews must run first because the other steps use the
 * view fields it fills. Both choices share one BusinessTypeClickListener, and the back button uses
 * BusinessTypeBackClickListener.
 */
package com.ixsalia.milestone;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsalia.eleme.R;
import com.ixsalia.ui.ActivityRoot;

public class BusinessTypeSelector extends ActivityRoot {
    //店面类型 零售店
    private LinearLayout business_type_salesLayout;
    //店面类型 退货
    private LinearLayout business_type_sales_returnLayout;
	protected String businessTypeName;
    
	//自定义标题栏
	private Button ui_titlebar_help_btn;
	private View ui_titlebar_back_btn;



    

	/**
	 * Hides the help button and makes the back button focusable in touch mode. Its fields are null
	 * until initViews has run.
	 */
	private void configureTitleBar(){
		ui_titlebar_help_btn.setVisibility(View.GONE);
		
		ui_titlebar_back_btn.setFocusableInTouchMode(true);
	}
	/**
	 * Listener fields are set when the object is constructed, so they already exist when onCreate
	 * calls this.
	 */
	private void bindClickListeners(){
		//返回按钮
		ui_titlebar_back_btn.setOnClickListener(backClickListener);
		
		//商贸零售
		business_type_salesLayout.setOnClickListener(businessTypeClickListener);
		//商贸退货
		business_type_sales_returnLayout.setOnClickListener(businessTypeClickListener);
	}
	/**
	 * Looks up the title bar views from the eleme resources and the two choice layouts from the
	 * diamond layout set in onCreate.
	 */
	private void initViews(){
		//自定义标题栏
		ui_titlebar_back_btn=this.findViewById(R.id.ui_titlebar_back_btn);
		//帮助Button
		ui_titlebar_help_btn=(Button)this.findViewById(R.id.ui_titlebar_help_btn);
		
		//零售
		business_type_salesLayout=(LinearLayout)this.findViewById(com.ixsalia.diamond.R.id.business_type_salesLayout);
		//退货

		business_type_sales_returnLayout=(LinearLayout) findViewById(com.ixsalia.diamond.R.id.business_type_sales_returnLayout);

	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);//设置自定义标题
        setContentView(com.ixsalia.diamond.R.layout.business_type_selector);//设置视图
        //加载自定义的Tittle
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.ui_titlebar);
        ((TextView) findViewById(R.id.ui_titlebar_txt)).setText(com.ixsalia.diamond.R.string.order_type);

		// This order matters: calling bindClickListeners or configureTitleBar before initViews
		// would dereference null view fields.
		initViews();
		bindClickListeners();
		initOptional();
        configureTitleBar();
    }
    
	/**
	 * 选择业务类型的点击事件
	 */
  	View.OnClickListener businessTypeClickListener=new BusinessTypeClickListener(this);

  	/**
  	 * 返回按钮的点击事件
  	 */
  	View.OnClickListener backClickListener=new BusinessTypeBackClickListener(this);
  	/**
  	 * 可选操作
  	 */
	private void initOptional(){
		
	}
    
   
}
