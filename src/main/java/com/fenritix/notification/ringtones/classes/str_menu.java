/*
 * Immutable menu entry of an id, a title, an int icon and a Class, set once in the constructor and
 * only read through getters.
 */
package com.fenritix.notification.ringtones.classes;

public class str_menu {

    private int id;
    private String title;
    private int icon;
    /**
     * Wildcard type, so any class is accepted; nothing here checks its kind.
     */
    private Class<?> activity;

    public str_menu(int id, String title, int icon, Class<?> activity) {
        super();
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.activity = activity;
    }

    public Class<?> getActivity() {
        return activity;
    }

    public int getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

}
