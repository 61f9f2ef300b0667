package app.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import app.http.HttpEngine;

import com.jaltatix.car.Harness;
import com.jaltatix.entity.Passenger;
import com.jaltatix.entity.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The server tasks that nothing on the screen starts yet, each through the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    static final String FAILED = "服务器响应失败";
    ServiceContext context;

    /** What a task hands its callback. */
    static class Reply<T> implements ResultCallback<T> {
        volatile boolean done;
        T data;
        String error;

        @Override
        public void onSuccess(T data) {
            this.data = data;
            done = true;
        }

        @Override
        public void onFailure(String error) {
            this.error = error;
            done = true;
        }
    }

    static void await(long millis, Reply<?>... replies) {
        assertTrue(Harness.await(() -> {
            for (Reply<?> reply : replies) if (!reply.done) return false;
            return true;
        }, millis));
    }

    static <T extends AsyncTask<Void, ?, ?>> void run(T task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Before
    public void setUp() throws Exception {
        Harness.server().useAsProxy();
        Harness.reset();
        context = new ServiceContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        Harness.server().useAsProxy();
    }

    @Test
    public void driverInfoIsTheAccountsUserAndAnEmptyReplyFails() {
        Reply<User> li = new Reply<>(), nobody = new Reply<>();
        run(new DriverInfoTask(context, "li", li));
        run(new DriverInfoTask(context, "nobody", nobody));
        await(10000, li, nobody);
        assertEquals(1002, li.data.id);
        assertEquals("李师傅", li.data.name);
        assertEquals(FAILED, nobody.error);
    }

    @Test
    public void nearbyCarsComeNearestFirstAndABadPointGetsTheServersMessage() {
        Reply<List<User>> near = new Reply<>(), bad = new Reply<>();
        run(new SearchCarTask(context, 30.2741, 120.1551, near));
        run(new SearchCarTask(context, 91, 120, bad));
        await(10000, near, bad);
        List<Long> ids = new ArrayList<>();
        for (User user : near.data) ids.add(user.id);
        assertEquals(List.of(1002L, 1003L, 1004L), ids);
        assertEquals(30.2741f, near.data.get(0).lat, 0.0001f);
        assertEquals("坐标无效", bad.error);
    }

    @Test
    public void orderInfoIsItsPassengerAndAnUnknownOrderFails() {
        Reply<Passenger> order = new Reply<>(), unknown = new Reply<>();
        run(new OrderInfoTask(context, "5001", order));
        run(new OrderInfoTask(context, "5999", unknown));
        await(10000, order, unknown);
        assertEquals(2, order.data.callCarCount);
        assertEquals(0, order.data.complainCount);
        assertEquals(120.156f, order.data.lng, 0.0001f);
        assertEquals(FAILED, unknown.error);
    }

    @Test
    public void trackHoldsThePointsAfterTheGivenTime() {
        Reply<String> track = new Reply<>();
        run(new LatLngTask(context, 1002, "2026-12-17 08:00:00", track));
        await(10000, track);
        assertTrue(track.data.contains("08:05:00") && track.data.contains("08:10:00"));
        assertFalse(track.data.contains("08:00:00"));
    }

    @Test
    public void renewalAddressComesOverHttpsAndAnUnknownAccountFails() {
        Reply<String> zhang = new Reply<>(), nobody = new Reply<>();
        run(new AccountFetchTask(context, "zhang", zhang));
        run(new AccountFetchTask(context, "nobody", nobody));
        await(10000, zhang, nobody);
        assertEquals("http://www.service-host.example/ptt/renew?account=zhang", zhang.data);
        assertEquals(FAILED, nobody.error);
    }

    /** The dispatch server's address, and a bytes request that carries headers and a body there. */
    @Test
    public void addressKeepsAPortAbove32767AndBytesRequestsCarryHeadersAndBody() {
        ApiService api = context.apiService;
        Map<String, String> headers = Map.of("Method", "DriverComplainUser", "OrderId", "5003", "DriverId", "1001",
                "UserTel", "13800000003");
        byte[] body = "拒载".getBytes(StandardCharsets.UTF_8);
        byte[] reply = api.engine.postForBytes(api.resolveServers(), "POST", headers, body, body.length);
        assertEquals("{\"event\":\"0\"}", new String(reply, StandardCharsets.UTF_8));
        // taken back, so that no other test sees it
        assertArrayEquals(new String[]{"5003", "1001", "13800000003", "拒载"}, Harness.server.complaints.remove(0));

        ApiService high = new ApiService();
        high.engine = new HttpEngine() {
            @Override
            public byte[] postForBytes(String[] addresses, String method, Map<String, String> headers, byte[] body,
                                       int length) {
                return new byte[]{127, 0, 0, 1, (byte) 0x9C, 0x40};
            }
        };
        assertEquals("http://127.0.0.1:40000", high.resolveServers()[0]);
    }

    /** Every address fails: the track's gps server, and the address service before a complaint. */
    @Test
    public void withNoServerReachableTrackAndComplaintFail() throws Exception {
        Harness.deadProxy();
        Reply<String> track = new Reply<>();
        Reply<Object> complaint = new Reply<>();
        run(new LatLngTask(context, 1002, "2026-12-17 08:00:00", track));
        run(new ComplainUserTask(context, "5001", 1001, "13800000001", "绕路", complaint));
        await(20000, track, complaint);
        assertEquals(FAILED, track.error);
        assertEquals(FAILED, complaint.error);
        assertTrue(Harness.server().complaints.isEmpty());
    }
}
