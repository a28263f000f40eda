/*
 * Hosts NeglectSmallChangesFragment under a title bar with a save button and reacts to the result
 * of the fragment's save. A single ScaleSettingViewModel, built here and handed to the fragment,
 * carries the hasChanges flag read on back press. It also carries the stateEvents stream, which
 * the activity subscribes to while started. A successful save shows a toast and finishes; a failed
 * one shows a toast and stays. The view model is disposed in onDestroy.
 */
package com.ixsalia.setting;

import android.os.Bundle;
import android.view.View;

import io.reactivex.disposables.Disposable;

import com.ixsalia.diamond.R;
import com.ixsalia.setting.scale.viewmodel.ScaleSettingViewModel;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.util.helpers.ToastUtils;

public class NeglectSmallChangesActivity extends ActivityRoot {
    private NeglectSmallChangesFragment settingsFragment;
    private ScaleSettingViewModel viewModel;
    private Disposable saveResultDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(R.layout.activity_neglect_small_changes);
        setTitleTextView(com.ixsalia.db.R.string.neglect_the_small_change_settings);

        viewModel = new ScaleSettingViewModel(getActivity());
        // Activity and fragment share the same viewModel, so the save result arrives in
        // observeSaveResult(). Replace drops a fragment the system made anew on its own model.
        settingsFragment = NeglectSmallChangesFragment.create(viewModel);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, settingsFragment)
                .commit();

        // Saving is delegated to the fragment, and the outcome arrives through observeSaveResult.
        setTitleTextViewRight(getString(com.ixsalia.db.R.string.save), true, view -> {
            TrackViewHelper.trackViewOnClick(view);
            settingsFragment.save();
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Subscribed in onStart and disposed in onStop, so save results are handled only while the
        // activity is started; each start makes a fresh subscription.
        observeSaveResult();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (saveResultDisposable != null) {
            saveResultDisposable.dispose();
            // Nulled so a repeated onStop does not dispose it twice and the next onStart begins
            // clean.
            saveResultDisposable = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (viewModel != null) {
            viewModel.dispose();
        }
    }

    @Override
    public void onBackPressed() {
        // With unsaved changes, back opens the discard dialog instead of closing.
        if (viewModel.hasChanges.getValue()) {
            confirmDiscardChanges();
        } else {
            super.onBackPressed();
        }
    }

    private void observeSaveResult() {
        saveResultDisposable = viewModel.stateEvents.subscribe((io.reactivex.functions.Consumer<ScaleSettingViewModel.SaveState>) state -> {
            switch (state) {
                case SUCCESS_SAVE:
                    ToastUtils.INSTANCE.showResource(R.string.save_success);
                    // The save button's progress state is reset on both outcomes; any other state
                    // is ignored.
                    resetSaveButtonProgress();
                    finish();
                    break;
                case FAILED_SAVE:
                    ToastUtils.INSTANCE.showResource(com.ixsalia.db.R.string.save_settings_failed);
                    resetSaveButtonProgress();
                    break;
                default:
                    break;
            }
        });
    }

    private void confirmDiscardChanges() {
        // onConfirm discards and finishes. onCancel only starts the save, and the activity closes
        // when the SUCCESS_SAVE event arrives.
        if (viewModel.hasChanges.getValue()) {
            ConfirmDialog confirmDialog = new ConfirmDialog(this, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    finish();
                }

                @Override
                public void onCancel() {
                    settingsFragment.save();
                }

                @Override
                public void onExtra() {

                }
            });
            confirmDialog.setTitle(getString(com.ixsalia.db.R.string.pos_quit_save_hint_dialog_title));
            confirmDialog.setLinkedMessage(getString(com.ixsalia.db.R.string.pos_quit_save_hint_dialog_msg));
            confirmDialog.setRightButtonText(getString(com.ixsalia.db.R.string.pos_quit_save_hint_dialog_sure));
            confirmDialog.setButtonLabel(getString(com.ixsalia.db.R.string.pos_quit_save_hint_dialog_cancel));
            confirmDialog.show();
        }
    }
}
