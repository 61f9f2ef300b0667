/*
 * Dialog button handler that sets the downloader's cancelled flag. DownloadThread sees the flag at
 * the end of its current read-loop pass.
 */
package app.update;

import android.content.DialogInterface;

public class CancelClickListener implements DialogInterface.OnClickListener {
    public final ApkDownloader holder;

    public CancelClickListener(ApkDownloader holder) {

        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        holder.cancelled = true;
    }
}
