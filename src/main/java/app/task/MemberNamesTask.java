/*
 * Fetches a map of member names for a user in the background and delivers it to a ResultCallback
 * on the UI thread. doInBackground posts to one URL given three times, decodes the bytes as UTF-8
 * and parses them with Gson into a String-to-String HashMap.
 */
package app.task;

import android.os.AsyncTask;

import app.util2.StringUtil;

import com.jaltatix.pttcar.R;

import java.lang.reflect.Type;
import java.util.HashMap;

public class MemberNamesTask extends AsyncTask<Void, Void, HashMap<String, String>> {
    public final ServiceContext owner;
    public final long userId;
    public final ResultCallback<HashMap<String, String>> callback;

    public MemberNamesTask(ServiceContext owner, long userId, ResultCallback<HashMap<String, String>> callback) {
        this.owner = owner;
        this.userId = userId;
        this.callback = callback;
    }

    @Override
    public HashMap<String, String> doInBackground(Void[] voids) {
        ApiService apiService = owner.apiService;
        HashMap<String, String> names = null;
        String url = "http://www.service-host.example/ptt/webserver?event=offline&operation=getMemberNames&userId="
                + userId;
        byte[] body = apiService.engine.postForBytes(new String[]{url, url, url}, "POST", null, null, 0);
        try {
            // A null body makes this constructor throw. The catch turns that, like a parse error,
            // into a null map and a failure callback.
            String json = new String(body, "UTF-8");
            if (json.length() != 0) {
                Type type = new StringMapTypeToken().getType();
                // Gson returns null for a JSON null literal, which also ends in onFailure.
                names = apiService.gson.fromJson(json, type);
            }
        } catch (Exception e) {
            StringUtil.logException(e, StringUtil.startBuilder("requestMemberNames: "), "Api");
        }
        return names;
    }

    @Override
    public void onPostExecute(HashMap<String, String> names) {
        if (names == null) {
            callback.onFailure(owner.context.getString(R.string.errorResponseFailed));
        } else {
            callback.onSuccess(names);
        }
    }
}
