/*
 * Builds a dialog from its layout and fills the weight text from the scale model's reading. The
 * confirm button closes it.
 */
package com.ixsalia.setting;

import android.app.Activity;
import android.widget.TextView;

import com.ixsalia.diamond.R;
import com.ixsalia.main.scale.ScaleConnectionModel;
import com.ixsalia.ui.dialog.BaseDialog;

/**
 * 电子秤称重框：加入称重商品时（秤已开启）显示秤上的重量（千克），确定关闭。
 */
public class WeightScaleDialog extends BaseDialog {

    public WeightScaleDialog(Activity activity) {
        super(activity, R.layout.weight_scale_dialog);
        ((TextView) mView.findViewById(R.id.scale_weight)).setText(
                activity.getString(R.string.weight_scale_dialog_weight, ScaleConnectionModel.INSTANCE.getWeight()));
        // The weight is read once at construction, so the text does not follow later readings.
        mView.findViewById(R.id.sure).setOnClickListener(v -> dismiss());
    }
}
