package obvetra.application.evvolin.backend.api;

/**
 * Why a backend call failed: the server's error code (e.g. "INVALID_TOKEN",
 * "ALREADY_EXIST_ACCOUNT_FOR_VERIFICATION"), "HTTP_<status>" when it sent none, or one of the
 * client's own codes below.
 */
public class BackendError {
    public static final String NETWORK_ERROR = "NETWORK_ERROR";
    public static final String FILE_ERROR = "FILE_ERROR";

    private String code;
    private String message;

    BackendError(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
