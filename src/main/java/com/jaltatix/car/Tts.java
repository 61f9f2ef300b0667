/*
 * Turns text into 8 kHz, 16-bit mono sound and plays it on a single AudioTrack. speak() has
 * PocService encode the text into a byte clip, and PlayData() and StartPlay() hand that clip to a
 * Timer. Every 20 ms the timer cuts one 320-byte frame and posts it to PlayThread, which runs its
 * own Looper. PlayThread handles start, frame and stop messages in the order they were sent. The
 * clip fields are shared between the caller and the timer thread under the Tts lock, while
 * isPlaying and the track are touched only on PlayThread.
 */
package com.jaltatix.car;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class Tts {

    public PocService service;
    /**
     * At 8000 samples a second, a 320-byte frame of 16-bit mono holds 160 samples, which is 20 ms
     * of sound; the timer period in StartPlay matches this.
     */
    public static final int frequency = 8000;
    public static final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
    public static final int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    public static final int KFrameRawSize = 320;
    public AudioTrack audioTrack = null;
    /**
     * 960000 bytes is about 60 seconds at this format's 16000 bytes a second, and it caps what
     * EncodeTTS can write into data.
     */
    public static final int TTS_MAX = 480000 * 2;
    public byte[] data = new byte[TTS_MAX];
    public boolean m_audioPlaying = false;
    public byte[] m_playData = null;
    public int m_dataLen = 0;
    /**
     * Byte offset into m_playData; it moves forward one frame per timer tick and is rewound by
     * PlayData.
     */
    public int m_plyPos = 0;
    public Timer m_timer = null;

    // 播放线程
    public PlayThread playThread;

    public Tts(PocService service){
        this.service = service;
        // In stream mode write() blocks until the frame is queued, so the play thread is paced by
        // the track itself.
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,frequency,channelConfiguration,audioEncoding,KFrameRawSize, AudioTrack.MODE_STREAM);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            audioTrack.setVolume(AudioTrack.getMaxVolume());
        } else {
            audioTrack.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());
        }
        // The handler is assigned inside run() on that thread; waiting for it lets speak() use it
        // at once.
        playThread = new PlayThread();
        playThread.setPriority(Thread.MAX_PRIORITY);
        playThread.start();
        while (playThread.handler == null) Thread.yield();
    }

    private void PlayData(byte[] playData, int dataLength,
                          boolean isLastFrame) {
        // These fields replace any clip still playing; speak() holds the Tts lock here, so the
        // timer sees either the old clip or the new one.
        m_playData = playData;
        m_dataLen = dataLength;
        m_plyPos = 0;

        StartPlay();
    }

    private void StartPlay() {
        //开始播放
        playThread.startPlay();
        // Only one timer runs. A new speak() during playback swaps m_playData and rewinds
        // m_plyPos, and the running timer goes on with the new data. The timer task holds the
        // same lock as speak() and StopPlay, so it never sees the fields half changed.
        if (m_timer == null) {
            m_timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    synchronized (Tts.this) {
                        if (m_plyPos < m_dataLen) {
                            // A tail shorter than one frame is dropped. For a 1000-byte clip,
                            // three frames (960 bytes) are sent, and the 40 bytes left end
                            // playback.
                            if (m_dataLen - m_plyPos < KFrameRawSize) {
                                StopPlay();
                                return;
                            }
                            // A new array is made for each frame because the message is handled
                            // later on the play thread, and a reused buffer could be overwritten
                            // first.
                            byte[] realData = new byte[KFrameRawSize];
                            System.arraycopy(m_playData, m_plyPos, realData, 0,
                                    KFrameRawSize);
                            //向播放线程发送数据
                            playThread.playData(realData);
                            m_plyPos += KFrameRawSize;

                        } else {
                            StopPlay();
                        }
                    }
                }
            };
            // The task starts at once and then repeats every 20 ms, so frames arrive about as fast
            // as they are heard.
            m_timer.schedule(task, 0, 20);
        }
    }

    public boolean IsPlaying() {
        return playThread.isPlaying;
    }

    /**
     * The stop message queues behind any frames already posted, so those frames are written first;
     * cancelling the timer from inside its own task lets the current run finish.
     */
    public synchronized void StopPlay() {
        //停止播放
        playThread.stopPlay();
        if (m_timer != null) {
            m_timer.cancel();
            m_timer = null;
        }
    }

    public synchronized void speak(String text,boolean bMale){
        // Every "..." is removed. count is the number of bytes EncodeTTS wrote into data, and zero
        // or less plays nothing.
        text = text.replace("...","");
        int count = service.EncodeTTS(text, text.length(), data);
        Log.e("Tts.speak",text);
        Log.e("EncodeTTS count",""+count);
        if (count > 0) {
            // The bytes are copied out because data is reused by the next speak() while the timer
            // may still be reading this clip.
            byte[] realData = new byte[count];
            System.arraycopy(data, 0, realData, 0, count);
            PlayData(realData, count,
                    bMale);
        }
    }

    //定义播放线程，接受消息，进行语音播放
    public class PlayThread extends Thread{
        /**
         * volatile so that the constructor's spin loop sees the assignment made on this thread.
         */
        public volatile Handler handler;
        public boolean isPlaying = false;
        public static final int MSG_PLAY_DATA = 10;
        public static final int MSG_START_PLAY = 11;
        public static final int MSG_STOP_PLAY = 12;

        @Override
        public void run() {
            // prepare() must come before the Handler so that it binds to this thread's queue.
            // loop() then runs every handleMessage call here, one at a time.
            Looper.prepare();
            //消息处理
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case PlayThread.MSG_PLAY_DATA:
                            HanderData(msg);
                            break;
                        case PlayThread.MSG_START_PLAY:
                            ActStartPlay();
                            break;
                        case PlayThread.MSG_STOP_PLAY:
                            ActStopPlay();
                            break;
                    }
                }
            };
            Looper.loop();
        }

        private void HanderData(Message msg) {
            byte[] dataBuf = (byte[])msg.obj;
            // The track is started on the first frame after a start message, and again after
            // ActStopPlay has stopped it; frames that arrive while isPlaying is false are dropped.
            if(isPlaying == true && audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING)
                audioTrack.play();
            if (isPlaying == true) {
                audioTrack.write(dataBuf,0,dataBuf.length);
            }
        }

        public void startPlay(){
            Message msg= handler.obtainMessage(PlayThread.MSG_START_PLAY);
            handler.sendMessage(msg);
        }

        public void ActStartPlay(){
            // The status is reported only on a real change, so a start sent during playback
            // changes nothing.
            if(isPlaying == false){
                isPlaying = true;
                service.SetPlayStatus(PocService.PlayStatus_Playing);
            }
        }

        public void stopPlay(){
            Message msg= handler.obtainMessage(MSG_STOP_PLAY);
            handler.sendMessage(msg);
        }

        public void ActStopPlay(){
            if(isPlaying == true){
                isPlaying = false;
                // flush() drops queued audio that has not played yet, so stopping is immediate.
                // The guard makes repeated stops do nothing.
                audioTrack.flush();
                audioTrack.stop();
                service.playVoice(PocService.Voice_Talk);
                service.SetPlayStatus(PocService.PlayStatus_NoPlay);
            }
        }

        public void playData(byte[] data){
            service.LogPoc("play data len = " + data.length);
            Message msg= handler.obtainMessage(MSG_PLAY_DATA,data);
            handler.sendMessage(msg);
        }
    }
}
