/*
 * Shows a title and an instruction image for one ordering feature, picked by an integer argument.
 * onCreateView builds the view holder and then fills it from getArguments().
 */
package com.ixsalia.ordertool.smartorder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsalia.diamond.R;
import com.ixsalia.ui.FragmentRoot;
import com.ixsalia.ui.ViewUtils;

/**
 * 只展示单一的功能的介绍
 */
public class OneKindOrderIntroFragment extends FragmentRoot {
    /**
     * Inflates the instruction layout without a parent and finds the title and image views used by
     * showInstructionContent.
     */
    public static class OneKindOrderIntroViewHolder {
        public View rootView;
        public TextView titleText;
        public ImageView instructionImage;

        public static OneKindOrderIntroViewHolder create(Fragment host) {
            View rootView = LayoutInflater.from(host.getActivity()).inflate(R.layout.fragment_smart_order_of_instr, null);
            return new OneKindOrderIntroViewHolder(rootView);
        }

        public OneKindOrderIntroViewHolder(View root) {
            rootView = root;
            titleText = (TextView) ViewUtils.findView(rootView, R.id.intro_title);
            instructionImage = (ImageView) ViewUtils.findView(rootView, R.id.instr_image);
        }
    }

    OneKindOrderIntroViewHolder viewHolder;

    private void showInstructionContent() {//展示用法介绍
        // The fragment must be created with an arguments Bundle. When the key is absent, getInt
        // returns 0, which matches no case.
        int instructContent = getArguments().getInt("instruction_fragment");
        // Each of values 4, 5 and 6 sets a matching title string and drawable pair. Any other
        // value leaves the layout's default title and image in place.
        switch (instructContent) {
            case 4:
                viewHolder.titleText.setText(getString(R.string.smart_order_of_table_order));
                viewHolder.instructionImage.setImageResource(R.drawable.instruction_of_table_order);
                break;
            case 5:
                viewHolder.titleText.setText(getString(R.string.smart_order_of_meal_order));
                viewHolder.instructionImage.setImageResource(R.drawable.instruction_of_meal_order);
                break;
            case 6:
                viewHolder.titleText.setText(getString(R.string.smart_order_of_pad));
                viewHolder.instructionImage.setImageResource(R.drawable.instruction_of_pad);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewHolder = OneKindOrderIntroViewHolder.create(this);
        showInstructionContent();
        return viewHolder.rootView;
    }
}
