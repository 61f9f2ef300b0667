/*
 * Downloads a voice note in the background and passes its bytes to PocService.OnNoteVoice, keyed
 * by messageId, on the UI thread. doInBackground posts GetVoice with user, note and auth
 * parameters to the same URL up to three times, pausing 3 s after each failed attempt. It returns
 * the headers and body of the first 200 reply.
 */
package app.task;

import android.os.AsyncTask;

import app.http.HttpEngine;
import app.util.MiscUtil;
import app.util2.StringUtil;

import com.jaltatix.car.PocService;
import com.jaltatix.entity.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;

public class NoteVoiceTask extends AsyncTask<Void, Void, HttpResponse> {
    public final ServiceContext owner;
    public final String url;
    public final long userId;
    public final String noteId;
    public final String auth;
    public final PocService service;
    /**
     * Echoed back to OnNoteVoice together with the result.
     */
    public final long messageId;

    public NoteVoiceTask(ServiceContext owner, String url, long userId, String noteId,
                         String auth, PocService service, long messageId) {
        this.owner = owner;
        this.url = url;
        this.userId = userId;
        this.noteId = noteId;
        this.auth = auth;
        this.service = service;
        this.messageId = messageId;
    }

    @Override
    public HttpResponse doInBackground(Void[] voids) {
        ApiService apiService = owner.apiService;
        HttpResponse response = null;
        HashMap<String, String> params = new HashMap<>();
        params.put("Method", "GetVoice");
        params.put("UserId", "" + userId);
        params.put("NoteId", noteId);
        params.put("Auth", auth);
        HttpEngine engine = apiService.engine;
        // The same URL is tried up to three times
        String[] urls = {url, url, url};
        for (int i = 0; i < 3; i++) {
            try {
                HttpURLConnection connection = engine.openConnectionWithHeaders(urls[i], "POST", params);
                connection.connect();
                // A non-200 code is not treated as an error here: it skips straight to the sleep
                // and the next attempt.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    HttpResponse result = new HttpResponse();
                    result.headerFields = connection.getHeaderFields();
                    // A content length of 0 returns the headers with body left as HttpResponse
                    // sets it. An unknown length (-1) still reads the stream to its end.
                    if (connection.getContentLength() != 0) {
                        InputStream inputStream = connection.getInputStream();
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        byte[] chunk = new byte[1024];
                        while (true) {
                            int read = inputStream.read(chunk);
                            if (read == -1) {
                                break;
                            }
                            stream.write(chunk, 0, read);
                        }
                        inputStream.close();
                        stream.close();
                        connection.disconnect();
                        result.body = stream.toByteArray();
                        return result;
                    }
                    return result;
                }
            } catch (Exception e) {
                StringUtil.logException(e, StringUtil.startBuilder("postHandle error:"), "HttpEngine");
            }
            MiscUtil.sleepQuietly(3000L);
        }
        // After three failed attempts this is still null.
        return response;
    }

    @Override
    public void onPostExecute(HttpResponse response) {
        // A failed download still calls OnNoteVoice, with null bytes, so the service hears back
        // for this messageId on failure too.
        if (response == null) {
            service.OnNoteVoice(messageId, null);
        } else {
            service.OnNoteVoice(messageId, response.body);
        }
    }
}
