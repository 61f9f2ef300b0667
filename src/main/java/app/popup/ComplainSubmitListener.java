/*
 * Handles the positive answer of the complaint confirmation. It copies the typed text into the
 * popup and refuses empty input with a toast; otherwise it sends the complaint on a background
 * task. On success the order id, phone and text are stored as a row in the local tab_complain
 * table before the popup closes. On failure only the error text is shown, and the popup stays open
 * for another try.
 */
package app.popup;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.AsyncTask;

import app.db.LocalDatabase;
import app.task.ComplainUserTask;
import app.task.ResultCallback;
import app.util.AppHelper;

import com.jaltatix.pttcar.R;

public class ComplainSubmitListener implements DialogInterface.OnClickListener {

    public final ComplainPopup popup;

    public ComplainSubmitListener(ComplainPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        popup.content = popup.complainEdit.getText().toString();

        // Only an empty string is rejected; text made only of spaces passes.
        if (popup.content.isEmpty()) {
            AppHelper.showToast(popup.mainView, popup.mainView.getString(R.string.complain_not_null));
            return;
        }

        // Runs on the shared thread pool, so it does not queue behind other AsyncTasks on the
        // serial default executor.
        new ComplainUserTask(popup.appAction, popup.orderId, popup.pocService.GetId(), popup.tel, popup.content, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                LocalDatabase noteDB = popup.mainView.GetNoteDB();
                ContentValues values = new ContentValues();
                values.put("order_id", popup.orderId);
                values.put("tel", popup.tel);
                values.put("content", popup.content);
                // The stored content is the value read at the start of onClick, which is the same
                // text that was sent.
                noteDB.database.insert("tab_complain", null, values);
                popup.popupWindow.dismiss();
                AppHelper.showToast(popup.mainView, popup.mainView.getString(R.string.complain_success));
            }

            @Override
            public void onFailure(String error) {
                AppHelper.showToast(popup.mainView, error);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

}
