/*
 * Edits how bill numbers are produced: a two-entry mode, where index 1 means enabled, plus a
 * terminal number and starting document number that only partners see. onCreate reads the stored
 * values into the saved* fields as baselines. The current mode index travels as the Integer tag on
 * modeValue, where hasChanges and save read it. Picking a different mode resets the document field
 * to "1". save validates the document number, writes each changed part, and calls
 * resetSerialNumber when the mode changed. beforeCloseActivity offers to save pending edits before
 * leaving.
 */
package com.ixsalia.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.theme.ThemeHelper;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;
import com.ixsalia.models.SerialNumberModel;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.dialog.ArraySelectDialog;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.ui.dialog.SelectDialog2;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.objects.ObjectEquality;

public class SettingBillNumber extends ActivityRoot {

    /** 单据编号模式*/
    TextView modeValue;
    /** 终端号*/
    EditText terminalNoInput;
    /** 单据编号*/
    EditText documentNoInput;
    /** 模式选择*/
    ArraySelectDialog modeDialog;
    /** 保存的编号类型*/
    int savedMode;
    /** 保存的终端号*/
    String savedTerminalNo;
    /** 保存的单据编号*/
    int savedDocumentNo;
    /** 当前选择的模式*/
    private int selectedMode;

    /**
     * Compares trimmed text against the baselines. The document number is compared as a string:
     * saved 25 and a field of " 25 " trim to "25", which equals "" + 25, so there is no change.
     */
    private boolean hasChanges() {
        if (!terminalNoInput.getText().toString().trim().equals(savedTerminalNo)) {
            return true;
        }
        if (!documentNoInput.getText().toString().trim().equals("" + savedDocumentNo)) {
            return true;
        }

        // The Integer tag is unboxed here; onCreate sets it to savedMode before any dialog can
        // change it.
        if ((Integer) modeValue.getTag() != savedMode) {
            return true;
        }

        return false;
    }

    /**
     * An invalid document number aborts before anything is written. Otherwise the terminal number,
     * document number and mode are each written only when changed, and the page closes without a
     * success toast.
     */
    private void save() {
        String tempTerminalNo = terminalNoInput.getText().toString().trim();
        String tempDocumentNo = documentNoInput.getText().toString().trim();
        // An empty value or exactly "0" is rejected with a toast and the page stays open.
        if (TextUtils.isEmpty(tempDocumentNo)
                || ObjectEquality.areEqual("0", (Object) tempDocumentNo)) {
            ToastUtils.instance.showText(getResources().getString(R.string.serial_number_not_null));
            return;
        }
        if (!tempTerminalNo.equals(savedTerminalNo)) {
            SerialNumberModel.setTerminalNo(tempTerminalNo);
        }
        // Non-numeric text and an unchanged number both fall through without writing; only a
        // different numeric value is parsed and stored.
        if (StringUtils.isNotNumeric(tempDocumentNo)) {
        } else if (tempDocumentNo.equals("" + savedDocumentNo)) {
        } else {
            SerialNumberModel.setDocumentNo(StringUtils.parseInt(tempDocumentNo));
        }

        int tempMode = (Integer) modeValue.getTag();
        // The mode is stored as a boolean (index 1 means enabled), and the serial number is reset
        // afterwards, once the terminal and document numbers have been written.
        if (tempMode != savedMode) {
            AppConfiguration.ShopSettingsHolder().setBillNumberModeEnabled(tempMode == 1);
            SerialNumberModel.resetSerialNumber();
        }

        finish();
    }

    /**
     * Returns true when pending edits opened the prompt and false when nothing changed. In the
     * prompt, confirm leaves without saving and cancel runs save(), which stays open on an invalid
     * document number.
     */
    @Override
    public boolean beforeCloseActivity() {
        if (hasChanges()) {
            final ConfirmDialog dialog = new ConfirmDialog(this,1,new ConfirmDialog.ConfirmListener() {
                @Override
                public void onExtra() {
                }
                @Override
                public void onConfirm() {
                    finish();
                }
                @Override
                public void onCancel() {
                    save();
                }
            });
            dialog.setTitle(getString(com.ixsalia.db.R.string.pos_quit_save_hint_dialog_title));
            dialog.setLinkedMessage((CharSequence) getString(com.ixsalia.db.R.string.pos_quit_save_hint_dialog_msg));
            dialog.setRightButtonText((CharSequence) getString(com.ixsalia.db.R.string.pos_quit_save_hint_dialog_sure));
            dialog.setButtonLabel(getString(com.ixsalia.db.R.string.pos_quit_save_hint_dialog_cancel));
            dialog.show();
            return true;
        }else {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(R.layout.pos_setting_bill_number);
        setTitleTextView(com.ixsalia.db.R.string.pos_bill_number_setting);
        setTitleTextViewRight(com.ixsalia.db.R.string.save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                save();
            }
        });

