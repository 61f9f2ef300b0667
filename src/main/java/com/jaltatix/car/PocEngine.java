/*
 * Bridges Java to the native "poc" library: the instance methods declared native call into that
 * library, while the public static methods forward events to the shared PocService in service,
 * only log them, or do nothing. service is set by the constructor and used without null checks, so
 * a PocEngine must be built before any static method that touches it runs. Audio runs on two
 * worker threads. OpenPlay builds an AudioTrack and a looper thread that plays the PCM chunks
 * pulled in by PlayData, and StartRecord starts a thread that reads microphone chunks and hands
 * them to RecordData until StopRecord clears isRecording. All audio here is 8000 Hz, mono, 16-bit
 * PCM.
 */
package com.jaltatix.car;

import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import b.b.k.q;

import com.jaltatix.entity.HttpResponse;
import com.jaltatix.pttcar.R;

public class PocEngine {
    static {
        // Runs when the class is first initialized, so libpoc is loaded before any native method
        // of this class can be bound and called.
        System.loadLibrary("poc");

    }

    public PocEngine(PocService service) {
        // The field is static, so every PocEngine and every static callback share the service from
        // the most recently constructed engine.
        PocEngine.service = service;
    }

    public static PocService service;
    native public int Init(int iAddressZIP);

    native public int Login();

    native public int CancelLogin();

    native public int Logout();

    native public int Destroy();

    native public int EnterGroup(long GID);

    native public int LeaveGroup();

    native public int StartPTT();

    native public int EndPTT();

    native public int SetParam(String section, String key, String data);

    native public int SetParamEncode(String section, String key, String data);

    native public int GroupCount();

    native public int SendUserMsg(long userid, String msg);

    native public int SendUserData(long userid, byte[] data);

    native public int SendGroupMsg(long GID, String msg);

    native public int SendGroupData(long GID, byte[] data);

    native public int GroupUserCount(int GIndex);

    native public long GetGroupUserId(int GIndex, int UIndex);

    native public int GetGroupUserStatus(int GIndex, int UIndex);

    native public String GetGroupUserName(int GIndex, int UIndex);

    native public String GetGroupName(int GIndex);

    native public long GetGroupId(int GIndex);

    native public int GroupIsMonitor(int GIndex);

    native public int GroupIsTmpGroup(int GIndex);

    native public int AddMonitorGroup(long GID);

    native public int RemoveMonitorGroup(long GID);

    native public int GetCurrentState();
    native public String GetSelfName();

    native public String GetActiveGroupName();

    native public long GetActiveGroupId();

    native public int SetLanguage(int Lang);

    native public int SetLogType(int Type);

    native public String GetIp();

    native public String GetUrl();

    native public String GetAccount();
    native public String GetPwd();
    native public long GetID();
    native public int SetUrl(String URL);

    native public void SetLocation(String loc);

    native public int EncodeTTS(String text, int speed, byte[] pData);

    native public int SetPttTimeLimit(int val);
    native public int TaskRun();
    native public int TaskCancel();

    native public void SetHeartTime(int iHeartTime);

    native public void SetGps(float lat, float lng);

    native public int ReceiveUart(String data);

    native public int GetNoteSupportMsg(int index);
    native public long GetNoteId(int index);
    native public int GetNoteType(int index);
    native public String GetNoteTel(int index);
    native public int GetNoteCount();
    native public byte[] GetNoteData(int index);
    native public String GetNoteDatetime(int index);
    native public String GetNoteDes(int index);
    native public int GetNoteLength(int index);
    native public String GetNoteSrc(int index);
    native public int GetPendingNote();
    native public int GetTTSNoteId();
    native public int PlayNote(long nid);
    native public int StopNote(long nid);
    native public int RequestNote(long nid);
    native public int ReportNote();
    native public int SetPlayNoteMode(int mode);
    native public int SetTTSStatus(int status);
    native public int GetPrivilege();
    native public long GetDefaultGroupId();
    native public long GetGpsInterval();
    native public int HasTmpGroup();
    native public int InviteTmpGroup(long[] userIds);
    native public int InviteVideo(long userId);
    native public void InviteVideoEx(long userId, int session);
    native public int AcceptVideo();
    native public int EndVideo();
    native public int UpLoadVideo(String path);
    native public void EndUpLoadVideo();
    native public void MarkVideo();
    native public void CancelMarkVideo();
    native public int SendVideoData(byte[] data, int length);
    native public void SendResolutionAck(int resolution);
    native public void NotifyPhotoToGroup(long GID);
    native public void NotifyPhotoToUser(long userId);
    native public int CalFee(int userId, int callTime);
    native public int LogPoc(String log);
    native public void PunchCard(String info, int type);
    native public void SetAudioAdaptive(int adaptive);
    native public int SetAudioFormat(int format);
    native public void SetIsClosePtt(boolean isClosePtt);
    native public int StartVoice();
    native public int StopVoice();
    /**
     * Called by HanderData with 0 after each chunk is written to the AudioTrack.
     */
    public static native void OutNeedDataNotify(int hint);

