/*
 * Counts toward a deadline on the elapsedRealtime clock, and each step works out the time left
 * from that deadline, so late handler runs add no drift. All posting goes through one main-looper
 * Handler, and step checks the cancelled and paused flags before it acts.
 */
package com.talvelor.screen.app.customComponents;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A countdown on the main looper that can be paused and resumed. onTick runs at once on start and
 * then every countDownInterval; onFinish runs when the time is up. pause() keeps the time left,
 * and resume() goes on from it.
 */
public abstract class CountDownTimer {
    private final long millisInFuture;
    private final long countDownInterval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long stopTimeInFuture;
    private long millisLeft;
    private boolean cancelled;
    private boolean paused;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (cancelled || paused) {
                return;
            }
            long left = stopTimeInFuture - SystemClock.elapsedRealtime();
            // Marking cancelled on finish makes later pause and resume calls do nothing until
            // start is called again.
            if (left <= 0) {
                cancelled = true;
                onFinish();
                return;
            }
            onTick(left);
            if (!cancelled && !paused) {
                // The delay is capped by the time left: 2500 ms left with a 1000 ms interval waits
                // 1000, while 300 left waits 300, so onFinish lands on the deadline.
                handler.postDelayed(this, Math.min(left, countDownInterval));
            }
        }
    };

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public CountDownTimer start() {
        cancelled = false;
        paused = false;
        run(millisInFuture);
        return this;
    }

    public void cancel() {
        cancelled = true;
        handler.removeCallbacks(step);
    }

    public void pause() {
        if (!cancelled && !paused) {
            paused = true;
            handler.removeCallbacks(step);
            // Clamped at 0, so a resume after the deadline has passed finishes on the first step.
            millisLeft = Math.max(0, stopTimeInFuture - SystemClock.elapsedRealtime());
        }
    }

    public void resume() {
        if (!cancelled && paused) {
            paused = false;
            run(millisLeft);
        }
    }

    private void run(long millis) {
        // Removing any pending step first keeps a restart from running two step chains at once.
        handler.removeCallbacks(step);
        stopTimeInFuture = SystemClock.elapsedRealtime() + millis;
        handler.post(step);
    }
}
