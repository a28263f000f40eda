/*
 * Shows the service agreement screen: a title bar with a back button and a text field filled from
 * a string resource rendered as HTML. The nested view holder inflates the layout, sets it as the
 * activity's content and finds that field.
 */
package com.ixsalia.pos.industry.weiorder.advanced;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.ixsalia.diamond.R;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.ViewUtils;
import com.ixsalia.ui.container.ActivityTitleBar;

public class WeshopSettingAdvancedProtocolActivity extends ActivityRoot{
    WeshopSettingAdvancedProtocolActivity.ProtocolViewHolder contentHolder;
    ActivityTitleBar titleBar;

    @Override
    public void onCreate(Bundle paramBundle){
        super.onCreate(paramBundle);
        // Must come before ProtocolViewHolder.inflate, which calls setContentView, because Android
        // refuses window feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        this.contentHolder=ProtocolViewHolder.inflate(this);
        this.titleBar=ActivityTitleBar.attachToActivity(this);
        setupViews();
        setListeners();
    }

    public void setListeners(){
        this.titleBar.backButton.setOnClickListener(view->{
            com.ixsalia.track.util.TrackViewHelper.trackViewOnClick(view);
            onBackPressed();
        });
    }

    public void setupViews(){
        this.titleBar.titleText.setText(getString(R.string.wei_order_advanced_manage));
        // Html.fromHtml turns the markup in the string resource into styled text before it is
        // placed in the field.
        this.contentHolder.licenseContent.setText(Html.fromHtml(getResources().getString(R.string.weshop_advanced_protocol_content)));
    }

    public static class ProtocolViewHolder{
        public EditText licenseContent;

        public ProtocolViewHolder(View paramView){this.licenseContent=((EditText)ViewUtils.findView(paramView,R.id.license_content));}

        /**
         * Sets the inflated layout as the activity's whole content and only then looks up the text
         * field inside it.
         */
        public static ProtocolViewHolder inflate(Activity paramActivity){
            View view=LayoutInflater.from(paramActivity).inflate(R.layout.activity_weshop_advanced_protocol,null);
            paramActivity.setContentView(view);
            return new ProtocolViewHolder(view);
        }
    }
}
