/*
 * Inflates the mall settings layout and makes its mall entry open the Mall screen.
 */
package com.ixsalia.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ixsalia.diamond.R;
import com.ixsalia.product.Mall;
import com.ixsalia.ui.FragmentRoot;

public class SettingMallFragment extends FragmentRoot {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View p = inflater.inflate(R.layout.pos_setting_mall,null);
        View mall_l = p.findViewById(R.id.pos_mall_l);
        View mall = mall_l.findViewById(R.id.pos_mall);
        // The listener sits on the inner pos_mall view, not on the surrounding pos_mall_l row, and
        // passes an empty string as its third argument.
        mall.setOnClickListener(new ActivityLaunchClickListener(getActivity(), Mall.class,""));

        TextView function_hint_category_pos_mall = p.findViewById(R.id.function_hint_category_pos_mall);

        return p;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
