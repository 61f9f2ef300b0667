package app.task;

import com.jaltatix.entity.User;

import vendor.json.core.reflect.TypeHolder;

/** Type token for deserializing a single User object (used for SIM lookup). */
public class SimUserTypeToken extends TypeHolder<User> {
    public SimUserTypeToken(ApiService apiService) {}
}
