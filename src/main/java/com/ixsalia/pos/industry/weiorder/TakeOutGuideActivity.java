/*
 * Shows a takeout guide screen with two setup entries and a start button whose action depends on
 * the current settings. onCreate binds the views, makes each entry open its own settings screen,
 * and hides the first entry unless the is_lqk boolean resource is true. onResume rebuilds the
 * start button every time the screen comes to the front, so returning from either settings screen
 * refreshes it. With the weshop binding enabled, a printer found or reports available, the button
 * opens the takeout screen; otherwise it is labelled as back.
 */
package com.ixsalia.pos.industry.weiorder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsalia.db.entity.BindingConfig;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;
import com.ixsalia.takeaway.ConcretePosMainTakeOut;
import com.ixsalia.takeaway.PrintInfoBuilder;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;

public class TakeOutGuideActivity extends ActivityRoot {
    ViewGroup koubeiLayout;
    ViewGroup wechatLayout;
    TextView startButton;

    /**
     * Starts the guide with a plain intent carrying no extras; onCreate reads nothing from it.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, TakeOutGuideActivity.class));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(R.layout.activity_take_out_guide);
        setTitleTextViewHideRightView(getString(R.string.takeout_title));

        koubeiLayout = (ViewGroup) findViewById(R.id.layout_koubei);
        wechatLayout = (ViewGroup) findViewById(R.id.layout_wechat);
        startButton = (TextView) findViewById(R.id.tv_start);

        koubeiLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                //调用口呗外卖设置
                Intent intent = new Intent(TakeOutGuideActivity.this, TddSetting.class);
                startActivity(intent);
            }
        });
        wechatLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                //调用微店设置
                Intent intent = new Intent(TakeOutGuideActivity.this, WeshopSettingsActivity.class);
                startActivity(intent);
            }
        });
        if (!getResources().getBoolean(com.ixsalia.db.R.bool.is_lqk)) {
            koubeiLayout.setVisibility(View.GONE);//只有口呗版本才显示支付宝外卖
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Read here rather than in onCreate so that a change saved on a settings screen launched
        // from this activity is picked up when the user comes back.
        BindingConfig bindingConfig = PaySettingsStore.getInstance(this).getBindingConfig();
        PreferenceManager2 pref = new PreferenceManager2(this);
        boolean printerAvailable = PrintInfoBuilder.getPrinterInfo(this) != null;
        boolean reportAvailable = pref.isReportAvailable();
        // Closed as soon as the report flag is read; nothing below touches pref again.
        pref.close();
        // if any takeout channel is enabled, the button opens the takeout screen, otherwise it just goes back
        if (bindingConfig.isWeshopEnabled() || printerAvailable || reportAvailable){
            startButton.setText(getString(R.string.takeout_start));
            // Each resume installs a fresh listener, replacing the previous one, so the button
            // follows whichever branch the latest check chose.
            startButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    TrackViewHelper.trackViewOnClick(v);
                    Intent intent = new Intent(TakeOutGuideActivity.this, ConcretePosMainTakeOut.class);
                    startActivity(intent);
                    // Finishing after the launch removes the guide from the back stack, so going
                    // back from the takeout screen does not return here.
                    TakeOutGuideActivity.this.finish();
                }
            });
        } else {
            startButton.setText(getString(com.ixsalia.db.R.string.backButton));
            startButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    TrackViewHelper.trackViewOnClick(v);
                    //finish this
                    TakeOutGuideActivity.this.finish();
                }
            });

        }
    }
}
