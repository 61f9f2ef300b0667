/*
 * Requests GetLatLngV2 data for a user and time from the gps server list in the background. It
 * hands the JSON string, or the localized failure message, to a ResultCallback on the UI thread.
 */
package app.task;

import android.os.AsyncTask;

import com.jaltatix.pttcar.R;

import java.util.HashMap;

public class LatLngTask extends AsyncTask<Void, Void, String> {
    public final ServiceContext owner;
    public final long userId;
    public final String time;
    public final ResultCallback<String> callback;

    public LatLngTask(ServiceContext owner, long userId, String time, ResultCallback<String> callback) {
        this.owner = owner;
        this.userId = userId;
        this.time = time;
        this.callback = callback;
    }

    @Override
    public String doInBackground(Void[] voids) {
        ApiService apiService = owner.apiService;
        HashMap<String, String> params = new HashMap<>();
        params.put("Method", "GetLatLngV2");
        params.put("UserId", String.valueOf(userId));
        params.put("Time", time);
        String json = apiService.engine.postToServers(ApiService.gpsUrls, "POST", params, null, 0);
        // An empty reply is mapped to null, so onPostExecute reports it as a failure rather than
        // passing on an empty string.
        return json != null && json.length() != 0 ? json : null;
    }

    @Override
    public void onPostExecute(String response) {
        if (response == null) {
            callback.onFailure(owner.context.getString(R.string.errorResponseFailed));
        } else {
            callback.onSuccess(response);
        }
    }
}
