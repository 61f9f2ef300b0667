/*
 * Pauses and resumes PocService playback around phone calls. The telephony framework calls
 * onCallStateChanged: off-hook or ringing switches the service to PlayMode_NotPlay, and idle
 * switches it back to PlayMode_Play.
 */
package app.location;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import b.b.k.q;

import com.jaltatix.car.PocService;

public class CallStateListener extends PhoneStateListener {
    public PocService pocService;

    public CallStateListener(PocService pocService) {
        this.pocService = pocService;
    }


    /**
     * * 电话状态改变 摘机、响铃、空闲
     */
    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        // Ringing and off-hook both mute playback, so an answered call stays muted until the state
        // returns to idle. incomingNumber is not used.
        switch (state) {
            case TelephonyManager.CALL_STATE_OFFHOOK:
                q.L("PhoneStateListener", "摘机状态");
                pocService.SetPlayMode(PocService.PlayMode_NotPlay);
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                q.L("PhoneStateListener", "来电状态");
                pocService.SetPlayMode(PocService.PlayMode_NotPlay);
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                q.L("PhoneStateListener", "空闲状态");
                pocService.SetPlayMode(PocService.PlayMode_Play);
                break;
            default:
                break;
        }
    }
}
