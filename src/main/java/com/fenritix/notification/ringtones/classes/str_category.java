/*
 * Serializable category record with an id, a name, an icon and an active flag kept as a String.
 * The constructor leaves icon unassigned, so it stays null unless the field is filled outside the
 * constructor.
 */
package com.fenritix.notification.ringtones.classes;

import java.io.Serializable;

public class str_category implements Serializable {

    private static final long serialVersionUID = 1L;

    private int cat_id;
    private String icon;

    private String category_name;

    private String active;

    public str_category(int cat_id, String category_name, String active) {
        super();
        this.cat_id = cat_id;
        this.category_name = category_name;
        this.active = active;
    }

    public String getActive() {
        return active;
    }

    public int getCat_id() {
        return cat_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getIcon() {
        return icon;
    }

}