    native public void OnNoteVoice(long nid, byte[] data, int dummy);

    /**
     * Fills data from the native side. In PlayData the second argument is the byte count, not a
     * sample rate.
     */
    public static native void GetAudioData(byte[] data, int freq);

    /**
     * Receives captured microphone bytes. In RecordThread the second argument is the number of
     * bytes read, not a sample rate.
     */
    public static native void RecordData(byte[] data, int freq);

    /**
     * Logs resp, then broadcasts it as the "resp" extra of an Intent whose action is the service's
     * package name followed by ".ACT_AT_COMMAND".
     */
    public static void SendUart(String resp) {
        q.L("poc", "SendUart:" + resp);
        Intent intent = new Intent(service.getPackageName() + ".ACT_AT_COMMAND");
        intent.putExtra("resp", resp);
        service.sendBroadcast(intent);
    }

    public static void CancelNote(long Id, char type, String src, String tel, String desc) {
        service.CancelNote(Id, type, src, tel, desc);
    }

    public static void CancelOverlapNote(long ATNoteId) {
		service.CancelOverlapNote(ATNoteId);
    }

    public static void PlaySound(int id) {
    }

    public static void GetNoteVoice(long Id, long userId, String url, String noteId, String auth) {
        //加载语音
        service.GetNoteVoice(Id, userId, url, noteId, auth);
    }

    /**
     * The video result callbacks from here to HandleEndUpLoadVideo only log the result code under
     * the "pocr" tag.
     */
    public static void HandleAcceptVideo(int ret) {
        q.u("pocr", "HandleAcceptVideo：" + ret);
    }

    public static void HandleVideoContent(int ret) {
        q.u("pocr", "HandleVideoContent：" + ret);
    }

    public static void HandleEndvideo(int ret) {
        q.u("pocr", "HandleEndvideo：" + ret);
    }

    public static void HandleInviteVideo(int ret) {
        q.u("pocr", "HandleInviteVideo：" + ret);

    }

    public static void HandleUpLoadVideo(int ret) {
        q.u("pocr", "HandleUpLoadVideo：" + ret);

    }

    public static void HandleEndUpLoadVideo(int ret) {
        q.u("pocr", "HandleEndUpLoadVideo：" + ret);

    }

    public static void HandleMarkVideo(int ret) {

    }

    public static void HandleCancelMarkVideo(int ret) {

    }

    public static void HandlePatrolEvent(String desc) {

    }

    public static void SetInfo(String m, int reserve) {
        service.SetInfo(m, reserve);
    }

    public static void ShowLoginView(String tip, int reason) {
        service.ShowLoginView(tip, reason);
    }

    public static void ShowLoginingView() {
        service.ShowLoginingView();
    }

    public static void ShowLogoutView() {
        service.ShowLogoutView();
    }

    public static void UpdateName(String name) {
        service.UpdateName(name);
    }

    public static void ShowUserListView() {
        service.ShowUserListView();

    }

    /**
     * Always passes true as the second argument of service.TTSSpk.
     */
    public static void TTSSpk(String tts) {
        service.TTSSpk(tts, true);
    }

    public static void TTSSpkNote(long atNoteId, String tts) {
        service.TTSSpkNote(atNoteId, tts);
    }

    public static void TTSStop() {
        service.TTSStop();
    }

    public static void UpdateGroup() {
        service.UpdateGroup();
    }

    public static void UpdatePrivilege(long privilege) {

    }

    public static void HandlePullUsersToGroup(int iResult) {
        q.L("poc", "HandlePullUsersToGroup:" + iResult);
    }

    public static void HandleSendCmdTime(int iTime) {

    }

