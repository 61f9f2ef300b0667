/*
 * Holds the shared HttpEngine and Gson used by the task classes, the static server address lists
 * they query, and two direct calls. resolveServers asks the baibu endpoints for a packed address
 * and caches the resulting host list for later calls. sendException form-posts an exception text
 * to a fixed URL and returns the reply body.
 */
package app.task;

import app.http.HttpEngine;
import app.util2.StringUtil;

import b.b.k.q;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

public class ApiService {

    // Server fallback lists (static config)
    public static final String[] baibuUrls = {
            "http://baibu1.service-host.example:2300/",
            "http://baibu2.service-host.example:2300/",
            "http://baibu3.service-host.example:2300/"
    };

    public static final String[] gpsUrls = {
            "http://gps.service-host.example:8080/"
    };

    public static final String[] renewUrls = {
            "https://service.service-host.example/ptt/controller/product/productcontroller/getRenewUrl"
    };

    public static ApiService instance;

    public HttpEngine engine;
    public Gson gson;
    /**
     * Filled by the first successful resolveServers call and returned unchanged by later calls.
     */
    public String[] cachedHosts;

    /**
     * Reuses the process-wide HttpEngine, creating it on first use, so ApiService instances share
     * one engine.
     */
    public ApiService() {
        if (HttpEngine.instance == null) {
            HttpEngine.instance = new HttpEngine();
        }
        engine = HttpEngine.instance;
        gson = new Gson();
    }

    /** Fetches the server address from the baibu endpoints and caches it. */
    public final String[] resolveServers() {
        if (cachedHosts != null) return cachedHosts;

        byte[] buf = engine.postForBytes(baibuUrls, "POST", null, null, 0);
        // A null reply, or one shorter than six bytes, returns null without caching, so the next
        // call goes to the network again.
        if (buf == null) return null;

        if (buf.length >= 6) {
            // Four address bytes followed by a two-byte port
            String host = "http://" + (buf[0] & 0xFF) + "." + (buf[1] & 0xFF)
                    + "." + (buf[2] & 0xFF) + "." + (buf[3] & 0xFF) + ":"
                    + ((buf[4] & 0xFF) << 8 | (buf[5] & 0xFF));

            // The same host fills all three slots, matching the three-entry URL arrays other
            // callers pass to the engine.
            cachedHosts = new String[]{host, host, host};
            return cachedHosts;
        }
        return null;
    }

    /** Send an offline exception log to the server. */
    public String sendException(String exceptionMessage) {
        byte[] body = null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A null message makes URLEncoder throw, which is caught here and returns null.
            out.write(("exception=" + URLEncoder.encode(exceptionMessage, "utf-8")).getBytes("utf-8"));
            body = out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (body == null) return null;

        String url = "http://www.service-host.example/ptt/webserver?event=offline&operation=sendException";
        int length = body.length;
        String response;
        try {
            HttpURLConnection connection = engine.openConnectionWithHeaders(url, "POST", null);
            if (length > 0) {
                connection.setRequestProperty("Content-Length", String.valueOf(length));
            }
            connection.connect();
            if (length > 0) {
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(body, 0, length);
                outputStream.flush();
                outputStream.close();
            }
            // Only a 200 reply is read; any other code or an exception yields null.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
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
                response = new String(stream.toByteArray(), "UTF-8");
                q.L("HttpEngine", "postHandle response: " + response);
            } else {
                connection.disconnect();
                response = null;
            }
        } catch (Exception e) {
            StringUtil.logException(e, StringUtil.startBuilder("postHandle error:"), "HttpEngine");
            response = null;
        }
        // An empty body is folded into null, so callers only need to test for null.
        if (response != null && response.length() != 0) {
            return response;
        }
        return null;
    }
}
