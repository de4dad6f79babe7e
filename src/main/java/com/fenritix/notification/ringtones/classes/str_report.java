/*
 * Holds one boolean result with no setter; it reads false until something fills the field.
 */
package com.fenritix.notification.ringtones.classes;

public class str_report {

    private boolean response;

    public boolean isResponse() {
        return response;
    }


}
