/*
 * Result of a request: a success flag, a numeric code, and optionally a str_user and an error
 * text.
 */
package com.fenritix.notification.ringtones.classes;

public class str_response {

    public final static int CODE_ERROR_INTERNET = -1;

    private boolean response;

    private int code;

    private str_user user;
    private String error;

    /**
     * Sets only response and code; user and error stay null unless filled elsewhere.
     */
    public str_response(boolean response, int code) {
        super();
        this.response = response;
        this.code = code;
    }

    public boolean isResponse() {
        return response;
    }

    public int getCode() {
        return code;
    }


    public str_user getUser() {
        return user;
    }

    public String getError() {
        return error;
    }

}
