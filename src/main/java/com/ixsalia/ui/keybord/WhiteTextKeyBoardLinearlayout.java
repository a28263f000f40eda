/*
 * A keyboard layout variant that overrides initView to inflate its own layout resource and pass
 * the resulting view to the inherited fb method.
 */
package com.ixsalia.ui.keybord;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.ixsalia.infrastructure.R;

/**
 * 自定义键盘
 *
 **/
public class WhiteTextKeyBoardLinearlayout extends KeyBoardLinearlayout {
    public WhiteTextKeyBoardLinearlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView()
    {
        // With a null parent, the root element's layout attributes from the XML are not applied to
        // the inflated view.
        View view = LayoutInflater.from(context).inflate(
                R.layout.pos_white_keyboard_view, null);
        fb(view);
    }
}
