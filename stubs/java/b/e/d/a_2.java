// Stands in for the permission-request helper that the app calls as b.e.d.a_2; hands on to android.app.Activity.
package b.e.d;

import android.app.Activity;

public class a_2 {

    /** The framework's answer to whether a rationale should be shown before asking. */
    public static boolean o(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void l(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
