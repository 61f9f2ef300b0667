package app.task;

import com.jaltatix.api.ApiResponse;
import com.jaltatix.entity.User;

import vendor.json.core.reflect.TypeHolder;

/** Type token for deserializing an ApiResponse of User. */
public class NearbyCarType extends TypeHolder<ApiResponse<User>> {
    public NearbyCarType(ApiService apiService) {}
}
