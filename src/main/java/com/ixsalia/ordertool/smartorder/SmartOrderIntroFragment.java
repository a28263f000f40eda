/*
 * Shows the smart-order introduction title. The title is built by formatting one template with
 * three feature names, and one fixed character range of it is colored red. onCreateView builds the
 * holder, then sets the styled title.
 */
package com.ixsalia.ordertool.smartorder;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsalia.diamond.R;
import com.ixsalia.ui.FragmentRoot;

public class SmartOrderIntroFragment extends FragmentRoot {
    private class SmartOrderIntroViewHolder {
        public View rootView;

        public TextView titleText;

        public SmartOrderIntroViewHolder(Object host) {
            // A Fragment host inflates the layout from its context. A host that is neither a
            // Fragment nor an Activity throws IllegalArgumentException.
            if (host instanceof Fragment) {
                Fragment fragment = (Fragment) host;
                rootView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.fragment_smart_order_introduction, null);
            } else if (host instanceof Activity) {
                rootView = LayoutInflater.from(((Fragment) host).getContext()).inflate(R.layout.fragment_smart_order_introduction, null);
                ((Activity) host).setContentView(rootView);
            } else {
                throw new IllegalArgumentException();
            }

            titleText = (TextView) rootView.findViewById(R.id.intro_title);
        }
    }

    SmartOrderIntroViewHolder viewHolder;

    private void setIntroTitle() {
        // Fills the template's placeholders in order with the meal-order, table-order and pad
        // names.
        String title = String.format(getString(R.string.smart_order_of_intro_title),
                getString(R.string.smart_order_of_meal_order),
                getString(R.string.smart_order_of_table_order),
                getString(R.string.smart_order_of_pad)
        );

        SpannableStringBuilder sb = new SpannableStringBuilder(title);
        // 对需要变色的字符串设置颜色
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(com.ixsalia.db.R.color.red_color_10500));
        // Colors characters 10 through 21 (the end index 22 is exclusive). The formatted title
        // must be at least 22 characters long, or setSpan throws IndexOutOfBoundsException. With
        // EXCLUSIVE_EXCLUSIVE, text inserted at either edge is not colored.
        sb.setSpan(foregroundColorSpan, 10, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.titleText.setText(sb);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewHolder = new SmartOrderIntroViewHolder(this);
        setIntroTitle();
        return viewHolder.rootView;
    }
}
