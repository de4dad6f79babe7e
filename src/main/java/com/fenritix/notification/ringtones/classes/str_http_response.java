/*
 * Pairs an HTTP status code with the response body text, both set once in the constructor; only
 * the body has a getter.
 */
package com.fenritix.notification.ringtones.classes;

/**
 * Status code and body of one HTTP request, as HttpFetcher returns them.
 */
public class str_http_response {

    private int code;
    private String body;

    public str_http_response(int code, String body) {
        super();
        this.code = code;
        this.body = body;
    }

    public String getBody() {
        return body;
    }

}
