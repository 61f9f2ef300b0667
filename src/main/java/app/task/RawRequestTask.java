/*
 * Runs ApiService.sendException with the given payload off the main thread. No onPostExecute is
 * defined, so the returned string goes nowhere.
 */
package app.task;

import android.os.AsyncTask;

public class RawRequestTask extends AsyncTask<Void, Void, String> {
    public final String payload;
    public final ServiceContext serviceContext;

    public RawRequestTask(ServiceContext serviceContext, String payload) {
        this.serviceContext=serviceContext;
        this.payload = payload;
    }

    @Override
    public String doInBackground(Void... voids) {
        return serviceContext.apiService.sendException(payload);
    }
}
