package app.task;

import com.jaltatix.entity.Passenger;

import com.google.gson.reflect.TypeToken;

/** Type token for deserializing a single Passenger object. */
public class PassengerTypeToken extends TypeToken<Passenger> {
}
