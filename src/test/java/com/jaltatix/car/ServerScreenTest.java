/*
 * Robolectric tests for the jobs where MainView or PocService talk to StubServer: account lookup
 * by device id, group member names, complaints, voice note fetch and replay, crash reports,
 * protocol and privacy text, and app updates. setUp and tearDown point the named hosts back at
 * StubServer, because some tests redirect the proxy port to a closed or local socket. answerOnce
 * serves one HTTP request on a local socket and can hold back part of the reply behind a latch.
 * tasksDone reads the AsyncTask pool to tell when background work has finished.
 */
package com.jaltatix.car;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;

import app.popup.ComplainPopup;
import app.popup.ComplainSubmitListener;
import app.popup.ProtocolPopup;
import app.popup.WaitOrderPopup;
import app.update.ApkDownloader;
import app.util.AppHelper;

import com.jaltatix.entity.VoiceBO;
import com.jaltatix.pttcar.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

/** The jobs that join the screen or the service to the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerScreenTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by launch() or Harness.service(). tearDown checks each for null because a test may
     * create only the service, or only a crash activity first.
     */
    PocService service;
    ActivityController<MainView> controller;
    MainView view;

    @Before
    public void setUp() throws Exception {
        // Restores proxying to StubServer in case an earlier test redirected it.
        Harness.server().useAsProxy();
    }

    @After
    public void tearDown() throws Exception {
        // Restored again after each test, since deadProxy and the slow-server test change the
        // proxy port.
        Harness.server().useAsProxy();
        if (controller != null) controller.destroy();
        if (service != null) Harness.stop(service);
    }

    void launch() {
        service = Harness.service();
        controller = Harness.launch();
        view = controller.get();
    }

    /** Launches with a stored account and waits until the engine is logged in. */
    void start() {
        Harness.storeAccount("zhang", "123456");
        launch();
        // OnLine means the login round trip with the server has completed.
        assertTrue(Harness.await(() -> service.GetCurrentState() == PocService.OnLine));
    }

    static boolean tasksDone() {
        // The executor is cast to read its counters. No active thread and an empty queue mean
        // every AsyncTask started so far has run.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
    }

    @Test
    public void accountComesByDeviceIdAndAnUnknownDeviceIsToldOnlyOnAManualReload() {
        // This device id is unknown to the server.
        Harness.androidId("pttcar9999");
        launch();
        // No stored account: the screen asks the server for one quietly.
        assertTrue(Harness.await(() -> view.pocService != null && tasksDone()));
        // The quiet lookup at launch shows no device-not-set toast.
        Harness.idle(100);
        assertFalse(ShadowToast.showedToast("未设置设备号"));
        // A manual reload repeats the lookup and does show the toast.
        view.findViewById(R.id.Button_Reload).performClick();
        assertTrue(Harness.await(() -> ShadowToast.showedToast("未设置设备号")));

        // A known id yields an account, which is logged in, stored and filled into the login
        // fields.
        Harness.androidId("pttcar0001");
        view.findViewById(R.id.Button_Reload).performClick();
        assertTrue(Harness.await(() -> service.GetCurrentState() == PocService.OnLine));
        assertEquals("zhang", AppHelper.getSetting(app, "Account", null));
        assertEquals("123456", AppHelper.getSetting(app, "Password", null));
        assertEquals("zhang", view.accountEdit.getText().toString());
        assertEquals("123456", view.passwordEdit.getText().toString());
        // The sim parameter carries the device id behind the prefix robolectric-.
        assertTrue(Harness.server.requests.contains(
                "https://www.service-host.example/ptt/webserver?event=offline&operation=getUserBySim&sim=robolectric-pttcar0001"));
    }

    @Test
    public void afterLoginTheServiceHoldsTheNamesOfEveryoneSharingAGroup() {
        Harness.storeAccount("zhang", "123456");
        // Only the service runs here. After login it holds six member names keyed by user id as a
        // string.
        service = Harness.service();
        assertTrue(Harness.await(() -> service.memberNames != null));
        assertEquals(6, service.memberNames.size());
        assertEquals("李师傅", service.memberNames.get("1002"));
        assertEquals("赵师傅", service.memberNames.get("1005"));
    }

    @Test
    public void complaintIsKeptOnceAndARepeatOrAnIncompleteOneIsToldWhy() {
        start();
        ComplainPopup popup = view.complainPopup;
        // Drives the submit listener directly with a preset order and phone, skipping the dialog.
        ComplainSubmitListener submit = new ComplainSubmitListener(popup);
        popup.orderId = "5001";
        popup.tel = "13800000001";
        popup.complainEdit.setText("绕路");
        submit.onClick(null, DialogInterface.BUTTON_POSITIVE);
        assertTrue(Harness.await(() -> "投诉成功".equals(ShadowToast.getTextOfLatestToast())));
        // Besides going to the server, the complaint is kept as a single row in the local
        // tab_complain table.
        Cursor rows = view.GetNoteDB().database.rawQuery("select order_id, tel, content from tab_complain", null);
        assertTrue(rows.moveToFirst());
        assertEquals(1, rows.getCount());
        assertEquals("5001|13800000001|绕路", rows.getString(0) + "|" + rows.getString(1) + "|" + rows.getString(2));
        rows.close();

        // The same order again answers already-complained. A null tel answers incomplete.
        submit.onClick(null, DialogInterface.BUTTON_POSITIVE);
        assertTrue(Harness.await(() -> "已投诉".equals(ShadowToast.getTextOfLatestToast())));
        popup.orderId = "5002";
        popup.tel = null;
        submit.onClick(null, DialogInterface.BUTTON_POSITIVE);
        assertTrue(Harness.await(() -> "投诉信息不完整".equals(ShadowToast.getTextOfLatestToast())));
        // The server holds one complaint, from the first submit.
        assertEquals(1, Harness.server.complaints.size());
    }

    @Test
    public void voiceNoteIsFetchedStoredAndReplayedFromTheWaitListAndARefusedFetchEndsEmpty() throws Exception {
        AtomicInteger pcm = new AtomicInteger();
        AtomicInteger loud = new AtomicInteger();
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
            // Counts PCM bytes, and the non-zero ones among them, only for the voice player's
            // track.
            if (track != service.voice.audioTrack) return;
            pcm.addAndGet(data.length);
            for (byte b : data) if (b != 0) loud.incrementAndGet();
        };
        ShadowAudioTrack.addAudioDataListener(listener);
        start();
        // The bytes the server serves for note 9002, which the screen fetches and stores after
        // login.
        byte[] voice = Files.readAllBytes(Paths.get("stubs/data/voice/9002.bin"));
        assertTrue(Harness.await(() -> view.GetNoteVoiceBO(9002) != null));
        VoiceBO stored = view.GetNoteVoiceBO(9002);
        assertArrayEquals(voice, stored.voiceData);
        assertEquals(voice.length, stored.voiceDataLength);

        view.findViewById(R.id.Button_Wait).performClick();
        WaitOrderPopup popup = view.waitOrderPopup;
        int position = popup.notes.indexOf(popup.findNote(9002));
        View row = popup.adapter.getView(position, null, popup.listView);
        // Clicking the note's row replays its stored voice.
        popup.listView.performItemClick(row, position, position);
        // Each 10-byte code frame decodes to 320 bytes of PCM.
        assertTrue(Harness.await(() -> pcm.get() == voice.length / 10 * 320 && !service.voice.isPlaying()));
        // Non-zero bytes show that real audio was written rather than silence.
        assertTrue(loud.get() > 0);
        ShadowAudioTrack.removeAudioDataListener(listener);

        // The engine asks again with a wrong key: the server refuses, the engine is told no voice.
        service.setSelectedNoteId(9002);
        assertEquals(0, service.last_error_noteid);
        // The key k0000 is refused, so the engine records 9002 as last_error_noteid.
        PocEngine.GetNoteVoice(9002, 1001, "http://voice.dispatch-server.example/voice", "9002", "k0000");
        // Waits longer than await's default ten seconds.
        assertTrue(Harness.await(() -> service.last_error_noteid == 9002, 20000));

        // A voice server that sends no Content-Length: the voice ends where the connection does.
        ServerSocket plain = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // With no Content-Length and Connection: close, the body ends when the socket closes.
        byte[] head = "HTTP/1.1 200 OK\r\nConnection: close\r\n\r\n".getBytes();
        // A latch already at zero lets the 30 voice bytes follow the head at once.
        answerOnce(plain, head, new CountDownLatch(0), Arrays.copyOf(voice, 30));
        PocEngine.GetNoteVoice(9002, 1001, "http://127.0.0.1:" + plain.getLocalPort() + "/voice", "9002", "k9002");
        // The stored voice is exactly the 30 bytes sent.
        assertTrue(Harness.await(() -> view.GetNoteVoiceBO(9002).voiceDataLength == 30));
        plain.close();
    }

    /** Answers one request on the socket: the reply, then the rest once the gate opens. */
    static void answerOnce(ServerSocket server, byte[] reply, CountDownLatch gate, byte[] rest) {
        // Runs on its own thread, so the test can make the request from the main one.
        new Thread(() -> {
            try (Socket client = server.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                while (!request.readLine().isEmpty()) ;
                OutputStream out = client.getOutputStream();
                out.write(reply);
                out.flush();
                // Holds back the rest of the reply until the test opens the gate.
                gate.await();
                out.write(rest);
                out.flush();
            } catch (Exception e) {
                // the client went away
            }
        }).start();
    }

    @Test
    public void crashesAreReportedAndTheCrashScreenOffersRestartOrExit() {
        String trace = "java.lang.IllegalStateException: 录音失败\n\tat com.jaltatix.car.audio.Voice.StartRecord";
        Intent intent = new Intent(app, PatchDialogActivity.class).putExtra("ErrorContent", trace);
        ActivityController<PatchDialogActivity> crash = Robolectric.buildActivity(PatchDialogActivity.class, intent).setup();
        // Launching the crash screen with a trace sends it to the server before setup returns.
        assertTrue(Harness.server.exceptions.contains(trace));
        crash.windowFocusChanged(true);
        // Gaining focus schedules the dialog, which shows within three seconds of looper time and
        // offers restart and exit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("重新启动", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        crash.windowFocusChanged(true);
        // Destroying before the three seconds pass leaves the first dialog as the latest one.
        crash.pause().stop().destroy(); // before its dialog is due: none shows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());

        service = Harness.service();
        // handleException reports device fields such as MODEL and versionName along with the
        // trace; it is the second report the server holds.
        service.handleException(new IllegalArgumentException("播放失败"));
        assertTrue(Harness.await(() -> Harness.server.exceptions.size() == 2));
        String report = Harness.server.exceptions.get(1);
        assertTrue(report.contains("MODEL=" + Build.MODEL + "\n"));
        assertTrue(report.contains("versionName="));
        assertTrue(report.contains("java.lang.IllegalArgumentException: 播放失败"));
    }

    @Test
    public void protocolAndPrivacyShowStyledMarkdownOrLoadFail() throws Exception {
        launch();
        ProtocolPopup popup = view.protocolPopup;
        // Both texts start loading when the popup is created; each leaves its loading text once
        // the answer arrives.
        assertTrue(Harness.await(() -> !popup.protocolText.equals("加载中…") && !popup.privacyText.equals("加载中…")));
        view.findViewById(R.id.Button_Protocol).performClick();
        assertEquals("用户协议", popup.titleText.getText().toString());
        Spanned text = (Spanned) popup.contentText.getText();
        assertTrue(text.toString().startsWith("派车对讲用户协议\n"));
        // The first 8 characters, the heading, carry one size span. The 7-character section title
        // is bold, and the ** markers are gone from the text.
        assertEquals(1, text.getSpans(0, 8, RelativeSizeSpan.class).length);
        int bold = text.toString().indexOf("一、服务内容：");
        StyleSpan[] spans = text.getSpans(bold, bold + 7, StyleSpan.class);
        assertEquals(Typeface.BOLD, spans[0].getStyle());
        assertFalse(text.toString().contains("**"));
        view.findViewById(R.id.Button_Privacy).performClick();
        assertTrue(popup.contentText.getText().toString().startsWith("派车对讲隐私政策\n"));
        assertTrue(Harness.server.requests.containsAll(List.of(
                "https://www.vendor.example/DownloadServer/download/protocol/protocol_pttcar_user.md",
                "https://www.vendor.example/DownloadServer/download/protocol/protocol_pttcar_privacy.md")));

        // Every request now fails, so a new popup sets both texts to the load-failed text, and
        // showProtocol displays it.
        Harness.deadProxy();
        ProtocolPopup failed = new ProtocolPopup(view);
        assertTrue(Harness.await(() -> failed.protocolText.equals("加载失败") && failed.privacyText.equals("加载失败")));
        failed.showProtocol("用户协议", 1);
        assertEquals("加载失败", failed.contentText.getText().toString());
    }

    /**
     * Opens the version dialog and confirms the given version, which starts the download.
     */
    void update(String version) {
        view.findViewById(R.id.Button_Update).performClick();
        view.versionDialog.versionEdit.setText(version);
        view.versionDialog.yesButton.performClick();
    }

    @Test
    public void updateDownloadsAndInstallsReportsAMissingFileAndStopsOnCancel() throws Exception {
        launch();
        ApkDownloader downloader = view.apkDownloader;
        while (shadowOf(view).getNextStartedActivity() != null) ;
        // The server has no file for 9.9 and answers 404.
        update("9.9");
        assertTrue(Harness.await(() -> "下载失败:404".equals(ShadowToast.getTextOfLatestToast())));

        // For 1.1 the install intent holds a content URI under the app's fileProvider authority
        // and the APK MIME type, and the file behind it matches the served bytes.
        update("1.1");
        assertTrue(Harness.await(() -> shadowOf(view).peekNextStartedActivity() != null));
        Intent install = shadowOf(view).getNextStartedActivity();
        Uri uri = install.getData();
        assertEquals("content", uri.getScheme());
        assertEquals(app.getPackageName() + ".fileProvider", uri.getAuthority());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/download/apk/pttcar_1.1.apk")),
                Files.readAllBytes(Paths.get(uri.getPath())));
        assertEquals(100, downloader.progressBar.getProgress());
        assertTrue(Harness.await(() -> !downloader.downloadThread.isAlive() && !downloader.progressDialog.isShowing()));

        // A server that sends half the file, then the rest only after the cancel.
        CountDownLatch cancelled = new CountDownLatch(1);
        ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        byte[] head = "HTTP/1.1 200 OK\r\nContent-Length: 2048\r\n\r\n".getBytes();
        // The head declares 2048 bytes and 1024 are sent with it, so progress reaches 50; the
        // other 1024 wait for the latch.
        answerOnce(slow, Arrays.copyOf(head, head.length + 1024), cancelled, new byte[1024]);
        // Sends http requests to the slow socket; tearDown's useAsProxy undoes this.
        System.setProperty("http.proxyPort", String.valueOf(slow.getLocalPort()));
        update("1.2");
        assertTrue(Harness.await(() -> downloader.progressBar.getProgress() == 50));
        // Cancel sets downloader.cancelled. Opening the gate afterwards sends the rest, so the
        // blocked read returns and the thread can end.
        downloader.progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(Harness.await(() -> downloader.cancelled));
        cancelled.countDown();
        assertTrue(Harness.await(() -> !downloader.downloadThread.isAlive()));
        Harness.idle(100);
        // A cancelled download starts no install, and its dialog is closed.
        assertNull(shadowOf(view).getNextStartedActivity());
        assertFalse(downloader.progressDialog.isShowing());
        slow.close();
    }
}
