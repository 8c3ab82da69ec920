/*
 * Stand-in for the EvvoLin backend host and for the sign-in services (email, Facebook, Naver,
 * Google, Apple) in front of it, none of which this machine can reach. It keeps its accounts and
 * images in memory and really does each call the app makes: sign-in by device id (answering with
 * the login method and email it was started with), reading and updating the profile, the email
 * verification request, deleting the account, storing an uploaded image and giving it back by id.
 * Every call but sign-in needs the token that sign-in gave ("Authorization: Bearer <token>"),
 * else 401. Errors answer {"code": ..., "message": ...}. It listens on 127.0.0.1 only.
 */
package obvetra.application.evvolin.backend.stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

public class BackendStubServer {
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    /** One account; the non-transient fields are its profile as the app reads it. */
    private static class Account {
        String short_id;
        String email;
        String email_second;
        String nickname;
        transient String deviceId;
        transient String emailToVerify;
    }

    private final HttpServer mServer;
    private final String mLoginMethod;
    private final String mEmail;
    private final Gson mGson = new Gson();
    private final Map<String, Account> mAccountsByDevice = new HashMap<>();
    private final Map<String, Account> mAccountsByToken = new HashMap<>();
    private final Map<String, byte[]> mImages = new HashMap<>();
    private int mNextShortId = 1000;

    /**
     * @param port        0 for a free port
     * @param loginMethod what the sign-in service reports: "email", "facebook", "naver", "google" or "apple"
     * @param email       the address the sign-in service gives for a new account, null for none
     */
    public BackendStubServer(int port, String loginMethod, String email) throws IOException {
        mLoginMethod = loginMethod;
        mEmail = email;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /** Puts an account that already exists (signed up from another device) into the store. */
    public synchronized void addAccount(String deviceId, String email) {
        newAccount(deviceId, email);
    }

    private Account newAccount(String deviceId, String email) {
        Account a = new Account();
        a.short_id = String.valueOf(mNextShortId++);
        a.deviceId = deviceId;
        a.email = email;
        mAccountsByDevice.put(deviceId, a);
        return a;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String call = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
            synchronized (this) {
                if (call.equals("POST /auth/signin")) {
                    signIn(ex, body);
                    return;
                }
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                Account a = auth == null ? null : mAccountsByToken.get(auth.replaceFirst("^Bearer ", ""));
                if (a == null) {
                    error(ex, 401, "INVALID_TOKEN", "Missing or unknown token");
                } else if (call.equals("GET /users/me")) {
                    json(ex, 200, mGson.toJson(a));
                } else if (call.equals("PUT /users/me")) {
                    JsonObject o = mGson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
                    if (o.has("nickname")) a.nickname = o.get("nickname").getAsString();
                    if (o.has("email_second")) a.email_second = o.get("email_second").getAsString();
                    json(ex, 200, "{}");
                } else if (call.equals("POST /users/me/verify-email")) {
                    verifyEmail(ex, a, body);
                } else if (call.equals("DELETE /users/me")) {
                    mAccountsByDevice.remove(a.deviceId);
                    mAccountsByToken.values().removeIf(x -> x == a);
                    json(ex, 200, "{}");
                } else if (call.equals("POST /images")) {
                    if (body.length == 0) {
                        error(ex, 400, "INVALID_PARAMETER", "Empty image");
                        return;
                    }
                    String id = UUID.randomUUID().toString().replace("-", "");
                    mImages.put(id, body);
                    JsonObject o = new JsonObject();
                    o.addProperty("_id", id);
                    json(ex, 201, o.toString());
                } else if (call.startsWith("GET /images/") && mImages.containsKey(call.substring(12))) {
                    ex.getResponseHeaders().set("Content-Type", "image/jpeg");
                    send(ex, 200, mImages.get(call.substring(12)));
                } else {
                    error(ex, 404, "NOT_FOUND", call);
                }
            }
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException | NullPointerException e) {
            error(ex, 400, "INVALID_PARAMETER", "Bad request body");
        } finally {
            ex.close();
        }
    }

    /** The sign-in service: the device's account, or a new one with the email it was started with. */
    private void signIn(HttpExchange ex, byte[] body) throws IOException {
        JsonObject o = mGson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
        String deviceId = o.get("device_id").getAsString();
        Account a = mAccountsByDevice.get(deviceId);
        if (a == null) {
            a = newAccount(deviceId, mEmail);
        }
        String token = UUID.randomUUID().toString();
        mAccountsByToken.put(token, a);
        JsonObject res = new JsonObject();
        res.addProperty("token", token);
        res.addProperty("login_method", mLoginMethod);
        res.add("user", mGson.toJsonTree(a));
        json(ex, 200, res.toString());
    }

    /** Refuses an invalid address or one another account holds; else "sends" the mail (to the log). */
    private void verifyEmail(HttpExchange ex, Account a, byte[] body) throws IOException {
        JsonObject o = mGson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
        String email = o.get("email").getAsString().toLowerCase();
        if (!EMAIL.matcher(email).matches()) {
            error(ex, 400, "INVALID_EMAIL", "Not an email address");
            return;
        }
        for (Account other : mAccountsByDevice.values()) {
            if (other != a && (email.equalsIgnoreCase(other.email) || email.equalsIgnoreCase(other.email_second))) {
                error(ex, 409, "ALREADY_EXIST_ACCOUNT_FOR_VERIFICATION", "Another account uses this address");
                return;
            }
        }
        a.emailToVerify = email;
        System.out.println("BackendStubServer: verification mail for account " + a.short_id + " to " + email);
        json(ex, 200, "{}");
    }

    private void error(HttpExchange ex, int status, String code, String message) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        json(ex, status, o.toString());
    }

    private void json(HttpExchange ex, int status, String json) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(ex, status, json.getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange ex, int status, byte[] data) throws IOException {
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    /**
     * Runs alone: {@code [port (8080)] [login method (email)] [email (parent@example.com, "-" for none)]
     * [email of another existing account ...]}.
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String method = args.length > 1 ? args[1] : "email";
        String email = args.length > 2 ? args[2] : "parent@example.com";
        BackendStubServer server = new BackendStubServer(port, method, "-".equals(email) ? null : email);
        for (int i = 3; i < args.length; i++) {
            server.addAccount("other-device-" + i, args[i]);
        }
        server.start();
        System.out.println("BackendStubServer on http://127.0.0.1:" + server.getPort() + "/ (" + method + ")");
    }
}
