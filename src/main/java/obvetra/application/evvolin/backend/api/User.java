package obvetra.application.evvolin.backend.api;

import com.google.gson.JsonObject;

import obvetra.application.evvolin.backend.model.UserProfile;

/** The signed-in user's profile on the backend, cached in memory and in the preferences. */
public class User {
    private static final String PREF_CURRENT_USER = "current_user";
    private static volatile UserProfile sCurrentUser;

    /** The user as last signed in or fetched, null when there is none. */
    public static UserProfile getCurrentUserFromCache() {
        if (sCurrentUser == null) {
            String json = BackendApi.getPrefs().getString(PREF_CURRENT_USER, null);
            if (json != null) {
                sCurrentUser = BackendApi.sGson.fromJson(json, UserProfile.class);
            }
        }
        return sCurrentUser;
    }

    static void cache(UserProfile user) {
        sCurrentUser = user;
        BackendApi.getPrefs().edit()
                .putString(PREF_CURRENT_USER, user == null ? null : BackendApi.sGson.toJson(user))
                .apply();
    }

    static void clearMemoryCache() {
        sCurrentUser = null;
    }

    /** Fetches the profile and caches it. Synchronous. */
    public static BackendResult<UserProfile> getUserProfile() {
        BackendResult<UserProfile> res = BackendApi.request("GET", "users/me", null, UserProfile.class);
        if (res.isOk()) {
            cache(res.getData());
        }
        return res;
    }

    /** Sends the profile's nickname and email_second. Synchronous; the cache is left as it was. */
    public static BackendResult<Void> updateUserProfile(UserProfile profile) {
        JsonObject body = new JsonObject();
        body.addProperty("nickname", profile.getNickname());
        body.addProperty("email_second", profile.getEmail_second());
        return BackendApi.request("PUT", "users/me", body, Void.class);
    }

    /** Asks the backend to mail a verification link to the address. Synchronous. */
    public static BackendResult<Void> verifyEmail(String email) {
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        return BackendApi.request("POST", "users/me/verify-email", body, Void.class);
    }
}
