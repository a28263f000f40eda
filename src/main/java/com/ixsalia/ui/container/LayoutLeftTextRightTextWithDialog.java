/*
 * Builds a row view with a label on the left and a value on the right, where the value can be
 * picked from a list in a spinner dialog. The constructors inflate the row and then apply the
 * left_text and right_text XML attributes. setItems then decides whether the row shows a fixed
 * value or opens the dialog on click. The selection is not stored separately: the right text
 * itself is the selection, and findSelectedIndex recovers the index by matching that text against
 * the items.
 */
package com.ixsalia.ui.container;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixsalia.infrastructure.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.dialog.DialogCallbacks;
import com.ixsalia.ui.dialog.SpinnerDialog2;
import app.theme.ThemeHelper;

import org.jetbrains.annotations.NotNull;

public class LayoutLeftTextRightTextWithDialog extends FrameLayout {

    private Context context;
    private TextView rightText;
    private TextView leftText;
    private View contentView;
    private Dialog popupDialog;
    private SpinnerDialog2 optionDialog;
    private String[] items;

    public LayoutLeftTextRightTextWithDialog(@NonNull Context context) {
        this(context, null);
    }

    public LayoutLeftTextRightTextWithDialog(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LayoutLeftTextRightTextWithDialog(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
        // Must come after initViews, because the setters it calls write into the text views that
        // inflation finds.
        applyAttributes(attrs);
    }

    private void applyAttributes(AttributeSet attrs){

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LayoutContainer);
        setLeftText(a.getString(R.styleable.LayoutContainer_left_text));
        setRightText(a.getString(R.styleable.LayoutContainer_right_text));
        a.recycle();
    }

    private void initViews() {
        // Inflating with this as the root attaches the layout's children to this FrameLayout and
        // returns this, so the lookups below search the row itself.
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_left_text_right_text_with_dialog, this);
        leftText = contentView.findViewById(R.id.item_layout_tv_left);
        rightText = contentView.findViewById(R.id.item_layout_tv_right);
    }

    public void setRightText (String rightText) {
       this.rightText.setText(rightText);
    }

    public void setLeftText(String text) {
        this.leftText.setText(text);
    }

    public void setRightTextResource (int id) {
        this.rightText.setText(id);
    }

    public TextView getRightText() {
        return this.rightText;
    }

    public void setItems(@NotNull String[] items,@Nullable OnItemSelectedListener listener) {
        this.items = items;
        // With no items the row stays as it is, with no click listener and no dialog.
        if (items == null || (items.length <= 0)) {
            return ;
        }
        // A single item is shown directly in the main text colour, with no click listener and no
        // dialog, since there is nothing to choose.
        if(items.length==1) {
            ThemeHelper.setThemedTextColor(context, rightText, R.color.main_text_color);
            rightText.setText(items[0]);
            return;
        }
        setClickListener();
        // The dialog is built only on the first call with two or more items; later calls update
        // this.items, but the dialog and its callback keep the array and listener from that first
        // call.
        if (optionDialog == null) {
            optionDialog = new SpinnerDialog2<>(context, items, new SpinnerDialog2.SpinnerDialogListener() {
                @Override
                public void onItemSelected(int itemIndex) {

                    // Updates the dialog's selection and the right text only when itemIndex lies
                    // within the array; the listener is then given the index and whatever the
                    // right text shows.
                    for (int i = 0; i < items.length; i++) {
                        if (i == itemIndex) {
                            optionDialog.setSelectedIndex(itemIndex);
                            rightText.setText(items[itemIndex]);
                        }
                    }


                    if (listener != null) {
                        listener.onItemSelected(itemIndex, rightText.getText().toString());
                    }
                }

                @Override
                public void onConfirm(boolean confirmed) {
                    DialogCallbacks.onResult(this, confirmed);
                }
            });
        }
    }

    private void setClickListener () {
        setOnClickListener(new OpenDialogClickListener());
    }

    public int getSelectedIndex() {
        return findSelectedIndex();
    }

    private int findSelectedIndex() {
        if (items != null && items.length > 0) {
            for (int i = 0; i < items.length; i++) {
                // Returns the first matching position, so with items {"A", "B"} and right text "B"
                // the result is 1; text matching no item gives -1, and every element must be
                // non-null.
                if (items[i].equals(rightText.getText().toString()))
                    return i;
            }
        }
        return -1;
    }


    private class OpenDialogClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            TrackViewHelper.trackViewOnClick(view);

            if (popupDialog != null) {
                popupDialog.show();
            }
            // Syncs the dialog's highlighted row to the current right text before showing it, so a
            // value set through setRightText is reflected in the dialog.
            if (optionDialog != null && items != null) {
                int index = findSelectedIndex();
                optionDialog.setSelectedIndex(index);
                optionDialog.show();
            }
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position, String text);
    }
}
