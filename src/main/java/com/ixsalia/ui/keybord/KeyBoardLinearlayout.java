/*
 * Wraps the keyboard layout in a vertical LinearLayout and hands out its panels and key grids
 * through getters. The constructor calls initView, which inflates the layout and passes it to fb;
 * fb stores the panels and adds the layout as this view's child. A subclass can override initView
 * to inflate another layout, or fb to find the panels differently.
 */
package com.ixsalia.ui.keybord;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ixsalia.infrastructure.R;

/**
 * Holds the program's on-screen keyboard: a letter panel, a number panel (with a second number
 * grid), a symbol panel and a digits-only grid, all hidden until a KeyBoardController shows one.
 * initView inflates the keyboard layout; fb finds the panels in it and adds it to this layout.
 */
public class KeyBoardLinearlayout extends LinearLayout {

    /**
     * Kept so initView can inflate, since it runs from inside the constructor.
     */
    protected Context context;
    private LinearLayout letterContainer;
    private LinearLayout numberContainer;
    private LinearLayout symbolContainer;
    private LqkKeyboardView letterView;
    private LqkKeyboardView numberView;
    private LqkKeyboardView secondNumberView;
    private LqkKeyboardView symbolView;
    private LqkKeyboardView onlyNumberView;

    public KeyBoardLinearlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(VERTICAL);
        // Because initView runs in the constructor, an override in a subclass runs before that
        // subclass's own fields are initialised.
        initView();
    }

    public void initView() {
        // Inflated with no parent, so the layout's root params are not applied; fb supplies the
        // width and height when it adds the view.
        fb(LayoutInflater.from(context).inflate(R.layout.pos_white_keyboard_view, null));
    }

    protected void fb(View view) {
        // Each lookup yields null when the layout lacks that id, and the matching getter then
        // returns null.
        letterContainer = view.findViewById(R.id.keyboard_letter_container);
        numberContainer = view.findViewById(R.id.keyboard_number_container);
        symbolContainer = view.findViewById(R.id.keyboard_symbol_container);
        letterView = view.findViewById(R.id.keyboard_letter);
        numberView = view.findViewById(R.id.keyboard_number);
        secondNumberView = view.findViewById(R.id.keyboard_second_number);
        symbolView = view.findViewById(R.id.keyboard_symbol);
        onlyNumberView = view.findViewById(R.id.keyboard_only_number);
        // MATCH_PARENT width and WRAP_CONTENT height let the keyboard fill this layout's width and
        // take only the height it needs.
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public LinearLayout getLetterContainer() {
        return letterContainer;
    }

    public LinearLayout getNumberContainer() {
        return numberContainer;
    }

    public LinearLayout getSymbolContainer() {
        return symbolContainer;
    }

    public LqkKeyboardView getLetterView() {
        return letterView;
    }

    public LqkKeyboardView getNumberView() {
        return numberView;
    }

    public LqkKeyboardView getSecondNumberView() {
        return secondNumberView;
    }

    public LqkKeyboardView getSymbolView() {
        return symbolView;
    }

    public LqkKeyboardView getOnlyNumberView() {
        return onlyNumberView;
    }
}
