/*
 * Holds voice bytes with their valid length and an int remain.
 */
package com.jaltatix.entity;

public class VoiceBO {
    public byte[] voiceData;
    public int voiceDataLength;

    public int remain;
}
