/*
 * Prepares a non-cancellable Dialog that shows a loading layout with the requesting text, sized to
 * full width, centered and given its own window animation. Nothing here shows or hides it; callers
 * use the public dialog field.
 */
package app.popup;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatix.pttcar.R;

public class LoadingDialog {
    public Context context;
    public Dialog dialog;
    public LayoutInflater inflater;
    public String tipText;

    public LoadingDialog(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        // Read once; changing tipText later does not update the TextView that is filled below.
        tipText = this.context.getString(R.string.requesting);
        View view = inflater.inflate(R.layout.dialog_loading, null);
        // The dialog content is this view found by id, not the inflated root.
        LinearLayout includeView = view.findViewById(R.id.dialog_loading_view);
        ((TextView)view.findViewById(R.id.tipTextView)).setText(tipText);
        dialog = new Dialog(this.context, R.style.MyDialogStyle);
        // With both flags set, neither Back nor a tap outside closes the dialog, so only code can
        // dismiss it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(includeView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Width follows the screen and height only the content, so the centered box spans the full
        // width.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.PopWindowAnimStyle);
    }
}
