/*
 * A plain title-less dialog with a version text box and two buttons. "No" just closes it; "yes"
 * calls the UpdateListener and then closes it, but only when the box is not empty. The views are
 * created in onCreate, so the button and edit fields stay null until the dialog is first created
 * or shown.
 */
package app.popup;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import app.util.AppHelper;

import com.jaltatix.pttcar.R;

public class VersionDialog extends Dialog {

    /**
     * OnUpdate takes no argument, so the typed version stays in versionEdit.
     */
    public interface UpdateListener {
        void OnUpdate();
    }

    public Context context;
    /**
     * Optional and set by the caller; when it is null, "yes" only closes the dialog.
     */
    public UpdateListener listener;
    public TextView noButton;
    public TextView yesButton;
    public EditText versionEdit;

    public VersionDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is added, otherwise Android throws.
        // That is why this call comes before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(context).inflate(R.layout.version_dialog, null);
        this.noButton = view.findViewById(R.id.tv_no);
        this.yesButton = view.findViewById(R.id.tv_yes);
        this.versionEdit = view.findViewById(R.id.EditText_Version);

        this.noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VersionDialog.this.dismiss();
            }
        });

        this.yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String vesion = VersionDialog.this.versionEdit.getText().toString();
                // Only an empty box is refused; the dialog then stays open and shows a toast.
                if(vesion.isEmpty()) {
                    AppHelper.showToast(context, context.getString(R.string.version_not_null));
                } else {
                    if(listener != null) {
                        listener.OnUpdate();
                    }
                    VersionDialog.this.dismiss();
                }
            }
        });

        setContentView(view);
    }
}
