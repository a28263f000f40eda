/*
 * Shows an about screen with the brand name, the installed version and, when the server supplies
 * them, the shop's seller contact details. onCreate sets up the custom title bar, binds the views,
 * fills in the brand and version at once, hides the seller block, then posts the shop id to the
 * channel info endpoint. The asynchronous reply fills in the seller name. It reveals the phone row
 * and the image at the wechatCode URL only for non-empty values. Request errors leave the seller
 * block hidden.
 */
package com.ixsalia.milestone;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.R;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.network.ApiClient;
import com.ixsalia.util.network2.TextRequestCallBack;

import app.jaldevia.TrackLogger;

import org.json.JSONObject;

public class about_ixsalia extends ActivityRoot {
    private TextView brandName;
    private TextView versionNumber;
    private RelativeLayout sellerLayout;
    private TextView sellerTitle;
    private TextView sellerValue;
    private TextView phoneTitle;
    private TextView phoneValue;
    private TextView wechatTitle;
    private ImageView wechatCodeView;

    /**
     * The shop id lookup is wrapped so that a failure is only printed, and the request is then
     * sent with an empty body object.
     */
    public void loadChannelInfo(){
        JSONObject data = new JSONObject();
        try{
            data.put("shopid",RootApplication.getDbHelper().vipUpdateLqkConfig());
        }catch(Exception e) {
            e.printStackTrace();
        }

        // The reply arrives after onCreate has returned, so every view field it touches must
        // already be bound.
        ApiClient.INSTANCE.postAsync(data.toString(), ServerUrls.instance.channelInfo (),1, new TextRequestCallBack() {
            @Override
            public void onData(@NonNull String s) {
                TrackLogger.INSTANCE.trackInfoLog("channelInfo", (Object) s);
                try{
                    JSONObject info = new JSONObject(s);
                    // Only a reply with result true and a data object changes the screen. A
                    // missing key or malformed JSON throws and is caught below, so the seller name
                    // may already be set when a later lookup fails.
                    if(info.getBoolean("result")&&info.has("data")) {
                        JSONObject jsonData = info.getJSONObject("data");
                        sellerValue.setText(jsonData.getString("name"));
                        sellerTitle.setVisibility(View.VISIBLE);
                        String phone = jsonData.getString("phone");
                        String wechatCode = jsonData.getString("wechatCode");
                        // For example, an empty phone with a non-empty wechatCode keeps the block
                        // visible with only the image row shown.
                        if(phone.isEmpty()&&wechatCode.isEmpty()){
                            sellerLayout.setVisibility(View.GONE);
                        }else{
                            sellerLayout.setVisibility(View.VISIBLE);
                            // The phone row is filled whenever a phone number is present.
                            if(!phone.isEmpty()){
                                phoneValue.setText(phone);
                                phoneTitle.setVisibility(View.VISIBLE);
                            }
                            if(!wechatCode.isEmpty()){
                                // Caching is off in both memory and disk, so each visit fetches
                                // the image again.
                                RequestBuilder<Drawable> load = Glide.with(about_ixsalia.this).load(wechatCode).skipMemoryCache(true);
                                load.dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE).into(wechatCodeView);
                                wechatTitle.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                }catch(Exception e){
                    e.printStackTrace();
                }
                // The raw reply is printed whether or not parsing succeeded.
                System.out.println(s);
            }

            @Override
            public void onStart() {

            }

            // Errors are ignored, so the seller block stays hidden as set in onCreate.
            @Override
            public void onError(int i, @NonNull String s, @NonNull Throwable throwable) {

            }
        });
    }

    public void showBrandName(){
        // A fixed suffix is appended to the localized title string.
        brandName.setText(getString(R.string.nus_noti_title)+"收银机");
    }

    public void showVersionName(){
        // This fallback is shown only when the package manager cannot find this package.
        String versionName = "1.89";
        try {
            versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionNumber.setText("v"+ versionName);
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        // The custom title feature has to be requested before setContentView, and its layout set
        // with setFeatureInt afterwards, for the title bar to apply.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(com.ixsalia.diamond.R.layout.about_ixsalia);

        //加载标题框架
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.ui_titlebar);

        CommonUtil.setupActivity(this);

        //设置标题名称
        TextView title = ((TextView) findViewById(R.id.ui_titlebar_txt));
        title.setText(getString(com.ixsalia.diamond.R.string.main_menu_category_about));

        //隐藏help按钮
        Button helpBtn = (Button) findViewById(R.id.ui_titlebar_help_btn);
        helpBtn.setVisibility(View.GONE);

        brandName = (TextView) findViewById(com.ixsalia.diamond.R.id.brand_name);
        versionNumber = (TextView) findViewById(com.ixsalia.diamond.R.id.version_number);
        LinearLayout lqk = (LinearLayout) findViewById(com.ixsalia.diamond.R.id.rl_lqk);
        sellerLayout = (RelativeLayout) findViewById(com.ixsalia.diamond.R.id.rl_seller);
        sellerTitle = (TextView) findViewById(com.ixsalia.diamond.R.id.seller_title);
        sellerValue = (TextView) findViewById(com.ixsalia.diamond.R.id.seller_value);
        phoneTitle = (TextView) findViewById(R.id.phone_title);
        phoneValue = (TextView) findViewById(com.ixsalia.diamond.R.id.phone_value);
        wechatTitle = (TextView) findViewById(com.ixsalia.diamond.R.id.wechat_title);
        wechatCodeView = (ImageView) findViewById(com.ixsalia.diamond.R.id.wechat_value);
        showBrandName();
        showVersionName();
        // The block stays hidden until the channel info reply decides whether there is contact
        // data to show.
        sellerLayout.setVisibility(View.GONE);
        // The request is started last so that all the views used by the reply handler are bound
        // first.
        loadChannelInfo();
    }

}
