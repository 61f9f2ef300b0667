/*
 * Keeps the service's CPU waking periodically while the screen is off by chaining exact wake-up
 * alarms through one shared PendingIntent. init stores the service and alarm manager in static
 * fields and registers a receiver for screen on, screen off and the wake-up action; it must run
 * before startAlarm. Screen off calls startAlarm, which fires the first alarm at once. Each
 * wake-up broadcast then alternates between taking the CPU wake lock and sending a command, and
 * releasing the lock, and it reschedules itself every time. Screen on cancels the chain through
 * stopAlarm.
 */
package com.jaltatix.car;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import b.b.k.q;

import app.util.AppHelper;

public class KeepAliveUtil {
    public static PocService service;
    public static AlarmManager alarmManager;
    public static BroadcastReceiver receiver;
    public static PendingIntent pendingIntent;

    public static final String TAG = "KeepAliveUtil";
    /**
     * Awake phase length in milliseconds: after taking the wake lock and calling SendCmd, the next
     * alarm comes 10 000 ms later.
     */
    public static final int Time_WakeUp = 10 * 1000;
    /**
     * Sleep phase lengths in milliseconds after releasing the wake lock; the long one is used when
     * the SavePower setting is true.
     */
    public static final int Time_Sleep_Short = 20 * 1000;
    public static final int Time_Sleep_Long = 30 * 1000;

    public static void init(PocService service) {
        KeepAliveUtil.service = service;
        alarmManager = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String actionName = intent.getAction();
                q.s(TAG, actionName);
                if (Intent.ACTION_SCREEN_ON.equals(actionName)) {
                    stopAlarm();
                } else if (Intent.ACTION_SCREEN_OFF.equals(actionName)) {
                    startAlarm();
                } else if ("com.jaltatix.wakeup".equals(actionName)) {
                    try {
                        // Defaults to false, so a missing wake lock, or one whose check throws,
                        // counts as not held and sends the code down the acquire branch.
                        boolean isHeldCPU = false;
                        try {
                            if (AppHelper.cpuWakeLock != null) {
                                isHeldCPU = AppHelper.cpuWakeLock.isHeld();
                            }
                        } catch (Exception ex) {
                            q.u("isHeldCPU", "" + ex.getMessage());
                        }
                        q.u(TAG, "CPU wakeup isHeld:" + isHeldCPU);
                        int Time_Sleep_Tag;
                        // Alternating phases, traced: screen off at 0 s fires at once, the lock is
                        // not held, so it is taken and the next alarm is set for 10 s. At 10 s it
                        // is held, so it is released and the next alarm comes at 30 s, or at 40 s
                        // with SavePower.
                        if (isHeldCPU) {
                            q.u(TAG, "releaseCPU");
                            AppHelper.releaseCpuWakeLock();

                            boolean SavePower = AppHelper.getSetting(context, "SavePower", false);
                            if (SavePower) {
                                Time_Sleep_Tag = Time_Sleep_Long;
                            } else {
                                Time_Sleep_Tag = Time_Sleep_Short;
                            }
                        } else {
                            q.u(TAG, "keepCPU");
                            AppHelper.acquireCpuWakeLock(context);
                            KeepAliveUtil.service.SendCmd();
                            Time_Sleep_Tag = Time_WakeUp;
                        }

                        // From API 23 the allow-while-idle variant is used so the alarm still
                        // fires in Doze. Reusing the stored pendingIntent keeps the chain
                        // cancellable by stopAlarm.
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + Time_Sleep_Tag, pendingIntent);
                        } else {
                            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + Time_Sleep_Tag, pendingIntent);
                        }
                    } catch (Exception e) {
                        q.u("TAG", "" + e.getMessage());
                    }
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction("com.jaltatix.wakeup");
        service.registerReceiver(receiver, intentFilter);
    }

    public static void startAlarm() {
        q.u(TAG, "startAlarm");
        Intent intent = new Intent();
        intent.setAction("com.jaltatix.wakeup");
        // Request code 0 with the same action and FLAG_UPDATE_CURRENT gives a matching
        // PendingIntent each time. It is stored so the receiver can reschedule with it and
        // stopAlarm can cancel it.
        pendingIntent = PendingIntent.getBroadcast(service, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Triggering at the current elapsed time makes the first wake-up broadcast arrive
            // immediately, which starts the cycle in the receiver.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), pendingIntent);
        }
    }

    public static void stopAlarm() {
        q.u(TAG, "stopAlarm");
        // Both fields stay null until init and the first startAlarm, so a screen-on before any
        // screen-off does nothing.
        if (alarmManager != null && pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
        }
    }
}
