/*
 * Generic response envelope carrying an event, a message, one object and a list.
 */
package com.jaltatix.api;

import java.util.List;

public class ApiResponse<T> {
    public String event;
    public String msg;
    public T obj;
    public List<T> objList;
}
