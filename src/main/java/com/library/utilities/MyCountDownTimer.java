package com.library.utilities;

import android.os.CountDownTimer;

/**
 * CountDownTimer that knows whether it is running: from startTimer until onFinish. cancel() is final
 * in CountDownTimer, so a cancelled timer still reports running. Subclasses overriding onFinish call
 * super.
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
