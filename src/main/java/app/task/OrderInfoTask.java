/*
 * Fetches the passenger details for an order in the background and delivers them to a
 * ResultCallback on the UI thread. doInBackground posts DriverGetOrderInfo with the order id to
 * the host list from resolveServers, then parses the JSON with Gson into a Passenger.
 */
package app.task;

import android.os.AsyncTask;

import app.util2.StringUtil;

import b.b.k.q;

import com.jaltatix.entity.Passenger;
import com.jaltatix.pttcar.R;

import java.lang.reflect.Type;
import java.util.HashMap;

public class OrderInfoTask extends AsyncTask<Void, Void, Passenger> {
    public final ServiceContext owner;
    public final String orderId;
    public final ResultCallback<Passenger> callback;

    public OrderInfoTask(ServiceContext owner, String orderId, ResultCallback<Passenger> callback) {
        this.owner = owner;
        this.orderId = orderId;
        this.callback = callback;
    }

    @Override
    public Passenger doInBackground(Void[] voids) {
        ApiService apiService = owner.apiService;
        Passenger passenger = null;
        HashMap<String, String> params = new HashMap<>();
        params.put("Method", "DriverGetOrderInfo");
        params.put("OrderId", orderId);
        // resolveServers returns null when the address lookup fails, and that null is passed on as
        // the server list.
        String json = apiService.engine.postToServers(apiService.resolveServers(), "POST", params, null, 0);
        if (json != null && json.length() != 0) {
            q.u("GetOrderInfo", json);
            Type type = new PassengerTypeToken().getType();
            try {
                // A parse error leaves passenger null, which onPostExecute reports as the generic
                // failure.
                passenger = apiService.gson.fromJson(json, type);
            } catch (Exception e) {
                StringUtil.logException(e, StringUtil.startBuilder("reloadAccountPwd: "), "Api");
            }
        }
        return passenger;
    }

    @Override
    public void onPostExecute(Passenger passenger) {
        if (passenger != null) {
            callback.onSuccess(passenger);
        } else {
            callback.onFailure(owner.context.getString(R.string.errorResponseFailed));
        }
    }
}
