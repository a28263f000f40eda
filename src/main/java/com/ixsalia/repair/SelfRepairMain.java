package com.ixsalia.repair;

import android.os.Bundle;

import com.ixsalia.diamond.R;
import com.ixsalia.ui.ActivityRoot;

/**
 * The self repair screen of the settings' about page. Nothing in the program tells what it repairs,
 * so it shows its title only.
 */
public class SelfRepairMain extends ActivityRoot {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(R.layout.activity_self_repair);
        setTitleTextViewHideRightView(getString(R.string.about_repair_self_title));
    }
}
