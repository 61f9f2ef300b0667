/*
 * Turns hardware-key and accessory broadcasts from many device-specific actions into push-to-talk
 * start and end, SOS sends and group changes on the PocService passed to the constructor.
 * onReceive checks the action against each known string in turn; the first match wins and unknown
 * actions are ignored. Some actions carry the pressed state or a group number in extras, read with
 * keys and codes specific to that action. One action shows the app over the lock screen by
 * disabling the keyguard through a lock shared in AppHelper, and screen-off re-enables it.
 */
package com.jaltatix.car;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import b.b.k.q;

import app.util.AppHelper;

public class MyDynamicBroadcastReceiver extends BroadcastReceiver {
    /**
     * Target of every dispatched action; it is never null-checked here, so the constructor must
     * supply it.
     */
    public PocService pocService;

    public MyDynamicBroadcastReceiver(PocService pocService) {
        this.pocService = pocService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        q.L("poc", "receiver:" + action);

        // Restores the keyguard disabled by the ptt_press case below, so the device locks again
        // once the screen turns off.
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            if (AppHelper.keyguardLock != null) {
                AppHelper.keyguardLock.reenableKeyguard();
            }
        } else if ("android.bluetooth.headset.action.VENDOR_SPECIFIC_HEADSET_EVENT".equals(action)) {
            try {
                // Missing extras, a null array or a wrong element type throws here or below and is
                // caught and logged by the outer catch, so a malformed headset event is dropped.
                Object[] args = (Object[]) intent.getExtras().get("android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_ARGS");
                if (args.length >= 2) {
                    String tag = (String) args[0];
                    Integer value;
                    // The second argument may arrive as an Integer or as text; a
                    // ClassCastException falls back to parsing the String, so "1" becomes 1.
                    try {
                        value = (Integer) args[1];
                    } catch (Exception ex) {
                        value = Integer.valueOf((String) args[1]);
                    }

                    // TALK maps 1 to press and 0 to release and ignores other values; SOS reacts
                    // only to 1.
                    if (tag.equals("TALK")) {
                        if (value == 1) {
                            pocService.OnStartPtt();
                        } else if (value == 0) {
                            pocService.OnEndPtt();
                        }
                    } else if (tag.equals("SOS")) {
                        if (value == 1) {
                            pocService.SendSOSData();
                        }
                    }
                }
            } catch (Exception e) {
                q.u("ACTION_VENDOR_SPECIFIC_HEADSET_EVENT", e.getMessage());
            }
        } else if ("android.intent.action.SOS.down".equals(action) || "android.intent.action.sos.down".equals(action)) {
            pocService.SendSOSData();
        } else if ("android.intent.action.PTT.down".equals(action)) {
            pocService.OnStartPtt();
        } else if ("android.intent.action.PTT.up".equals(action)) {
            pocService.OnEndPtt();
        } else if ("com.android.action.ptt".equals(action)) {
            Bundle result = intent.getExtras();
            // Here 0 means press and 1 means release; getInt returns 0 when the key is absent,
            // which reads as a press.
            int action_type = result.getInt("ptt_action");
            if (action_type == 0) {
                //按下
                pocService.OnStartPtt();
            } else if (action_type == 1) {
                //抬起
                pocService.OnEndPtt();
            }
        } else if ("android.intent.action.PTT".equals(action)) {
            // This action may carry ptt_action (0 press, 1 release) and keycode (1 press, 3
            // release). Both are checked, so an intent that has both extras can trigger two calls.
            Object obj = intent.getExtras().get("ptt_action");
            if (obj != null) {
                int action_type = (int) obj;
                if (action_type == 0) {
                    //按下
                    pocService.OnStartPtt();
                } else if (action_type == 1) {
                    //抬起
                    pocService.OnEndPtt();
                }
            }
            obj = intent.getExtras().get("keycode");
            if (obj != null) {
                int action_type = (int) obj;
                if (action_type == 1) {
                    //按下
                    pocService.OnStartPtt();
                } else if (action_type == 3) {
                    //抬起
                    pocService.OnEndPtt();
                }
            }
        } else if ("android.intent.action.PPTEVEVT_ACTION_DOWN".equals(action)) {
            pocService.OnStartPtt();
        } else if ("android.intent.action.PPTEVEVT_ACTION_UP".equals(action)) {
            pocService.OnEndPtt();
        } else if ("com.runbo.sos.key.down".equals(action)) {
            pocService.SendSOSData();
        } else if ("com.runbo.poc.key.up".equals(action)) {
            pocService.OnEndPtt();
        } else if ("com.tintele.knobkey.channel".equals(action)) {
            // The channel extra becomes the group number for EnterGroup; getInt yields 0 when it
            // is absent.
            int group = intent.getExtras().getInt("channel");
            pocService.EnterGroup(group);
        } else if ("android.intent.action.limitChannelKey".equals(action)) {
            // Defaults to 0 when the keycode extra is missing, so EnterGroup(0) is then called.
            int group = intent.getIntExtra("keycode", 0);
            pocService.EnterGroup(group);
        } else if (action != null) {
            switch (action) {
                case "android.intent.action.SOS":
                    // Only keycode 1 triggers SOS; a missing extra reads as 0 and is ignored.
                    int keyCode1 = intent.getIntExtra("keycode", 0);
                    if (keyCode1 == 1) {
                        pocService.SendSOSData();
                    }
                    break;
                case "com.agold.hy.ptt.down":
                    pocService.OnStartPtt();
                    break;
                case "com.agold.hy.ptt":
                    pocService.OnEndPtt();
                    break;
                case "com.runbo.poc.key.down":
                case "android.intent.action.key1.down":
                case "com.dfl.a9.camdown":
                case "com.ntdj.ptt_down":
                    pocService.OnStartPtt();
                    break;
                case "com.ntdj.ptt_up":
                case "android.intent.action.key1.up":
                    pocService.OnEndPtt();
                    break;
                case "com.chivin.action.MEDIA_PTT_DOWN":
                    pocService.OnStartPtt();
                    break;
                case "com.chivin.action.MEDIA_PTT_UP":
                    pocService.OnEndPtt();
                    break;
                case "android.intent.action.conquest.SOS":
                    // SOS fires only when this string extra equals the given down marker.
                    String keyCode = intent.getStringExtra("Intent.EXTRA_KEY_EVENT");
                    if (keyCode.equals("KeyEvent.ACTION_DOWN")) {
                        pocService.SendSOSData();
                    }
                    break;
                case "com.fm.ptt_press":
                    // Brings the main view forward, keeps the screen on and disables the keyguard
                    // so the view shows over the lock screen. The lock is created once and reused,
                    // and the screen-off branch re-enables it.
                    AppHelper.launchMainActivity(pocService.getApplication(), MainView.class);
                    AppHelper.keepScreenOn(context);
                    if (AppHelper.keyguardLock == null) {
                        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                        AppHelper.keyguardLock = keyguardManager.newKeyguardLock("disableKeyguard");
                    }
                    AppHelper.keyguardLock.disableKeyguard();
                    break;
                case "com.fm.sos_down":
                case "com.yl.sos.alert":
                    pocService.SendSOSData();
                    break;
                case "com.yl.ptt.keydown":
                    pocService.OnStartPtt();
                    break;
                case "com.yl.ptt.keyup":
                case "com.dfl.a9.camup":
                    pocService.OnEndPtt();
                    break;
                case "com.dfl.knob":
                    // frequencyNum is used directly as the group number.
                    int group2 = intent.getExtras().getInt("frequencyNum");
                    pocService.EnterGroup(group2);
                    break;
                case "com.android.extKey.one.down":
                    pocService.SendSOSData();
                    break;
                case "com.simware.ACTION_PPTUP":
                    pocService.OnEndPtt();
                    break;
                case "com.simware.ACTION_PPTDOWN":
                    pocService.OnStartPtt();
                    break;
                case "android.intent.action.DOWN_PTT_KEY":
                    pocService.OnStartPtt();
                    break;
                case "android.intent.action.UP_PTT_KEY":
                    pocService.OnEndPtt();
                    break;
                case "com.creator.android.KEYCODE_F7_DOWN":
                    pocService.OnStartPtt();
                    break;
                case "com.creator.android.KEYCODE_F7_UP":
                    pocService.OnEndPtt();
                    break;
                case "com.android.ctyon.PTT.KEY_DOWN":
                    pocService.OnStartPtt();
                    break;
                case "com.android.ctyon.PTT.KEY_UP":
                    pocService.OnEndPtt();
                    break;
            }
        }
    }
}
