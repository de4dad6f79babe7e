/*
 * Wraps a ringtone array. getRingtonesList returns a new LinkedList copy, so edits to the list
 * leave the array unchanged.
 */
package com.fenritix.notification.ringtones.classes;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class str_ringtones {

    private str_ringtone[] ringtones;

    public List<str_ringtone> getRingtonesList() {
        return new LinkedList<str_ringtone>(Arrays.asList(ringtones));
    }
}
