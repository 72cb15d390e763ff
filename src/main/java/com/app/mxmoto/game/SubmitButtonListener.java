/*
 * Reports the player's score for the current level range on a completed tap, but only when
 * ScoreBridge has a score listener; otherwise the release just clears pressed.
 */
package com.app.mxmoto.game;

import com.app.mxmoto.LevelConfig;
import com.app.mxmoto.ScoreBridge;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

final class SubmitButtonListener extends InputListener {
    boolean pressed = false;
    float downX = 0.0F, downY = 0.0F;
    final GameScreen screen;

    SubmitButtonListener(GameScreen screenRef) { this.screen = screenRef; }

    @Override
    public final boolean touchDown(InputEvent event, float tx, float ty, int pointer, int button) {
        downX = tx;
        downY = ty;
        pressed = true;
        screen.clickSound.play(screen.soundVolume);
        return true;
    }

    @Override
    public final void touchDragged(InputEvent event, float tx, float ty, int pointer) {
        // A drag of 15 or more across or 20 or more down cancels the report for this touch.
        if (Math.abs(downX - tx) < 15.0F && Math.abs(downY - ty) < 20.0F) return;
        pressed = false;
    }

    @Override
    public final void touchUp(InputEvent event, float tx, float ty, int pointer, int button) {
        if (pressed) {
            if (ScoreBridge.hasScoreListener()) {
                // The sum between LevelConfig's level start and end is narrowed to int by the cast
                // and reported under the current level group.
                int score = (int) screen.settings.getRangeScoreSum(LevelConfig.getLevelStart(), LevelConfig.getLevelEnd());
                ScoreBridge.reportScore(LevelConfig.getLevelGroup(), score);
            }
            pressed = false;
        }
    }
}
