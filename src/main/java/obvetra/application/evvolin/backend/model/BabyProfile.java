/*
 * Carries the baby's dates from the sign-up steps to the server, and ProfileActivity holds one
 * while it is filled in. The setters store values as given, with no date check.
 */
package obvetra.application.evvolin.backend.model;

/** A baby's profile (JSON field names kept): dates as "yyyy-MM-dd", null when unknown. */
public class BabyProfile {
    private String birthday;
    private String due_date;
    /**
     * Stays false until it is set.
     */
    private boolean was_born;

    public String getBirthday() {
        return birthday;
    }

    public String getDue_date() {
        return due_date;
    }

    public boolean isWas_born() {
        return was_born;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setDue_date(String due_date) {
        this.due_date = due_date;
    }

    public void setWas_born(boolean was_born) {
        this.was_born = was_born;
    }
}
