// Stands in for the voice codec that Voice calls as Vocoder (no served package codes 20 ms of 8 kHz
// PCM into 10 bytes): a plain codec that keeps each slice's loudness and rate.
package com.jaltatix.car.audio;

/**
 * Codes a 20 ms frame of 8 kHz 16-bit little-endian PCM (160 samples, 320 bytes) into 10 bytes:
 * one byte per 16 samples, the high nibble the loudness (bit length of the peak amplitude, at most
 * 15), the low nibble the number of zero crossings. Decoding plays each slice as a tone of that
 * loudness and rate.
 */
public class Vocoder {
    public static final int KSliceSamples = 16;
    /**
     * Tone phase, carried from slice to slice so the decoded tone does not click.
     */
    public double phase = 0;
    /**
     * Last sample encoded, so a crossing between two slices counts too.
     */
    public int lastSample = 0;

    public void Encode(byte[] pcm, byte[] code)
    {
        for (int i = 0; i < code.length; i++) {
            int peak = 0, crossings = 0;
            for (int j = 0; j < KSliceSamples; j++) {
                int index = (i * KSliceSamples + j) * 2;
                int sample = (short) ((pcm[index] & 0xff) | (pcm[index + 1] << 8));
                peak = Math.max(peak, Math.abs(sample));
                if ((sample < 0) != (lastSample < 0)) crossings++;
                lastSample = sample;
            }
            int level = Math.min(15, 32 - Integer.numberOfLeadingZeros(peak));
            code[i] = (byte) ((level << 4) | Math.min(15, crossings));
        }
    }

    public void Decode(byte[] code, byte[] pcm)
    {
        for (int i = 0; i < code.length; i++) {
            // Level L stands for a peak in [2^(L-1), 2^L): play three quarters of 2^L.
            int amplitude = (3 << ((code[i] >> 4) & 0x0f)) >> 2;
            // n crossings in 16 samples are n half waves.
            double step = Math.PI * (code[i] & 0x0f) / KSliceSamples;
            for (int j = 0; j < KSliceSamples; j++) {
                phase += step;
                int sample = (int) (amplitude * Math.sin(phase));
                int index = (i * KSliceSamples + j) * 2;
                pcm[index] = (byte) sample;
                pcm[index + 1] = (byte) (sample >> 8);
            }
        }
        phase %= 2 * Math.PI;
    }
}
