// Stands in for androidx.core.content.FileProvider as the app calls it: a content:// Uri for a file, built with android.net.Uri.
package androidx.core.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {

    /** content://<authority>/<absolute path of the file> */
    public static Uri getUriForFile(Context context, String authority, File file) {
        return new Uri.Builder().scheme("content").authority(authority).path(file.getAbsolutePath()).build();
    }
}
