/*
 * Reports a crash message passed in the ErrorContent extra, then offers to restart or exit.
 * onCreate sends the text through the shared ApiService and creates that service if none exists.
 * Once the window gains focus, the dialog appears after a 3 s delay. Every way out of the dialog
 * ends with AppHelper.exitApp.
 */
package com.jaltatix.car;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import android.app.AlertDialog;

import app.task.ApiService;
import app.util.AppHelper;

import com.jaltatix.pttcar.R;

public class PatchDialogActivity extends Activity {
    public String errorContent;
    public Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        errorContent = getIntent().getStringExtra("ErrorContent");

        // ApiService.instance may not be set yet, so one is created before sending.
        if (ApiService.instance == null) {
            ApiService.instance = new ApiService();
        }
        ApiService.instance.sendException(errorContent);
    }

    public void showErrorDialog() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.occurException) + "\n" + errorContent);

        builder.setIcon(R.mipmap.exclamation);
        // Restart launches the main view first, then exits the current app.
        builder.setPositiveButton(R.string.restart, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                AppHelper.launchMainActivity(getApplication(), MainView.class);
                AppHelper.exitApp();
            }
        });
        builder.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppHelper.exitApp();
            }
        });

        Dialog dialog = builder.create();
        dialog.show();
        // Dismissing the dialog by any means also exits the app.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                AppHelper.exitApp();
            }
        });

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Dialog height is 70 percent of the screen height; for example, 1920 px gives 1344 px.
        params.height = (int) (getResources().getDisplayMetrics().heightPixels * 0.7);
        dialog.getWindow().setAttributes(params);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Clearing pending callbacks first means each focus gain restarts the 3000 ms wait
            // instead of queuing a second dialog.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showErrorDialog();
                }
            }, 3000);
        }
    }

    @Override
    public void onDestroy() {
        // Drops a pending dialog so it is not shown on a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
