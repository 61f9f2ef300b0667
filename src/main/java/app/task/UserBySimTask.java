/*
 * Looks up the user registered to a SIM identifier in the background and delivers it to a
 * ResultCallback on the UI thread. The SIM is URL-encoded into the query of a fixed URL, which is
 * passed to postToServers as three copies. The JSON reply is then parsed with Gson into a User.
 */
package app.task;

import android.os.AsyncTask;

import app.util2.StringUtil;

import com.jaltatix.entity.User;
import com.jaltatix.pttcar.R;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;

public class UserBySimTask extends AsyncTask<Void, Void, User> {
    public final ServiceContext owner;
    public final String sim;
    public final ResultCallback<User> callback;

    public UserBySimTask(ServiceContext owner, String sim, ResultCallback<User> callback) {
        this.owner = owner;
        this.sim = sim;
        this.callback = callback;
    }

    @Override
    public User doInBackground(Void[] voids) {
        ApiService apiService = owner.apiService;
        String encodedSim = sim;
        User user = null;
        try {
            // If UTF-8 encoding fails, the raw SIM value is put into the URL unchanged.
            encodedSim = URLEncoder.encode(encodedSim, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = StringUtil.concat(
                "https://www.service-host.example/ptt/webserver?event=offline&operation=getUserBySim&sim=",
                encodedSim);
        String json = apiService.engine.postToServers(new String[]{url, url, url}, "POST", null, null, 0);
        // A null or empty reply skips parsing and ends in onFailure, as does a parse error.
        if (json != null && json.length() != 0) {
            Type type = new SimUserTypeToken().getType();
            try {
                user = apiService.gson.fromJson(json, type);
            } catch (Exception e) {
                StringUtil.logException(e, StringUtil.startBuilder("reloadAccountPwd: "), "Api");
            }
        }
        return user;
    }

    @Override
    public void onPostExecute(User user) {
        if (user == null) {
            callback.onFailure(owner.context.getString(R.string.errorResponseFailed));
        } else {
            callback.onSuccess(user);
        }
    }
}
