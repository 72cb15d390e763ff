/*
 * Carries one level index and score to the handler thread; running it writes a debug log line.
 */
package com.app.mxmoto;

import android.util.Log;

final class ScoreTask implements Runnable {
    private final int scoreIndex;
    private final double score;
    final ScoreSubmitter owner;

    ScoreTask(ScoreSubmitter owner, int scoreIndex, double score) {
        this.owner = owner;
        this.scoreIndex = scoreIndex;
        this.score = score;
    }

    @Override
    public final void run() {
        Log.d("Scoreloop", "submitting score");
    }
}
