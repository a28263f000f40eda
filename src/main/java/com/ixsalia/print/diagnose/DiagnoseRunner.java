package com.ixsalia.print.diagnose;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the steps one after another on a thread of its own. By default it stops at the first step
 * that fails (later steps stay waiting); stop() ends the run after the current step.
 */
public class DiagnoseRunner {
    public interface Listener {
        void onStart();

        void onStop();

        void onComplete();
    }

    private final List<DiagnoseStep> steps = new ArrayList<>();
    private boolean stopOnFailure = true;
    private Listener listener;
    private volatile Thread thread;

    public void addStep(DiagnoseStep step) {
        steps.add(step);
    }

    public void setStopOnFailure(boolean stopOnFailure) {
        this.stopOnFailure = stopOnFailure;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isRunning() {
        return thread != null;
    }

    /**
     * Starts a new run; a run still going is stopped first, and its current step is let finish
     * before the steps are reset, so it cannot write into the new run.
     */
    public synchronized void start() {
        Thread old = thread;
        stop();
        while (old != null && old.isAlive()) {
            try {
                // Waits with this lock released: the old run takes it once its step is done.
                wait(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        for (DiagnoseStep step : steps) {
            step.reset();
        }
        final List<DiagnoseStep> run = new ArrayList<>(steps);
        Thread t = new Thread(() -> {
            Thread self = Thread.currentThread();
            if (listener != null) listener.onStart();
            for (DiagnoseStep step : run) {
                if (thread != self) {
                    return;
                }
                step.run();
                if (stopOnFailure && step.getResult().status == DiagnoseStep.FAILED) {
                    break;
                }
            }
            synchronized (DiagnoseRunner.this) {
                if (thread != self) {
                    return;
                }
                thread = null;
            }
            if (listener != null) listener.onComplete();
        }, "diagnose");
        thread = t;
        t.start();
    }

    public synchronized void stop() {
        Thread t = thread;
        thread = null;
        if (t != null) {
            t.interrupt();
            if (listener != null) listener.onStop();
        }
    }
}
