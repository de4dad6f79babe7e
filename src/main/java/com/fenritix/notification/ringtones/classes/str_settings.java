/*
 * Settings row with an id, a name, a subtitle and an int icon. Only sub can change after
 * construction, through setSub; the other three stay as built.
 */
package com.fenritix.notification.ringtones.classes;

public class str_settings {

    private int id;
    private String name;
    private String sub;
    private int icon;

    public str_settings(int id, String name, String sub, int icon) {
        super();
        this.id = id;
        this.name = name;
        this.sub = sub;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSub() {
        return sub;
    }

    public int getIcon() {
        return icon;
    }

    public void setSub(String sub) {
        this.sub = sub;
    }

}
