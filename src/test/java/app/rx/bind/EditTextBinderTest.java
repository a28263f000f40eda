/*
 * Checks EditTextBinder's debounced text binding. Several quick edits are reported once, with the
 * last text, after a 300 ms pause. bindDoubleInput, fed "-" and then "-5", ends with -5 in the
 * relay. Before each test the computation scheduler is swapped for a TestScheduler the test
 * advances by hand, and the IO scheduler for trampoline. After each test every scheduler is reset.
 */
package app.rx.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.jakewharton.rxrelay2.BehaviorRelay;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

/** An amount field bound through EditTextBinder reports what the user typed once typing pauses. */
@RunWith(RobolectricTestRunner.class)
public class EditTextBinderTest {

    /**
     * A virtual clock: time moves only when the test calls advanceTimeBy.
     */
    private final TestScheduler clock = new TestScheduler();
    private EditText field;

    /** The debounce runs on a clock the test moves, and the text is read where it is typed. */
    @Before
    public void typeIntoAFieldOnATestClock() {
        // RxJava's timed operators such as debounce run on the computation scheduler by default,
        // so this handler puts them on the test clock.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        // Trampoline runs IO work at once on the calling thread.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        field = new EditText(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @After
    public void resetSchedulers() {
        // Resets every scheduler hook so later tests get the real schedulers.
        RxJavaPlugins.reset();
    }

    @Test
    public void quickTypingIsReportedOnceAfterThePause() {
        List<String> reported = new ArrayList<>();
        EditTextBinder.bindDebouncedText(field, "1").subscribe(reported::add);

        field.setText("12");
        field.setText("123");
        // Nothing is reported before the clock moves, even after two edits.
        assertTrue(reported.isEmpty());

        // Moving 300 ms ends the pause; idling the main looper delivers anything posted back to
        // it.
        clock.advanceTimeBy(300, TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper();
        // Only the last text, "123", is reported, and only once.
        assertEquals(Collections.singletonList("123"), reported);
    }

    @Test
    public void aLoneMinusSignIsWaitedOutAndTheNumberAfterItIsReported() {
        BehaviorRelay<Double> amount = BehaviorRelay.create();
        EditTextBinder.bindDoubleInput(field, "1", amount);

        // A lone "-" is given its own pause, and after it the relay is not expected to hold a
        // number.
        field.setText("-");
        clock.advanceTimeBy(300, TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper();
        field.setText("-5");
        clock.advanceTimeBy(300, TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper();
        // After "-5" and another pause, the relay holds -5.
        assertEquals(Double.valueOf(-5), amount.getValue());
    }
}
