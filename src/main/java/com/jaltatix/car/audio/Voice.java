/*
 * Records microphone sound at 8 kHz and stores it in compressed form, then plays it back.
 * RecordThread reads raw PCM into RawBuffer, and HandleRawData passes each 320-byte frame through
 * Vocoder.Encode and appends the 10-byte result to CodeBuffer. PlayThread decodes CodeBuffer frame
 * by frame to a new AudioTrack. The buffers and lengths are shared fields, set by recording or by
 * saveData and setCodeDataLength, and read by playback and GetRecordData. Each thread is started
 * by StartRecord or StartPlay and ends when its volatile flag is cleared.
 */
package com.jaltatix.car.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import com.jaltatix.car.PocService;
import com.jaltatix.pttcar.R;

import java.util.Arrays;

public class Voice {
    public static final int frequency = 8000;
    public static final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
    public static final int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;//单声道
    public static final int KFrameRawSize = 320;
    /**
     * A 320-byte raw frame becomes 10 bytes, a ratio of 32 to 1, so KCodeBufferSize holds 1000
     * frames, which is 20 seconds of sound.
     */
    public static final int KFrameCodeSize = 10;
    /**
     * 3200 bytes is ten raw frames, or 200 ms of audio.
     */
    public static final int KRawBufferSize = KFrameRawSize * 10;
    public static final int KCodeBufferSize = KFrameCodeSize * 1000;
    public Vocoder vocoder = new Vocoder();
    public volatile boolean audioRecording = false;
    public boolean audioPlaying = false;
    /**
     * Cleared by StopPlay from another thread; PlayThread checks it before each frame.
     */
    public volatile boolean continuePlay = true;
    public AudioTrack audioTrack;
    public int CodeDataLength;
    public int RawLength;
    public byte[] RawBuffer = new byte[KRawBufferSize];
    public byte[] CodeBuffer = new byte[KCodeBufferSize];
    public byte[] RawFrame = new byte[KFrameRawSize];
    public byte[] CodeFrame = new byte[KFrameCodeSize];
    public PocService service;
    public boolean autoPlay = true;

    public Voice(PocService service)
    {
        this.service = service;
    }

    public byte[] GetRecordData()
    {
        return Arrays.copyOfRange(CodeBuffer,0,CodeDataLength);
    }

    public int GetRecordLength()
    {
        return CodeDataLength;
    }

    public void HandleRawData()
    {
        int offset = 0;
        // Both tests are strict. With RawLength 1000, frames at offsets 0, 320 and 640 are
        // encoded, and the 40 bytes left wait for more input. The code buffer stops at 9990 bytes.
        while((KCodeBufferSize - CodeDataLength) > KFrameCodeSize && (RawLength - offset) > KFrameRawSize){
            System.arraycopy(RawBuffer,offset,RawFrame,0,KFrameRawSize);
            offset += KFrameRawSize;
            vocoder.Encode(RawFrame,CodeFrame);
            System.arraycopy(CodeFrame,0,CodeBuffer,CodeDataLength,KFrameCodeSize);
            CodeDataLength += KFrameCodeSize;
        }

        // The unencoded remainder is moved to the front so that the next read appends right after
        // it.
        RawLength -= offset;
        if(RawLength > 0){
            System.arraycopy(RawBuffer,offset,RawBuffer,0,RawLength);
        }
    }

    public void StartPlay()
    {
        // The method acts as a toggle: a call during playback only asks the running PlayThread to
        // stop.
        if(!audioPlaying) {
            audioPlaying = true;
            continuePlay = true;
            Thread proc = new PlayThread();
            proc.setPriority(Thread.MAX_PRIORITY);
            proc.start();
        }else
        {
            StopPlay();
        }
    }

