package com.jaltatix.entity;

import c.d.a.w.b_2;

public class Passenger {

    @b_2(value = "call_car_count")
    public int callCarCount;
    @b_2(value = "complain_count")
    public int complainCount;

    /**
     * Coordinates are floats, so they hold only about seven significant digits.
     */
    public float lng;
    public float lat;
}
