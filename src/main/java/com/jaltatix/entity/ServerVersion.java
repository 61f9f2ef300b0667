/*
 * Version details with a download url and a force flag.
 */
package com.jaltatix.entity;

public class ServerVersion {
    public int version;
    public String name;
    public String title;
    public String info;
    public String url;
    public boolean force;
}