        View modeLayout = findViewById(R.id.mode_l);
        modeValue = modeLayout.findViewById(R.id.mode_value);
        // 1 when bill-number mode is enabled, 0 otherwise, matching the indexes of the mode string
        // array.
        savedMode = AppConfiguration.ShopSettingsHolder().isBillNumberModeEnabled() ? 1 : 0;
        modeValue.setText(getResources().getStringArray(com.ixsalia.db.R.array.pos_bill_number_setting_mode)[savedMode]);
        modeValue.setTag(savedMode);
        // The row's tag points at modeValue so the click handler can bind the dialog to it through
        // v.getTag().
        modeLayout.setTag(modeValue);
        selectedMode = savedMode;
        modeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                // The dialog is built on first click and reused after that; its initial selection
                // comes from the stored setting.
                if (modeDialog == null) {
                    modeDialog = new ArraySelectDialog(getActivity(), com.ixsalia.db.R.array.pos_bill_number_setting_mode, new SelectDialog2.SelectListener<CharSequence>() {
                        @Override
                        public void onSelected(SelectDialog2 dialog, int which, CharSequence selectedObject) {
                            // Only an actual change of mode resets the document field. Example:
                            // saved 0, pick 1, the field becomes "1" and selectedMode becomes 1;
                            // picking 1 again leaves the typed number alone.
                            if (selectedMode != which) {
                                documentNoInput.setText("1");
                                selectedMode = which;//which==1代表开启
                            }
                        }
                    });
                    modeDialog.bindTo((TextView) v.getTag(), AppConfiguration.ShopSettingsHolder().isBillNumberModeEnabled() ? 1 : 0);
                }
                modeDialog.show();
            }
        });

        // Partners get the terminal and document rows filled in; other users see only the mode
        // row.
        boolean isPartner = new PreferenceManager2(this).isPartner();
        View terminalNoLayout =  findViewById(R.id.terminal_no_l);
        View documentNoLayout = findViewById(R.id.document_no_l);
        if (isPartner) {


            terminalNoInput = (EditText) terminalNoLayout.findViewById(R.id.terminal_no);
            String savedTerminalNo = SerialNumberModel.getTerminalNo();
            // A missing terminal number becomes "", so the trimmed comparison in hasChanges has a
            // non-null baseline.
            if (savedTerminalNo == null)
                savedTerminalNo = "";
            terminalNoInput.setText(savedTerminalNo);
            this.savedTerminalNo = savedTerminalNo;
            View terminalNoLABEL = terminalNoLayout.findViewById(R.id.terminal_no_lab);
            // Focus goes to the label rather than the input; the document label below requests
            // focus after this one.
            terminalNoLABEL.setFocusable(true);
            terminalNoLABEL.setFocusableInTouchMode(true);
            terminalNoLABEL.requestFocus();

            documentNoInput = (EditText) documentNoLayout.findViewById(R.id.document_no);
            // Limits the document number to 10 characters; the third argument is passed as 0.
            CommonUtil.setInputMaxLength(documentNoInput, 10, 0);
            int savedDocumentNo = SerialNumberModel.getDocumentNo(false);
            documentNoInput.setText("" + savedDocumentNo);
            this.savedDocumentNo = savedDocumentNo;
            View documentNoLABEL = documentNoLayout.findViewById(R.id.document_no_lab);
            documentNoLABEL.setFocusable(true);
            documentNoLABEL.setFocusableInTouchMode(true);
            documentNoLABEL.requestFocus();

        }else {
            // Without partner access only the mode row stays, with the themed background applied
            // to it.
            ThemeHelper.setThemedBackground(getApplicationContext(), modeLayout,
                    com.ixsalia.db.R.drawable.pos_round_main_state_item_background);
            terminalNoLayout.setVisibility(View.GONE);
            documentNoLayout.setVisibility(View.GONE);
        }


    }
}
