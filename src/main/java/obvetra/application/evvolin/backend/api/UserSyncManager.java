package obvetra.application.evvolin.backend.api;

import android.app.Activity;
import android.os.AsyncTask;

import obvetra.application.evvolin.backend.model.UserProfile;

/** Account jobs that run in the background and report back on the UI thread. */
public class UserSyncManager {
    private static final UserSyncManager sInstance = new UserSyncManager();

    public interface OnResultListener {
        void done(boolean success);
    }

    public static UserSyncManager getInstance() {
        return sInstance;
    }

    /**
     * Deletes the signed-in account ({@code user}) on the server, then clears the local session
     * and cache and reports true. On failure it shows the error and reports false.
     */
    public void runUnregisterTask(final Activity activity, UserProfile user, final OnResultListener listener) {
        new AsyncTask<Void, Void, BackendResult<Void>>() {
            @Override
            protected BackendResult<Void> doInBackground(Void... voids) {
                BackendResult<Void> res = BackendApi.request("DELETE", "users/me", null, Void.class);
                if (res.isOk()) {
                    Auth.clearSession();
                }
                return res;
            }

            @Override
            protected void onPostExecute(BackendResult<Void> res) {
                if (!res.isOk()) {
                    BackendApi.defaultCheckErrorAndToast(activity, res.getBackendError());
                }
                listener.done(res.isOk());
            }
        }.execute();
    }
}
