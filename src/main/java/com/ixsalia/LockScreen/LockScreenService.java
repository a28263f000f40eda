/*
 * A service that, when created, adds a full-screen lock overlay to the WindowManager and removes
 * it when destroyed. The overlay holds a numeric keypad feeding a password field and a
 * forgot-password panel prefilled with the stored user name. All input handling goes through
 * separate listener and watcher objects that are given this service. Because the view fields are
 * package-visible, those objects can reach the panels and fields directly. onBind returns null, so
 * the service can be started but not bound.
 */
package com.ixsalia.LockScreen;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsalia.diamond.R;
import com.ixsalia.util.PreferenceStore;
import com.ixsalia.util.network2.AppLogger;

public class LockScreenService extends Service {
	/**
	 * Root of the overlay; it stays non-null from inflation until the service is destroyed.
	 */
	LinearLayout lockView;
	WindowManager.LayoutParams layoutParams;
	WindowManager windowManager;
	
	Button btnPosClear,btnPosDel;
	EditText lock_pwd;
	TextView lock_pwd_show;
	
	TextView lock_pwd_fogot_btn;

	/**
	 * The forgot-password panel and the keypad panel are two sections inside the same overlay.
	 */
	LinearLayout show_fogot_view;
	LinearLayout show_lock_view;
	
