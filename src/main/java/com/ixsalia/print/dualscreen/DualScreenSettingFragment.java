package com.ixsalia.print.dualscreen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsalia.diamond.R;

/**
 * The customer display settings' page while adverts are off (DualScreenSettingsActivity shows it
 * in place of the advert page): it says that adverts are off; the display's own switches are the
 * activity's rows.
 */
public class DualScreenSettingFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(inflater.getContext());
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setText(R.string.dual_screen_advert_off);
        return text;
    }
}
