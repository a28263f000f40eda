/*
 * Keeps a neglect-settings screen's state in RxJava relays. The enabled flag and a mode number are
 * combined into a NeglectSettingsState pushed to currentSettings, and hasChanges is true whenever
 * that state differs from savedSettings. Construction loads the saved state and feeds it back into
 * the mode and enabled relays. save() writes currentSettings off the main thread and reports
 * progress through stateEvents.
 */
package com.ixsalia.setting.scale.viewmodel;

import android.content.Context;

import com.ixsalia.entity.NeglectSettingsState;
import com.ixsalia.util.NetworkUtils;

import com.jakewharton.rxrelay2.BehaviorRelay;
import com.jakewharton.rxrelay2.PublishRelay;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class ScaleSettingViewModel {

    /**
     * These events go out on stateEvents in order: START_SAVE first, then either SUCCESS_SAVE or
     * FAILED_SAVE.
     */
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

    public BehaviorRelay<Boolean> hasChanges = BehaviorRelay.createDefault(false);
    public BehaviorRelay<Boolean> enabled = BehaviorRelay.createDefault(false);
    public BehaviorRelay<Integer> mode = BehaviorRelay.createDefault(1);
    public BehaviorRelay<NeglectSettingsState> savedSettings = BehaviorRelay.createDefault(NeglectSettingsState.DEFAULT);
    public BehaviorRelay<NeglectSettingsState> currentSettings = BehaviorRelay.createDefault(NeglectSettingsState.DEFAULT);
    public PublishRelay<SaveState> stateEvents = PublishRelay.create();
    public CompositeDisposable disposables = new CompositeDisposable();
    private Context context;


    /**
     * Streams are bound before loading, so the values pushed while loading already flow into
     * currentSettings and hasChanges.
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
        disposables.add(Observable.combineLatest(enabled, mode, (enabled, mode) -> {
            boolean zeroSymbol = false;
            boolean oneDecimal = false;
            boolean zeroDecimalUs = false;
            boolean zeroDecimalUk = false;
            // Exactly one flag is set for modes 0 to 3, and any other mode leaves all four false.
            // For example, mode 5 with enabled true gives (true, false, false, false, false).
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
        }).subscribe(currentSettings));

        // Both relays start at DEFAULT, and this is re-evaluated with NeglectSettingsState.equals
        // on every push to either side.
        disposables.add(Observable.combineLatest(savedSettings, currentSettings, (o1, o2) -> !o1.equals(o2)

        ).subscribe(hasChanges));
    }

    private void loadInitialSettings() {
        // No scheduler is given, so load() runs synchronously on the constructing thread before
        // the constructor returns.
        disposables.add(Observable.create((ObservableOnSubscribe<NeglectSettingsState>) emitter -> {
            emitter.onNext(NeglectSettingsState.load());
        }).subscribe(savedSettings));

        // Mode and enabled are pushed first because they re-trigger the combined stream; currentSettings is
        // set afterwards so the loaded state is its final value.
        disposables.add(savedSettings.subscribe((Consumer<NeglectSettingsState>) neglectSettingsState -> {
            mode.accept(modeOf(neglectSettingsState));
            enabled.accept(neglectSettingsState.enabled);
            currentSettings.accept(neglectSettingsState);
        }));

    }

    private int modeOf(NeglectSettingsState state) {
        // Looks for the mode whose flag pattern reproduces the state, where m = -1 means all flags
        // off. Only oneDecimal set yields 1, while a state with two flags set matches nothing and
        // keeps the current mode.
        for (int m = -1; m <= 3; m++) {
            if (state.equals(new NeglectSettingsState(state.enabled, m == 0, m == 1, m == 2, m == 3))) {
                return m;
            }
        }
        return mode.getValue();
    }

    /**
     * 保存
     */
    public void save() {

        // The body runs on the io scheduler, so START_SAVE is emitted from that thread. The
        // outcome comes from NeglectSettingsState.save and is delivered on the main thread.
        disposables.add(Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            stateEvents.accept(SaveState.START_SAVE);
            boolean saved = NeglectSettingsState.save(currentSettings.getValue());
            saveToDisk();
            emitter.onNext(saved);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<Boolean>) aBoolean -> {
            if (aBoolean) {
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
        // Errors from the notification are printed and swallowed, and the method returns false in
        // every case.
        try {
            NetworkUtils.notifySettingsChanged(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void dispose() {
        disposables.clear();
    }
}
