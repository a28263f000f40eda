/*
 * Dialog that edits a template's width and height as whole numbers. showWithSize opens it filled
 * from a PrintTemplate. Save parses both fields and checks that each lies in 1 to 200; only then
 * does it call OnSizeConfirmListener and dismiss. Cancel just dismisses.
 */
package com.ixsalia.print.selflabel.tag;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.ixsalia.diamond.R;
import com.ixsalia.template.PrintTemplate;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.dialog.BaseDialog;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.view.InputFilterUtil;

public class TemplateSizeDialog extends BaseDialog {
    private View saveButton;
    private View cancelButton;
    private EditText heightEdit;
    private EditText widthEdit;
    private OnSizeConfirmListener listener;

    public TemplateSizeDialog(Context context) {
        super(context, R.layout.dialog_tagtemplate_size_edit, com.ixsalia.db.R.style.pos_dialog);
        setPositionTop();
        initViews();
        bindListeners();
    }

    private void initViews() {
        saveButton = findViewById(com.ixsalia.meituan.R.id.btn_save);
        cancelButton = findViewById(com.ixsalia.db.R.id.btn_cancel);
        heightEdit = findViewById(R.id.templateHeight);
        widthEdit = findViewById(R.id.templateWidth);
        //限制最多4位整數2位小數
        heightEdit.setFilters(InputFilterUtil.createLimitFilters(9999,2));
        widthEdit.setFilters(InputFilterUtil.createLimitFilters(9999,2));
    }

    private void bindListeners() {
        saveButton.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            String height = heightEdit.getText().toString().trim();
            String width = widthEdit.getText().toString().trim();
            // Height is checked first, and an out-of-range value shows its own toast and returns
            // with the dialog still open; e.g. 250 is rejected before width is parsed.
            int heightValue = CommonUtil.parseInt(height);
            if (heightValue < 1 || heightValue > 200) {
                ToastUtils.INSTANCE.showResource(com.ixsalia.vip.R.string.please_input_correct_tag_template_size_height);
                return;
            }
            int widthValue = CommonUtil.parseInt(width);
            if (widthValue < 1 || widthValue > 200) {
                ToastUtils.INSTANCE.showResource(com.ixsalia.vip.R.string.please_input_correct_tag_template_size_width);
                return;
            }
            // Arguments go width first, then height; listener must already be set.
            listener.onSizeConfirm(widthValue, heightValue);
            dismiss();
        });
        cancelButton.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            dismiss();
        });

    }

    public void showWithSize(PrintTemplate template) {
        // show runs before the texts are set; sizeHigh and sizeWidth are written in their string
        // form.
        super.show();
        heightEdit.setText(String.format("%s", template.sizeHigh));
        widthEdit.setText(String.format("%s", template.sizeWidth));
    }


    public void setListener(OnSizeConfirmListener listener) {
        this.listener = listener;
    }

    public interface OnSizeConfirmListener {
        void onSizeConfirm(int width, int height);
    }
}
