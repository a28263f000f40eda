/*
 * Shows an introduction web page inside a window that uses a custom title bar, and closes itself
 * when the title text is tapped. onCreate sets up the window, loads a page address taken from
 * string resources into the web view, then hides the title bar's two buttons. That leaves the
 * title as the only control, and it shares one click listener that records the tap before
 * finishing.
 */
package com.ixsalia.ordertool;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixsalia.diamond.R;
import com.ixsalia.resource.BaseWebView;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.util.CommonUtil;

public class IPhoneIntro extends ActivityRoot {

    /**
     * Records the click with the tracking helper first, then finishes the activity, so the tap is
     * logged before the screen closes.
     */
    View.OnClickListener finishClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            TrackViewHelper.trackViewOnClick(v);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is set, so this call has
        // to come before setContentView.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_iphone_intro);
        // Installs the title bar layout; the title and button views looked up below come from this
        // layout, so this must run before those lookups.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, com.ixsalia.db.R.layout.ui_titlebar);
        CommonUtil.initActivity(this);

        BaseWebView webView = findViewById(R.id.iphone_meal_order_intro);
        webView.loadUrl(getResources().getString(com.ixsalia.db.R.string.iphone_setting_address));

        int sdkVersion = Build.VERSION.SDK_INT;
        TextView title = findViewById(com.ixsalia.db.R.id.ui_titlebar_txt);
        Button btn_setting = findViewById(com.ixsalia.db.R.id.ui_titlebar_help_btn);
        Button btn_signout = findViewById(com.ixsalia.db.R.id.ui_titlebar_help_btn2);
        btn_setting.setVisibility(View.GONE);
        btn_signout.setVisibility(View.GONE);


        title.setText(R.string.meal_order_iphone_introduction);
        title.setOnClickListener(finishClickListener);
    }


}
