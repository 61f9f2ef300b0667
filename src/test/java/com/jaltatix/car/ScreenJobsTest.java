/*
 * Robolectric tests of MainView's jobs against a real PocService, its engine and StubServer. Each
 * test launches through Harness, then waits with Harness.await while worker threads and the main
 * looper run, and checks views, service state and what the server recorded. start() stores an
 * account first, so the engine logs in and two notes arrive in the wait popup: 9001 as text and
 * 9002 as voice. Tests of the login panel call launch() alone. EngineCalls replaces
 * service.pocEngine where a test must see what the screen handed to the engine.
 */
package com.jaltatix.car;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.popup.ComplainPopup;
import app.popup.WaitOrderPopup;
import app.util.AppHelper;

import com.jaltatix.entity.Note;
import com.jaltatix.pttcar.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/** The screen's jobs: MainView, its popups and dialogs, with PocService, the engine and the server. */
@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by launch(). Every test calls launch() or start(), and tearDown relies on controller and
     * service being set.
     */
    PocService service;
    ActivityController<MainView> controller;
    MainView view;

    /** Records what the screen hands to the engine where the engine keeps no readable trace. */
    static class EngineCalls extends PocEngine {
        /**
         * Stays -1 until the screen calls SetPlayNoteMode, so a test can tell "never called" from
         * any real mode.
         */
        int playNoteMode = -1;
        /**
         * Null until SetGps is called; afterwards it holds the last latitude and longitude passed.
         */
        float[] gps;

        EngineCalls(PocService service) {
            super(service);
        }

        @Override
        public int SetPlayNoteMode(int mode) {
            // Records the mode, then delegates, so the engine still acts on it.
            playNoteMode = mode;
            return super.SetPlayNoteMode(mode);
        }

        @Override
        public void SetGps(float lat, float lng) {
            gps = new float[]{lat, lng};
            super.SetGps(lat, lng);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Harness starts the server only while its static field is null, so later tests reuse it
        // along with the requests and complaints it has recorded.
        Harness.server();
    }

    @After
    public void tearDown() {
        // Destroys the activity before the service it was bound to.
        controller.destroy();
        Harness.stop(service);
    }

    void launch() {
        // Harness.service() clears the static singletons and registers the service for binding
        // before the activity is built, so the activity's bind finds it.
        service = Harness.service();
        controller = Harness.launch();
        view = controller.get();
    }

    /** Launches with the stored account, as after an earlier login, until the pushed notes wait. */
    void start() {
        Harness.storeAccount("zhang", "123456");
        launch();
        // Login and the notes' arrival run on worker threads; await pumps the main looper until
        // both notes are in the popup.
        assertTrue(Harness.await(() -> view.waitOrderPopup.notes.size() == 2));
    }

    View row(int position) {
        WaitOrderPopup popup = view.waitOrderPopup;
        // Passing a null convertView makes the adapter build a new row each call, so assertions
        // see the note's current state.
        return popup.adapter.getView(position, null, popup.listView);
    }

    TextView request(int position) {
        return row(position).findViewById(R.id.TextView_wait_request);
    }

    String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    int background(View row) {
        // Rows are expected to carry a ColorDrawable background; any other drawable makes this
        // cast throw.
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    @Test
    public void waitPopupListsPushedNotesByTypeAndCountsActiveOnes() {
        start();
        view.waitButton.performClick();
        assertTrue(view.waitOrderPopup.isShowing());
        // The label counts the active notes, both of them here.
        assertEquals("等待(2)", view.waitButton.getText().toString());

        // Row 0 is the text note and row 1 the voice note, in the order the notes arrived.
        View textNote = row(0);
        assertEquals(View.VISIBLE, textNote.findViewById(R.id.LinearLayout_order_text).getVisibility());
        assertEquals(View.GONE, textNote.findViewById(R.id.LinearLayout_order_voice).getVisibility());
        assertEquals("火车东站", text(textNote, R.id.TextView_start));
        assertEquals("西湖文化广场", text(textNote, R.id.TextView_end));
        assertEquals("2026-12-17 08:30:00", text(textNote, R.id.TextView_time2));
        assertEquals("抢单", text(textNote, R.id.TextView_wait_request));
        assertTrue(textNote.findViewById(R.id.TextView_wait_request).isEnabled());
        assertEquals(view.getColor(R.color.white), background(textNote));

        View voiceNote = row(1);
        assertEquals(View.GONE, voiceNote.findViewById(R.id.LinearLayout_order_text).getVisibility());
        assertEquals("2026-12-17 08:31:00", text(voiceNote, R.id.TextView_time));
        assertEquals("13800000002", text(voiceNote, R.id.TextView_voice_tel));
        assertEquals("未播放", text(voiceNote, R.id.TextView_wait_request));
        // A voice note's request button stays disabled with the not-played label until its voice
        // has played, as the next test shows.
        assertFalse(voiceNote.findViewById(R.id.TextView_wait_request).isEnabled());
    }

    @Test
    public void turnsShowPendingNotesAndPlayThemOnlyWhileReceivingOrders() {
        AtomicInteger engineBytes = new AtomicInteger();
        // Counts only bytes written to PocEngine.audioTrack, so writes to any other track are
        // ignored.
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
            if (track == PocEngine.audioTrack) engineBytes.addAndGet(data.length);
        };
        ShadowAudioTrack.addAudioDataListener(listener);
        start();
        byte[] buffer = new byte[Tts.TTS_MAX];
        // Encodes the destination text as the service would speak it, which gives the exact bytes
        // m_playData must hold once the text note is spoken. copyOf trims the buffer to the length
        // EncodeTTS returns.
        byte[] speech = Arrays.copyOf(buffer, service.EncodeTTS("西湖文化广场", 6, buffer));

        // Receive-order off: the turner still shows both notes in turn, but nothing plays.
        assertTrue(Harness.await(() -> view.noteText.getText().toString().equals("火车东站 → 西湖文化广场")));
        assertTrue(Harness.await(() -> view.noteText.getText().toString().equals("13800000002")));
        // Waits 300 ms, so any playback that had started would show before the negative checks.
        Harness.idle(300);
        assertFalse(Arrays.equals(speech, service.tts.m_playData));
        assertEquals(0, engineBytes.get());
        assertFalse(service.noteHasPlay(9002));
        assertEquals("未播放", request(1).getText().toString());

        // Receive-order on: after the next login's push the text note is spoken, the voice note
        // played by the engine, and its request button opens.
        view.receiveOrderCheck.performClick();
        // Logging out and back in makes the notes arrive again, this time with receive-order on.
        service.LogOut();
        service.OnLogin();
        assertTrue(Harness.await(() -> Arrays.equals(speech, service.tts.m_playData)));
        assertEquals("火车东站 → 西湖文化广场", view.noteText.getText().toString());
        // Note 9002 is marked played and the engine has written audio; by then the turner has
        // moved on to the voice note's phone number.
        assertTrue(Harness.await(() -> service.noteHasPlay(9002) && engineBytes.get() > 0));
        assertEquals("13800000002", view.noteText.getText().toString());
        TextView button = request(1);
        assertTrue(button.isEnabled());
        assertEquals("抢单", button.getText().toString());
        // The audio data listener list is static, so the listener is removed before the test ends.
        ShadowAudioTrack.removeAudioDataListener(listener);
    }

    @Test
    public void requestButtonAsksEngineGrantedNoteReceivedRepeatInvalid() {
        start();
        view.waitButton.performClick();
        Note note = view.waitOrderPopup.findNote(9001);
        // First press: the server grants 9001, so the note becomes received and its id is the
        // service's received note id, while the button keeps its request label.
        request(0).performClick();
        assertTrue(Harness.await(() -> note.status == Note.Status_Received));
        assertTrue(service.isReceivedNote(9001));
        assertEquals(9001, service.getReceivedNoteId());
        assertEquals("抢单", request(0).getText().toString());

        // A second press on the same note is refused: the note turns invalid, its button is
        // disabled and relabelled, and its row is greyed.
        request(0).performClick();
        assertTrue(Harness.await(() -> note.status == Note.Status_Invalid));
        TextView button = request(0);
        assertFalse(button.isEnabled());
        assertEquals("已失效", button.getText().toString());
        assertEquals(view.getColor(R.color.gray), background(row(0)));
    }

    @Test
    public void cancelledAndOverlappedNotesGreyOutAndGoWhenThePopupCloses() {
        start();
        // EngineCalls wraps the same service, so the play note mode set when the popup closes can
        // be read afterwards.
        EngineCalls engine = new EngineCalls(service);
        service.pocEngine = engine;
        // Receive-order on, so the turner plays notes.
        view.receiveOrderCheck.performClick();
        view.waitButton.performClick();
        WaitOrderPopup popup = view.waitOrderPopup;

        // Raises the engine's static cancel callback for 9001. Its message goes to infoText, and
        // the active count drops to 1.
        PocEngine.CancelNote(9001, (char) 1, "火车东站", "13800000001", "乘客已取消订单");
        assertTrue(Harness.await(() -> popup.findNote(9001).status == Note.Status_Invalid));
        assertEquals("乘客已取消订单", view.infoText.getText().toString());
        assertEquals("等待(1)", view.waitButton.getText().toString());
        View cancelled = row(0);
        assertEquals(view.getColor(R.color.gray), background(cancelled));
        assertEquals("已失效", text(cancelled, R.id.TextView_wait_request));
        // Clicking an invalid row selects nothing, so selectedId stays 0, and the turner's current
        // order is 9002, the only active note.
        popup.listView.performItemClick(cancelled, 0, 0);
        assertEquals(0, popup.selectedId);
        assertEquals(9002, view.noteTurner.GetCurOrder().id);

        // noteText stays empty while the popup is open. Dismissing it removes the invalid note,
        // leaving one, sets play note mode 3 on the engine and lets the turner show 9002's phone
        // number.
        assertEquals("", view.noteText.getText().toString());
        popup.popupWindow.dismiss();
        assertEquals(1, popup.notes.size());
        assertEquals(3, engine.playNoteMode);
        assertEquals("13800000002", view.noteText.getText().toString());

        // An overlap cancel also greys 9002. The service records it as overlapped, and neither the
        // button nor the turner counts any active note.
        PocEngine.CancelOverlapNote(9002);
        assertTrue(Harness.await(() -> popup.findNote(9002).status == Note.Status_Invalid));
        assertTrue(service.IsOverlapNote(9002));
        assertEquals(view.getColor(R.color.gray), background(row(0)));
        assertEquals("等待(0)", view.waitButton.getText().toString());
        assertEquals(0, view.noteTurner.GetWaitNoteCount());
    }

    @Test
    public void complaintOnShownNoteNeedsTextAndConfirmation() throws Exception {
        start();
        // The complaint targets the note the turner is showing, and noteText carries a tag once a
        // note is shown. The popup fills in that note's passenger phone.
        assertTrue(Harness.await(() -> view.noteText.getTag() != null));
        view.findViewById(R.id.Button_Complain).performClick();
        ComplainPopup popup = view.complainPopup;
        assertTrue(popup.popupWindow.isShowing());
        assertEquals("13800000001", popup.userTelView.getText().toString());
        // Complaints pile up on the shared server, so the new one is looked up at index sent.
        int sent = Harness.server().complaints.size();

        popup.complainButton.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming with empty text only shows the empty-content toast: nothing is sent and the
        // popup stays open.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.idle(300);
        assertEquals("投诉内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, Harness.server().complaints.size());
        assertTrue(popup.popupWindow.isShowing());

        popup.complainEdit.setText("乘客爽约");
        popup.complainButton.performClick();
        confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation message names the passenger's phone number.
        assertEquals("确定投诉该乘客(13800000001)?",
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Harness.await(() -> !popup.popupWindow.isShowing()));
        // The server receives the order id, 1001, the passenger phone and the typed text, in that
        // order.
        assertArrayEquals(new String[]{"9001", "1001", "13800000001", "乘客爽约"},
                Harness.server().complaints.get(sent));
        assertEquals("投诉成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginPanelRefusesAWrongPasswordAndLogsInTheTypedAccount() {
        launch();
        // With no stored account, the service is still offline after a moment and the login panel
        // shows.
        Harness.idle(300);
        assertEquals(PocService.OffLine, service.GetCurrentState());
        assertEquals(View.VISIBLE, view.loginLayout.getVisibility());

        // The server refuses this password for the account: the error text shows, and state and
        // panel are unchanged.
        view.accountEdit.setText("li");
        view.passwordEdit.setText("123456");
        view.findViewById(R.id.Button_Login).performClick();
        assertTrue(Harness.await(() -> view.infoText.getText().toString().equals("账号或密码错误")));
        assertEquals(PocService.OffLine, service.GetCurrentState());
        assertEquals(View.VISIBLE, view.loginLayout.getVisibility());

        // With the accepted password, the panel hides and the service goes online. The title and
        // the single group come from the server, and the typed account and password are stored for
        // the next launch.
        view.passwordEdit.setText("654321");
        view.findViewById(R.id.Button_Login).performClick();
        assertTrue(Harness.await(() -> view.loginLayout.getVisibility() == View.GONE));
        assertEquals(PocService.OnLine, service.GetCurrentState());
        assertTrue(Harness.await(() -> view.getTitle().toString().equals("李师傅")));
        assertEquals(1, view.groupAdapter.getCount());
        assertEquals("一车队", view.groupAdapter.getItem(0));
        assertEquals("li", AppHelper.getSetting(app, "Account", null));
        assertEquals("654321", AppHelper.getSetting(app, "Password", null));
        // The loading dialog is the latest dialog created, and it has been dismissed by the end of
        // login.
        assertSame(view.loadingDialog.dialog, ShadowDialog.getLatestDialog());
        assertFalse(view.loadingDialog.dialog.isShowing());
    }

    @Test
    public void floatingButtonTalksWhileHeldAndMovesWhenDragged() {
        start();
        View button = view.pttFloatView.findViewById(R.id.LinearLayout_pttSpeak);
        // ACTION_DOWN at (40, 30) starts recording at once; the speaking message arrives
        // asynchronously.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 30, 0));
        assertTrue(service.hasStartRecord);
        assertTrue(Harness.await(() -> view.infoText.getText().toString().equals("张师傅 正在讲话")));

        // The view follows the drag and keeps the touch offset: x = 300 − 40 = 260, and y = 500 −
        // statusBarHeight − 30.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300, 500, 0));
        assertEquals(260, view.pttFloatView.layoutParams.x);
        assertEquals(500 - AppHelper.statusBarHeight - 30, view.pttFloatView.layoutParams.y);

        // Release stops recording and clears the message.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 500, 0));
        assertFalse(service.hasStartRecord);
        assertTrue(Harness.await(() -> view.infoText.getText().toString().isEmpty()));

        // A press that the system cancels ends the talk as a release does.
        Harness.idle(PocService.MinVoiceInterval);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 30, 0));
        assertTrue(service.hasStartRecord);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 40, 30, 0));
        assertFalse(service.hasStartRecord);
    }

    @Test
    public void alertClosesOnOkAndGpsPromptShowsOnlyWhileGpsIsOff() {
        LocationManager locations = app.getSystemService(LocationManager.class);
        // GPS is on at launch, so no prompt dialog appears.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        AtomicInteger done = new AtomicInteger();
        // showAlertDialog returns the dialog it shows; the callback passed in runs when OK is
        // pressed, and here it is counted.
        AlertDialog alert = AppHelper.showAlertDialog(view, null, "求救信息已发出", R.color.info, done::incrementAndGet);
        assertTrue(alert.isShowing());
        assertEquals("求救信息已发出", text(alert.getWindow().getDecorView(), R.id.TextView_message));
        alert.findViewById(R.id.Button_ok).performClick();
        // Runs what the OK click posted before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());
        assertEquals(1, done.get());

        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With GPS off the prompt shows. Its negative button finishes the activity and stops
        // PocService.
        AppHelper.promptEnableGps(view);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals("定位服务未开启，请打开定位",
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.isFinishing());
        assertEquals(PocService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void gpsFixReachesEngineNetworkFixOnlyWithoutRecentGps() {
        launch();
        // Installed after launch so that later SetGps calls are recorded.
        EngineCalls engine = new EngineCalls(service);
        service.pocEngine = engine;
        LocationManager locations = app.getSystemService(LocationManager.class);

        // No GPS fix yet: the network fix is used; after a GPS fix it is not, for a minute.
        shadowOf(locations).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 30.5f, 120.5f, 0));
        // A network location at second 0 reaches the engine because no GPS reading has come yet.
        Harness.idle(50);
        assertArrayEquals(new float[]{30.5f, 120.5f}, engine.gps, 0f);

        // A GPS location replaces it.
        shadowOf(locations).simulateLocation(fix(LocationManager.GPS_PROVIDER, 30.25f, 120.15f, 0));
        Harness.idle(50);
        assertArrayEquals(new float[]{30.25f, 120.15f}, engine.gps, 0f);

        // A network location 40 s later is held back, because the GPS reading is less than a
        // minute old.
        shadowOf(locations).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 30.75f, 120.75f, 40));
        Harness.idle(50);
        assertArrayEquals(new float[]{30.25f, 120.15f}, engine.gps, 0f);
    }

    /** A fix taken at the given second: fixes closer than the update interval are not delivered. */
    Location fix(String provider, float lat, float lng, long second) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Seconds become nanoseconds, e.g. second 40 gives 40000000000 ns.
        location.setElapsedRealtimeNanos(second * 1000000000L);
        return location;
    }
}
