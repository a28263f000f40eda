package com.ixsalia.setting.scale.viewmodel;

import android.content.Context;

import com.ixsalia.entity.NeglectSettingsState;
import com.ixsalia.util.NetworkUtils;

import g.e.b.b;
import g.e.b.c;

import h.b.g0.g;
import h.b.r;
import h.b.t;

/**
 * View-model for the scale neglect settings: savedSettings holds the loaded state, currentSettings
 * the edited one, and hasChanges whether they differ.
 */
public class ScaleSettingViewModel {

    public enum SaveState {
        START_SAVE(1), SUCCESS_SAVE(2), FAILED_SAVE(3);

        SaveState(int value) {
            this.value = value;
        }

        private int value;

        public int getValue() {
            return value;
        }
    }

    public b<Boolean> hasChanges = b.b(false);
    public b<Boolean> enabled = b.b(false);
    public b<Integer> mode = b.b(1);
    public b<NeglectSettingsState> savedSettings = b.b(NeglectSettingsState.DEFAULT);
    public b<NeglectSettingsState> currentSettings = b.b(NeglectSettingsState.DEFAULT);
    public c<SaveState> stateEvents = c.m();
    public h.b.e0.b disposables = new h.b.e0.b();
    private Context context;


    /**
     * Streams are bound before loading, so the currentSettings and hasChanges derivations already
     * listen when the stored settings arrive.
     */
    public ScaleSettingViewModel(Context context) {
        this.context = context;
        //订阅数据
        bindStreams();
        //加载数据
        loadInitialSettings();
    }

    private void bindStreams() {

        // 将模式转换为对应的标志位
        disposables.b(r.a(enabled, mode, (enabled, mode) -> {
            boolean zeroSymbol = false;
            boolean oneDecimal = false;
            boolean zeroDecimalUs = false;
            boolean zeroDecimalUk = false;
            // Mode selects exactly one flag: 0 zero symbol, 1 one decimal, 2 US zero decimal, 3 UK
            // zero decimal; any other value leaves all four false.
            switch (mode) {
                case 0:
                    zeroSymbol = true;
                    break;
                case 1:
                    oneDecimal = true;
                    break;
                case 2:
                    zeroDecimalUs = true;
                    break;
                case 3:
                    zeroDecimalUk = true;
                    break;
            }
            return new NeglectSettingsState(enabled, zeroSymbol, oneDecimal, zeroDecimalUs, zeroDecimalUk);
        }).b(currentSettings));

        // True whenever the edited settings differ from the saved ones by
        // NeglectSettingsState.equals.
        disposables.b(r.a(savedSettings, currentSettings, (o1, o2) -> !o1.equals(o2)

        ).b(hasChanges));
    }

    private void loadInitialSettings() {
        disposables.b(r.a((t<NeglectSettingsState>) emitter -> {
            emitter.onNext(NeglectSettingsState.load());
        }).b(savedSettings));

        // Enabled is pushed first because it re-triggers the combined stream; currentSettings is
        // set afterwards so the loaded state is its final value.
        disposables.b(savedSettings.b((g<NeglectSettingsState>) neglectSettingsState -> {
            enabled.accept(neglectSettingsState.enabled);
            currentSettings.accept(neglectSettingsState);
        }));

    }

    /**
     * 保存
     */
    public void save() {

        // START_SAVE is emitted inside the source, before saveToDisk runs.
        disposables.b(r.a((t<Boolean>) emitter -> {
            stateEvents.accept(SaveState.START_SAVE);
            emitter.onNext(saveToDisk());
        }).b(h.b.l0.b.b()).a(io.reactivex.android.c.a.a()).b((g<Boolean>) aBoolean -> {
            if (NeglectSettingsState.save(currentSettings.l())) {
                stateEvents.accept(SaveState.SUCCESS_SAVE);
            } else {
                stateEvents.accept(SaveState.FAILED_SAVE);
            }
        }));
    }

    /**
     * 保存
     */
    public boolean saveToDisk() {
        try {
            NetworkUtils.notifySettingsChanged(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * All subscriptions made here are collected in disposables; this is the one place that
     * releases them.
     */
    public void dispose() {
        disposables.a();
    }
}
