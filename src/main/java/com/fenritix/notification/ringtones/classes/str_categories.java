/*
 * Wraps an array of str_category. getCategoriesList returns a fresh LinkedList copy that callers
 * may modify, while getCategories exposes the array itself.
 */
package com.fenritix.notification.ringtones.classes;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class str_categories {

    private str_category[] categories;

    public str_category[] getCategories() {
        return categories;
    }

    public List<str_category> getCategoriesList() {
        return new LinkedList<str_category>(Arrays.asList(categories));
    }
}
