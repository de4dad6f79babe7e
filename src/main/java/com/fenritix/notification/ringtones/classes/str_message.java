/*
 * Holds one message string, readable through getMessage; nothing here sets it.
 */
package com.fenritix.notification.ringtones.classes;

/**
 * Promo message; filled only by field population.
 */
public class str_message {

    private String message;

    public String getMessage() {
        return message;
    }

}
