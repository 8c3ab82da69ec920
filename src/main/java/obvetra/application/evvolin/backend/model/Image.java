package obvetra.application.evvolin.backend.model;

/** An image stored on the backend; {@code _id} is what a record keeps to show it again. */
public class Image {
    private String _id;

    public String get_id() {
        return _id;
    }
}
