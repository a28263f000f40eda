/*
 * Shows the lock screen settings page under a custom title bar and loads the saved lock password
 * and on/off flag from PreferenceStore into it. onCreate runs a fixed sequence: it requests the
 * title feature, sets the layout, looks up views, attaches click listeners, then fills in the
 * stored state. Each later step relies on the fields that findViews assigns, so a different order
 * would hit null views.
 */
package com.ixsalia.LockScreen;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsalia.diamond.R;
import com.ixsalia.util.PreferenceStore;

public class LockScreenManage extends Activity {
	private TextView titleText;
	private Button submitButton;
	
	LinearLayout show_lock_screen_open;
	LinearLayout show_lock_screen_pwd;
	EditText et_lock_screen_pwd;
	CheckBox lockSwitch;
	
	
	
 	/**
 	 * Both listeners are built once per activity instance, holding a reference to it, and are
 	 * attached in bindListeners.
 	 */
 	View.OnClickListener backListener = new BackClickListener(this); 	 
    View.OnClickListener submitListener = new SubmitClickListener(this);
    
    /**
     * When the lock is enabled, the password row is shown and prefilled with the stored password.
     * When it is disabled, the row is hidden with GONE, so it takes no space.
     */
    private void initLockState(){

		titleText.setText(R.string.lock_screen_manage);
		 
		submitButton.setText(R.string.po_submitButton); 
		
		PreferenceStore so=new PreferenceStore(this);
		String pwd=so.getLockScreenPassword();
		boolean st=so.isLockScreenEnabled();
		
		if(st){
			lockSwitch.setChecked(true);			
			show_lock_screen_pwd.setVisibility(View.VISIBLE);
			show_lock_screen_open.setBackgroundResource(R.anim.shape_rounded_rectangle_up);
			et_lock_screen_pwd.setText(pwd);
		}else{
			lockSwitch.setChecked(false);
			show_lock_screen_pwd.setVisibility(View.GONE);
			show_lock_screen_open.setBackgroundResource(R.anim.shape_rounded_rectangle);
		}
		
		 
		// The switch listener is attached only after setChecked has run, so setting the initial
		// state does not fire it. It receives the password as read above.
		lockSwitch.setOnCheckedChangeListener(new LockSwitchListener(this,pwd));
    }
	
	private void bindListeners() { 
 		ui_titlebar_back_btn.setOnClickListener(backListener); 
 		submitButton.setOnClickListener(submitListener);
	}

	private View ui_titlebar_back_btn; 
	
	/**
	 * Title bar views come from com.ixsalia.eleme.R ids, while the page's own views come from
	 * com.ixsalia.diamond.R.
	 */
	private void findViews() { 
		
		ui_titlebar_back_btn = findViewById(com.ixsalia.eleme.R.id.ui_titlebar_back_btn);
		ui_titlebar_back_btn.setFocusableInTouchMode(true);	
		
		titleText = (TextView) this.findViewById(com.ixsalia.eleme.R.id.ui_titlebar_txt);
		// The title bar's help button is reused as the submit button.
		submitButton = (Button) this.findViewById(com.ixsalia.eleme.R.id.ui_titlebar_help_btn); 
		 
		show_lock_screen_open = (LinearLayout) findViewById(R.id.show_lock_screen_open);
		show_lock_screen_pwd = (LinearLayout) findViewById(R.id.show_lock_screen_pwd);
		et_lock_screen_pwd = (EditText) findViewById(R.id.et_lock_screen_pwd);
		lockSwitch = (CheckBox) findViewById(R.id.openlockscreen);
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, and setFeatureInt must come after
        // it to install the title bar layout.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.lock_screen_manage);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				com.ixsalia.eleme.R.layout.ui_titlebar);

		findViews();
		bindListeners();
		initLockState(); 
	} 
}
