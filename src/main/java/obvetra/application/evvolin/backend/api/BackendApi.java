package obvetra.application.evvolin.backend.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import obvetra.application.evvolin.R;
import obvetra.application.evvolin.Util;

/**
 * The backend client: JSON over HTTP with the stored session token. The calls are synchronous and
 * are made off the UI thread (the callers run them in AsyncTask.doInBackground). The base URL is
 * the {@link #PREF_BASE_URL} setting, by default the string resource {@code backend_base_url}.
 */
public class BackendApi {
    public static final String PREF_NAME = "BackendPref";
    public static final String PREF_BASE_URL = "backend_base_url";
    static final String PREF_TOKEN = "token";
    private static final int TIMEOUT_MILLIS = 15000;

    static final Gson sGson = new Gson();
    private static Context sContext;

    /** Binds the client to the application; call once at start, before any other call. */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
        User.clearMemoryCache();
    }

    static SharedPreferences getPrefs() {
        return sContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static String getBaseUrl() {
        return getPrefs().getString(PREF_BASE_URL, sContext.getString(R.string.backend_base_url));
    }

    /** A JSON call: {@code body} (may be null) goes as JSON, the answer is read as {@code type}. */
    static <T> BackendResult<T> request(String method, String path, Object body, Class<T> type) {
        byte[] json = body == null ? null : sGson.toJson(body).getBytes(StandardCharsets.UTF_8);
        BackendResult<byte[]> res = call(method, path, json, "application/json; charset=utf-8");
        if (!res.isOk()) {
            return BackendResult.fail(res.getBackendError());
        }
        if (type == Void.class) {
            return BackendResult.ok(null);
        }
        try {
            return BackendResult.ok(sGson.fromJson(new String(res.getData(), StandardCharsets.UTF_8), type));
        } catch (JsonParseException e) {
            return BackendResult.fail(new BackendError("INVALID_RESPONSE", e.getMessage()));
        }
    }

    /** A raw call; an error status gives the server's error code, no answer gives NETWORK_ERROR. */
    static BackendResult<byte[]> call(String method, String path, byte[] body, String contentType) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(getBaseUrl() + path).openConnection();
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            conn.setRequestMethod(method);
            String token = getPrefs().getString(PREF_TOKEN, null);
            if (token != null) {
                conn.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = conn.getResponseCode();
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            byte[] data = readAll(in);
            if (status < 400) {
                return BackendResult.ok(data);
            }
            BackendError error = null;
            try {
                error = sGson.fromJson(new String(data, StandardCharsets.UTF_8), BackendError.class);
            } catch (JsonParseException e) {
                // not a JSON error body: the status alone tells the error
            }
            if (error == null || error.getCode() == null) {
                error = new BackendError("HTTP_" + status, null);
            }
            return BackendResult.fail(error);
        } catch (IOException e) {
            return BackendResult.fail(new BackendError(BackendError.NETWORK_ERROR, e.toString()));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream is = in) {
                byte[] buf = new byte[8192];
                for (int n; (n = is.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
        }
        return out.toByteArray();
    }

    /** Tells the user about a failed call with a toast chosen by the error's code. */
    public static void defaultCheckErrorAndToast(Activity activity, BackendError error) {
        String code = error.getCode();
        String msg;
        if (BackendError.NETWORK_ERROR.equals(code)) {
            msg = activity.getString(R.string.backend_error_network);
        } else if ("INVALID_TOKEN".equals(code)) {
            msg = activity.getString(R.string.backend_error_session);
        } else if ("INVALID_EMAIL".equals(code)) {
            msg = activity.getString(R.string.backend_error_invalid_email);
        } else {
            msg = activity.getString(R.string.backend_error_default, code);
        }
        Util.showToast(activity, msg);
    }
}
