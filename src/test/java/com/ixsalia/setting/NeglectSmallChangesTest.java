/*
 * Covers the small-change rule from three sides: the settings view model saving a chosen mode and
 * reporting success through its event stream, the static rounding helper on given amounts, and the
 * settings screen opened from the settings hub. The save completes later, so the first test polls
 * the main looper until the success event arrives. The enabled and mode inputs are pushed before
 * save, and hasChanges is checked first.
 */
package com.ixsalia.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.diamond.R;
import com.ixsalia.entity.NeglectSettingsState;
import com.ixsalia.pos.industry.setting.MainSetting;
import com.ixsalia.setting.scale.viewmodel.ScaleSettingViewModel;
import com.ixsalia.setting.scale.viewmodel.ScaleSettingViewModel.SaveState;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The small-change rule chosen in the settings is what settlement applies to the amount due. */
@RunWith(RobolectricTestRunner.class)
public class NeglectSmallChangesTest {

    @Test
    public void savedRuleRoundsTheAmountDue() throws Exception {
        ScaleSettingViewModel model = new ScaleSettingViewModel(RuntimeEnvironment.getApplication());
        List<SaveState> events = new ArrayList<>();
        // Subscribing before the inputs change records each state event the model emits from then
        // on.
        model.stateEvents.subscribe(events::add);
        model.enabled.accept(true);
        // Mode 3 is the fourth rule, as the isFourthRule check below shows; under it 4.67 becomes
        // 4.7.
        model.mode.accept(3);
        assertTrue(model.hasChanges.getValue());
        model.save();
        // Polls up to 200 rounds of 10 ms, about two seconds, and drains the main looper each
        // round so posted results are delivered. The loop stops early once SUCCESS_SAVE appears.
        for (int i = 0; i < 200 && !events.contains(SaveState.SUCCESS_SAVE); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(events.contains(SaveState.SUCCESS_SAVE));
        NeglectSettingsState state = NeglectSettingsState.getInstance();
        assertTrue(state.enabled && state.isFourthRule() && !state.isSecondRule());
        // The enabled flag is also stored in the app configuration, not only in the rule state.
        assertTrue(AppConfiguration.getInstance().isNeglectSmallChangesEnabled());
        assertEquals(4.7, NeglectSettingsState.applyRule(4.67, 3), 1e-9);
    }

    @Test
    public void switchingOnKeepsTheStoredRule() {
        // Only the last constructor flag is true. The checks below expect that switching the
        // feature on keeps the fourth rule from this stored state rather than resetting it.
        NeglectSettingsState.save(new NeglectSettingsState(false, false, false, false, true));
        ScaleSettingViewModel model = new ScaleSettingViewModel(RuntimeEnvironment.getApplication());
        model.enabled.accept(true);
        NeglectSettingsState state = model.currentSettings.getValue();
        assertTrue(state.enabled && state.isFourthRule() && !state.isSecondRule());
    }

    @Test
    public void rulesDropOrRoundAndUnknownRuleKeepsTheAmount() {
        // Mode 0 drops the fraction, mode 1 keeps one decimal and mode 2 rounds to the unit: 4.67
        // gives 4.0, 4.6 and 5.0. Under mode 0, -4.67 goes toward zero, to -4.0, and mode -1
        // leaves 4.67 as it is.
        assertEquals(4.0, NeglectSettingsState.applyRule(4.67, 0), 1e-9);
        assertEquals(4.6, NeglectSettingsState.applyRule(4.67, 1), 1e-9);
        assertEquals(5.0, NeglectSettingsState.applyRule(4.67, 2), 1e-9);
        assertEquals(-4.0, NeglectSettingsState.applyRule(-4.67, 0), 1e-9);
        assertEquals(4.67, NeglectSettingsState.applyRule(4.67, -1), 1e-9);
    }

    @Test
    public void unreadableStoredRuleFallsBackToTheDefault() {
        AppConfiguration.getInstance().put("neglectSmallChangesRule", "not json");
        // getInstance lets the parse error through, while load catches it and returns DEFAULT.
        assertThrows(JSONException.class, NeglectSettingsState::getInstance);
        assertEquals(NeglectSettingsState.DEFAULT, NeglectSettingsState.load());
    }

    @Test
    public void theScreenMadeAnewAfterRotationShowsOnePage() {
        MainSetting hub = Robolectric.buildActivity(MainSetting.class).setup().get();
        hub.findViewById(R.id.neglect_the_small_changes_ll).performClick();
        Intent opened = shadowOf(hub).getNextStartedActivity();
        ActivityController<NeglectSmallChangesActivity> screen = Robolectric.buildActivity(NeglectSmallChangesActivity.class, opened).setup();
        // recreate destroys and rebuilds the activity as a rotation does. A screen that added its
        // fragment again on each create would show two children in the container.
        screen.recreate();
        ViewGroup pages = screen.get().findViewById(R.id.fragment_container);
        assertEquals(1, pages.getChildCount());
    }
}
