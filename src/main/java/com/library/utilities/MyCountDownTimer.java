package com.library.utilities;

import android.os.CountDownTimer;

/**
 * CountDownTimer that knows whether it is running. Subclasses overriding onFinish call super.
 */
public abstract class MyCountDownTimer extends CountDownTimer {
    private boolean running;

    public MyCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public MyCountDownTimer startTimer() {
        running = true;
        start();
        return this;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        running = false;
    }
}
