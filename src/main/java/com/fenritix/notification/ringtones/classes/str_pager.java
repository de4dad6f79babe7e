/*
 * Page descriptor with a name and an optional category and sort.
 */
package com.fenritix.notification.ringtones.classes;

public class str_pager {

    private String name;
    private String category;

    private String sort;

    /**
     * Leaves category and sort null.
     */
    public str_pager(String name) {
        super();
        this.name = name;
    }

    /**
     * Parameter order is name, category, sort; all three are Strings, so a misordered call still
     * compiles.
     */
    public str_pager(String name, String category, String sort) {
        super();
        this.name = name;
        this.sort = sort;
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public String getSort() {
        return sort;
    }

}
