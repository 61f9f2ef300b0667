/*
 * A message record carrying text or voice bytes, endpoints, position, trip figures and a status.
 * It also defines numeric codes for the type, status and voice-source fields.
 */
package com.jaltatix.entity;

public class Note {
    public static final int Type_Text = 1;
    public static final int Type_Voice_Wait = 2;
    public static final int Type_Voice_Receiving = 3;
    public static final int Type_Voice_Received = 4;

    public static final int Status_Wait = 0;
    public static final int Status_Received = 1;
    public static final int Status_Cancel = 3;
    public static final int Status_Finished = 5;
    public static final int Status_Invalid = 6;

    public static final int VoiceType_Phone = 0;
    public static final int VoiceType_APP = 1;

    public long id;
    public int type;
    public char code;
    public String src;
    public String des;
    public String text;
    public byte[] data;
    /**
     * The count of valid bytes in data.
     */
    public int dataLength;
    public String time;
    public float lat;
    public float lng;
    public int dist;
    public int fee;
    public int mile;
    public String info;
    public int status;
    public int reason;
    /**
     * Starts false for each new note.
     */
    public boolean is_had_play = false;
    public int supportMsg;
    public byte[] rawData;
    public String url;
    public String tel;
}
