/*
 * Asks the servers for cars near a coordinate on a background thread. It passes the resulting
 * list, or an error message, to a ResultCallback on the main thread. The request has no body; the
 * method name and coordinates travel as headers, and the reply is parsed with the Type from
 * NearbyCarType.
 */
package app.task;

import android.os.AsyncTask;

import com.jaltatix.api.ApiResponse;
import com.jaltatix.pttcar.R;

import app.util2.StringUtil;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 搜索附近车
 *
 */
public class SearchCarTask extends AsyncTask<Void, Void, ApiResponse> {
    public final double latitude;
    public final double longitude;
    public final ResultCallback callback;
    public final ServiceContext serviceContext;

    public SearchCarTask(ServiceContext serviceContext,double latitude, double longitude, ResultCallback callback) {
        this.serviceContext=serviceContext;
        this.latitude = latitude;
        this.longitude = longitude;
        this.callback = callback;
    }

    @Override
    public ApiResponse doInBackground(Void... voids) {
        ApiService apiService = serviceContext.apiService;
        ApiResponse response = null;
        // The request parameters are sent as HTTP headers
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Method", "SearchCar");
        // Doubles are sent in their Java string form: 31.2 becomes "31.2", and very small values
        // use exponent notation, such as "1.0E-4".
        headers.put("Lat", "" + latitude);
        headers.put("Lng", "" + longitude);
        String json = apiService.engine.postToServers(apiService.resolveServers(), "POST", headers, null, 0);
        if (json != null && json.length() != 0) {
            Type type = new NearbyCarType().getType();
            try {
                response = apiService.gson.fromJson(json, type);
            } catch (Exception e) {
                StringUtil.logException(e, StringUtil.startBuilder("listNearbyCar: "), "Api");
            }
        }
        return response;
    }

    @Override
    public void onPostExecute(ApiResponse apiResponse) {
        if (null == apiResponse) {
            callback.onFailure(serviceContext.context.getString(R.string.errorResponseFailed));
        } else {
            // Only event "0" succeeds, passing objList to the callback. A null response means
            // there was no reply, an empty reply, or a parse failure.
            if (apiResponse.event.equals("0")) {
                callback.onSuccess(apiResponse.objList);
            } else {
                callback.onFailure(apiResponse.msg);
            }
        }
    }
}
