/*
 * Runs a looper thread whose Handler, stored in the shared holder, injects a key press and release
 * for the key code carried in each message's what field.
 */
package app.monitor;

import android.app.Instrumentation;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import b.b.k.q;

public class KeyInjectThread extends Thread {

    public final HandlerThreadHolder holder;

    public KeyInjectThread(HandlerThreadHolder holder) {

        super();
        this.holder = holder;
    }

    @Override
    public void run() {
        final Instrumentation instrumentation = new Instrumentation();
        Looper.prepare();
        // holder.handler stays null until run has prepared the looper, so messages can only be
        // sent once this line has run.
        holder.handler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                // process incoming messages here
                try {
                    instrumentation.sendKeyDownUpSync(msg.what);
                } catch (Exception e) {
                    q.u("sendKeyDownUpSync", e.getMessage());
                }
            }
        };
        Looper.loop();
    }
}