    /**
     * Pulls len bytes of decoded audio from native code and queues them on the play thread. Calls
     * with len above 3200 bytes (200 ms at 8000 Hz, 16-bit) are dropped without any call. A new
     * array is made on each call because the queued Message keeps a reference to it until the play
     * thread handles it, so a shared buffer could be overwritten before it is played.
     */
    public static void PlayData(int len) {
        byte[] data;
        if (len <= 3200) {
            data = new byte[len];
            GetAudioData(data, len);
            playThread.playData(data);
        }
    }

    public static void IncomeNote(long nid, int supportMsg, int type, String dateTime, String src, String des, String tel) {

        service.IncomeNote(nid, supportMsg, type, dateTime, src, des, tel);
    }

    public static void HandleReportNote(long nid, char result) {
        service.HandleReportNote(nid, result);
    }

    public static void HandleNoteDetail(long atNoteId, char type, String content, int strCount, int count) {
        service.HandleNoteDetail(atNoteId, type, content, strCount, count);
    }

    public static void HandleNoteVoice(long atNoteId, int save) {
        service.HandleNoteVoice(atNoteId, save);
    }

    public static void HandleNoteVoiceLength(long atNoteId, int length) {
        service.HandleNoteVoiceLength(atNoteId, length);
    }

    public static void HandleStartPTT(int access) {
        q.L("poc", "HandleStartPTT:" + access);
    }

    public static void HandleCalFee(int iUserId, int iCallTime, int iFee, char type) {
        service.HandleCalFee(iUserId, iCallTime, iFee, type);
    }

    public static void SetTalker(long talker, String characters, boolean s2) {
        service.SetTalker(talker, characters, s2);
    }

    public static void UpdateMonitor(long id, int reserve) {
        service.UpdateMonitor(id, reserve);
    }


    /**
     * Forwards to service.onPostTaskRun.
     */
    public static void TaskRunReturn() {
        service.onPostTaskRun();
    }


    public static void UpdateUserList() {
        service.UpdateUserList();

    }

    public static void TcpData(int recvLen, long position, HttpResponse httpResponse) {

    }

    native public void SendCmd();

    public static void NotifyPlayVoice(long nid, char type) {
        service.NotifyPlayVoice(nid, type);
    }

    public static void NotifyPendingNote(long noteId, char type) {
        service.NotifyPendingNote(noteId, type);
    }
    native public void SetAttributes(int logType, int nvrPort, int nvrType, int netType);

    public static void NotifyVideoStart() {
        q.L("poc", "NotifyVideoStart");
    }

    public static void NotifyVideoEnd() {
        q.L("poc", "NotifyVideoEnd");
    }

    public static void HandleForceUserExit(int reserve) {
        q.L("poc", "HandleForceUserExit:" + reserve);
    }

    public static void NotifyMsg(String csv, long userId, String msgId) {
        service.NotifyMsg(csv, userId, msgId);
    }

    public static void NotifyData(byte data[], long userId, String msgId) {
        service.NotifyData( data,  userId, msgId);
    }

    public static void NotifyPlayStatus(char status) {
        service.NotifyPlayStatus(status);
    }

