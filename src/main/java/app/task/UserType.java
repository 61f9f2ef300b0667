package app.task;

import com.jaltatix.entity.User;

import com.google.gson.reflect.TypeToken;

/** Type token for deserializing a single User object. */
public class UserType extends TypeToken<User> {
}
