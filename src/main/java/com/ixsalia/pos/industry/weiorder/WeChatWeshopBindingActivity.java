package com.ixsalia.pos.industry.weiorder;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixsalia.db.entity.BindingConfig;
import com.ixsalia.diamond.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.dialog.SpinnerDialog2;

/**
 * How the shop is bound to its WeChat shop (the settings hub's binding row): the binding switch and the binding
 * type (BindingConfig, kept in the shop row through PaySettingsStore; a change is saved for upload).
 */
public class WeChatWeshopBindingActivity extends ActivityRoot {

    /** The screen's views. */
    public static class Binding {
        public CompoundButton bindSwitch;
        public TextView bindState;
        public TextView bindingType;
    }

    public final Binding binding = new Binding();
    private BindingConfig config;
    private String[] types;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(R.layout.activity_wechat_weshop_binding);
        setTitleTextViewHideRightView(R.string.weshop_binding_title);
        binding.bindSwitch = findViewById(R.id.item_layout_cb_right);
        binding.bindState = findViewById(R.id.weshop_bind_state);
        binding.bindingType = findViewById(R.id.weshop_binding_type);
        types = getResources().getStringArray(R.array.weshop_binding_types);

        config = PaySettingsStore.getInstance(this).getBindingConfig();
        binding.bindSwitch.setChecked(config.toJson().optBoolean("enabled"));
        showState();
        binding.bindSwitch.setOnCheckedChangeListener((button, checked) -> {
            TrackViewHelper.trackViewOnCheckedChanged(button, checked);
            setBindingEnabled(checked);
        });
        binding.bindingType.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            new SpinnerDialog2<>(this, types, new BindingDialogListener(this)).show();
        });
    }

    /** Turns the binding on or off and saves it. */
    public void setBindingEnabled(boolean enabled) {
        config.setEnabled(enabled);
        binding.bindSwitch.setChecked(enabled);
        PaySettingsStore.getInstance(this).saveBindingConfig(config, true);
        showState();
    }

    /** The binding type picked in the dialog (its index in the list of types, BINDING_LQK first). */
    public void onDialogItemSelected(int selectId) {
        config.setBindingType(selectId + BindingConfig.BINDING_LQK);
        PaySettingsStore.getInstance(this).saveBindingConfig(config, true);
        showState();
    }

    private void showState() {
        binding.bindState.setText(binding.bindSwitch.isChecked() ? R.string.takeaway_binded : R.string.takeaway_unbind);
        int index = config.getBindingType() - BindingConfig.BINDING_LQK;
        binding.bindingType.setText(index >= 0 && index < types.length ? types[index] : "");
    }
}
