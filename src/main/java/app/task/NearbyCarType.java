package app.task;

import com.jaltatix.api.ApiResponse;
import com.jaltatix.entity.User;

import com.google.gson.reflect.TypeToken;

/** Type token for deserializing an ApiResponse of User. */
public class NearbyCarType extends TypeToken<ApiResponse<User>> {
}
