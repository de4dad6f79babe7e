/*
 * Serializable tag record with an id, a name, an active flag kept as a String, a long count and an
 * icon.
 */
package com.fenritix.notification.ringtones.classes;

import java.io.Serializable;

public class str_tag implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String icon;

    private String active;
    private long count;

    /**
     * Leaves icon unassigned, so getIcon returns null unless the field is filled outside this
     * constructor.
     */
    public str_tag(int id, String name, String active, long count) {
        super();
        this.id = id;
        this.name = name;
        this.active = active;
        this.count = count;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getActive() {
        return active;
    }

    public long getCount() {
        return count;
    }

    public String getIcon() {
        return icon;
    }

}
