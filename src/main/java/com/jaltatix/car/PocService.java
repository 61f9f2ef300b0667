/*
 * Runs as an Android service that fronts a PocEngine push-to-talk engine: most public methods
 * forward straight to the engine, while notification methods such as IncomeNote, UpdateGroup and
 * ShowLoginView post to the service's own Handler and then reach the bound MainView, either as a
 * Message whose what code is one of the constants near the end of the class or by a direct
 * MainView call. onCreate builds the engine, voice player, TTS, sound pool, broadcast receiver and
 * call listener, then starts a thread that runs the engine loop; onPostTaskRun later logs in with
 * stored credentials. Per-note state (finished, received, played, errors, overlaps) is kept in
 * maps keyed by note id, and group and user lists are cached in static lists rebuilt from the
 * engine on request. Nothing reaches the view until setMainView has supplied a MainView and its
 * handler.
 */
package com.jaltatix.car;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import b.b.k.q;

import app.location.CallStateListener;
import app.task.UserBySimTask;
import app.task.MemberNamesTask;
import app.task.NoteVoiceTask;
import app.task.RawRequestTask;
import app.task.ResultCallback;
import app.task.ServiceContext;
import app.util.AppHelper;
import app.util.MiscUtil;
import app.util.UserComparator;

import com.jaltatix.car.audio.Voice;
import com.jaltatix.entity.Group;
import com.jaltatix.entity.Note;
import com.jaltatix.entity.User;
import com.jaltatix.entity.VoiceBO;
import com.jaltatix.pttcar.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;


/**
 * Field initialisers and the constructor run before onCreate, so the SoundPool and its three-slot
 * SoundId array exist before initSoundPool fills them; pocEngine, voice and tts stay null until
 * initData runs, so the forwarding methods must not be called before onCreate.
 */
public class PocService extends Service {

    public int CalFee(int type, int length) {
        return pocEngine.CalFee(type, length);
    }

    public long GetDefaultGroupId() {
        return pocEngine.GetDefaultGroupId();
    }


    public int setLanguage(int language) {
        return pocEngine.SetLanguage(language);
    }


