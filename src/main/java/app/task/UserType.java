package app.task;

import com.jaltatix.entity.User;

import vendor.json.core.reflect.TypeHolder;

/** Type token for deserializing a single User object. */
public class UserType extends TypeHolder<User> {
    public UserType(ApiService apiService) {}
}
