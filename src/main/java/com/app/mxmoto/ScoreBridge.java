/*
 * Holds one static score listener so game code can report a level and time without a reference to
 * the activity; reports are dropped while no listener is set.
 */
package com.app.mxmoto;

import com.app.mxmoto.callback.ValueCallback;

public final class ScoreBridge {
    private static ValueCallback scoreListener;

    public static void setScoreListener(ValueCallback listener) {
        scoreListener = listener;
    }

    public static void reportScore(int level, double time) {
        if (scoreListener != null) {
            scoreListener.onValueChanged(level, time);
        }
    }

    public static boolean hasScoreListener() {
        return scoreListener != null;
    }
}
