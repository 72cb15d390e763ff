/*
 * Receives score values, including calls from the game thread, and posts each one as a ScoreTask
 * to a Handler bound to the thread that built this object, which is MainActivity's main thread.
 */
package com.app.mxmoto;

import android.os.Handler;

import com.app.mxmoto.callback.ValueCallback;

public final class ScoreSubmitter implements ValueCallback {
    MainActivity activity;
    Handler handler;
    ActivityRef activityRef;

    public ScoreSubmitter(final MainActivity activity) {
        this.handler = new Handler();
        this.activity = activity;
        this.activityRef = new ActivityRef(activity);
    }

    @Override
    public final void onValueChanged(int key, double value) {
        handler.post(new ScoreTask(this, key, value));
    }
}
