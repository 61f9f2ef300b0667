// Stands in for androidx.core.content.FileProvider as the app calls it (a, b): a content:// Uri for a file, built with android.net.Uri.
package androidx.core.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {

    public final String authority;

    public FileProvider(String authority) {
        this.authority = authority;
    }

    public static FileProvider a(Context context, String authority) {
        return new FileProvider(authority);
    }

    /** content://<authority>/<absolute path of the file> */
    public Uri b(File file) {
        return new Uri.Builder().scheme("content").authority(authority).path(file.getAbsolutePath()).build();
    }
}
