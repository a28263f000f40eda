/*
 * Shows a clickable area that opens ScanOrderVideoWebActivity and a QR code for the mini-program
 * URL taken from ServerUrls. The code is drawn in the theme's main text color.
 */
package com.ixsalia.setting;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import app.theme.ThemeHelper;

import com.ixsalia.diamond.R;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.ui.FragmentRoot;
import com.ixsalia.util.QrCodeUtil;

public class WechatMiniProgramFragment extends FragmentRoot {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wechat_mini_program_gragment, null);
        View miniProgramLayout = view.findViewById(R.id.micro_store_mini_program_l);

        miniProgramLayout.setOnClickListener(new ActivityLaunchClickListener(getActivity(), ScanOrderVideoWebActivity.class,null));

        try {
            // 180 * 3 = 540 is the size passed to the QR generator. Any exception here is printed,
            // the image view keeps its layout default and the view is still returned.
            Bitmap qrCodeImage = QrCodeUtil.createQrCode(ServerUrls.instance.miniProgramUrl(), 180 * 3, ThemeHelper.getThemedColor(getActivity(), com.ixsalia.db.R.color.main_text_color));
            ImageView imageView = view.findViewById(R.id.iv_scan_order);
            imageView.setImageBitmap(qrCodeImage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onStart() {
        super.onStart();

    }
}
