// Stands in for the dispatch and web servers the program calls: the address service
// (baibu*.service-host.example:2300), the dispatch server at the address it hands out (requests
// by "Method" header), gps.service-host.example, the webserver operations of www.service-host.example
// and www.dispatch-server.example, the renewal address of service.service-host.example, the
// vendor's download server (www.vendor.example) and the voice server of the notes. It answers from
// stubs/data/world.txt and the files beside it, on 127.0.0.1, asked directly or as the JVM's HTTP
// proxy (CONNECT tunnels, for the https addresses, get TLS with the keytool certificate the build
// makes).
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    public static final String STORE_PASSWORD = "stubpass";
    public static final String JSON = "application/json; charset=utf-8";

    public final File dataDir;
    public final List<String[]> world = new ArrayList<>();
    /** Texts received by sendException, in order. */
    public final List<String> exceptions = new CopyOnWriteArrayList<>();
    /** Addresses asked for, in order; those asked through a TLS tunnel as https://host/path. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** Complaints recorded: orderId, driverId, userTel, text. */
    public final List<String[]> complaints = new CopyOnWriteArrayList<>();
    /** Holds stub-server.jks and stub-trust.jks: the build directory above test-classes. */
    public File keyDir;
    public ServerSocket socket;
    public SSLContext tls;

    public StubServer(File worldFile) throws Exception {
        dataDir = worldFile.getAbsoluteFile().getParentFile();
        for (String line : Files.readAllLines(worldFile.toPath(), UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) world.add(line.split("\\|", -1));
        }
        File classFile = new File(StubServer.class.getResource("StubServer.class").toURI());
        keyDir = classFile.getParentFile().getParentFile().getParentFile();
    }

    /** Binds 127.0.0.1 on a free port below 32768 and serves each connection on its own thread. */
    public int start() throws IOException {
        InetAddress loopback = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
        Random random = new Random();
        while (socket == null) {
            try {
                socket = new ServerSocket(20000 + random.nextInt(12000), 50, loopback);
            } catch (IOException e) {
                // taken: try another
            }
        }
        Thread acceptor = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    Thread worker = new Thread(() -> serve(client));
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "StubServer");
        acceptor.setDaemon(true);
        acceptor.start();
        return socket.getLocalPort();
    }

    public void stop() throws IOException {
        socket.close();
    }

    /** Points the named hosts (http and https) at this server and trusts its certificate. */
    public void useAsProxy() {
        String port = String.valueOf(socket.getLocalPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        System.setProperty("javax.net.ssl.trustStore", new File(keyDir, "stub-trust.jks").getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
    }

    void serve(Socket client) {
        try (Socket c = client) {
            c.setSoTimeout(20000);
            exchange(c, c.getInputStream(), c.getOutputStream());
        } catch (Exception e) {
            // the client went away
        }
    }

    void exchange(Socket c, InputStream in, OutputStream out) throws Exception {
        String[] request = readLine(in).split(" ");
        Map<String, String> headers = new HashMap<>();
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
        }
        if (request[0].equals("CONNECT")) {
            out.write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(UTF_8));
            out.flush();
            SSLSocket tunnel = (SSLSocket) tls().getSocketFactory().createSocket(c, null, c.getPort(), false);
            tunnel.setUseClientMode(false);
            exchange(tunnel, tunnel.getInputStream(), tunnel.getOutputStream());
            tunnel.close();
            return;
        }
        requests.add(c instanceof SSLSocket ? "https://" + headers.get("host") + request[1] : request[1]);
        byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
        URI uri = new URI(request[1]);
        Map<String, String> query = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        answer(request[0], uri.getPath(), query, headers, body, out);
        out.flush();
    }

    void answer(String verb, String path, Map<String, String> query, Map<String, String> headers, byte[] body,
                OutputStream out) throws IOException {
        String method = headers.get("method");
        if (method != null) {
            switch (method) {
                case "DriverComplainUser":
                    send(out, 200, JSON, complain(headers.get("orderid"), headers.get("driverid"),
                            headers.get("usertel"), new String(body, UTF_8)));
                    return;
                case "SearchCar":
                    send(out, 200, JSON, searchCar(headers.get("lat"), headers.get("lng")));
                    return;
                case "DriverGetOrderInfo":
                    send(out, 200, JSON, orderInfo(headers.get("orderid")));
                    return;
                case "GetLatLngV2":
                    send(out, 200, JSON, track(headers.get("userid"), headers.get("time")));
                    return;
                case "GetVoice":
                    String[] note = find("note", 1, headers.get("noteid"));
                    File voice = note == null || !note[8].equals(headers.get("auth")) || note[9].isEmpty()
                            ? null : new File(dataDir, note[9]);
                    if (voice != null && voice.isFile()) {
                        send(out, 200, "application/octet-stream", Files.readAllBytes(voice.toPath()));
                    } else {
                        send(out, 403, JSON, "");
                    }
                    return;
            }
        } else if (path.equals("/ptt/webserver") && query.get("operation") != null) {
            switch (query.get("operation")) {
                case "sendException":
                    String form = new String(body, UTF_8);
                    exceptions.add(URLDecoder.decode(form.substring(form.indexOf('=') + 1), "UTF-8"));
                    send(out, 200, JSON, "{\"event\":\"0\"}");
                    return;
                case "getUserBySim":
                    String[] bySim = find("user", 5, query.get("sim"));
                    send(out, 200, JSON, bySim == null ? "" : userJson(bySim[1], true));
                    return;
                case "getMemberNames":
                    send(out, 200, JSON, memberNames(query.get("userId")));
                    return;
                case "getDriverInfo":
                    String[] driver = find("user", 3, query.get("account"));
                    send(out, 200, JSON, driver == null ? "" : userJson(driver[1], false));
                    return;
            }
        } else if (path.endsWith("/getRenewUrl")) {
            String[] renew = find("renew", 1, query.get("account"));
            send(out, 200, "text/plain; charset=utf-8", renew == null ? "" : renew[2]);
            return;
        } else if (path.startsWith("/DownloadServer/download/")) {
            File root = new File(dataDir, "download").getCanonicalFile();
            File file = new File(root, path.substring("/DownloadServer/download/".length())).getCanonicalFile();
            if (file.isFile() && file.getPath().startsWith(root.getPath() + File.separator)) {
                send(out, 200, file.getName().endsWith(".md") ? "text/markdown; charset=utf-8"
                        : "application/octet-stream", Files.readAllBytes(file.toPath()));
                return;
            }
        } else if (path.equals("/") && verb.equals("POST")) {
            // The address service: this server's IPv4 address and port, six bytes.
            byte[] address = socket.getInetAddress().getAddress();
            int port = socket.getLocalPort();
            send(out, 200, "application/octet-stream", new byte[]{address[0], address[1], address[2], address[3],
                    (byte) (port >> 8), (byte) port});
            return;
        }
        send(out, 404, JSON, "");
    }

    synchronized String complain(String orderId, String driverId, String tel, String text) {
        if (orderId == null || driverId == null || tel == null || text.isEmpty()) {
            return json("event", "2", "msg", "投诉信息不完整");
        }
        for (String[] done : complaints) {
            if (done[0].equals(orderId) && done[1].equals(driverId)) return json("event", "1");
        }
        complaints.add(new String[]{orderId, driverId, tel, text});
        return json("event", "0");
    }

    String searchCar(String lat, String lng) {
        double la, ln;
        try {
            la = Double.parseDouble(lat);
            ln = Double.parseDouble(lng);
        } catch (RuntimeException e) {
            la = Double.NaN;
            ln = 0;
        }
        if (!(Math.abs(la) <= 90 && Math.abs(ln) <= 180)) return json("event", "2", "msg", "坐标无效");
        List<double[]> near = new ArrayList<>();
        for (String[] d : rows("driver")) {
            double km = distance(la, ln, Double.parseDouble(d[2]), Double.parseDouble(d[3]));
            if (km <= 5) near.add(new double[]{km, Long.parseLong(d[1])});
        }
        near.sort(Comparator.comparingDouble(n -> n[0]));
        StringBuilder list = new StringBuilder();
        for (double[] n : near) {
            list.append(list.length() == 0 ? "" : ",").append(userJson(String.valueOf((long) n[1]), false));
        }
        return "{\"event\":\"0\",\"objList\":[" + list + "]}";
    }

    /** Kilometres between two points on the earth. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }

    String orderInfo(String orderId) {
        String[] order = find("order", 1, orderId);
        if (order == null) return "";
        int orders = 0, complained = 0;
        for (String[] o : rows("order")) if (o[2].equals(order[2])) orders++;
        for (String[] c : complaints) if (c[2].equals(order[2])) complained++;
        return "{\"call_car_count\":" + orders + ",\"complain_count\":" + complained
                + ",\"lat\":" + order[3] + ",\"lng\":" + order[4] + "}";
    }

    String track(String userId, String time) {
        if (userId == null) return "";
        StringBuilder list = new StringBuilder();
        for (String[] t : rows("track")) {
            if (t[1].equals(userId) && (time == null || t[2].compareTo(time) > 0)) {
                list.append(list.length() == 0 ? "" : ",").append("{\"time\":\"").append(t[2])
                        .append("\",\"lat\":").append(t[3]).append(",\"lng\":").append(t[4]).append('}');
            }
        }
        return "[" + list + "]";
    }

    String memberNames(String userId) {
        StringBuilder names = new StringBuilder();
        List<String> seen = new ArrayList<>();
        for (String[] mine : rows("member")) {
            if (!mine[2].equals(userId)) continue;
            for (String[] m : rows("member")) {
                if (m[1].equals(mine[1]) && !seen.contains(m[2])) {
                    seen.add(m[2]);
                    names.append(names.length() == 0 ? "" : ",").append('"').append(m[2]).append("\":\"").append(m[4]).append('"');
                }
            }
        }
        return seen.isEmpty() ? "" : "{" + names + "}";
    }

    /** A User as JSON: id, name, account (and password), status from its member records, its driver position. */
    String userJson(String id, boolean withPassword) {
        String[] user = find("user", 1, id);
        String[] member = find("member", 2, id);
        String[] driver = find("driver", 1, id);
        StringBuilder s = new StringBuilder("{\"id\":").append(id);
        if (user != null) s.append(",\"name\":\"").append(user[2]).append("\",\"account\":\"").append(user[3]).append('"');
        if (user != null && withPassword) s.append(",\"password\":\"").append(user[4]).append('"');
        s.append(",\"status\":").append(member == null ? "1" : member[3]);
        if (driver != null) s.append(",\"lat\":").append(driver[2]).append(",\"lng\":").append(driver[3]);
        return s.append('}').toString();
    }

    /** A flat JSON object of string values from name, value pairs. */
    static String json(String... pairs) {
        StringBuilder s = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            s.append(i == 0 ? "" : ",").append('"').append(pairs[i]).append("\":\"")
                    .append(pairs[i + 1].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        return s.append('}').toString();
    }

    List<String[]> rows(String kind) {
        List<String[]> found = new ArrayList<>();
        for (String[] r : world) if (r[0].equals(kind)) found.add(r);
        return found;
    }

    String[] find(String kind, int field, String value) {
        for (String[] r : rows(kind)) if (r.length > field && r[field].equals(value)) return r;
        return null;
    }

    synchronized SSLContext tls() throws Exception {
        if (tls == null) {
            KeyStore store = KeyStore.getInstance(new File(keyDir, "stub-server.jks"), STORE_PASSWORD.toCharArray());
            KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
            keys.init(store, STORE_PASSWORD.toCharArray());
            tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
        }
        return tls;
    }

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) throw new IOException("closed");
            if (b != '\r') line.write(b);
        }
        return line.toString(UTF_8);
    }

    static void send(OutputStream out, int code, String type, String body) throws IOException {
        send(out, code, type, body.getBytes(UTF_8));
    }

    static void send(OutputStream out, int code, String type, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + code + (code == 200 ? " OK" : code == 403 ? " Forbidden" : " Not Found")
                + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(UTF_8));
        out.write(body);
    }
}
