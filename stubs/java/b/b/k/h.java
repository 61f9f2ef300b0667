// Stands in for the alert dialog and its builder that the app calls as b.b.k.h; hands on to android.app.AlertDialog.
package b.b.k;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

public class h extends AlertDialog {

    public h(Context context) {
        super(context);
    }

    public Button c(int which) {
        return getButton(which);
    }

    public static class a_2 {
        public final AlertParams a;

        public a_2(Context context) {
            a = new AlertParams(context);
        }

        public h a() {
            h dialog = new h(a.a);
            if (a.c != 0) dialog.setIcon(a.c);
            if (a.f != null) dialog.setTitle(a.f);
            if (a.h != null) dialog.setMessage(a.h);
            if (a.i != null) dialog.setButton(BUTTON_POSITIVE, a.i, a.j);
            if (a.m != null) dialog.setButton(BUTTON_NEGATIVE, a.m, a.n);
            if (a.q != null) dialog.setOnDismissListener(a.q);
            if (a.v != null) dialog.setView(a.v);
            return dialog;
        }
    }

    /** What the builder collects: icon, title, message, buttons, dismiss listener, custom view. */
    public static class AlertParams {
        public final Context a;
        public int c;
        public CharSequence f;
        public CharSequence h;
        public CharSequence i;
        public DialogInterface.OnClickListener j;
        public CharSequence m;
        public DialogInterface.OnClickListener n;
        public DialogInterface.OnDismissListener q;
        /** Custom view layout id; the app gives the view itself instead. */
        public int u;
        public View v;
        /** Whether the custom view takes its own spacing; the framework dialog uses none. */
        public boolean w;

        public AlertParams(Context context) {
            a = context;
        }
    }
}
