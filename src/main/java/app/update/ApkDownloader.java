/*
 * Downloads an update APK named by the ServerVersion fields into the app's external files folder,
 * or into the internal files folder when external storage is unavailable. DownloadThread streams
 * the HTTP body to that file while updating progressBar, and starts installation when the stream
 * ends. The cancelled flag, set from CancelClickListener, stops the loop. version, progressBar and
 * progressDialog must be set before the thread starts.
 */
package app.update;

import android.app.AlertDialog;
import android.widget.ProgressBar;

import b.b.k.q;

import app.util.AppHelper;
import app.util2.StringUtil;

import com.jaltatix.car.MainView;
import com.jaltatix.entity.ServerVersion;
import com.jaltatix.pttcar.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ApkDownloader {
    public MainView mainView;
    public String savePath;
    public AlertDialog progressDialog;
    public ProgressBar progressBar;
    public Thread downloadThread;
    public int progress;
    public boolean cancelled = false;
    public ServerVersion version = new ServerVersion();

    public ApkDownloader(MainView mainView) {
        this.mainView = mainView;
        File externalDir = mainView.getExternalFilesDir(null);
        String path = externalDir == null ? null : externalDir.getPath();
        if (path == null) {
            this.savePath = mainView.getFilesDir().getPath();
        } else {
            this.savePath = path;
        }
    }

    /**
     * Resolves both paths canonically so that ".." segments or links in version.name cannot place
     * the file outside savePath. Appending the separator stops a sibling folder such as files2
     * from matching the base folder files.
     */
    private void checkInsideSavePath(File file) throws IOException {
        String base = new File(savePath).getCanonicalPath();
        String target = file.getCanonicalPath();
        if (!target.startsWith(base.endsWith(File.separator) ? base : base + File.separator)) {
            throw new IOException("Invalid file name: " + file.getName());
        }
    }

    public class DownloadThread extends Thread {
        public DownloadThread(StringResultCallback callback) {

        }

        @Override
        public void run() {
            q.u("DownloadApkThread", StringUtil.startBuilder("download:").append(version.url).toString());
            // Reset on each run so that a cancel from an earlier download does not stop this one.
            cancelled = false;
            try {
                URL url = new URL(version.url);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    int length = conn.getContentLength();
                    InputStream is = conn.getInputStream();

                    File file = new File(savePath, version.name);
                    checkInsideSavePath(file);
                    FileOutputStream fos = new FileOutputStream(file);
                    int count = 0;
                    byte buf[] = new byte[1024];

                    // Each pass reads up to 1024 bytes, and a read of -1 at end of stream adds
                    // nothing to count. With length 2048, progress is 50 after 1024 bytes.
                    do {
                        int numread = is.read(buf);
                        count += Math.max(numread, 0);
                        progress = (int) (((float) count / length) * 100);
                        progressBar.setProgress(progress);
                        // The end of the stream starts installation before the streams are closed.
                        // A cancel leaves through the while test without installing, so the file
                        // is left incomplete.
                        if (numread <= 0) {
                            AppHelper.installApk(mainView, savePath + "/" + version.name);
                            break;
                        }
                        fos.write(buf, 0, numread);
                    } while (!cancelled);//点击取消就停止下载.
                    fos.close();
                    is.close();
                } else {
                    // Stored in a local so the toast can show which HTTP status was returned.
                    int code = conn.getResponseCode();
                    mainView.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppHelper.showToast(mainView, mainView.getString(R.string.download_fail) + ":" + code);
                        }
                    });
                }
                conn.disconnect();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // Network and file errors, including a failed savePath check, show the same
                // generic failure toast on the UI thread.
                mainView.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppHelper.showToast(mainView, mainView.getString(R.string.download_fail));
                    }
                });
            }
            //取消下载对话框展示,.
            progressDialog.dismiss();
        }
    }
}