	EditText fogot_user;
	EditText fogot_pwd;
	Button fogot_back;
	Button fogot_btn;
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
 
	
	/**
	 * Assigned in createLockView, where each digit button gets its digit as a String tag.
	 */
	Button btnPosPayNumber7 = null;
	Button btnPosPayNumber8 = null;
	Button btnPosPayNumber9 = null;
	Button btnPosPayNumber4 = null;
	Button btnPosPayNumber5 = null;
	Button btnPosPayNumber6 = null;
	Button btnPosPayNumber1 = null;
	Button btnPosPayNumber2 = null;
	Button btnPosPayNumber3 = null;
	Button btnPosPayNumber0 = null;

	
	private void createLockView(){
		 // The window parameters are fully set before addView, because the manager reads them when
		 // the view is attached.
		 layoutParams = new WindowManager.LayoutParams();
		 // The window manager is taken from the application context, and WINDOW_SERVICE is the
		 // static Context constant reached through the instance.
		 windowManager = (WindowManager) getApplication()
				.getSystemService(getApplication().WINDOW_SERVICE);  	         
		 AppLogger.INSTANCE.log("FxService", "mWindowManager--->" + windowManager);  
	        // TYPE_PHONE places the window above ordinary app windows, and FLAG_SHOW_WHEN_LOCKED
	        // lets it appear over the keyguard.
	        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
	        layoutParams.format = 1;	        
	        layoutParams.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
	        layoutParams.gravity = Gravity.CENTER;
	        layoutParams.x = 0;  
	        layoutParams.y = 0;     
	        // 设置悬浮窗口长宽数据    
	        layoutParams.width = -1;  
	        layoutParams.height = -1; 
	        // The layout is inflated with no parent, so the window parameters above, not a parent
	        // layout, decide its size once it is added.
	        lockView = (LinearLayout) LayoutInflater.from(getApplication()).inflate(
					R.layout.lock_screen,null);	  
	        windowManager.addView(lockView, layoutParams);
 
    	    
			
	        lock_pwd = (EditText)lockView.findViewById(R.id.lock_pwd);
	        lock_pwd_show = (TextView)lockView.findViewById(R.id.lock_pwd_show);
	        
        	btnPosClear = (Button) lockView.findViewById(R.id.btnPosClear);	        
	        btnPosDel = (Button) lockView.findViewById(R.id.btnPosDel);	
	        
	        fogot_back =(Button) lockView.findViewById(R.id.fogot_back);
	        fogot_btn =(Button) lockView.findViewById(R.id.fogot_btn);
	        
	        lock_pwd_fogot_btn =(TextView) lockView.findViewById(R.id.lock_pwd_fogot_btn);
	        
	        show_fogot_view =(LinearLayout) lockView.findViewById(R.id.show_fogot_view);
	        show_lock_view =(LinearLayout) lockView.findViewById(R.id.show_lock_view);
	         
	        // The store is opened only to prefill the forgot-password user name, then closed
	        // straight away.
	        PreferenceStore so=new PreferenceStore(this);
	        fogot_user =(EditText) lockView.findViewById(R.id.fogot_user);
	        fogot_pwd =(EditText) lockView.findViewById(R.id.fogot_pwd);
	        fogot_user.setText(so.getUserName());
	        so.close();
	        
	         
	        // Each handler is given the service so it can switch between show_lock_view and
	        // show_fogot_view and read the form fields.
	        lock_pwd_fogot_btn.setOnClickListener(new ForgotPwdClickListener(this));

	        fogot_back.setOnClickListener(new ForgotBackClickListener(this));
	     
	        fogot_btn.setOnClickListener(new ForgotSubmitClickListener(this));
	        
	        // One listener instance serves all ten digit keys, and the String tag on each button
	        // gives it that key's value without checking view ids.
	        KeypadClickListener myOnClickListener = new KeypadClickListener(this);
	   
 
			// The digit button ids come from com.ixsalia.vip.R, unlike the other overlay views,
			// which use com.ixsalia.diamond.R.
			btnPosPayNumber7 = (Button) lockView.findViewById(com.ixsalia.vip.R.id.btnPosPayNumber7);
	    	btnPosPayNumber7.setTag("7");
	    
	    	btnPosPayNumber8 = (Button) lockView.findViewById(com.ixsalia.vip.R.id.btnPosPayNumber8);
	    	btnPosPayNumber8.setTag("8");
	    
	    	btnPosPayNumber9 = (Button) lockView.findViewById(com.ixsalia.vip.R.id.btnPosPayNumber9);
	    	btnPosPayNumber9.setTag("9");
	    
	    	btnPosPayNumber4 = (Button) lockView.findViewById(com.ixsalia.vip.R.id.btnPosPayNumber4);
	    	btnPosPayNumber4.setTag("4");
	    
	    	btnPosPayNumber5 = (Button) lockView.findViewById(com.ixsalia.vip.R.id.btnPosPayNumber5);
	    	btnPosPayNumber5.setTag("5");
	    	
	    	btnPosPayNumber6 = (Button) lockView.findViewById(com.ixsalia.vip.R.id.btnPosPayNumber6);
	    	btnPosPayNumber6.setTag("6");
	    	
	    	btnPosPayNumber1 = (Button) lockView.findViewById(com.ixsalia.vip.R.id.btnPosPayNumber1);
	    	btnPosPayNumber1.setTag("1");
	    
	    	btnPosPayNumber2 = (Button) lockView.findViewById(com.ixsalia.vip.R.id.btnPosPayNumber2);
	    	btnPosPayNumber2.setTag("2");
	    
	    	btnPosPayNumber3 = (Button) lockView.findViewById(com.ixsalia.vip.R.id.btnPosPayNumber3);
	    	btnPosPayNumber3.setTag("3");
	    	 
	    	btnPosPayNumber0 = (Button) lockView.findViewById(com.ixsalia.vip.R.id.btnPosPayNumber0);
	    	btnPosPayNumber0.setTag("0");

	       
		    btnPosPayNumber9.setOnClickListener(myOnClickListener);
		    btnPosPayNumber8.setOnClickListener(myOnClickListener);
			btnPosPayNumber7.setOnClickListener(myOnClickListener);	
			btnPosPayNumber6.setOnClickListener(myOnClickListener);
		    btnPosPayNumber5.setOnClickListener(myOnClickListener);
			btnPosPayNumber4.setOnClickListener(myOnClickListener);			
	        btnPosPayNumber3.setOnClickListener(myOnClickListener);
			btnPosPayNumber2.setOnClickListener(myOnClickListener);
			btnPosPayNumber1.setOnClickListener(myOnClickListener);
			btnPosPayNumber0.setOnClickListener(myOnClickListener);

			btnPosDel.setOnClickListener(new DeleteClickListener(this));
			btnPosClear.setOnClickListener(new ClearClickListener(this));
			
			 // The watcher observes every change to lock_pwd, whether it comes from the keypad,
			 // delete or clear.
			 lock_pwd.addTextChangedListener(new PasswordTextWatcher(this));
	    	 
			// Measuring with UNSPECIFIED on both axes lets the overlay report its natural content
			// size.
			lockView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),  
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)); 	
	}
	

	@Override
	public void onCreate() {
		super.onCreate();
		AppLogger.INSTANCE.log("FxService", "oncreat");
		
		createLockView();
	}
	
	@Override  
	public void onDestroy() {  
	    super.onDestroy();    
	    
	    
        // A view added through WindowManager stays on screen until it is removed, so it must be
        // taken off here. The null check covers the case where createLockView never got as far as
        // assigning lockView.
        if (lockView != null) {  
            // 移除悬浮窗口  
        	windowManager.removeView(lockView);  
        }  
    }  
}
