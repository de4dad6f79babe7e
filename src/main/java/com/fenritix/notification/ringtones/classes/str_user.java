/*
 * User profile record with no constructor. Every field is a String except the long id, and only
 * email_verify has a setter.
 */
package com.fenritix.notification.ringtones.classes;

public class str_user {

    /**
     * Exact, case-sensitive values: under equals, "yes" matches neither constant, and neither does
     * a null email_verify.
     */
    public final static String EMAIL_VERIFY_YES = "Yes";
    public final static String EMAIL_VERIFY_NO = "No";

    private long id;
    private String username;
    private String email;
    private String email_verify;

    private String age;
    private String country;
    private String device;
    private String phone;
    private String gender;

    public long getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getEmail_verify() {
        return email_verify;
    }

    public String getAge() {
        return age;
    }

    public String getCountry() {
        return country;
    }

    public String getDevice() {
        return device;
    }

    public String getPhone() {
        return phone;
    }

    public String getGender() {
        return gender;
    }

    public void setEmail_verify(String email_verify) {
        this.email_verify = email_verify;
    }
}
