/*
 * The point of contact of a feed item. It starts out null; the channel converter clears the flag
 * once it has set a field.
 */
package org.telvalor.rem2.rome;

public class PointOfContact {

    private String firstName;
    private String lastName;
    private String title;
    private String email;
    private String phoneNumber;
    private String note;
    private boolean isNull = true;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean isNull() {
        return isNull;
    }

    public void setNull(boolean isNull) {
        this.isNull = isNull;
    }

    /**
     * The email in RSS 2.0's author form, "email (First Last)"; null without an email.
     */
    public String getFullEmail() {
        if (email == null) {
            return null;
        }
        String name = ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
        return name.isEmpty() ? email : email + " (" + name + ")";
    }
}
