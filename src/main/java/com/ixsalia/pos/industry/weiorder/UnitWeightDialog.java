/*
 * Shows a weight-to-quantity unit in two inputs, prefilled when an existing unit is given, and
 * checks the weight before passing it on. Each button reports to the listener set with
 * setOnActionListener and hands over the dialog itself, so the listener decides whether to save,
 * delete or close. Without a listener, the buttons do nothing beyond tracking the click and the
 * weight check.
 */
package com.ixsalia.pos.industry.weiorder;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsalia.db.entity.UnitWeightEntity;
import com.ixsalia.diamond.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.dialog.BaseDialog;
import com.ixsalia.util.helpers.NumberFormatUtils;

/**
 * The weight-to-quantity unit dialog of the unit weight screen: creates a unit (no unit given) or edits or
 * deletes the one given; the screen's listener does the saving.
 */
public class UnitWeightDialog extends BaseDialog {
    private final UnitWeightEntity unitWeight;
    /** how many units the screen holds now */
    private final int unitCount;
    private final EditText weightInput;
    private final EditText nameInput;
    private final TextView errorView;
    private OnActionListener listener;

    public interface OnActionListener {
        void onSave(UnitWeightDialog dialog, double unitWeightValue, String unitName);

        void onCancel(UnitWeightDialog dialog);

        void onDelete(UnitWeightDialog dialog);
    }

    public UnitWeightDialog(Context context, UnitWeightEntity unitWeight, int unitCount) {
        super(context, R.layout.dialog_unit_weight);
        this.unitWeight = unitWeight;
        this.unitCount = unitCount;
        weightInput = mView.findViewById(R.id.unit_weight_value);
        nameInput = mView.findViewById(R.id.unit_weight_name);
        errorView = mView.findViewById(R.id.unit_weight_error);
        View deleteButton = mView.findViewById(R.id.unit_weight_delete);
        // A given unit means editing: its values are prefilled and delete stays visible. With
        // null, the delete button is hidden because there is nothing to remove.
        if (unitWeight != null) {
            weightInput.setText(NumberFormatUtils.instance.normalize(String.valueOf(unitWeight.getUnitWeight())));
            nameInput.setText(unitWeight.getUnitName());
        } else {
            deleteButton.setVisibility(View.GONE);
        }
        mView.findViewById(R.id.unit_weight_save).setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            double weight;
            // Empty or non-numeric text throws and falls back to 0, which the check below rejects.
            try {
                weight = Double.parseDouble(weightInput.getText().toString().trim());
            } catch (NumberFormatException e) {
                weight = 0;
            }
            // Zero and negative weights show the error and keep the dialog open; for example, "-2"
            // or "" never reaches onSave.
            if (weight <= 0) {
                errorView.setText(R.string.dialog_create_unit_weight_invalid);
                return;
            }
            if (listener != null) {
                // The name is trimmed but may be empty; checking it is left to the listener.
                listener.onSave(this, weight, nameInput.getText().toString().trim());
            }
        });
        mView.findViewById(R.id.unit_weight_cancel).setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            if (listener != null) {
                listener.onCancel(this);
            }
        });
        deleteButton.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            if (listener != null) {
                listener.onDelete(this);
            }
        });
    }

    /**
     * May be called after construction, because the click handlers read the field only when
     * clicked.
     */
    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    /** The unit being edited; null when the dialog creates one. */
    public UnitWeightEntity getUnitWeight() {
        return unitWeight;
    }
}
