package obvetra.application.evvolin.backend.api;

/** The outcome of a backend call: OK with its data, or not OK with a {@link BackendError}. */
public class BackendResult<T> {
    private boolean ok;
    private T data;
    private BackendError backendError;

    /** A result that is not OK and carries no error. */
    public BackendResult() {
    }

    static <T> BackendResult<T> ok(T data) {
        BackendResult<T> res = new BackendResult<>();
        res.ok = true;
        res.data = data;
        return res;
    }

    static <T> BackendResult<T> fail(BackendError error) {
        BackendResult<T> res = new BackendResult<>();
        res.backendError = error;
        return res;
    }

    public boolean isOk() {
        return ok;
    }

    public T getData() {
        return data;
    }

    public BackendError getBackendError() {
        return backendError;
    }
}
