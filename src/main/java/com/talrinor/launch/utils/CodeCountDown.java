/*
 * Counts down on a button, disabling it and showing the whole seconds left on each tick, then
 * re-enabling it with its prompt text.
 */
package com.talrinor.launch.utils;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 验证码倒计时：计时中按钮显示剩余秒数且不可点击，结束后恢复"获取验证码"
 */
public class CodeCountDown extends CountDownTimer {
    private Button button;

    public CodeCountDown(Button button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.button = button;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setClickable(false);
        // Integer division drops the fraction: 59400 ms left shows "59秒".
        button.setText(millisUntilFinished / 1000 + "秒");
    }

    @Override
    public void onFinish() {
        button.setText("获取验证码");
        button.setClickable(true);
    }
}
