/*
 * Immutable progress snapshot.
 */
package com.fenritix.notification.ringtones.classes;

public class str_progress {

    private long progress;
    private long total;
    private float percent;

    /**
     * percent comes first and is stored as given, never derived from progress and total, so the
     * three values can disagree.
     */
    public str_progress(float percent, long progress, long total) {
        super();
        this.percent = percent;
        this.total = total;
        this.progress = progress;

    }

    public float getPercent() {
        return percent;
    }

    public long getProgress() {
        return progress;
    }

    public long getTotal() {
        return total;
    }

}
