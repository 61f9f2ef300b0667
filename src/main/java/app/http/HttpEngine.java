/*
 * Opens configured HttpURLConnections and sends one request to a list of addresses in turn. It
 * returns the first HTTP 200 body, either as a UTF-8 string or as raw bytes. Both post methods
 * build each connection through openConnectionWithHeaders, set Content-Length, connect, write the
 * body, then read the response. An exception or a non-200 status moves on to the next address
 * after a 3-second pause.
 */
package app.http;

import b.b.k.q;

import app.util.MiscUtil;

import app.util2.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpEngine {
    public static HttpEngine instance;

    /**
     * Returns a connection set up for a form-encoded request with 10-second connect and read
     * timeouts. Nothing goes over the network until the caller connects.
     */
    public final HttpURLConnection openConnection(String url, String method) {
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            httpURLConnection.setRequestMethod(method);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setReadTimeout(10000);
            httpURLConnection.setConnectTimeout(10000);
            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpURLConnection.setRequestProperty("Connection", "close");
            httpURLConnection.setRequestProperty("Response-Type", "json");
        } catch (IOException e) {
            // On IOException, whatever connection was obtained so far is returned; this is null
            // when the URL could not be parsed or opened.
            q.L("HttpEngine", StringUtil.startBuilder("getConnection: ").append(e.getMessage()).toString());
        }
        return httpURLConnection;
    }

    public final HttpURLConnection openConnectionWithHeaders(String url, String method, Map<String, String> headers) {
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            httpURLConnection.setRequestMethod(method);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setReadTimeout(10000);
            httpURLConnection.setConnectTimeout(10000);
            httpURLConnection.setRequestProperty("contentType", "UTF-8");
            httpURLConnection.setRequestProperty("Connection", "close");
            httpURLConnection.setRequestProperty("Response-Type", "json");
            // With a null header map, the connection is returned with only the default properties.
            if (headers == null) {
                return httpURLConnection;
            }
            // The defaults are set before the caller's headers. Since setRequestProperty
            // overwrites an existing value, a caller header with the same name replaces the
            // default.
            for (String headerName : headers.keySet()) {
                try {
                    // Entries with a null value are skipped. A failure on one header is printed
                    // and the remaining headers are still applied.
                    if (headers.get(headerName) != null) {
                        httpURLConnection.setRequestProperty(headerName, headers.get(headerName));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            q.L("HttpEngine", StringUtil.startBuilder("getConnection: ").append(e.getMessage()).toString());
        }
        return httpURLConnection;
    }

    public String postToServers(String[] serverAddresses, String method, Map<String, String> headers, byte[] bodyBytes, int bodyLength) {
        String ret = null;
        // Null is returned both for a null address array and when every address fails.
        if (serverAddresses == null) {
            return null;
        }
        for (int i = 0; i < serverAddresses.length; i++) {
            String serverAddress = serverAddresses[i];
            try {
                HttpURLConnection connection = openConnectionWithHeaders(serverAddress, method, headers);
                // Content-Length must be set before connect(), because request properties cannot
                // change once connected. With a bodyLength of 0, neither the header nor a body is
                // sent.
                if (bodyLength > 0) {
                    connection.setRequestProperty("Content-Length", String.valueOf(bodyLength));
                }
                connection.connect();
                if (bodyLength > 0) {
                    OutputStream outputStream = connection.getOutputStream();
                    // Only the first bodyLength bytes of bodyBytes are written, so the array may
                    // be larger than the body.
                    outputStream.write(bodyBytes, 0, bodyLength);
                    outputStream.flush();
                    outputStream.close();
                }
                // Any status other than 200, including other 2xx codes, counts as a failure for
                // this address.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = connection.getInputStream();
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    while (true) {
                        // Reads 1024-byte chunks until read returns -1 at the end of the stream.
                        int ch = inputStream.read(buffer);
                        if (ch == -1) {
                            break;
                        }
                        output.write(buffer, 0, ch);
                    }
                    inputStream.close();
                    output.close();
                    ret = new String(output.toByteArray(), "UTF-8");
                    q.L("HttpEngine", "postHandle response: " + ret);
                } else {
                    q.L("HttpEngine", "getResponseCode: " + connection.getResponseCode());
                }
                connection.disconnect();
            } catch (Exception e) {
                // Catching the exception here keeps the loop running, so an error on one address
                // moves on to the next.
                StringUtil.logException(e, StringUtil.startBuilder("postHandle error:"), "HttpEngine");
            }
            if (ret != null) {
                return ret;
            }
            // Example: with addresses {A, B}, a 500 from A leaves ret null, so the loop waits 3 s
            // and tries B. If B answers 200, its body is returned at once. If every address fails,
            // the pause also follows the last one before null is returned.
            MiscUtil.sleepQuietly(3000L);
        }
        return ret;
    }


    public byte[] postForBytes(final String[] serverAddresses, final String method, Map<String, String> headers, final byte[] bodyBytes, final int bodyLength) {
        byte[] ret = null;
        // serverAddresses must not be null here. Apart from that, the loop matches postToServers
        // but keeps the body as bytes instead of decoding it.
        for(int index=0;index<serverAddresses.length;index++){
            String serverAddress = serverAddresses[index];
            try {
                final HttpURLConnection connection = this.openConnectionWithHeaders(serverAddress, method, headers);
                if (bodyLength > 0) {
                    connection.setRequestProperty("Content-Length", String.valueOf(bodyLength));
                }
                connection.connect();
                if (bodyLength > 0) {
                    final OutputStream outputStream = connection.getOutputStream();
                    outputStream.write(bodyBytes, 0, bodyLength);
                    outputStream.flush();
                    outputStream.close();
                }
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    final InputStream inputStream = connection.getInputStream();
                    final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    final byte[] array = new byte[1024];
                    while (true) {
                        final int read = inputStream.read(array);
                        if (read == -1) {
                            break;
                        }
                        byteArrayOutputStream.write(array, 0, read);
                    }
                    inputStream.close();
                    byteArrayOutputStream.close();
                    ret = byteArrayOutputStream.toByteArray();
                    q.L("HttpEngine", "postHandle response: " + ret);
                }
                else
                {
                    q.L("HttpEngine", "getResponseCode: " + connection.getResponseCode());
                }
                connection.disconnect();
            }
            catch (Exception ex) {
                StringUtil.logException(ex, StringUtil.startBuilder("postHandle error:"), "HttpEngine");
            }
            if (ret == null) {
                MiscUtil.sleepQuietly(3000L);
            }
            else
            {
                return ret;
            }
        }
        return ret;
    }
}
