/*
 * Shows a settings screen with an on/off switch and four rows, of which at most one is checked,
 * and keeps it in step with a ScaleSettingViewModel. State flows in through the model's
 * currentSettings stream into NeglectViewHolder.bindState. User input flows out through the
 * model's enabled and mode inputs, with modes 0 to 3 given to the four rows in the order they are
 * wired. The holder looks up the views once, builds their two-colour labels and clears the other
 * rows when one is picked. Nothing is written to storage here: save() hands that to the model.
 */
package com.ixsalia.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import app.theme.ThemeHelper;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.diamond.R;
import com.ixsalia.entity.NeglectSettingsState;
import com.ixsalia.setting.scale.viewmodel.ScaleSettingViewModel;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.FragmentRoot;
import com.ixsalia.ui.container.LayoutLeftTextRightCheckbox;
import com.ixsalia.ui.layout.CheckBoxLayout;
import com.ixsalia.ui.togglebutton.IconFontToggleButton;
import com.ixsalia.util.ToggleClickListener;
import com.ixsalia.util.numeral.SpanUtil;

public class NeglectSmallChangesFragment extends FragmentRoot {
    private NeglectViewHolder viewHolder;
    /**
     * Kept for the fragment's whole life: the switch and row listeners feed it, and save() asks it
     * to persist.
     */
    private final ScaleSettingViewModel settingsModel;

    /**
     * The constructor the system uses when it makes the fragment anew after a configuration
     * change or process death. Its model loads the stored settings; the host then replaces the
     * fragment with one on its own model.
     */
    public NeglectSmallChangesFragment() {
        this(new ScaleSettingViewModel(RootApplication.getInstance2()));
    }

