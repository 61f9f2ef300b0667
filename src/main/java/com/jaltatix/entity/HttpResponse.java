/*
 * Pairs response headers, each name mapped to its list of values, with the raw body bytes.
 */
package com.jaltatix.entity;

import java.util.List;
import java.util.Map;

public class HttpResponse {
    public Map<String, List<String>> headerFields;
    public byte[] body;
}
