package obvetra.application.evvolin.backend.model;

/**
 * The signed-in user's account profile as the backend sends it (JSON field names kept).
 * {@code email} comes from the sign-in service and may be empty (e.g. Facebook without email);
 * {@code email_second} is the address the user gives instead.
 */
public class UserProfile {
    private String short_id;
    private String email;
    private String email_second;
    private String nickname;

    public UserProfile() {
    }

    public String getShort_id() {
        return short_id;
    }

    public String getEmail() {
        return email;
    }

    public String getEmail_second() {
        return email_second;
    }

    public void setEmail_second(String email_second) {
        this.email_second = email_second;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
