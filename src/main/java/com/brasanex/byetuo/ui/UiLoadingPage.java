/*
 * Splash screen that shows the loading layout, then after 2000 ms a Timer task calls forward to
 * open UiLogin.
 */
package com.brasanex.byetuo.ui;

import android.os.Bundle;

import com.brasanex.byetuo.R;
import com.brasanex.byetuo.base.BaseUi;

import java.util.Timer;
import java.util.TimerTask;

public class UiLoadingPage extends BaseUi {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_loadingpage);
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own background thread, not on the UI thread.
                forward(UiLogin.class);
            }
        };
        timer.schedule(task, 2000);
    }
}
