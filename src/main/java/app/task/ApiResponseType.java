package app.task;

import com.jaltatix.api.ApiResponse;

import com.google.gson.reflect.TypeToken;

/** Type token for deserializing an ApiResponse of Void. */
public class ApiResponseType extends TypeToken<ApiResponse<Void>> {
}
