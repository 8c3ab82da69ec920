package obvetra.application.evvolin.backend.api;

import android.content.Context;

import com.google.gson.JsonObject;

import obvetra.application.evvolin.Util;
import obvetra.application.evvolin.backend.model.UserProfile;

/**
 * The session: sign-in through the sign-in service (which gives a token for this device's
 * account), the stored token and login method, and clearing them.
 */
public class Auth {
    private static final String PREF_LOGIN_METHOD = "login_method";

    private static class SignInResponse {
        String token;
        String login_method;
        UserProfile user;
    }

    /**
     * Signs this device in (its account is made on first sign-in), stores the session and caches
     * the user. Synchronous: call off the UI thread.
     */
    public static BackendResult<UserProfile> signIn(Context context) {
        JsonObject body = new JsonObject();
        body.addProperty("device_id", Util.getDeviceUUID(context));
        BackendResult<SignInResponse> res = BackendApi.request("POST", "auth/signin", body, SignInResponse.class);
        if (!res.isOk()) {
            return BackendResult.fail(res.getBackendError());
        }
        SignInResponse s = res.getData();
        BackendApi.getPrefs().edit()
                .putString(BackendApi.PREF_TOKEN, s.token)
                .putString(PREF_LOGIN_METHOD, s.login_method)
                .apply();
        User.cache(s.user);
        return BackendResult.ok(s.user);
    }

    /** Whether a session (token) is stored. */
    public static boolean hasStoredSession() {
        return BackendApi.getPrefs().getString(BackendApi.PREF_TOKEN, null) != null;
    }

    /** "email", "facebook", "naver", "google" or "apple" as the sign-in stored it; null when signed out. */
    public static String getLoginMethodFromStore() {
        return BackendApi.getPrefs().getString(PREF_LOGIN_METHOD, null);
    }

    /** Forgets the session and the cached user. */
    static void clearSession() {
        BackendApi.getPrefs().edit()
                .remove(BackendApi.PREF_TOKEN)
                .remove(PREF_LOGIN_METHOD)
                .apply();
        User.cache(null);
    }
}
