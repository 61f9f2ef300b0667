/*
 * Passenger counts read by Gson from snake_case JSON keys, plus a position.
 */
package com.jaltatix.entity;

import com.google.gson.annotations.SerializedName;

public class Passenger {

    @SerializedName(value = "call_car_count")
    public int callCarCount;
    @SerializedName(value = "complain_count")
    public int complainCount;

    public float lng;
    public float lat;
}
