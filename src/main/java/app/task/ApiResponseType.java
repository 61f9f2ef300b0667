package app.task;

import com.jaltatix.api.ApiResponse;

import vendor.json.core.reflect.TypeHolder;

/** Type token for deserializing an ApiResponse of Void. */
public class ApiResponseType extends TypeHolder<ApiResponse<Void>> {
    public ApiResponseType(ApiService apiService) {}
}