    public void StartRecord(boolean bAutoPlay)
    {
        Log.e("tes","hahhahahahaahha");
        if(!audioRecording) {
            // autoPlay is read by RecordThread once recording ends.
            autoPlay = bAutoPlay;
            audioRecording = true;
            service.playVoice(PocService.Voice_Talk);
            Thread proc = new RecordThread();
            proc.setPriority(Thread.MAX_PRIORITY);
            proc.start();
        }
    }

    public void StopPlay()
    {
        continuePlay = false;
    }

    public void StopRecord()
    {
        audioRecording = false;
        service.playVoice(PocService.Voice_Talk);
    }

    public class RecordThread extends Thread
    {
        @Override
        public void run() {
            AudioRecord audioRecord = null;
            try {
                CodeDataLength = 0;
                RawLength = 0;
                int bufferRead = 0;
                int bufferSize = AudioRecord.getMinBufferSize(frequency,channelConfiguration,audioEncoding);
                // The buffer is never smaller than five frames, 1600 bytes.
                if (bufferSize < KFrameRawSize * 5){
                    bufferSize = KFrameRawSize * 5;
                }
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,frequency,channelConfiguration,audioEncoding,bufferSize);
                if(audioRecord.getState() == AudioRecord.STATE_INITIALIZED)
                {
                    audioRecord.startRecording();
                    while(audioRecording) {
                        // The read fills only the free tail of RawBuffer after any carried-over
                        // bytes.
                        bufferRead = audioRecord.read(RawBuffer, RawLength, KRawBufferSize - RawLength);
                        if(bufferRead > 0){
                            RawLength += bufferRead;
                            HandleRawData();
                        }
                    }
                    audioRecord.stop();

                    // Automatic playback needs more than 20 code frames, which is more than 200
                    // bytes or 400 ms of sound.
                    if(CodeDataLength > KFrameCodeSize * 20){
                        if(autoPlay) StartPlay();
                    }

                }else
                {
                    service.ShowToast(service.getString(R.string.recordInitFailed));
                }
            } catch (Exception e) {
                service.handleException(e);
            } finally {
                if (audioRecord != null) {
                    audioRecord.release();
                }
            }
        }
    }

    public class PlayThread extends Thread
    {
        @Override
        public void run() {
            int offset = 0;
            // A new track is made for each playback and released at the end.
            audioTrack=new AudioTrack(AudioManager.STREAM_MUSIC,frequency,channelConfiguration,audioEncoding,KFrameRawSize, AudioTrack.MODE_STREAM);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                audioTrack.setVolume(AudioTrack.getMaxVolume());
            } else {
                audioTrack.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());
            }
            if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED)
            {
                if(audioTrack.getState() != AudioTrack.PLAYSTATE_PLAYING)
                    audioTrack.play();
                // The loop ends on StopPlay or once fewer than 10 undecoded bytes remain.
                while (continuePlay) {
                    if(CodeDataLength - offset >= KFrameCodeSize) {
                        System.arraycopy(CodeBuffer,offset,CodeFrame,0,KFrameCodeSize);
                        offset += KFrameCodeSize;
                        vocoder.Decode(CodeFrame,RawFrame);
                        audioTrack.write(RawFrame,0,KFrameRawSize);
                    }else
                    {
                        break;
                    }
                }
                audioTrack.flush();
                audioTrack.stop();
            }
            audioTrack.release();
            audioTrack = null;
            service.playVoice(PocService.Voice_Talk);
            // audioPlaying is cleared last, so StartPlay cannot start a second thread before this
            // track is released.
            audioPlaying = false;
        }
    }

    public boolean isPlaying()
    {
        return audioPlaying;
    }

    public void saveData(byte[] data)
    {
        if(data != null){
            int len = data.length;
            // Input longer than the buffer is cut to 10000 bytes.
            if(len > KCodeBufferSize)len = KCodeBufferSize;
            System.arraycopy(data,0,CodeBuffer,0,len);
            CodeDataLength = len;
        }
    }

    public void setCodeDataLength(int len)
    {
        CodeDataLength = len;
    }

}
