// Stands in for the logging and permission-check helper that the app calls as b.b.k.q; hands on to android.util.Log and Context.
package b.b.k;

import android.content.Context;
import android.os.Process;
import android.util.Log;

public class q {

    public static void L(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void u(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void s(String tag, String message) {
        Log.v(tag, String.valueOf(message));
    }

    /** PackageManager.PERMISSION_GRANTED when this process holds the permission, else PERMISSION_DENIED. */
    public static int h(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
