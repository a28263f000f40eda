/*
 * Shows one check box bound to the member-credit flag in AppConfiguration. Toggling writes the new
 * checked state back through the listener, and onResume reloads the flag so the box matches the
 * stored value each time the fragment returns.
 */
package com.ixsalia.pos.industry.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.diamond.R;
import com.ixsalia.ui.FragmentRoot;
import com.ixsalia.ui.layout.CheckBoxLayout;
import com.ixsalia.ui.togglebutton.IconFontToggleButton;
import com.ixsalia.util.ToggleClickListener;
import com.ixsalia.util.log.Logger2;

/**
 * fragment显示级：会员-会员设置- 赊账
 */
public class MemberSettingFragment extends FragmentRoot {
    private CheckBoxLayout creditCheckBox;

    private void refreshCreditState() {
        creditCheckBox.setChecked(AppConfiguration.getInstance().isMemberCreditEnabled());
    }

    public void bindViews(View view) {
        creditCheckBox = view.findViewById(R.id.cblMemberOnCredit);
    }

    public void setupCreditListener() {
        creditCheckBox.setOnRootClickListener(new ToggleClickListener(getActivity(), creditCheckBox.getCheckBox()) {
            @Override
            protected void onAfterToggle(View v, View targetView) {
                if (targetView instanceof IconFontToggleButton) {
                    // Writes only when the toggled view is an IconFontToggleButton; any other
                    // target leaves the setting unchanged.
                    AppConfiguration.getInstance().setMemberCreditEnabled(((IconFontToggleButton) targetView).isChecked());
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters on the root of the layout are not
        // applied.
        View v = inflater.inflate(R.layout.pos_member_credit_setting_fragment, null);

        bindViews(v);
        setupCreditListener();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger2.instance.debug("onResume", "onResume");
        // Reloads from the stored flag on every resume, not only when the view is created.
        refreshCreditState();
    }
}
