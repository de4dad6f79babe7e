/*
 * Single-string holder that str_pushwoosh fills from JSON through Gson.
 */
package com.fenritix.notification.ringtones.classes;

public class str_mobogem {

    private String mobogem;

    public String getMobogem() {
        return mobogem;
    }

}
