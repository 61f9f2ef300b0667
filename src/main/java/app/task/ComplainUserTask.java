/*
 * Sends a driver's complaint about a user on a background thread and reports the outcome on the
 * main thread through a ResultCallback. doInBackground sends the order id, driver id and user
 * phone number as headers, with the complaint text as the body, to the servers from
 * resolveServers. It then parses the JSON reply into an ApiResponse, and onPostExecute maps its
 * event code to success or failure.
 */
package app.task;

import android.os.AsyncTask;

import b.b.k.q;

import com.jaltatix.api.ApiResponse;
import com.jaltatix.pttcar.R;

import app.util2.StringUtil;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * 投诉用户
 *
 */
public class ComplainUserTask extends AsyncTask<Void, Void, ApiResponse> {
    public final String orderId;
    public final long driverId;
    public final String userTel;
    public final String content;
    public final ResultCallback callback;
    public final ServiceContext serviceContext;

    public ComplainUserTask(ServiceContext serviceContext, String orderId, long driverId, String userTel, String content, ResultCallback callback) {
        this.serviceContext=serviceContext;
        this.orderId = orderId;
        this.driverId = driverId;
        this.userTel = userTel;
        this.content = content;
        this.callback = callback;
    }

    @Override
    public ApiResponse doInBackground(Void... voids) {
        ApiService apiService = serviceContext.apiService;
        ApiResponse response = null;
        // The request parameters are sent as HTTP headers
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Method", "DriverComplainUser");
        headers.put("OrderId", orderId);
        headers.put("DriverId", "" + driverId);
        headers.put("UserTel", userTel);
        byte[] contentBytes;
        int contentLength;
        // Null or empty text sends no body: with a length of 0, postToServers skips both
        // Content-Length and the write.
        if (content != null && !content.equals("")) {
            contentBytes = content.getBytes(StandardCharsets.UTF_8);
            contentLength = contentBytes.length;
        } else {
            contentBytes = null;
            contentLength = 0;
        }
        String json = apiService.engine.postToServers(apiService.resolveServers(), "POST", headers, contentBytes, contentLength);
        // A missing or empty reply, or JSON that fails to parse, leaves response null, and
        // onPostExecute reports that as a generic failure.
        if (json != null && json.length() != 0) {
            q.u("ComplainUser", json);
            Type type = new ApiResponseType().getType();
            try {
                response = apiService.gson.fromJson(json, type);
            } catch (Exception e) {
                StringUtil.logException(e, StringUtil.startBuilder("reloadAccountPwd: "), "Api");
            }
        }
        return response;
    }

    @Override
    public void onPostExecute(ApiResponse apiResponse) {
        if (null != apiResponse) {
            // Event "0" succeeds with no data, "1" fails with a fixed message, and any other event
            // fails with the server's msg.
            if (apiResponse.event.equals("0")) {
                callback.onSuccess(null);
            } else if (apiResponse.event.equals("1")) {
                callback.onFailure("已投诉");
            }else {
                callback.onFailure(apiResponse.msg);
            }
        } else {
            callback.onFailure(serviceContext.context.getString(R.string.errorResponseFailed));
        }
    }
}
