/*
 * Lazily created single instance holding the thread and Handler that KeyInjectThread fills in, for
 * other code to post to.
 */
package app.monitor;

import android.os.Handler;

public class HandlerThreadHolder {
    public Thread thread;
    public Handler handler;
    public static HandlerThreadHolder instance;

    public static HandlerThreadHolder getInstance() {
        if(instance==null){
            instance=new HandlerThreadHolder();
        }
        return instance;
    }
}
