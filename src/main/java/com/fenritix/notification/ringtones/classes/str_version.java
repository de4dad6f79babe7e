/*
 * Version prompt description with a title, a message, a URL, two button texts, a version code and
 * a cancel-visibility flag, all read-only. Fields that are never assigned keep Java defaults: 0
 * for versionCode, false for btnCANCELvisible and null for the strings.
 */
package com.fenritix.notification.ringtones.classes;

public class str_version {

    private int versionCode;
    private String title;
    private String message;
    private String url;

    private String btnOKtext;
    private String btnCANCELtext;
    private boolean btnCANCELvisible;

    public String getBtnCANCELtext() {
        return btnCANCELtext;
    }

    public String getBtnOKtext() {
        return btnOKtext;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public boolean isBtnCANCELvisible() {
        return btnCANCELvisible;
    }
}
