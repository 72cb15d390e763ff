/*
 * Wraps a single MainActivity reference that its constructor sets once.
 */
package com.app.mxmoto;

public final class ActivityRef {
    private MainActivity activity;

    public ActivityRef(MainActivity activity) {
        this.activity = activity;
    }
}
