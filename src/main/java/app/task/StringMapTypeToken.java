package app.task;

import java.util.HashMap;

import vendor.json.core.reflect.TypeHolder;

/** Type token for deserializing a HashMap of String. */
public class StringMapTypeToken extends TypeHolder<HashMap<String, String>> {
    public StringMapTypeToken(ApiService apiService) {}
}
