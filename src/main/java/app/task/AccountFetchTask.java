/*
 * Fetches a renew URL response for one account in the background and delivers it to a
 * ResultCallback on the UI thread. doInBackground tries each address in ApiService.renewUrls with
 * a GET carrying the URL-encoded account. It returns the body of the first 200 response and
 * otherwise waits and moves on to the next address. onPostExecute turns a null result into the
 * localized failure message.
 */
package app.task;

import android.os.AsyncTask;

import app.http.HttpEngine;
import app.util.MiscUtil;
import app.util2.StringUtil;

import com.jaltatix.entity.HttpResponse;
import com.jaltatix.pttcar.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

public class AccountFetchTask extends AsyncTask<Void, Void, String> {
    public final ServiceContext owner;
    public final String account;
    public final ResultCallback<String> callback;

    public AccountFetchTask(ServiceContext owner, String account, ResultCallback<String> callback) {
        this.owner = owner;
        this.account = account;
        this.callback = callback;
    }

    @Override
    public String doInBackground(Void[] voids) {
        ApiService apiService = owner.apiService;
        String response = null;
        HashMap<String, String> params = new HashMap<>();
        params.put("account", account);
        HttpEngine engine = apiService.engine;
        String[] urls = ApiService.renewUrls;
        if (urls != null) {
            // Try each renew URL in turn, pausing between attempts
            for (int i = 0; i < urls.length; i++) {
                try {
                    String url = urls[i];
                    String query = "";
                    Iterator<String> iterator = params.keySet().iterator();
                    String joined = null;
                    // Join the non-null parameters, URL-encoded, into a query string
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        try {
                            if (params.get(key) != null) {
                                if (joined == null) {
                                    joined = "";
                                } else {
                                    joined = joined + "&";
                                }
                                joined = joined + key + "=" + URLEncoder.encode(params.get(key), "utf-8");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (joined != null) {
                        query = joined;
                    }
                    HttpURLConnection connection = engine.openConnection(url + "?" + query, "GET");
                    connection.connect();
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        new HttpResponse().headerFields = connection.getHeaderFields();
                        InputStream inputStream = connection.getInputStream();
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // Reads the stream in 1 KB chunks until read returns -1, then decodes the
                        // whole buffer at once as UTF-8, so multi-byte characters split across
                        // chunks stay intact.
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
                        // An empty 200 body leaves response null, yet the task still returns at
                        // once without trying further URLs, so the caller sees a failure.
                        if (stream.size() > 0) {
                            response = new String(stream.toByteArray(), "UTF-8");
                        }
                        return response;
                    }
                } catch (Exception e) {
                    StringUtil.logException(e, StringUtil.startBuilder("postHandle error:"), "HttpEngine");
                }
                MiscUtil.sleepQuietly(3000L);
            }
        }
        return response;
    }

    @Override
    public void onPostExecute(String response) {
        // A null from an empty body and a null from exhausted URLs both land here as the same
        // generic error string.
        if (response == null) {
            callback.onFailure(owner.context.getString(R.string.errorResponseFailed));
        } else {
            callback.onSuccess(response);
        }
    }
}
