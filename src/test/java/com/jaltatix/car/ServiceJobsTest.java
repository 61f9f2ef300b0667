/*
 * Robolectric tests that run PocService and MainView through Harness. Each test starts a local
 * server and the service and launches the view, then polls with Harness.await until the view's
 * adapters and texts change. The checks cover what the user sees, hears or is sent. Before each
 * test a microphone source is installed that feeds fixed samples. The Engine subclass records
 * messages and commands while passing each call on to PocEngine. Tests share the fields service,
 * view, reads and listener, which start() and the tests set and which stop() tears down after each
 * test.
 */
package com.jaltatix.car;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.util.AppHelper;

import com.jaltatix.pttcar.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

/** The service's jobs through PocService, the engine stand-in and MainView. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Counted up by every microphone read, which happens off the test thread; the push-to-talk
     * test waits for at least three.
     */
    private final AtomicInteger reads = new AtomicInteger();
    private PocService service;
    private MainView view;
    /**
     * Set by tests that capture played audio; stop() removes it so it does not keep collecting
     * during later tests.
     */
    private ShadowAudioTrack.OnAudioDataWrittenListener listener;

    /** Hands every call on to the engine and notes the messages and commands sent through it. */
    static class Engine extends PocEngine {
        final List<String> sent = new ArrayList<>();

        Engine(PocService service) {
            super(service);
            // Installs this object as the service's engine, so the service's sends pass through
            // the overrides below and land in sent.
            service.pocEngine = this;
        }

        @Override
        public int SendGroupMsg(long id, String msg) {
            sent.add("group " + id + " " + msg);
            return super.SendGroupMsg(id, msg);
        }

        @Override
        public int SendUserMsg(long id, String msg) {
            sent.add("user " + id + " " + msg);
            return super.SendUserMsg(id, msg);
        }

        @Override
        public void SendCmd() {
            sent.add("cmd");
            super.SendCmd();
        }

        /** Set: the next frame of speech waits 200 ms on its way to the play thread. */
        volatile boolean hold;

        @Override
        public int LogPoc(String log) {
            // Only a log line ending in "play data len = 320" (a whole 320-byte frame going to
            // play) is delayed. Clearing hold first means just one frame waits.
            if (hold && log.endsWith("play data len = 320")) {
                hold = false;
                LockSupport.parkNanos(200_000_000L);
            }
            return super.LogPoc(log);
        }
    }

    /** The microphone: 100 ms reads of the samples 1000, -10000, 1000, ... */
    @Before
    public void microphone() {
        // Each read parks 20 ms and then fills all requested bytes with little-endian 16-bit
        // samples, reporting the full size as read.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                LockSupport.parkNanos(20_000_000L);
                for (int i = 0; i < size; i += 2) {
                    // i counts bytes, two per sample, so i % 4 == 0 picks every other sample:
                    // bytes 0-1 hold 1000, bytes 2-3 hold -10000, and so on.
                    int sample = i % 4 == 0 ? 1000 : -10000;
                    data[offset + i] = (byte) sample;
                    data[offset + i + 1] = (byte) (sample >> 8);
                }
                reads.incrementAndGet();
                return size;
            }
        });
    }

    @After
    public void stop() {
        // Null when a test has already stopped the service itself and cleared the field.
        if (service != null) {
            Harness.stop(service);
        }
        ShadowAudioTrack.removeAudioDataListener(listener);
    }

    /**
     * Order matters: the server runs and the account is stored before the service starts, and the
     * view is launched last; get() returns the launched activity.
     */
    private void start(String account, String password) throws Exception {
        Harness.server();
        Harness.storeAccount(account, password);
        service = Harness.service();
        view = Harness.launch().get();
    }

    private void online() throws Exception {
        start("zhang", "123456");
        // Four users are what the server lists after this account logs in, as the first test shows
        // by name.
        assertTrue(Harness.await(() -> view.userAdapter.getCount() == 4));
    }

    private static List<String> items(ArrayAdapter<String> adapter) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i));
        }
        return items;
    }

    private String info() {
        return view.infoText.getText().toString();
    }

    private String status() {
        return view.statusText.getText().toString();
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Running the main looper lets receivers handle the broadcast before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startLogsInWithTheStoredAccountAndShowsGroupsUsersAndStatus() throws Exception {
        online();
        // The loading dialog was shown during login and is dismissed once online.
        assertTrue(ShadowDialog.getShownDialogs().contains(view.loadingDialog.dialog));
        assertFalse(view.loadingDialog.dialog.isShowing());
        assertEquals(View.GONE, view.loginLayout.getVisibility());
        assertEquals("张师傅", view.getTitle().toString());
        assertEquals(List.of("一车队", "二车队", "夜班组"), items(view.groupAdapter));
        assertEquals(List.of("Alice", "李师傅", "张师傅", "王师傅"), items(view.userAdapter));
        assertEquals("在线 一车队", status());
    }

    @Test
    public void startWithoutAnAccountShowsTheLoginPanelWithTheReason() throws Exception {
        start("", "");
        assertTrue(Harness.await(() -> info().equals("登录失败(45)")));
        assertEquals(View.VISIBLE, view.loginLayout.getVisibility());
        assertFalse(view.loadingDialog.dialog.isShowing());
        assertEquals("离线", status());
    }

    @Test
    public void pushToTalkRecordsShowsTheTalkerAndPlaysTheTalkBackLouder() throws Exception {
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        listener = (track, data, format) -> {
            // Only audio written to the engine's play track counts, not other tracks.
            if (track == PocEngine.audioTrack) {
                played.write(data, 0, data.length);
            }
        };
        ShadowAudioTrack.addAudioDataListener(listener);
        online();
        // With no LoudnessEnhancer, louder playback must come from scaling the samples, which the
        // loop below checks.
        PocEngine.loudnessEnhancer = null; // a platform without LoudnessEnhancer
        view.OnStartPtt();
        // Waits for at least three microphone reads and for the talker shown in the info text.
        assertTrue(Harness.await(() -> reads.get() >= 3 && info().equals("张师傅 正在讲话")));
        view.OnEndPtt();
        view.OnStartPtt(); // within MinVoiceInterval: ignored
        // Waits until some audio has played and playback has ended.
        assertTrue(Harness.await(() -> played.size() > 0 && !PocEngine.isPlaying));
        assertEquals("", info());
        assertFalse(service.hasStartRecord);

        // Scaled by rate (5) and clipped at -32767.
        byte[] data = played.toByteArray();
        assertEquals(0, data.length % 4);
        for (int i = 0; i < data.length; i += 2) {
            // Rebuilds each little-endian sample. 1000 × 5 = 5000 passes unclipped, while -10000 ×
            // 5 = -50000 is clipped to -32767.
            assertEquals(i % 4 == 0 ? 5000 : -32767, (short) (data[i] & 0xff | data[i + 1] << 8));
        }

        // Letting MinVoiceInterval pass shows that the push-to-talk below is refused only because
        // the service is offline.
        Harness.idle(PocService.MinVoiceInterval);
        service.LogOut();
        view.OnStartPtt(); // offline: ignored
        assertFalse(service.hasStartRecord);
        // Opening, starting and stopping play after logout must not throw.
        PocEngine.OpenPlay(); // the engine may play at once
        PocEngine.StartPlay();
        PocEngine.StopPlay();
    }

    @Test
    public void hardwareKeysTalkSendSosAndChangeTheChannel() throws Exception {
        online();
        // Installed after login, so only the sends from here on are recorded.
        Engine engine = new Engine(service);
        // The key-down and key-up broadcasts start and end talking like the on-screen
        // push-to-talk.
        broadcast(new Intent("com.runbo.poc.key.down"));
        assertTrue(Harness.await(() -> info().equals("张师傅 正在讲话")));
        broadcast(new Intent("com.runbo.poc.key.up"));
        assertTrue(Harness.await(() -> info().isEmpty()));

        broadcast(new Intent("android.intent.action.SOS.down"));
        TextView alert = ShadowDialog.getLatestDialog().findViewById(R.id.TextView_message);
        assertEquals("求救信息已发送", alert.getText().toString());
        broadcast(new Intent("com.tintele.knobkey.channel").putExtra("channel", 3));
        assertTrue(Harness.await(() -> status().equals("在线 夜班组")));
        service.LeaveGroup();
        broadcast(new Intent("com.runbo.sos.key.down"));
        service.checkedUserIds.add(1002L);
        service.inviteTmpGroup();
        broadcast(new Intent("com.yl.sos.alert"));
        // Sends from the three SOS broadcasts, across active group, no group and the temporary
        // group, in the order they were made.
        assertEquals(List.of("group 1 sos", "group 2 sos", "user 1001 sos", "user 1002 sos"), engine.sent);

        // With one group or none (the engine destroyed knows none): no SOS, no alert.
        int alerts = ShadowDialog.getShownDialogs().size();
        // After stopping, SendSOSData neither sends nor shows an alert. Clearing service keeps
        // stop() from stopping it twice.
        Harness.stop(service);
        service.SendSOSData();
        service = null;
        assertEquals(4, engine.sent.size());
        assertEquals(alerts, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void speechPlaysWholeFramesOfTheEncodedTextUnlessSilenced() {
        List<byte[]> frames = Collections.synchronizedList(new ArrayList<>());
        service = Harness.service();
        listener = (track, data, format) -> {
            // Reads service.tts at call time, so it follows the Tts set just below.
            if (track == service.tts.audioTrack) {
                frames.add(data.clone());
            }
        };
        ShadowAudioTrack.addAudioDataListener(listener);
        service.tts = new Tts(service);
        // A stop issued before the play thread may have run must not keep later speech from
        // playing.
        service.TTSStop(); // at once, before its play thread may have run
        service.voiceBroadcast("好", true);
        // Done when frames have played, the timer is cleared and nothing is playing.
        assertTrue(Harness.await(() -> !frames.isEmpty() && service.tts.m_timer == null && !service.tts.IsPlaying()));

        // 2000 bytes encoded: six frames of 320 play, the 80-byte tail is dropped.
        byte[] pcm = new byte[Tts.TTS_MAX];
        assertEquals(2000, service.EncodeTTS("好", 1, pcm));
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        for (byte[] frame : frames) {
            assertEquals(Tts.KFrameRawSize, frame.length);
            played.write(frame, 0, frame.length);
        }
        // Frames play the encoded bytes in order: 6 × 320 = 1920 of the 2000.
        assertArrayEquals(Arrays.copyOf(pcm, 1920), played.toByteArray());

        // A new speech while a frame is on its way plays whole after the frames under way.
        Engine engine = new Engine(service);
        // The first frame of the next speech is held 200 ms in LogPoc.
        engine.hold = true;
        frames.clear();
        service.voiceBroadcast("好", true);
        // hold is cleared once that frame's delay has begun, so "站" arrives while a frame is under
        // way.
        assertTrue(Harness.await(() -> !engine.hold));
        service.voiceBroadcast("站", true);
        assertTrue(Harness.await(() -> frames.size() > 6 && service.tts.m_timer == null && !service.tts.IsPlaying()));
        byte[] next = new byte[Tts.TTS_MAX];
        service.EncodeTTS("站", 1, next);
        // The last six frames are "站" and those before are "好", each from the start of its own
        // PCM. With 12 frames, first = 6, and frame 7 must equal next[320..640).
        for (int i = 0, first = frames.size() - 6; i < frames.size(); i++) {
            int at = (i < first ? i : i - first) * Tts.KFrameRawSize;
            byte[] from = Arrays.copyOfRange(i < first ? pcm : next, at, at + Tts.KFrameRawSize);
            assertArrayEquals(from, frames.get(i));
        }

        // Silencing by play mode or by the VoiceBroadcast setting each leaves no timer started.
        service.SetPlayMode(PocService.PlayMode_NotPlay);
        service.voiceBroadcast("好", true);
        assertNull(service.tts.m_timer);
        service.SetPlayMode(PocService.PlayMode_Play);
        AppHelper.putSetting(service, "VoiceBroadcast", false);
        service.voiceBroadcast("好", true);
        assertNull(service.tts.m_timer);
    }

    @Test
    public void callStateHoldsBackInfoAndTalkerDuringACall() throws Exception {
        online();
        String before = info();
        TelephonyManager phone = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
        // While ringing or off-hook, new info and a new talker leave the info text unchanged; 50
        // ms gives the view time to show them if it would.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        PocEngine.SetInfo("李师傅:收到", 0);
        Harness.idle(50);
        assertEquals(before, info());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        PocEngine.SetTalker(1002, "李师傅", false);
        Harness.idle(50);
        assertEquals(before, info());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // A talker set after the call ends is shown again.
        PocEngine.SetTalker(1002, "李师傅", false);
        assertTrue(Harness.await(() -> info().equals("李师傅 正在讲话")));
    }

    /** Fires the next alarm and answers how far ahead the one it sets lies. */
    private static long wakeUp(ShadowAlarmManager alarms) {
        // Running the main looper lets the alarm's receiver schedule the next alarm before it is
        // read. The result is relative to the current elapsed realtime.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        return alarms.peekNextScheduledAlarm().triggerAtTime - SystemClock.elapsedRealtime();
    }

    @Test
    public void keepAliveWakesUpWhileTheScreenIsOff() {
        service = Harness.service();
        Engine engine = new Engine(service);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) service.getSystemService(Context.ALARM_SERVICE));
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Screen off schedules an alarm due at once; screen on cancels it.
        assertEquals(SystemClock.elapsedRealtime(), alarms.peekNextScheduledAlarm().triggerAtTime);
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertNull(alarms.peekNextScheduledAlarm());

        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(AppHelper.cpuWakeLock.isHeld());
        // The wake lock is taken when the screen goes off. The first wake-up releases it and
        // sleeps short; the next takes it again for Time_WakeUp and sends one command.
        assertEquals(KeepAliveUtil.Time_Sleep_Short, wakeUp(alarms));
        assertFalse(AppHelper.cpuWakeLock.isHeld());
        assertEquals(KeepAliveUtil.Time_WakeUp, wakeUp(alarms));
        assertTrue(AppHelper.cpuWakeLock.isHeld());
        assertEquals(List.of("cmd"), engine.sent);
        AppHelper.putSetting(service, "SavePower", true);
        // With SavePower set, the sleep after waking is the long one.
        assertEquals(KeepAliveUtil.Time_Sleep_Long, wakeUp(alarms));
        assertFalse(AppHelper.cpuWakeLock.isHeld());
    }

    @Test
    public void crashStartsThePatchDialogWithTheStackTrace() throws Exception {
        online();
        // An uncaught exception on any thread reaches the view's crash handler, which starts
        // PatchDialogActivity with the stack trace under "ErrorContent".
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("录音设备已断开");
        });
        thread.start();
        thread.join();
        Intent intent = shadowOf(view).getNextStartedActivity();
        assertEquals(PatchDialogActivity.class.getName(), intent.getComponent().getClassName());
        String trace = intent.getStringExtra("ErrorContent");
        assertTrue(trace, trace.startsWith("java.lang.IllegalStateException: 录音设备已断开\n\tat "));
        // Restores the handler the view replaced, so later tests' uncaught exceptions do not start
        // the dialog.
        Thread.setDefaultUncaughtExceptionHandler(view.crashHandler.defaultHandler);
    }

    @Test
    public void groupRowsAndKnobsEnterTheirGroup() throws Exception {
        online();
        ListView groups = view.findViewById(R.id.ListView_Groups);
        // Clicking row 1 enters 二车队, and the user list shows that group's members.
        shadowOf(groups).performItemClick(1);
        assertTrue(Harness.await(() -> status().equals("在线 二车队")));
        assertEquals(List.of("张师傅", "赵师傅"), items(view.userAdapter));
        // The knob numbers count from one in list order: 3 enters the third group 夜班组 and 1 the
        // first, 一车队.
        broadcast(new Intent("com.dfl.knob").putExtra("frequencyNum", 3));
        assertTrue(Harness.await(() -> status().equals("在线 夜班组")));
        broadcast(new Intent("android.intent.action.limitChannelKey").putExtra("keycode", 1));
        assertTrue(Harness.await(() -> status().equals("在线 一车队")));
    }
}
