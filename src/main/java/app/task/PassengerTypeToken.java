package app.task;

import com.jaltatix.entity.Passenger;

import vendor.json.core.reflect.TypeHolder;

/** Type token for deserializing a single Passenger object. */
public class PassengerTypeToken extends TypeHolder<Passenger> {
    public PassengerTypeToken(ApiService apiService) {}
}
