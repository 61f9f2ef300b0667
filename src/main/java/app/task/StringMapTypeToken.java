package app.task;

import java.util.HashMap;

import com.google.gson.reflect.TypeToken;

/** Type token for deserializing a HashMap of String. */
public class StringMapTypeToken extends TypeToken<HashMap<String, String>> {
}
