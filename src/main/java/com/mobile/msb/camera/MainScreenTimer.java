/*
 * Countdown timer that ignores ticks and, when it finishes, calls onTimerFinished on the
 * AppContext it was given.
 */
package com.mobile.msb.camera;

import android.os.CountDownTimer;

class MainScreenTimer extends CountDownTimer {
    final AppContext mainScreen;

    MainScreenTimer(AppContext appContext, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        mainScreen = appContext;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        mainScreen.onTimerFinished();
    }
}