    /**
     * Used by create(); the same model instance then receives every change made on this screen.
     */
    public NeglectSmallChangesFragment(ScaleSettingViewModel settingsModel) {
        this.settingsModel = settingsModel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_neglect_small_changes, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before the subscription below, because the subscriber calls
        // viewHolder.bindState and may be called as soon as subscribe runs.
        viewHolder = new NeglectViewHolder(getView(), getActivity());

        settingsModel.currentSettings.subscribe(state -> viewHolder.bindState(state));

        // Sends the raw checked value into the model's enabled input; showing or hiding the rows
        // happens only when bindState receives the resulting state.
        viewHolder.neglectSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            TrackViewHelper.trackViewOnClick(buttonView);
            settingsModel.enabled.accept(isChecked);
        });

        // The checkbox no longer takes taps itself, so a tap anywhere on the row goes to the
        // ToggleClickListener, which is given this checkbox. The same pattern repeats for each of
        // the four rows.
        viewHolder.neglectSmall2Yuan.getCheckBox().setClickable(false);
        viewHolder.neglectSmall2Yuan.setOnRootClickListener(new ToggleClickListener(getActivity(), viewHolder.neglectSmall2Yuan.getCheckBox()) {
            @Override
            protected void onAfterToggle(View view, View switchView) {
                // The instanceof check guards the cast inside selectOption; if the listener passes
                // any other view, nothing is selected and no mode is sent.
                if (switchView instanceof IconFontToggleButton) {
                    viewHolder.selectOption(switchView);
                    // Mode numbers follow row order: this row is 0, then 1, 2 and 3 for the next
                    // three rows.
                    settingsModel.mode.accept(0);
                }
            }
        });
        viewHolder.neglectSmall2Jiao.getCheckBox().setClickable(false);
        viewHolder.neglectSmall2Jiao.setOnRootClickListener(new ToggleClickListener(getActivity(), viewHolder.neglectSmall2Jiao.getCheckBox()) {
            @Override
            protected void onAfterToggle(View view, View switchView) {
                if (switchView instanceof IconFontToggleButton) {
                    viewHolder.selectOption(switchView);
                    settingsModel.mode.accept(1);
                }
            }
        });
        viewHolder.roundSmall2Yuan.getCheckBox().setClickable(false);
        viewHolder.roundSmall2Yuan.setOnRootClickListener(new ToggleClickListener(getActivity(), viewHolder.roundSmall2Yuan.getCheckBox()) {
            @Override
            protected void onAfterToggle(View view, View switchView) {
                if (switchView instanceof IconFontToggleButton) {
                    viewHolder.selectOption(switchView);
                    settingsModel.mode.accept(2);
                }
            }
        });
        viewHolder.roundSmall2Jiao.getCheckBox().setClickable(false);
        viewHolder.roundSmall2Jiao.setOnRootClickListener(new ToggleClickListener(getActivity(), viewHolder.roundSmall2Jiao.getCheckBox()) {
            @Override
            protected void onAfterToggle(View view, View switchView) {
                if (switchView instanceof IconFontToggleButton) {
                    viewHolder.selectOption(switchView);
                    settingsModel.mode.accept(3);
                }
            }
        });

    }

    /**
     * The accept calls above only feed the model; this is the call that asks it to save what they
     * produced.
     */
    public void save() {
        settingsModel.save();
    }

    /**
     * Same as the one-argument constructor; the caller keeps the model so it can read or save it
     * later.
     */
    public static NeglectSmallChangesFragment create(ScaleSettingViewModel settingsModel) {
        return new NeglectSmallChangesFragment(settingsModel);
    }

    /**
     * Holds the looked-up views and the context used to resolve themed colours and strings; a new
     * holder is built each time the view is created.
     */
    static class NeglectViewHolder {
        View rootView;
        Context context;

        ViewGroup itemsContainer;

        LayoutLeftTextRightCheckbox neglectSwitch;
        CheckBoxLayout neglectSmall2Yuan;
        CheckBoxLayout neglectSmall2Jiao;
        CheckBoxLayout roundSmall2Yuan;
        CheckBoxLayout roundSmall2Jiao;

        public NeglectViewHolder(View rootView, Context context) {
            this.rootView = rootView;
            this.context = context;

            bindViews();
        }

        private void bindViews() {
            // Parent of the four rows: bindState hides it when the feature is off, and
            // selectOption walks its children.
            itemsContainer = rootView.findViewById(R.id.ll_neglect_items);

            neglectSwitch = rootView.findViewById(R.id.neglect_switch);
            neglectSmall2Yuan = rootView.findViewById(R.id.neglect_small_2_yuan);
            neglectSmall2Jiao = rootView.findViewById(R.id.neglect_small_2_jiao);
            roundSmall2Yuan = rootView.findViewById(R.id.round_small_2_yuan);
            roundSmall2Jiao = rootView.findViewById(R.id.round_small_2_jiao);

            // Each label is an HTML string with two font spans: the row text in the theme's main
            // text colour, then a second string in the caveat colour. Colours are read from the
            // current theme when the holder is built, so the labels match the active theme.
            neglectSmall2Yuan.setLabel(Html.fromHtml("<font color=\""
                    + SpanUtil.HexColor.fromColor(ThemeHelper.getThemedColor(context, com.ixsalia.db.R.color.main_text_color)).toString() + "\">"
                    + context.getString(com.ixsalia.db.R.string.neglect_small_changes_2_yuan)
                    + "</font><font color=\""
                    + SpanUtil.HexColor.fromColor(ThemeHelper.getThemedColor(context, com.ixsalia.db.R.color.caveat_text_color)).toString() + "\">"
                    + context.getString(com.ixsalia.db.R.string.four_point_zero)
                    + "</font>"));

            neglectSmall2Jiao.setLabel(Html.fromHtml("<font color=\""
                    + SpanUtil.HexColor.fromColor(ThemeHelper.getThemedColor(context, com.ixsalia.db.R.color.main_text_color)).toString() + "\">"
                    + context.getString(com.ixsalia.db.R.string.neglect_small_changes_2_jiao)
                    + "</font><font color=\""
                    + SpanUtil.HexColor.fromColor(ThemeHelper.getThemedColor(context, com.ixsalia.db.R.color.caveat_text_color)).toString() + "\">"
                    + context.getString(com.ixsalia.db.R.string.four_point_six)
                    + "</font>"));

            roundSmall2Yuan.setLabel(Html.fromHtml("<font color=\""
                    + SpanUtil.HexColor.fromColor(ThemeHelper.getThemedColor(context, com.ixsalia.db.R.color.main_text_color)).toString() + "\">"
                    + context.getString(com.ixsalia.db.R.string.round_small_changes_2_yuan)
                    + "</font><font color=\""
                    + SpanUtil.HexColor.fromColor(ThemeHelper.getThemedColor(context, com.ixsalia.db.R.color.caveat_text_color)).toString() + "\">"
                    + context.getString(com.ixsalia.db.R.string.five_point_zero)
                    + "</font>"));

            roundSmall2Jiao.setLabel(Html.fromHtml("<font color=\""
                    + SpanUtil.HexColor.fromColor(ThemeHelper.getThemedColor(context, com.ixsalia.db.R.color.main_text_color)).toString() + "\">"
                    + context.getString(com.ixsalia.db.R.string.round_small_changes_2_jiao)
                    + "</font><font color=\""
                    + SpanUtil.HexColor.fromColor(ThemeHelper.getThemedColor(context, com.ixsalia.db.R.color.caveat_text_color)).toString() + "\">"
                    + context.getString(com.ixsalia.db.R.string.four_point_seven)
                    + "</font>"));
        }

        /**
         * When enabled, the container is shown and all four rows take their flags from the state.
         * When disabled, only the switch is updated and the container is hidden, so the rows keep
         * their last checked marks until they are shown again.
         */
        public void bindState(NeglectSettingsState state) {
            if (state.enabled) {
                itemsContainer.setVisibility(View.VISIBLE);
                neglectSwitch.setChecked(state.enabled);
                neglectSmall2Yuan.setChecked(state.neglectSmall2Yuan);
                neglectSmall2Jiao.setChecked(state.neglectSmall2Jiao);
                roundSmall2Yuan.setChecked(state.roundSmall2Yuan);
                roundSmall2Jiao.setChecked(state.roundSmall2Jiao);
            } else {
                neglectSwitch.setChecked(state.enabled);
                itemsContainer.setVisibility(View.GONE);
            }
        }

        // Only one option may be selected: clear all, then check the clicked one.
        public void selectOption(View view) {
            // Only direct children that are CheckBoxLayout are cleared; other views in the
            // container are skipped. The clicked view is then checked after the loop, so it ends
            // up as the single checked row.
            for (int i = 0; i < itemsContainer.getChildCount(); i++) {
                View child = itemsContainer.getChildAt(i);
                if(child instanceof CheckBoxLayout) {
                    ((CheckBoxLayout)child).setChecked(false);
                }
            }

            ((IconFontToggleButton)view).setChecked(true);
        }
    }
}
