/*
 * Shows three image slides after authorization succeeds and closes when the user presses done.
 * Each resume is reported to CommonUtil.onActivityResume.
 */
package com.ixsalia.meituan;

import android.os.Bundle;

import com.ixsalia.intro.IntroFragment2;
import com.ixsalia.intro.appintro.AppIntro2;
import com.ixsalia.util.CommonUtil;

/**
 * 美团外卖 授权成功 引导页
 */
public class MeituanIntroActivity extends AppIntro2 {
    @Override
    public void onInit(Bundle savedInstanceState) {
        addSlide(IntroFragment2.newInstance("", "", R.drawable.meituan_intro_one));
        addSlide(IntroFragment2.newInstance("", "", R.drawable.meituan_intro_two));
        addSlide(IntroFragment2.newInstance("", "", R.drawable.meituan_intro_three));
    }

    @Override
    public void onDone() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonUtil.onActivityResume(this);

    }
}
