/*
 * Shows an exit prompt; the exit button finishes with result code 101, while cancel finishes
 * without setting a result.
 */
package com.teldelia.ble.taiya2.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.teldelia.ble.taiya2.R;

/**
 * 退出程序的Activity
 */
public class Exit_Activity extends Activity {
    private static final int REQUEST_EXIT   = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);

    }

    /**
     * Cancel leaves the default result, so only this path reports 101.
     */
    public void exitActivity(View view) {
        setResult(REQUEST_EXIT);
        finish();
    }

    public void cancelExit(View view) {
        finish();
    }
}
