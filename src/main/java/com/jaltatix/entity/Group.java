/*
 * Holds a group's id and name, plus a constant with all 32 low bits set.
 */
package com.jaltatix.entity;

public class Group {
    public static final long NotInGroup = 0xffffffffL;
    public long groupId;
    public String groupName;
}
