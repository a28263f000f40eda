/*
 * Dialog for editing a line (type 0) or rectangle (type 1) element: whether it prints, its line
 * width and, for lines only, its direction. showWithConfig copies a TagLabel's values into fields
 * and pushes them to the views. Spinner and checkbox listeners write user changes back to those
 * same fields, and save passes them to OnElementEditListener and dismisses.
 */
package com.ixsalia.print.selflabel.tag;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.ixsalia.db.R;
import com.ixsalia.template.TagLabel;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ImageCheckBox;
import com.ixsalia.ui.dialog.BaseDialog;

import java.util.Arrays;

public class ElementEditDialog extends BaseDialog {

    private View saveButton;
    private View cancelButton;
    private ImageCheckBox printCheckBox;

    private int type;//0 是線，1 是矩形
    /**
     * 是否打印.
     */
    private boolean print = true;

    /**
     * Direction index, not degrees; showWithConfig converts from the label's angle.
     */
    private int rotation;

    /**
     *  线宽，存于TagLabel的fontHeight
     */
    private float fontHeight;


    public ElementEditDialog(Context context, int type) {
        // getLayoutId is static because it runs inside the super call, before this.type is
        // assigned.
        super(context, getLayoutId(type), R.style.pos_dialog);
        setPositionTop();
        this.type = type;
        initViews();
        bindListeners();
    }

    private Spinner directionSpinner;
    private Spinner widthSpinner;
    private String[] widthValues;

    private void initViews() {
        saveButton = findViewById(com.ixsalia.meituan.R.id.btn_save);
        printCheckBox = findViewById(com.ixsalia.diamond.R.id.cb_print);
        cancelButton = findViewById(R.id.btn_cancel);
        printCheckBox.setChecked(true);
        // Only line layouts have a direction spinner; for rectangles directionSpinner stays null,
        // which updateViews checks.
        if (type == 0) {
            directionSpinner = findViewById(com.ixsalia.diamond.R.id.spLineDirection);
            //方向
            String[] directions = getContext().getResources().getStringArray(com.ixsalia.diamond.R.array.tag_add_item_line_direction);
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(), R.layout.item_spinselect, directions);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            directionSpinner.setAdapter(arrayAdapter);
            directionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    TrackViewHelper.trackViewOnClick(adapterView, view, position);
                    rotation = position ;//0 横向，1 纵向
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }
        widthSpinner = findViewById(com.ixsalia.diamond.R.id.spLineWidth);
        //宽度
        widthValues = getContext().getResources().getStringArray(com.ixsalia.diamond.R.array.tag_add_item_line_width);
        LineWidthAdapter widthAdapter = new LineWidthAdapter(getContext(), Arrays.asList(widthValues));
        widthSpinner.setAdapter(widthAdapter);

        widthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                TrackViewHelper.trackViewOnClick(parent, view, position);
                // Width choices come from a string array and are parsed as floats; the chosen one
                // is kept in fontHeight.
                fontHeight = Float.parseFloat(widthValues[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void bindListeners() {
        saveButton.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            // listener must be set through setListener before save is tapped, since it is called
            // directly.
            listener.onElementEdit(type, print, fontHeight, rotation);
            dismiss();
        });
        cancelButton.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            dismiss();
        });
        printCheckBox.setOnCheckListener((checkbox,isCheck) -> {
            // Checkbox changes go straight to print, which save reads.
            print = isCheck;
        });
    }

    private void updateViews() {
        printCheckBox.setChecked(print);
        // Falls back to index 0 when fontHeight matches no entry, e.g. 0 before any config or
        // spinner pick.
        int index = 0;
        for(int i=0;i<widthValues.length;i++){
            if(Float.parseFloat(widthValues[i]) == this.fontHeight){
                index = i;
                break;
            }
        }
        widthSpinner.setSelection(index);

        if (directionSpinner != null) {
            directionSpinner.setSelection(rotation);
        }
    }

    public void showWithConfig(TagLabel tagLabelConfig) {
        // The dialog is shown before the fields are filled; updateViews then sets the checkbox and
        // spinners from them.
        super.show();
        // With a null config, the values from the last use or the defaults stay.
        if (tagLabelConfig != null) {
            this.fontHeight = tagLabelConfig.fontHeight;
            this.print = tagLabelConfig.isPrint;
            // Any non-zero angle maps to vertical: 0 gives 0, 90 gives 1, and 180 gives 2.0, which
            // also becomes 1.
            this.rotation = (tagLabelConfig.rotation / 90.0F) == 0.0F ? 0:1;
        }
        updateViews();
    }

    private OnElementEditListener listener;

    private static int getLayoutId(int type) {
        switch (type) {
            case 1:
                return com.ixsalia.diamond.R.layout.dialog_rectangle_edit;
            case 0:
                return com.ixsalia.diamond.R.layout.dialog_line_edit;
        }
        return 0;
    }

    public void setListener(OnElementEditListener listener) {
        this.listener = listener;
    }

    public interface OnElementEditListener {
        void onElementEdit(int type, boolean print, float width, int rotation);
    }
}
