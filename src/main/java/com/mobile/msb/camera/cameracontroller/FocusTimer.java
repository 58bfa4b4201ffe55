/*
 * Countdown that ignores ticks and calls CameraController.finishFocus once when its time runs out,
 * the same call AutoFocusListener makes.
 */
package com.mobile.msb.camera.cameracontroller;

import android.os.CountDownTimer;

final class FocusTimer extends CountDownTimer
{
    FocusTimer(long millisInFuture, long countDownInterval)
    {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {}

    @Override
    public void onFinish()
    {
        CameraController.finishFocus();
    }
}
