/*
 * Keeps one diagnose step's row in step with the step: bind() makes the row the step's listener
 * and draws it once at once, and each later change, reported on the runner's thread, is posted to
 * the row's view so that show() runs on the main thread and reads the step's current title, status
 * and log.
 */
package com.ixsalia.print.diagnose;

import android.view.View;
import android.widget.TextView;

import com.ixsalia.diamond.R;

/**
 * The row of one diagnose step: its title, its state and its log lines, redrawn on the main
 * thread whenever the step changes.
 */
public class DiagnoseStepView {
    public final View itemView;
    private final TextView titleView;
    private final TextView stateView;
    private final TextView logView;

    public DiagnoseStepView(View itemView) {
        this.itemView = itemView;
        titleView = itemView.findViewById(R.id.diagnose_step_title);
        stateView = itemView.findViewById(R.id.diagnose_step_state);
        logView = itemView.findViewById(R.id.diagnose_step_log);
    }

    public void bind(final DiagnoseStep step) {
        // setListener replaces the step's one listener, so only the row bound last is redrawn.
        step.setListener(changed -> itemView.post(() -> show(changed)));
        show(step);
    }

    private void show(DiagnoseStep step) {
        titleView.setText(step.getTitle());
        int status = step.getResult().status;
        // Any status other than passed, failed or running shows as waiting.
        stateView.setText(status == DiagnoseStep.PASSED ? R.string.diagnose_step_passed
                : status == DiagnoseStep.FAILED ? R.string.diagnose_step_failed
                : status == DiagnoseStep.RUNNING ? R.string.diagnose_step_running : R.string.diagnose_step_waiting);
        // getLog joins the lines under the list's lock, so a line logged at the same moment cannot
        // break the join.
        logView.setText(step.getLog());
    }
}
