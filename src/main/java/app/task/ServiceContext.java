/*
 * Pairs an Android Context with the shared ApiService. ApiService.instance is created on first
 * construction, and later ServiceContexts reuse it.
 */
package app.task;

import android.content.Context;

public class ServiceContext {
    public ApiService apiService;
    public Context context;
    public static ServiceContext instance;

    public ServiceContext(Context context) {
        if (ApiService.instance == null) {
            ApiService.instance = new ApiService();
        }
        this.apiService = ApiService.instance;
        this.context = context;
    }
}