    /**
     * The view check runs inside the posted Runnable, on the thread that owns handler, so it sees
     * whichever view is bound when the post runs rather than at call time; with no view handler
     * bound, the update is dropped, not queued.
     */
    public void UpdateUserList() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (mainViewHandler != null) {
                    Message message = mainViewHandler.obtainMessage(UpdateUserList);
                    mainViewHandler.sendMessage(message);
                }
            }
        });
    }

    public int EndPTT() {
        return pocEngine.EndPTT();
    }

    public int StartPTT() {
        return pocEngine.StartPTT();
    }

    /**
     * A null VoiceBO is ignored; the data has to be handed to voice with saveData before
     * StartPlay, because StartPlay plays what was last saved.
     */
    public void PlayNote(VoiceBO voiceBO) {
        if (voiceBO != null) {
            voice.saveData(voiceBO.voiceData);
            voice.StartPlay();
        }
    }

    /**
     * Searches only the active group, resolved through getActiveGroupIdx, which falls back to
     * index 0 when the active id is not found. The loop does not stop early, so when an id appears
     * twice the last match wins; null comes back when no member has the id.
     */
    public User getUser(long userId) {
        int activeGroupIdx = getActiveGroupIdx();
        int groupUserCount = GroupUserCount(activeGroupIdx);
        User user = null;
        for (int i = 0; i < groupUserCount; i++) {
            if (GetGroupUserId(activeGroupIdx, i) == userId) {
                user = new User();
                user.name = GetGroupUserName(activeGroupIdx, i);
                user.status = GetGroupUserStatus(activeGroupIdx, i);
                user.id = GetGroupUserId(activeGroupIdx, i);
            }
        }
        return user;
    }


    public int StopVoice() {
        return pocEngine.StopVoice();
    }


    public int StartVoice() {
        return pocEngine.StartVoice();
    }

    public void SendUserData(long userId, byte[] data) {
        pocEngine.SendUserData(userId, data);
    }

    public void SendUserMsg(long userId, String msg) {
        pocEngine.SendUserMsg(userId, msg);
    }


    public long GetGroupId(int groupinx) {
        return pocEngine.GetGroupId(groupinx);
    }

    public String GetGroupName(int groupinx) {
        return pocEngine.GetGroupName(groupinx);
    }

    public long GetGroupUserId(int groupinx, int userinx) {
        return pocEngine.GetGroupUserId(groupinx, userinx);
    }

    public String GetGroupUserName(int groupinx, int userinx) {
        return pocEngine.GetGroupUserName(groupinx, userinx);
    }

    public int GetGroupUserStatus(int groupinx, int userinx) {
        return pocEngine.GetGroupUserStatus(groupinx, userinx);
    }

    public int GetNoteCount() {
        return pocEngine.GetNoteCount();
    }

    public byte[] GetNoteData(int noteinx) {
        return pocEngine.GetNoteData(noteinx);
    }

    public String GetNoteDes(int noteinx) {
        return pocEngine.GetNoteDes(noteinx);
    }

    public long GetNoteId(int noteinx) {
        return pocEngine.GetNoteId(noteinx);
    }

    /**
     * Ids are added by AddOverlapNote, including every call to CancelOverlapNote, and checked by
     * IsOverlapNote; nothing in this class removes them.
     */
    public HashSet<Long> noteIds_overlap = new HashSet<Long>();

    public void AddOverlapNote(long noteId) {
        noteIds_overlap.add(noteId);
    }

    /**
     * HashSet.contains gives a primitive boolean, so the boxed result here is never null.
     */
    public Boolean IsOverlapNote(long noteId) {
        return noteIds_overlap.contains(noteId);
    }

    public int GetNoteLength(int noteinx) {
        return pocEngine.GetNoteLength(noteinx);
    }

    /**
     * Finished wins over received: an id in both noteIds_finished and noteIds_received reports
     * Status_Finished, and an id in neither reports Status_Wait.
     */
    public int getNoteStatus(long noteId, String noteTime) {
        if (isFinishedNote(noteId)) {
            return Note.Status_Finished;
        }
        if (isReceivedNote(noteId)) {
            return Note.Status_Received;
        }
        return Note.Status_Wait;
    }

    public int GetNoteSupportMsg(int noteinx) {
        return pocEngine.GetNoteSupportMsg(noteinx);
    }

    public String GetNoteSrc(int noteinx) {
        return pocEngine.GetNoteSrc(noteinx);
    }

    public String GetNoteTel(int noteinx) {
        return pocEngine.GetNoteTel(noteinx);
    }

    public int GetNoteType(int noteinx) {
        return pocEngine.GetNoteType(noteinx);
    }

    public String GetNoteDatetime(int index) {
        return pocEngine.GetNoteDatetime(index);
    }

    public String GetAccount() {
        return pocEngine.GetAccount();
    }

    public String GetPassword() {
        return pocEngine.GetPwd();
    }


    public int GetPrivilege() {
        return pocEngine.GetPrivilege();
    }

    public String GetUrl() {
        return pocEngine.GetUrl();
    }

    public int GroupCount() {
        return pocEngine.GroupCount();
    }

    public int GroupUserCount(int groupinx) {
        return pocEngine.GroupUserCount(groupinx);
    }

    public long GetActiveGroupId() {
        return pocEngine.GetActiveGroupId();
    }

    public String GetActiveGroupName() {
        return pocEngine.GetActiveGroupName();
    }

    /**
     * Maps the active group id to its list position through getGroupIdx, which gives 0 when the id
     * is absent, for example while not in any group, so the first group is used then.
     */
    public int getActiveGroupIdx() {
        return getGroupIdx(GetActiveGroupId());
    }

    public int GroupIsMonitor(int groupinx) {
        return pocEngine.GroupIsMonitor(groupinx);
    }

    public int GroupIsTmpGroup(int groupinx) {
        return pocEngine.GroupIsTmpGroup(groupinx);
    }

    public int AddMonitorGroup(long groupId) {
        return pocEngine.AddMonitorGroup(groupId);
    }

    public int RemoveMonitorGroup(long groupId) {
        return pocEngine.RemoveMonitorGroup(groupId);
    }

    public long GetId() {
        return pocEngine.GetID();
    }

    public int GetCurrentState() {
        return pocEngine.GetCurrentState();
    }

    public String GetSelfName() {
        return pocEngine.GetSelfName();
    }

    public int SetPlayNoteMode(int Mode) {
        return pocEngine.SetPlayNoteMode(Mode);
    }


    /**
     * The status is stored in the static PlayStatus before the engine sees it, so GetPlayStatus
     * returns the new value whatever the engine returns.
     */
    public int SetTTSStatus(int status) {
        SetPlayStatus(status);
        return pocEngine.SetTTSStatus(status);
    }

    public int GetTmpGroupStatus() {
        return pocEngine.HasTmpGroup();
    }

    public int LeaveGroup() {
        return pocEngine.LeaveGroup();
    }

    public int InviteTmpGroup(long[] Params) {
        return pocEngine.InviteTmpGroup(Params);
    }

    public int Login() {
        return pocEngine.Login();
    }

    public int LogOut() {
        return pocEngine.Logout();
    }

    // Prefixes the message with the caller's line number and file name
    public void LogPoc(String log) {
        // In the trace of a Throwable made here, index 0 is LogPoc itself and index 1 is its
        // direct caller; getLineNumber can be negative and getFileName null when that information
        // is unavailable, and both are then put into the prefix as they are.
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        int lineNumber = caller.getLineNumber();
        String fileName = caller.getFileName();
        pocEngine.LogPoc("[" + lineNumber + "," + fileName + "]:" + log);
    }

    public int CancelLogin() {
        return pocEngine.CancelLogin();
    }

    public int ReportNote() {
        return pocEngine.ReportNote();
    }

    /**
     * The arguments are final so the posted Runnable can capture them; src goes into note.info,
     * while des is passed to the view next to the note rather than inside it.
     */
    public void CancelNote(final long id, final char code,
            final String tel, final String src, final String des) {

        handler.post(new Runnable() {

            @Override
            public void run() {
                if (mainViewHandler != null) {
                    Note note = new Note();
                    note.id = id;
                    note.type = code;
                    note.tel = tel;
                    note.info = src;
                    mainView.CancelNote(note, des);
                }
            }

        });

    }

    /**
     * The id is recorded before posting, so IsOverlapNote is already true for it while the view
     * update is still queued, and it stays recorded even if no view is bound.
     */
    public void CancelOverlapNote(long Id) {
        AddOverlapNote(Id);
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (mainViewHandler != null) {
                    mainView.CancelOverlapNote(Id);
                }
            }
        });
    }

    /**
     * The Message carries a Note with only id and code set; the view tells it apart by the
     * NotifyPendingNote what code.
     */
    public void NotifyPendingNote(final long id, final char code) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (mainViewHandler != null) {
                    Note note = new Note();
                    note.id = id;
                    note.code = code;
                    Message message = mainViewHandler.obtainMessage(NotifyPendingNote, note);
                    mainViewHandler.sendMessage(message);
                }
            }

        });
    }

    /**
     * A NUL code updates receiveNoteNumber to info minus one even when no view is bound, e.g. info
     * 3 gives 2; info itself reaches the view as note.fee.
     */
    public void HandleNoteDetail(final long id, final char code,
            final String tel, final int info, final int Reason) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (code == '\0') {
                    receiveNoteNumber = info - 1;
                }

                if (mainViewHandler != null) {
                    Note note = new Note();
                    note.id = id;
                    note.code = code;
                    note.tel = tel;
                    note.fee = info;
                    note.reason = Reason;
                    Message message = mainViewHandler.obtainMessage(HandleNoteDetail, note);
                    mainViewHandler.sendMessage(message);
                }
            }
        });
    }

    public int SetParam(String szNetAdapter, String szUserName,
            String szPassword) {
        return pocEngine.SetParam(szNetAdapter, szUserName, szPassword);
    }

    public int SetParamEncode(String szNetAdapter, String szUserName,
            String szPassword) {
        return pocEngine.SetParamEncode(szNetAdapter, szUserName, szPassword);
    }

    public int SetUrl(String url) {
        return pocEngine.SetUrl(url);
    }

    /**
     * An error code of -1 for the selected note triggers one replay through PlayNote(long).
     * last_error_noteid remembers the replayed id, so a second error for the same note is not
     * retried: two errors for note 7 cause one replay. Since that field starts at 0, a note with
     * id 0 is not retried.
     */
    public void HandleNoteVoice(final long id, final int errorCode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (errorCode == -1 && id == getSelectedNoteId()
                        && last_error_noteid != id) {
                    PlayNote(id);
                    last_error_noteid = id;
                }

            }
        });
    }

    /**
     * Playback happens only while receiveOrder is set, and any TTS speech is stopped first so the
     * two do not sound together; otherwise -1 is returned without calling the engine.
     */
    public int PlayNote(long NoteId) {
        if (receiveOrder) {
            TTSStop();
            return pocEngine.PlayNote(NoteId);
        }
        return -1;
    }

    public int StopNote(long NoteId) {
        return pocEngine.StopNote(NoteId);
    }

    public void SetPlayMode(int playMode) {
        PlayMode = playMode;
    }

    /**
     * Returns false for ids never passed through SetNoteHadPlay as well as for ids explicitly
     * stored as false.
     */
    public boolean GetNoteHadPlay(long noteId) {
        boolean status = false;
        if (noteIds_hadstart_play.containsKey(noteId)) {
            status = noteIds_hadstart_play.get(noteId);
        }
        return status;
    }

    public int GetPlayMode() {
        return PlayMode;
    }

    public void NotifyPlayStatus(final char code) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (mainViewHandler != null) {
                    Note note = new Note();
                    note.code = code;
                    Message message = mainViewHandler.obtainMessage(NotifyPlayStatus, note);
                    mainViewHandler.sendMessage(message);
                }
            }

        });
    }

    public void SetPlayStatus(int playStatus) {
        PlayStatus = playStatus;
    }

    public int GetPlayStatus() {
        return PlayStatus;
    }

    /**
     * Unlike the other notifiers, this one checks mainView itself and calls it directly instead of
     * sending a Message.
     */
    public void NotifyPlayVoice(final long id, final char code) {

        handler.post(new Runnable() {

            @Override
            public void run() {
                if (mainView != null) {
                    mainView.NotifyPlayVoice(id, code);
                }
            }

        });

    }

    public void NotifyData(final byte[] data, final long source,
            final String name) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mainViewHandler != null) {
                    User user = new User();
                    user.id = source;
                    user.name = name;
                    user.data = data;
                }
            }
        });
    }

    /**
     * The text shown is the sender's name and the message joined by a colon, e.g. "Ann" and "hi"
     * give "Ann:hi".
     */
    public void NotifyMsg(final String msg, final long source,
            final String name) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mainViewHandler != null) {
                    User user = new User();
                    user.id = source;
                    user.name = name;
                    user.message = msg;
                    mainView.SetInfo(name + ":" + msg);
                }
            }
        });
    }

    public void UpdateGroup() {

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mainViewHandler != null) {
                    Message message = mainViewHandler.obtainMessage(UpdateGroup);
                    mainViewHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * arg1 holds the group id cast to int, which keeps only its low 32 bits, and arg2 holds the
     * monitor flag; no object is attached.
     */
    public void UpdateMonitor(final long aGroup, final int aMonitor) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mainViewHandler != null) {
                    Message message = mainViewHandler.obtainMessage(UpdateMonitor, (int) aGroup, aMonitor);
                    mainViewHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * The name travels in Message.obj, with both int arguments set to 0.
     */
    public void UpdateName(final String aName) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mainViewHandler != null) {
                    Message message = mainViewHandler.obtainMessage(UpdateName, 0, 0, aName);
                    mainViewHandler.sendMessage(message);
                }
            }
        });
    }

    public int EnterGroup(long group) {
        return pocEngine.EnterGroup(group);
    }

    /**
     * Posting moves the toast onto the handler's thread, so this can be called from any thread,
     * including the engine thread.
     */
    public void ShowToast(final String info) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AppHelper.showToast(PocService.this, info);
            }
        });
    }

    /**
     * Written by HandleCalFee (the fee) and by HandleNoteDetail (info minus one when its code is
     * NUL); read through getReceiveNoteNumber.
     */
    public int receiveNoteNumber;

    /**
     * receiveNoteNumber is set from fee before the view check, so it changes even with no view
     * bound; length and audioType are not passed on.
     */
    public void HandleCalFee(final int length, final int audioType, final int fee, final char note_status) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                receiveNoteNumber = fee;
                if (mainViewHandler != null) {
                    Note note = new Note();
                    note.fee = fee;
                    note.code = note_status;
                    Message message = mainViewHandler.obtainMessage(HandleCalFee, note);
                    mainViewHandler.sendMessage(message);
                }
            }
        });

    }

    /**
     * Only id and dataLength are set on the Note sent to the view.
     */
    public void HandleNoteVoiceLength(final long id, final int length) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mainViewHandler != null) {
                    Note note = new Note();
                    note.id = id;
                    note.dataLength = length;
                    Message message = mainViewHandler.obtainMessage(HandleNoteVoiceLength,
                            note);
                    mainViewHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Coordinates travel as floats in a Note with only lat and lng set.
     */
    public void HandlePassengerPosition(final float lat, final float lng) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mainViewHandler != null) {
                    Note note = new Note();
                    note.lat = lat;
                    note.lng = lng;
                    Message message = mainViewHandler.obtainMessage(HandlePassengerPosition,
                            note);
                    mainViewHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * The note status char goes into note.code alongside the note id.
     */
    public void HandleReportNote(final long id, final char note_status) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mainViewHandler != null) {
                    Note note = new Note();
                    note.id = id;
                    note.code = note_status;
                    Message message = mainViewHandler.obtainMessage(HandleReportNote, note);
                    mainViewHandler.sendMessage(message);
                }
            }
        });

    }

    /**
     * Copies every detail of the incoming note into a Note sent as Message.obj; with no view
     * handler bound the note is lost here.
     */
    public void IncomeNote(final long id, final int support_msg, final int type, final String dateTime,
            final String src, final String des, final String tel) {

        handler.post(new Runnable() {

            @Override
            public void run() {
                if (mainViewHandler != null) {
                    Note note = new Note();
                    note.id = id;
                    note.supportMsg = support_msg;
                    note.type = type;
                    note.time = dateTime;
                    note.src = src;
                    note.des = des;
                    note.tel = tel;

                    Message message = mainViewHandler.obtainMessage(IncomeNote, note);
                    mainViewHandler.sendMessage(message);
                }
            }

        });

    }

    /**
     * When PlayMode is PlayMode_NotPlay the info is discarded before anything is posted.
     */
    public void SetInfo(final String info, int playMode) {
        if (PlayMode == PlayMode_NotPlay) {
            return;
        }
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (mainViewHandler != null) {
                    Message message = mainViewHandler.obtainMessage(SetInfo, info);
                    mainViewHandler.sendMessage(message);
                }
            }

        });
    }

    /**
     * speakerId is updated on the calling thread before posting, but only when PlayMode is not
     * PlayMode_NotPlay, since the early return comes first.
     */
    public void SetTalker(final long id, final String name, final boolean interrupted) {
        if (PlayMode == PlayMode_NotPlay) {
            return;
        }
        speakerId = id;
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (mainViewHandler != null) {
                    mainView.SetTalker(id, name, interrupted);
                }
            }

        });
    }


    /**
     * The login result travels in arg1 and the error text in obj. When loadAccountPwd has flagged
     * a reload, the flag is cleared before OnLogin so that a later call here does not start a
     * second login.
     */
    public void ShowLoginView(final String strErrorMsg, final int Login_Result) {

        handler.post(new Runnable() {

            @Override
            public void run() {
                if (mainViewHandler != null) {
                    Message message = mainViewHandler.obtainMessage(ShowLoginView, Login_Result, 0, strErrorMsg);
                    mainViewHandler.sendMessage(message);
                }
                if (ReLogin_ReloadAccountPwd) {
                    ReLogin_ReloadAccountPwd = false;
                    OnLogin();
                }

            }

        });
    }


    /**
     * Member names are requested with the id from GetId before posting. While a reload is pending
     * the session is logged out instead of announced, and the flag is left set for ShowLoginView
     * to act on.
     */
    public void ShowUserListView() {
        requestMemberNames(GetId());
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (ReLogin_ReloadAccountPwd) {
                    LogOut();
                    return;
                }
                voiceBroadcast(getString(R.string.loginSuccess), false);
                if (mainViewHandler != null) {
                    Message message = mainViewHandler.obtainMessage(ShowUserListView);
                    mainViewHandler.sendMessage(message);
                }

            }

        });
    }

    public void ShowLoginingView() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (mainViewHandler != null) {
                    Message message = mainViewHandler.obtainMessage(ShowLoginingView);
                    mainViewHandler.sendMessage(message);
                }

            }

        });
    }


    public void ShowLogoutView() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (mainViewHandler != null) {
                    Message message = mainViewHandler.obtainMessage(ShowLogoutView);
                    mainViewHandler.sendMessage(message);
                }

            }

        });
    }

    /**
     * Nothing is sent with one group or none. In a temporary group each member of the active group
     * gets its own "sos" message; otherwise one group message goes to the active group, or to the
     * group at index 1 when not in any group, e.g. with three groups and no active one it uses
     * GetGroupId(1). The dialog appears only if the view is alive.
     */
    public void SendSOSData() {
        if (GroupCount() <= 1) {
            return;
        }
        if (HasTmpGroup()) {
            long activeGroupId = GetActiveGroupId();
            int iPos = getGroupIdx(activeGroupId);
            int iSum = this.GroupUserCount(iPos);
            for (int i = 0; i < iSum; i++) {
                long userId = this.GetGroupUserId(iPos, i);
                this.SendUserMsg(userId, "sos");
            }
        } else {
            long activeGroupId = GetActiveGroupId();
            if (activeGroupId == Group.NotInGroup) {
                activeGroupId = GetGroupId(1);
            }
            SendGroupMsg(activeGroupId, "sos");
        }
        if (mainView != null && !mainView.isFinishing()) {
            AppHelper.showAlertDialog(mainView, null, getString(R.string.sendSOSSuccess), R.color.info, null);
        }
    }

    public void SendCmd() {
        pocEngine.SendCmd();
    }

    public void SetIsClosePtt(boolean isClosePtt) {
        pocEngine.SetIsClosePtt(isClosePtt);
    }

    public void SetSpeakCodec(int Codec) {
        pocEngine.SetAudioFormat(Codec);
    }

    public void SendGroupMsg(long groupId, String msg) {
        pocEngine.SendGroupMsg(groupId, msg);
    }

    public void SendGroupData(long groupId, byte[] xData) {
        pocEngine.SendGroupData(groupId, xData);
    }

    public String getUserName(long uid) {
        return pocEngine.getUserName(uid);
    }

    // Collects app version and device build fields once, then uploads them with the stack trace
    public void handleException(final Exception ex) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                // Both values are taken inside the Runnable so the report task gets the
                // ServiceContext set up by initData.
                ServiceContext serviceContext = appAction;
                Context context = PocService.this;
                // Device details are gathered once per process and cached in the static
                // AppHelper.deviceInfo, so later reports skip the package lookup and reflection.
                if (AppHelper.deviceInfo == null) {
                    HashMap<String, String> info = new HashMap<String, String>();
                    try {
                        PackageInfo packageInfo = context.getPackageManager()
                                .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
                        if (packageInfo != null) {
                            // A missing versionName is stored as the text "null" so the map holds
                            // no null values.
                            String versionName = packageInfo.versionName == null ? "null" : packageInfo.versionName;
                            String versionCode = "" + packageInfo.versionCode;
                            info.put("versionName", versionName);
                            info.put("versionCode", versionCode);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                    // Reads every declared field of Build by reflection; a field whose get or
                    // toString throws, for example one whose value is null, is skipped and the
                    // rest are still collected.
                    for (Field field : Build.class.getDeclaredFields()) {
                        try {
                            field.setAccessible(true);
                            info.put(field.getName(), field.get(null).toString());
                        } catch (Exception e) {
                        }
                    }
                    AppHelper.deviceInfo = info;
                }
                // Each entry becomes a "key=value" line in HashMap iteration order, and the stack
                // trace text is appended after all of them.
                StringBuffer buffer = new StringBuffer();
                for (String key : AppHelper.deviceInfo.keySet()) {
                    buffer.append(key + "=" + AppHelper.deviceInfo.get(key) + "\n");
                }
                String report = buffer.append(MiscUtil.getStackTraceString(ex)).toString();
                try {
                    // The upload runs on the shared thread pool so the handler thread is not
                    // blocked; an exception while starting the task is caught and not rethrown.
                    new RawRequestTask(serviceContext, report).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {
                    q.u("sendException", e.getMessage());
                }
            }
        });
    }

    /**
     * Every bind returns the same PocBinder, through which clients reach this service instance
     * with getService.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        q.L("poc", "onBind");
        return mBinder;
    }

    public int RequestNote(long NoteId) {
        return pocEngine.RequestNote(NoteId);
    }

    /**
     * Does nothing unless OnStartPtt started a recording; the stop time it stores is what
     * OnStartPtt measures its 300 ms gap against.
     */
    public void OnEndPtt() {
        if (hasStartRecord) {
            EndPTT();
            stopRecordTime = System.currentTimeMillis();
            hasStartRecord = false;
        }
    }

    /**
     * A null buffer is passed to the engine as null with length -1; otherwise the length is the
     * whole array.
     */
    public void OnNoteVoice(long NoteId, byte[] buf) {
        if (buf == null) {
            pocEngine.OnNoteVoice(NoteId, null, -1);
        } else {
            pocEngine.OnNoteVoice(NoteId, buf, buf.length);
        }
    }

    /**
     * buf must not be null, because its length is read at once.
     */
    public void PlayData(byte[] buf, boolean interrupt) {
        q.u("PlayData", buf.length + "");
        q.u("interrupt", interrupt + "");
    }

    public int EncodeTTS(String pszText, int Codec, byte[] UserData) {
        return pocEngine.EncodeTTS(pszText, Codec, UserData);
    }

    /**
     * Acts only when offline, and the work is posted to the handler. If either stored credential
     * is missing, nothing happens. SaveParams is tried up to three times; the first attempt
     * returning 0 announces the login, shows the logging-in view if the view is alive, calls Login
     * and ends the loop. After three failures no login is attempted.
     */
    public void OnLogin() {
        if (GetCurrentState() == PocService.OffLine) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String Account = AppHelper.getSetting(PocService.this, "Account", null);
                    String Password = AppHelper.getSetting(PocService.this, "Password", null);
                    if (Account == null || Password == null) {
                        return;
                    }
                    for (int i = 0; i < 3; i++) {
                        int result = SaveParams(Account, Password);
                        if (result == 0) {
                            voiceBroadcast(getString(R.string.logining), true);
                            if (mainView != null && !mainView.isFinishing()) {
                                mainView.ConstructLoginingView();
                            }
                            PocService.this.Login();
                            break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Starts a recording only when online, not already recording and at least MinVoiceInterval ms
     * after the last stop: a stop at 1000 ms and a press at 1200 ms is ignored, a press at 1300 ms
     * starts. stopRecordTime starts at 0, so the first press passes. checkIsInGroup only
     * announces; it does not block the start.
     */
    public void OnStartPtt() {
        if (GetCurrentState() == PocService.OnLine) {
            checkIsInGroup();
            if (!hasStartRecord && (System.currentTimeMillis() - stopRecordTime) >= PocService.MinVoiceInterval) {
                StartPTT();
                hasStartRecord = true;
                AppHelper.keepScreenOn(mainView);
            }
        }
    }

    public void SetGps(final float lat, final float lng) {
        pocEngine.SetGps(lat, lng);
    }

    /**
     * The URL must be set before the account parameters; a -1 from SetUrl stops here after showing
     * the login view with code 46. A password of exactly 40 characters goes through
     * SetParamEncode, any other length through SetParam, so an 8-character password uses SetParam.
     * A -1 from that step shows the login view with code 45, and the result is returned either
     * way.
     */
    public int SaveParams(String Account, String Password) {

        int ret = -1;
        ret = SetUrl(LoginUrl);
        if (-1 == ret) {
            if (mainView != null) {
                mainView.ConstructLoginView(46);
            }
            return ret;
        }
        // A 40-character password is passed on as already encoded
        if (Password.length() == 40) {
            ret = SetParamEncode("0.0.0.0", Account, Password);
        } else {
            ret = SetParam("0.0.0.0", Account, Password);
        }
        if (-1 == ret) {
            if (mainView != null) {
                mainView.ConstructLoginView(45);
            }
        }

        return ret;
    }

    public void PlaySound(int st) {
    }

    /**
     * The task is given this service and the note Id along with the request details, and runs on
     * the shared thread pool.
     */
    public void GetNoteVoice(long Id, long userId, String url,
            String noteId, String auth) {
        new NoteVoiceTask(appAction, url, userId, noteId, auth, this, Id)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The engine's SetAttributes, Init and TaskRun run in that order on this one thread, so
     * onCreate is not held up by them.
     */
    public class POCThread extends Thread {
        public void run() {
            q.L("poc", "pocEngine.TaskRun()");
            pocEngine.SetAttributes(0x7fff, 5000, 0, 0);
            pocEngine.Init(0);
            pocEngine.TaskRun();
        }
    }

    /**
     * Each call starts a fresh POCThread; onCreate is the only caller here.
     */
    public void StartMainThread() {
        q.L("poc", "StartMainThread()");
        POCThread pt = new POCThread();
        pt.start();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        q.L("poc", "onStart");
    }

    /**
     * START_NOT_STICKY tells the system not to recreate the service after killing it unless a new
     * start request arrives.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        q.L("poc", "Received start id " + startId + ": " + intent);
        return START_NOT_STICKY;
    }

    /**
     * pocEngine, voice and the ServiceContext come first because later steps and the engine thread
     * use them. An existing ServiceContext.instance is reused rather than replaced. The receiver
     * object must exist before registerReceiver registers it.
     */
    public void initData() {
        pocEngine = new PocEngine(this);
        voice = new Voice(this);
        if (ServiceContext.instance == null) {
            ServiceContext.instance = new ServiceContext(this);
        }
        appAction = ServiceContext.instance;
        myDynamicBroadcastReceiver = new MyDynamicBroadcastReceiver(this);
        PocStrings = getResources().getStringArray(R.array.PocString);
        tts = new Tts(this);
        initSoundPool();
        AppHelper.acquireCpuWakeLock(PocService.this);
        KeepAliveUtil.init(PocService.this);
        registerReceiver();
        TelephonyManager tm = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
        callStateListener = new CallStateListener(PocService.this);
        // Call-state events go to callStateListener until onDestroy switches the listener to
        // LISTEN_NONE.
        tm.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public CallStateListener callStateListener;

    /**
     * setMainView(null) clears mainView but leaves mainViewHandler at the previous view's handler,
     * so notifiers that test only mainViewHandler keep sending to it.
     */
    public MainView mainView;
    public Handler mainViewHandler;

    public void setMainView(MainView mainView) {
        this.mainView = mainView;
        if (mainView != null) {
            mainViewHandler = mainView.handler();
        }
    }

    public void stopVoiceNote() {
        voice.StopPlay();
    }

    /**
     * Lets a bound client get this service instance directly; this only works for clients in the
     * same process.
     */
    public class PocBinder extends Binder {
        public PocService getService() {
            return PocService.this;
        }
    }

    /**
     * The SoundPool allows up to three streams at once on the music stream, and SoundId has one
     * slot for each of the Voice_Talk, Voice_Error and Voice_Success indices 0 to 2.
     */
    public PocService() {
        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        SoundId = new int[3];
    }

    public SoundPool soundPool;
    public int[] SoundId;
    public IBinder mBinder = new PocBinder();
    public String PocStrings[];

    public ServiceContext appAction;
    public Voice voice;
    public Tts tts;
    /**
     * SaveParams passes this to SetUrl as it is, including its %d placeholder.
     */
    public static final String LoginUrl = "http://blc%d.dispatch-host.example:29999/1/";
    public static final int LogType = 1;
    /**
     * OffLine, Logining, OnLine and Logouting are the values compared with GetCurrentState;
     * OnLogin needs OffLine, OnStartPtt needs OnLine.
     */
    public static final int OnLine = 2;
    public static final int OffLine = 0;
    public static final int Logining = 1;
    public static final int Logouting = 3;
    /**
     * Created when the service object is constructed, so posted Runnables run on that thread's
     * looper.
     */
    public Handler handler = new Handler();
    public static final int Voice_Talk = 0;
    public static final int Voice_Error = 1;
    public static final int Voice_Success = 2;
    public PocEngine pocEngine;
    /**
     * Static, so it is shared by every instance; PlayMode_NotPlay silences SetInfo, SetTalker,
     * TTSSpk, TTSSpkNote and playVoice.
     */
    public static int PlayMode = PocService.PlayMode_Play;
    public static int PlayStatus = PocService.PlayStatus_NoPlay;
    public static final int PlayMode_NotPlay = 0;
    public static final int PlayMode_Play = 1;
    public static final int PlayMode_Play_Now = 2;
    public static final int PlayMode_Play_Turns = 3;
    public static final int PlayStatus_NoPlay = 0;
    public static final int PlayStatus_Playing = 1;
    public UserComparator myUserComparator = new UserComparator();
    public boolean hasStartRecord = false;
    /**
     * Milliseconds required between the end of one recording and the start of the next.
     */
    public static final int MinVoiceInterval = 300;
    public long stopRecordTime;
    public MyDynamicBroadcastReceiver myDynamicBroadcastReceiver;
    /**
     * Each of these maps is keyed by note id; presence with true marks the state, and a missing
     * key reads as false through the matching getter.
     */
    public HashMap<Long, Boolean> noteIds_finished = new HashMap<Long, Boolean>();
    public HashMap<Long, Boolean> noteIds_received = new HashMap<Long, Boolean>();
    public HashMap<Long, Boolean> noteIds_hasplay = new HashMap<Long, Boolean>();
    public HashMap<Long, Boolean> noteIds_hadstart_play = new HashMap<Long, Boolean>();
    public HashMap<Long, Integer> noteIds_error = new HashMap<Long, Integer>();

    public void addFinishedNoteId(long noteId) {
        noteIds_finished.put(noteId, true);
    }

    public void addReceivedNoteId(long noteId) {
        noteIds_received.put(noteId, true);
    }

    public void addPlayFinishedNoteId(long noteId) {
        noteIds_hasplay.put(noteId, true);
    }

    /**
     * -1 means no error was recorded for this id through setNoteError.
     */
    public int getNoteError(Long id) {
        int error = -1;
        if (noteIds_error.containsKey(id)) {
            error = noteIds_error.get(id);
        }
        return error;
    }

    public void setNoteError(Long NoteId, int error) {
        noteIds_error.put(NoteId, error);
    }

    /**
     * The null check covers ids with no entry, so unboxing a missing value cannot throw.
     */
    public boolean isFinishedNote(long noteId) {
        Boolean isFinished = noteIds_finished.get(noteId);
        return isFinished != null && isFinished;
    }

    public boolean isReceivedNote(long noteId) {
        Boolean isReceived = noteIds_received.get(noteId);
        return isReceived != null && isReceived;
    }

    public boolean noteHasPlay(long noteId) {
        Boolean hasplay = noteIds_hasplay.get(noteId);
        return hasplay != null && hasplay;
    }

    /**
     * Takes a list index, not an id: the engine resolves it to an id at this moment, so the index
     * must match the engine's current note list.
     */
    public void SetNoteHadPlay(int noteIndx) {
        noteIds_hadstart_play.put(pocEngine.GetNoteId(noteIndx), true);
    }

    public long receivedNoteId;

    public long getReceivedNoteId() {
        return receivedNoteId;
    }

    public void setReceivedNoteId(long receivedNoteId) {
        this.receivedNoteId = receivedNoteId;
    }

    /**
     * initData must run before StartMainThread, because the engine thread uses pocEngine as soon
     * as it starts.
     */
    public void onCreate() {
        q.L("poc", "onCreate");
        initData();
        StartMainThread();
    }

    public void setSelectedNoteId(long NoteId) {
        this.selectedNoteId = NoteId;
    }

    public long getSelectedNoteId() {
        return selectedNoteId;
    }

    /**
     * Returns 0 both for the first note and for an id that is absent, so hasNote is the way to
     * tell the two apart.
     */
    public int getNotePosition(long noteId) {
        int noteCount = GetNoteCount();
        for (int i = 0; i < noteCount; i++) {
            if (GetNoteId(i) == noteId) {
                return i;
            }
        }
        return 0;
    }

    public boolean hasNote(long noteId) {
        int noteCount = GetNoteCount();
        for (int i = 0; i < noteCount; i++) {
            if (GetNoteId(i) == noteId) {
                return true;
            }
        }
        return false;
    }

    public void setLockMap(boolean isLock) {
        lockMap = isLock;
    }

    public boolean isLockMap() {
        return lockMap;
    }

    public boolean lockMap = false;

    public boolean isReceiveOrder() {
        return receiveOrder;
    }

    public void setReceiveOrder(boolean receiveOrder) {
        this.receiveOrder = receiveOrder;
    }

    /**
     * Gates PlayNote(long) and TTSSpkNote; while false, neither plays anything.
     */
    public boolean receiveOrder = false;
    public long selectedNoteId;

    public boolean isFirstWindowFocusChanged() {
        return firstWindowFocusChanged;
    }

    public void setFirstWindowFocusChanged(boolean firstWindowFocusChanged) {
        this.firstWindowFocusChanged = firstWindowFocusChanged;
    }

    public boolean firstWindowFocusChanged = true;
    public static final int Note_PlayStatus_Finished = 0;
    public static final int Note_PlayStatus_Playing = 1;
    public static final int Note_PlayStatus_Interrupted = 2;
    public static final int Note_PlayStatus_Error = 3;

    public void TTSSpk(String errorMsg, boolean interruptCurrentVoice) {
        if (PlayMode == PlayMode_NotPlay) {
            return;
        }
        tts.speak(errorMsg, interruptCurrentVoice);
    }

    /**
     * Speaks only while orders are being received and play mode allows it, and it interrupts any
     * current speech; noteId plays no part in this.
     */
    public void TTSSpkNote(long noteId, String noteDes) {
        if (!receiveOrder) {
            return;
        }
        if (PlayMode == PlayMode_NotPlay) {
            return;
        }
        tts.speak(noteDes, true);
    }

    public void TTSStop() {
        tts.StopPlay();
    }

    /**
     * After 100 ms the engine gets note play mode 0 and the log type, then OnLogin tries the
     * stored credentials; OnLogin itself does nothing unless offline.
     */
    public void onPostTaskRun() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                q.s("onPostTaskRun SetPlayNoteMode", "set not play");
                SetPlayNoteMode(0);
                SetLogType(LogType);
                OnLogin();
            }
        }, 100);
    }

    /**
     * Silent when play mode is NotPlay or the ClosePTT setting is on. Plays at half volume on both
     * channels, highest priority, no loop, normal rate; st must be 0, 1 or 2 or the SoundId lookup
     * throws.
     */
    public void playVoice(final int st) {
        if (PlayMode == PlayMode_NotPlay) {
            return;
        }
        boolean closePTT = AppHelper.getSetting(this, "ClosePTT", false);
        if (closePTT) {
            return;
        }
        soundPool.play(SoundId[st], 0.5f, 0.5f, Integer.MAX_VALUE, 0, 1f);
    }

    /**
     * Each load returns a sound id stored under the matching Voice constant; SoundPool loads
     * asynchronously, so a playVoice call made right after may find its sound not yet ready.
     */
    public void initSoundPool() {
        SoundId[Voice_Talk] = soundPool.load(this, R.raw.talk, 0);
        SoundId[Voice_Error] = soundPool.load(this, R.raw.error, 0);
        SoundId[Voice_Success] = soundPool.load(this, R.raw.success, 0);
    }

    /**
     * Static and cleared and refilled in place, so code holding these lists sees each rebuild
     * without fetching them again.
     */
    public static ArrayList<Group> groupItemlList = new ArrayList<Group>();
    public static ArrayList<User> userItemlList = new ArrayList<User>();
    public static boolean ShowGroupList = true;
    public static boolean ShowBuddyList = false;

    /**
     * Rebuilt in engine order, one Group for each index from 0 to GroupCount minus one.
     */
    public void updateGroupItemList() {
        groupItemlList.clear();
        int count = GroupCount();
        for (int i = 0; i < count; i++) {
            Group group = new Group();
            group.groupId = GetGroupId(i);
            group.groupName = GetGroupName(i);
            groupItemlList.add(group);
        }
    }

    /**
     * The group comes from getShowGroupIdx, and the members are sorted with UserComparator after
     * the list is filled.
     */
    public void updateUserItemlList() {
        userItemlList.clear();
        int groupIdx = getShowGroupIdx();
        int count = GroupUserCount(groupIdx);
        for (int i = 0; i < count; i++) {
            final User user = new User();
            user.name = GetGroupUserName(groupIdx, i);
            user.status = GetGroupUserStatus(groupIdx, i);
            user.id = GetGroupUserId(groupIdx, i);
            userItemlList.add(user);
        }
        Collections.sort(userItemlList, myUserComparator);
    }

    public static ArrayList<Group> getGroupItemlList() {
        return groupItemlList;
    }

    public static ArrayList<User> getUserItemlList() {
        return userItemlList;
    }

    /**
     * Only an engine value of exactly 1 counts as having a temporary group.
     */
    public boolean HasTmpGroup() {
        return GetTmpGroupStatus() == 1;
    }

    /**
     * The VoiceBroadcast setting defaults to true, so text is spoken unless it has been turned
     * off; TTSSpk still applies the play-mode check.
     */
    public void voiceBroadcast(String text, boolean interruptCurrentVoice) {
        if (AppHelper.getSetting(this, "VoiceBroadcast", true)) {
            TTSSpk(text, interruptCurrentVoice);
        }
    }

    public boolean isNotInGroup() {
        return GetActiveGroupId() == Group.NotInGroup;
    }

    public String[] getPocStrings() {
        return PocStrings;
    }

    public void checkIsInGroup() {
        if (isNotInGroup()) {
            voiceBroadcast(getString(R.string.notInGroup), true);
        }
    }

    public static boolean isShowBuddyList() {
        return ShowBuddyList;
    }

    public static boolean isShowGroupList() {
        return ShowGroupList;
    }

    public void setShowGroupList(boolean bShow) {
        ShowGroupList = bShow;
    }

    public void setShowBuddyList(boolean bShow) {
        ShowBuddyList = bShow;
    }

    /**
     * With the buddy list shown and no temporary group, index 0 is used; in every other case the
     * active group's index is used, e.g. with a temporary group open, its members show even in
     * buddy view.
     */
    public int getShowGroupIdx() {
        return ShowBuddyList && !HasTmpGroup() ? 0 : getActiveGroupIdx();
    }

    /**
     * The engine task is cancelled before the engine is destroyed; the receiver registered in
     * initData is removed and the call-state listener is detached.
     */
    @Override
    public void onDestroy() {
        q.L("poc", "onServiceDestroy");
        pocEngine.TaskCancel();
        pocEngine.Destroy();
        unregisterReceiver(myDynamicBroadcastReceiver);
        TelephonyManager tm = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
        tm.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
    }

    public static final int MaxInviteCount = 5;
    /**
     * MaxInviteCount sets only the initial capacity; the list itself can grow past it.
     */
    public ArrayList<Long> checkedUserIds = new ArrayList<Long>(MaxInviteCount);

    public ArrayList<Long> getCheckedUserIds() {
        return checkedUserIds;
    }

    /**
     * Copies the boxed ids into a long array in list order; a null element would throw when
     * unboxed. trimToSize changes only the list's capacity, not its contents.
     */
    public long[] getUserIds() {
        checkedUserIds.trimToSize();
        Long[] userIdObjects = checkedUserIds.toArray(new Long[checkedUserIds.size()]);
        long[] userIds = new long[userIdObjects.length];
        for (int i = 0; i < userIds.length; i++) {
            userIds[i] = userIdObjects[i];
        }
        return userIds;
    }

    /**
     * Works as a toggle: in a temporary group it leaves; otherwise it invites the checked users,
     * and an empty selection does nothing.
     */
    public void inviteTmpGroup() {
        if (HasTmpGroup()) {
            LeaveGroup();
        } else {
            long[] userIds = getUserIds();
            if (userIds.length > 0) {
                InviteTmpGroup(userIds);
            }
        }
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * The scan does not stop early, so with duplicate ids the last index wins, and an id not found
     * gives 0.
     */
    public int getGroupIdx(long groupId) {
        int groupCount = this.GroupCount();
        int index = 0;
        for (int j = 0; j < groupCount; j++) {
            if (this.GetGroupId(j) == groupId) {
                index = j;
            }
        }
        return index;
    }

    public int getReceiveNoteNumber() {
        return receiveNoteNumber;
    }


    public boolean isNearPassenger = false;

    public boolean getIsNearPassenger() {
        return isNearPassenger;
    }

    public void setIsNearPassenger(boolean isNearPassenger) {
        this.isNearPassenger = isNearPassenger;
    }

    public boolean ReLogin_ReloadAccountPwd = false;

    /**
     * memberNames is replaced only when the task succeeds; on failure it keeps its previous value,
     * which is null until the first success.
     */
    public void requestMemberNames(long groupId) {
        new MemberNamesTask(appAction, groupId,
                new ResultCallback<HashMap<String, String>>() {

                    @Override
                    public void onFailure(String errMsg) {
                    }

                    @Override
                    public void onSuccess(HashMap<String, String> result) {
                        memberNames = result;
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public HashMap<String, String> memberNames;
    /**
     * These are the Message.what codes sent to mainViewHandler; each must stay distinct so the
     * view can tell the messages apart.
     */
    final static int HandlePassengerPosition = 21;

    final static int HandleNoteVoiceLength = 20;
    final static int HandleCalFee = 19;
    final static int NotifyPlayStatus = 18;
    final static int HandleNoteDetail = 17;
    final static int HandleReportNote = 16;
    final static int NotifyPendingNote = 15;
    final static int IncomeNote = 12;
    final static int UpdateMonitor = 9;
    final static int UpdateName = 8;
    final static int UpdateGroup = 7;
    final static int SetInfo = 6;
    final static int UpdateUserList = 4;
    final static int ShowLoginingView = 3;
    final static int ShowLoginView = 2;
    final static int ShowLogoutView = 1;
    final static int ShowUserListView = 0;

    /**
     * When the fetched credentials match the stored ones, only a manual reload announces success.
     * New credentials are saved, announced and pushed to the view; offline, login starts at once;
     * otherwise ReLogin_ReloadAccountPwd is set, and if online the session is logged out so
     * ShowLoginView can log in again. On failure of the first device id, the second is tried once
     * with IMEIID 1; after that a manual reload shows a toast.
     */
    public void loadAccountPwd(final String imeiStr, final boolean autologin, final int IMEIID) {
        new UserBySimTask(appAction, imeiStr,
                new ResultCallback<User>() {

                    @Override
                    public void onSuccess(User result) {
                        String Account = result.account;
                        String Password = result.password;
                        if (Account != null && Password != null) {
                            String oldAccount = AppHelper.getSetting(
                                    PocService.this, "Account", null);
                            String oldPassword = AppHelper.getSetting(
                                    PocService.this, "Password", null);
                            if (Account.equals(oldAccount)
                                    && Password.equals(oldPassword)) {
                                if (!autologin) {
                                    voiceBroadcast(getString(R.string.reloadSuccess), true);
                                }
                            } else {
                                AppHelper.putSetting(PocService.this, "Account",
                                        Account);
                                AppHelper.putSetting(PocService.this, "Password",
                                        Password);
                                voiceBroadcast(getString(R.string.reloadSuccess), true);
                                if (mainView != null) {
                                    mainView.setEditTextValue();
                                }
                                if (GetCurrentState() == PocService.OffLine) {
                                    OnLogin();
                                } else {
                                    ReLogin_ReloadAccountPwd = true;
                                    if (GetCurrentState() == PocService.OnLine) {
                                        LogOut();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(String errMsg) {
                        String[] IMEIs = AppHelper
                                .getDeviceIds(PocService.this);
                        if (IMEIID == 0 && IMEIs[1] != null) {
                            loadAccountPwd(IMEIs[1], autologin, 1);
                        } else {
                            if (!autologin) {
                                AppHelper.showToast(
                                        PocService.this,
                                        getString(R.string.notSetIMEI));
                            }
                        }
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Starts with the first device id; when it is null no request is made, so the second id is
     * only tried after the first one fails.
     */
    public void reloadAccountPwd(boolean auto) {
        String[] IMEIs = AppHelper.getDeviceIds(this);
        if (IMEIs[0] != null) {
            loadAccountPwd(IMEIs[0], auto, 0);
        }
    }

    public void SetLogType(int mode) {
        pocEngine.SetLogType(mode);
    }

    public int GetPendingNote() {
        return pocEngine.GetPendingNote();
    }

    public boolean isMapExpended() {
        return isMapExpended;
    }

    public void setMapExpended(boolean isMapExpended) {
        this.isMapExpended = isMapExpended;
    }

    public boolean isMapExpended = false;

    /**
     * The engine's interval is in seconds and is converted to milliseconds, with a floor of
     * MinLocationInterval: 5 gives 5000, raised to 15000, while 30 gives 30000.
     */
    public long GetLocationInterval() {
        long timeInterval = pocEngine.GetGpsInterval() * 1000L;
        if (timeInterval < MinLocationInterval) {
            timeInterval = MinLocationInterval;
        }
        return timeInterval;
    }

    public static final int MinLocationInterval = 15000;

    /**
     * One filter gathers screen-off, a Bluetooth headset vendor event, and PTT, SOS, channel, knob
     * and key actions under the names different handsets broadcast, all delivered to
     * myDynamicBroadcastReceiver. The highest priority places it first among receivers of ordered
     * broadcasts; onDestroy unregisters it.
     */
    public void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SCREEN_OFF");
        intentFilter.addAction("android.bluetooth.headset.action.VENDOR_SPECIFIC_HEADSET_EVENT");
        intentFilter.addAction("android.intent.action.SOS.down");
        intentFilter.addAction("android.intent.action.sos.down");
        intentFilter.addAction("android.intent.action.PTT.down");
        intentFilter.addAction("android.intent.action.PTT.up");
        intentFilter.addAction("com.android.action.ptt");
        intentFilter.addAction("android.intent.action.PTT");
        intentFilter.addAction("android.intent.action.PPTEVEVT_ACTION_DOWN");
        intentFilter.addAction("android.intent.action.PPTEVEVT_ACTION_UP");
        intentFilter.addAction("com.runbo.sos.key.down");
        intentFilter.addAction("com.runbo.poc.key.down");
        intentFilter.addAction("com.runbo.poc.key.up");
        intentFilter.addAction("com.tintele.knobkey.channel");
        intentFilter.addAction("android.intent.action.limitChannelKey");
        intentFilter.addAction("android.intent.action.SOS");
        intentFilter.addAction("android.intent.action.button1Key");
        intentFilter.addAction("android.intent.action.button2Key");
        intentFilter.addAction("android.intent.action.volumeUpKey.down");
        intentFilter.addAction("android.intent.action.volumeDownKey.down");
        intentFilter.addAction("com.agold.hy.ptt.down");
        intentFilter.addAction("com.agold.hy.ptt");
        intentFilter.addAction("com.ntdj.ptt_down");
        intentFilter.addAction("com.ntdj.ptt_up");
        intentFilter.addAction("android.intent.action.knob.up");
        intentFilter.addAction("android.intent.action.knob.down");
        intentFilter.addAction("android.intent.action.key1.down");
        intentFilter.addAction("android.intent.action.key1.up");
        intentFilter.addAction("android.intent.action.key2.down");
        intentFilter.addAction("android.intent.action.key2.up");
        intentFilter.addAction("android.intent.action.key3.up");
        intentFilter.addAction("android.intent.action.key3.down");
        intentFilter.addAction("com.chivin.action.MEDIA_PTT_DOWN");
        intentFilter.addAction("com.chivin.action.MEDIA_PTT_UP");
        intentFilter.addAction("android.intent.action.conquest.SOS");
        intentFilter.addAction("com.fm.ptt_press");
        intentFilter.addAction("com.fm.sos_down");
        intentFilter.addAction("android.intent.action.CHANNELUP.down");
        intentFilter.addAction("android.intent.action.CHANNELUP.up");
        intentFilter.addAction("android.intent.action.CHANNELDOWN.down");
        intentFilter.addAction("android.intent.action.CHANNELDOWN.up");
        intentFilter.addAction("com.yl.sos.alert");
        intentFilter.addAction("com.yl.ptt.keydown");
        intentFilter.addAction("com.yl.ptt.keyup");
        intentFilter.addAction("com.creator.android.KEYCODE_F7");
        intentFilter.addAction("com.creator.android.KEYCODE_F7_UP");
        intentFilter.addAction("com.creator.android.KEYCODE_F7_DOWN");
        intentFilter.addAction("com.dfl.a9.camdown");
        intentFilter.addAction("com.dfl.a9.camup");
        intentFilter.addAction("com.android.extKey.voice.down");
        intentFilter.addAction("com.android.extKey.voice.up");
        intentFilter.addAction("com.android.extKey.one.down");
        intentFilter.addAction("com.dfl.knob");
        intentFilter.addAction("com.dfl.channel.left");
        intentFilter.addAction("com.dfl.channel.right");
        intentFilter.addAction("com.dfl.voice.longpress");
        intentFilter.addAction("com.simware.ACTION_PPTUP");
        intentFilter.addAction("com.simware.ACTION_PPTDOWN");

        intentFilter.addAction("com.simware.ACTION_KEY_UP");
        intentFilter.addAction("com.simware.ACTION_KEY_DOWN");
        intentFilter.addAction("com.simware.ACTION_KEY_DOWN_LONG");

        intentFilter.addAction("android.intent.action.DOWN_PTT_KEY");
        intentFilter.addAction("android.intent.action.UP_PTT_KEY");
        intentFilter.addAction("com.android.ctyon.PTT.KEY_DOWN");
        intentFilter.addAction("com.android.ctyon.PTT.KEY_UP");
        intentFilter.addCategory("android.bluetooth.headset.intent.category.companyid.85");
        intentFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(myDynamicBroadcastReceiver, intentFilter);
    }

    public static final long INVALID_GROUP_ID = -1L;

    /**
     * The id most recently replayed by HandleNoteVoice, used to stop repeated replays of the same
     * note.
     */
    public long last_error_noteid = 0;
    /**
     * Set by SetTalker from its calling thread, and only when play mode is not NotPlay.
     */
    public long speakerId;
}
