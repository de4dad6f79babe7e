/*
 * Holds a notification's header, title, onStart flag and an optional str_mobogem, with no setters
 * and no constructor.
 */
package com.fenritix.notification.ringtones.classes;

import com.google.gson.Gson;

public class str_pushwoosh {

    private str_mobogem userdata;

    private boolean onStart;
    private String header;
    private String title;

    public boolean isOnStart() {
        return onStart;
    }

    public String getHeader() {
        return header;
    }

    public String getTitle() {
        return title;
    }

    /**
     * With userdata null and title {"mobogem":"abc"}, Gson builds a str_mobogem and this returns
     * "abc".
     */
    public String getMobogem(){

        if (userdata != null) return userdata.getMobogem();

        // Without user data the title carries the payload as JSON
        return new Gson().fromJson(title, str_mobogem.class).getMobogem();
    }

}
