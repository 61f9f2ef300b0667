/*
 * A user account with login fields, status, position and raw data. Its privilege constants are
 * single-bit masks meant to be combined and tested with bitwise operations.
 */
package com.jaltatix.entity;

public class User {

    /**
     * Values for the status field.
     */
    public static final int User_OffLine = 1;
    public static final int User_OtherGroup = 2;
    public static final int User_OnLine = 3;

    public static final int Privilege_Friend = 1;

    public static final int Privilege_SingleCall = 2;
    public static final int Privilege_ChangeGroup = 4;
    public static final int Privilege_Record = 0x10;
    public static final int Privilege_Monitor = 0x40;
    public static final int Privilege_ShowUser = 0x80;
    public static final int Privilege_GroupCall = 0x100;
    public static final int Privilege_ForceEixt = 0x200;
    public static final int Privilege_AudioRecord = 0x400;
    public static final int Privilege_Location = 0x800;
    /**
     * 6144 is 0x1800, which sets bit 0x800, the same bit as Privilege_Location, together with bit
     * 0x1000.
     */
    public static final int Privilege_ViewPosition = 6144;
    public static final int Privilege_LastGroup = 0x4000;
    public static final int Privilege_NoCall = 0x8000;


    public long id;
    public String name;
    public String head;
    public String account;
    public String password;
    /**
     * Stored alongside password, as a separate field.
     */
    public String passwordSha1;

    public byte[] data;
    public int dataLength;

    public int resultCode;
    public String message;

    public String service_unit;

    public int status;
    public float lat;
    public float lng;
}
