/*
 * Fetches a driver's User record by account on a background thread and passes it to a
 * ResultCallback on the main thread. The account goes into the URL query, and the request carries
 * no headers or body. The JSON reply is parsed into a User; a null result means there was no
 * reply, an empty reply, or a parse failure.
 */
package app.task;

import android.os.AsyncTask;

import b.b.k.q;

import com.jaltatix.entity.User;
import com.jaltatix.pttcar.R;

import app.util2.StringUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;

/**
 * 获取司机信息
 *
 */
public class DriverInfoTask extends AsyncTask<Void, Void, User> {
    public final String account;
    public final ResultCallback callback;
    public final ServiceContext serviceContext;

    public DriverInfoTask(ServiceContext serviceContext,String account, ResultCallback callback) {
        this.serviceContext=serviceContext;
        this.account = account;
        this.callback = callback;
    }

    @Override
    public User doInBackground(Void... voids) {
        ApiService apiService = serviceContext.apiService;
        User user = null;
        String encodedAccount = account;
        try {
            // If UTF-8 encoding were unsupported, the account would be sent unencoded.
            encodedAccount = URLEncoder.encode(account, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Since the URL is built once, the three attempts below are identical. postToServers
        // pauses 3 s after each failure, so three failures add about 9 s on top of the connection
        // timeouts.
        String url = StringUtil.concat("http://www.dispatch-server.example/ptt/webserver?event=offline&operation=getDriverInfo&account=",
                encodedAccount);
        // The same address is tried up to three times
        String json = apiService.engine.postToServers(new String[]{url, url, url}, "POST", null, null, 0);
        if (json != null && json.length() != 0) {
            q.s("mytest", json);
            Type type = new UserType().getType();
            try {
                user = apiService.gson.fromJson(json, type);
            } catch (Exception e) {
                StringUtil.logException(e, StringUtil.startBuilder("getDriverInfo: "), "Api");
            }
        }
        return user;
    }

    @Override
    public void onPostExecute(User user) {
        if (null == user) {
            callback.onFailure(serviceContext.context.getString(R.string.errorResponseFailed));
        } else {
            callback.onSuccess(user);
        }
    }
}