    /**
     * Builds the playback track used by the play thread. The buffer is the platform minimum or
     * 1600 bytes, whichever is larger.
     */
    public static void CreateAudioTrack() {
        int minBufSize = AudioTrack.getMinBufferSize(frequency,
                channelConfiguration, audioEncoding);
        // 8000 samples/s × 2 bytes / 10 = 1600 bytes, which is 100 ms of mono 16-bit audio.
        int len = frequency * 2 / 10;
        if (minBufSize < len) {
            minBufSize = len;
        }

        // Create a audioTrack object for playback
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, frequency, channelConfiguration,
                audioEncoding, minBufSize, AudioTrack.MODE_STREAM);
        // Sets both channel gains to the track's maximum. Any further boost comes from
        // LoudnessEnhancer or the manual gain in HanderData.
        audioTrack.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());
        try {
            // Throws when the LoudnessEnhancer class is missing (Android below API 19). The throw
            // is caught below, so the track still works without the enhancer.
            Class.forName("android.media.audiofx.LoudnessEnhancer");
            loudnessEnhancer = new LoudnessEnhancer(audioTrack.getAudioSessionId());
            loudnessEnhancer.setEnabled(true);

            // Target gain is in millibels, so 2000 means +20 dB.
            loudnessEnhancer.setTargetGain(2000);
        } catch (Exception e) {
			// When the throw happens before the assignment, loudnessEnhancer keeps its earlier
			// value. That value is null at startup, and null makes HanderData scale samples by
			// rate itself.
			q.u("LoudnessEnhancer",e.getMessage());
        }
    }

    /**
     * Searches only the active group returned by service.getActiveGroupIdx, comparing each user id
     * in index order. It returns the first matching name, or null when no user matches or the
     * group is empty.
     */
    public String getUserName(long userid) {
        int iGIndex = service.getActiveGroupIdx();
        int userCout = GroupUserCount(iGIndex);
        for (int j = 0; j < userCout; j++) {
            if (GetGroupUserId(iGIndex, j) == userid)
                return GetGroupUserName(iGIndex, j);
        }
        return null;
    }

    /**
     * Logs the result only. The group id g is not used.
     */
    public static void HandleEnterGroup(long g, int result) {
        q.L("poc", "HandleEnterGroup:" + result);
    }

    public static void HandleLeaveGroup(long g, int result) {
        q.L("poc", "HandleLeaveGroup:" + result);
    }

    public static void NotifyPointInfo(String info) {

    }

    public static void NotifyPassageLocation(long position,String addr) {

    }

    public static void OpenRecord() {

    }

    /**
     * Must run before PlayData, StartPlay or StopPlay, all of which use playThread. It returns once
     * the thread's handler exists.
     */
    public static void OpenPlay() {
        // The track must exist before the thread starts, because HanderData and ActStopPlay use
        // audioTrack on that thread.
        CreateAudioTrack();
        playThread = new PlayThread();
        playThread.setPriority(Thread.MAX_PRIORITY);
        playThread.start();
        while (playThread.handler == null) Thread.yield();

    }

    public static void NotifyTimeToPatrol(int v0,String strCheckPointName) {

    }

    public static void HandlePatrol(int v0,String strCheckPointName) {

    }


    /**
     * java_data_length sets the outer size of java_data.
     */
    public static int java_data_next = 0;
    public static int java_data_free = 0;
    public static int java_data_length = 8;
    /**
     * volatile because StartRecord and StopRecord write it on the caller's thread while
     * RecordThread reads it in its loop. Without it, the loop might never see the false written by
     * StopRecord.
     */
    public static volatile boolean isRecording = false;
    /**
     * Read and written only by the play thread's handler methods in this class, which run one at a
     * time, so it is not volatile.
     */
    public static boolean isPlaying = false;

    /**
     * Eight buffers of (2 × 8000 × 2 / 10) × 2 = 6400 bytes each.
     */
    public static byte[][] java_data = new byte[java_data_length][(2 * 8000 * 2 / 10) * 2];
    public static AudioTrack audioTrack;
    public static final int frequency = 8000;
    public static final int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    public static final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
    public static PlayThread playThread;
    /**
     * While this is null, HanderData applies the manual gain from rate to every sample.
     */
    public static LoudnessEnhancer loudnessEnhancer = null;
    /**
     * Multiplier for the manual gain in HanderData: 5 is about +14 dB, with results clamped to the
     * 16-bit range.
     */
    public static int rate = 5;

    /**
     * Posts to the play thread's queue, so it takes effect after any data already queued by
     * PlayData.
     */
    public static void StartPlay() {
        playThread.startPlay();
    }

    public static void StopPlay() {
        playThread.stopPlay();
    }

    /**
     * The isRecording check keeps a second call from starting another capture thread while one is
     * running. Each call that passes the check makes a new RecordThread.
     */
    public static void StartRecord() {
        if (isRecording)
            return;
        isRecording = true;
        // Plays the Voice_Talk cue as capture begins. StopRecord plays the same cue when capture
        // ends.
        service.playVoice(PocService.Voice_Talk);
        RecordThread recordThread = new RecordThread();
        recordThread.setPriority(Thread.MAX_PRIORITY);
        recordThread.start();
    }

    /**
     * Only clears the flag and plays the cue. The capture thread sees the change after its current
     * read returns (up to about 100 ms), then stops and releases the recorder in its finally
     * block.
     */
    public static void StopRecord() {
        isRecording = false;
        service.playVoice(PocService.Voice_Talk);
    }

    /**
     * Captures microphone audio in 1600-byte (100 ms) chunks and passes each chunk to RecordData
     * until isRecording turns false.
     */
    public static class RecordThread extends Thread {
        @Override
        public void run() {
            AudioRecord audioRecord = null;

            try {
                int minBufSize = AudioRecord.getMinBufferSize(frequency,
                        channelConfiguration, audioEncoding);
                int len = frequency * 2 / 10;
                if (minBufSize < len) {
                    minBufSize = len;
                }

                // Create a AudioRecord object
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency,
                        channelConfiguration, audioEncoding, minBufSize);
                // When initialization fails, a toast is shown and the thread returns, but the
                // finally block still releases the recorder. isRecording stays true on this path,
                // so StartRecord does nothing until StopRecord clears it.
                if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    service.ShowToast(service.getString(R.string.recordInitFailed));
                    return;
                }

                // This single array is reused on every pass, so each read overwrites the bytes
                // that RecordData received on the previous pass.
                byte[] data = new byte[frequency * 2 / 10];
                audioRecord.startRecording();

                while (isRecording) {
                    int bytes_read = audioRecord.read(data, 0, frequency * 2 / 10);
                    // read returns 0 or a negative error code when no audio was delivered. Those
                    // passes are skipped and the loop tries again.
                    if (bytes_read > 0) {
                        // Catching here keeps one failed native hand-off from ending the capture
                        // loop.
                        try {
                            RecordData(data, bytes_read);
                        } catch (Exception e) {
                            service.handleException(e);
                        }
                    }
                }
            } catch (Exception e) {
                // Failures during setup or read end the thread, and the recorder is released
                // below.
                service.handleException(e);
            } finally {
                if (audioRecord != null) {
                    try {
                        // A recorder that failed to initialize can't be stopped, only released.
                        if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                            audioRecord.stop();
                        }
                        audioRecord.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Single looper thread that owns playback. PlayData, StartPlay and StopPlay post messages to
     * it, so writes to audioTrack and changes to isPlaying happen on this one thread, in the order
     * they were posted.
     */
    public static class PlayThread extends Thread {
        public static final int MSG_PLAY_DATA = 10;
        public static final int MSG_START_PLAY = 11;
        public static final int MSG_STOP_PLAY = 12;
        public volatile Handler handler;

        /**
         * Plays one queued chunk. The chunk is dropped when playback has not been started by
         * MSG_START_PLAY or when the service's play mode is PlayMode_NotPlay.
         */
        public void HanderData(Message msg) {
            if (!isPlaying) {
				q.u("HanderData","not playing");
                return;
            }
            if (service.GetPlayMode() == PocService.PlayMode_NotPlay) {
				q.u("HanderData", "service.GetPlayMode()==PocService.PlayMode_NotPlay");
                return;
            }
            try {
                // Starts the track on the first chunk after each stop, so ActStartPlay does not
                // touch the track itself.
                if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                    audioTrack.play();
                }
                byte[] data = (byte[]) msg.obj;

                // Manual gain, used only when no LoudnessEnhancer exists. Each 2-byte
                // little-endian sample is scaled by rate in place and written back in the same
                // byte order.
                if (loudnessEnhancer == null) {
                    //调节音量 最大32767
                    for (int i = 0; i < data.length / 2; i++) {
                        byte[] tempData = new byte[2];
                        tempData[1] = data[i * 2];
                        tempData[0] = data[i * 2 + 1];
                        // Rebuilds the signed sample from the low byte data[i*2] and the high byte
                        // data[i*2+1]. For example, bytes 0x00, 0x10 give 0x1000 = 4096.
                        int temp = (tempData[1] & 0xff) | (tempData[0] & 0xff) << 8;
                        short x = (short) temp;
                        // With rate 5, 4096 becomes 20480 and fits, while 8000 becomes 40000 and
                        // is clamped to 32767. -8000 becomes -40000 and is clamped to -32767.
                        int y = x * rate;
                        if (y > Short.MAX_VALUE) {
                            y = Short.MAX_VALUE;
                        } else if (y < -Short.MAX_VALUE) {
                            y = -Short.MAX_VALUE;
                        }
                        x = (short) y;
                        tempData[1] = (byte) x;
                        tempData[0] = (byte) (x >> 8);
                        data[i * 2] = tempData[1];
                        data[i * 2 + 1] = tempData[0];
                    }
                }
                // In MODE_STREAM this write can block until the track has room, which holds the
                // play thread and delays any queued messages.
                audioTrack.write(data, 0, data.length);
                // Signals the native side after each chunk has been handed to the track.
                OutNeedDataNotify(0);
            } catch (Exception e) {
				q.u("HanderData","error");
                e.printStackTrace();
                service.LogPoc(e.getMessage());
            }
        }

        /**
         * Changes state only on the first call after a stop. The service is told
         * PlayStatus_Playing, and the track itself starts on the next chunk.
         */
        public void ActStartPlay() {
            if (!isPlaying) {
                isPlaying = true;
                service.SetPlayStatus(PocService.PlayStatus_Playing);
            }
        }

        /**
         * Runs only while playing: it stops the track, plays the Voice_Talk cue and reports
         * PlayStatus_NoPlay. Chunks that arrive after this are dropped by HanderData until
         * ActStartPlay runs again.
         */
        public void ActStopPlay() {
            if (isPlaying) {
                isPlaying = false;
                audioTrack.flush();
                audioTrack.stop();
                service.playVoice(PocService.Voice_Talk);
                service.SetPlayStatus(PocService.PlayStatus_NoPlay);
            }
        }

        /**
         * Runs on the caller's thread. It logs the chunk size through the service and posts the
         * array itself as the message object.
         */
        public void playData(byte[] data) {
            service.LogPoc("play data len = " + data.length);
            Message message = handler.obtainMessage(PlayThread.MSG_PLAY_DATA, data);
            handler.sendMessage(message);
        }

        public void startPlay() {
            Message message = handler.obtainMessage(PlayThread.MSG_START_PLAY);
            handler.sendMessage(message);
        }

        public void stopPlay() {
            Message message = handler.obtainMessage(PlayThread.MSG_STOP_PLAY);
            handler.sendMessage(message);
        }

        @Override
        public void run() {
            Looper.prepare();
            // Created after Looper.prepare() on this thread, so every message is handled here one
            // at a time, in the order sent. handler stays null until this point, and OpenPlay
            // waits for it, so playData, startPlay and stopPlay always find it.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Every message is logged through the service before it is dispatched.
                    service.LogPoc("msg : " + msg);

                    switch (msg.what) {
                        case MSG_PLAY_DATA:
                            HanderData(msg);
                            break;
                        case MSG_STOP_PLAY:
                            ActStopPlay();
                            break;
						case MSG_START_PLAY:
							ActStartPlay();
							break;
						// Unknown message codes are ignored.
						default:
							break;
					}
                }
            };
            // Blocks and dispatches messages until the looper quits. Nothing in this class quits
            // it, so the thread keeps running after playback stops.
            Looper.loop();
        }
    }

    /**
     * Logs only the length of the received video data.
     */
    public static void ReceiveVideoData(byte[] problem) {

        q.L("poc", "ReceiveVideoData:" + problem.length);
    }

    /**
     * Logs the invite details only. The invite is not accepted here.
     */
    public static void NotifyInviteVideo(long iUserId, String name, int session) {
        q.L("poc", "NotifyInviteVideo:" + iUserId + "," + name + "," + session);
    }

    native public void SetVideoFrameRate(int frameRate);

    public static void NotifySetResolution(short width) {
        
    }

    public static void NotifySwitchCamera() {

    }

    public static void HandleDisJoinUser(int iUserId) {
        q.L("poc", "HandleDisJoinUser:" + iUserId);
    }

    public static void HandleInviteTmpGroup(int pduflag) {
        q.L("poc", "HandleInviteTmpGroup:" + pduflag);
    }

    public static void NotifyRecFile(long userid, String filename, int reserve) {

    }

    public static void NotifyEventInfo(String info) {

    }

    public static void HandleBillExpireTime(String desc) {

    }

    /**
     * Logs the compressed chunk's size and format code only. The data is not used otherwise.
     */
    public static void NotifyRecordDataCompress(byte[] data, int reserve) {
        q.u("NotifyRecordDataCompress", "data：" + data.length + ",format：" + reserve);

    }

    /**
     * Same as NotifyRecordDataCompress, but it writes the size and the format as two separate log
     * lines.
     */
    public static void NotifyPlayDataCompress(byte[] data, int reserve) {
        q.L("NotifyPlayDataCompress", "data：" + data.length);
		q.L("NotifyPlayDataCompress", "format：" + reserve);
    }

    /**
     * Logs the sender and file name only. The photo bytes are not stored here.
     */
    public static void NotifyRecPhoto(long userId, String fileName, byte[] data) {
        q.s("NotifyRecPhoto", "userId:" + userId + ",fileName:" + fileName);
    }

    public static void NotifyRecGroupFile(long GID, long userid, String filename, int recType) {

    }

    public static void NotifyRecGroupPhoto(long userId, long gid, String filename, byte[] data) {

        q.s("NotifyRecGroupPhoto", "userId:" + userId + ",userName:" + filename + ",groupid:" + gid);
    }
}
