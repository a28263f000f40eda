package com.ixsalia.meituan;

import android.app.Activity;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixsalia.track.util.TrackViewHelper;

/**
 * The Meituan takeaway screen's title bar: back, title, and its buttons (authorise, the phone number errors doc,
 * query phone number errors, unbind).
 */
class MeituanTitleViews {
    TextView titleText;
    Button authButton;
    Button errorDocButton;
    Button queryPhoneButton;
    Button unbindButton;

    /** Puts the title bar on the screen (its window asked for a custom title before its content). */
    static MeituanTitleViews create(Activity activity) {
        activity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.meituan_titlebar);
        MeituanTitleViews views = new MeituanTitleViews();
        views.titleText = activity.findViewById(R.id.meituan_title);
        views.authButton = activity.findViewById(R.id.meituan_auth);
        views.errorDocButton = activity.findViewById(R.id.meituan_error_doc);
        views.queryPhoneButton = activity.findViewById(R.id.meituan_query_phone);
        views.unbindButton = activity.findViewById(R.id.meituan_unbind);
        activity.findViewById(R.id.meituan_back).setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            activity.onBackPressed();
        });
        return views;
    }
}
