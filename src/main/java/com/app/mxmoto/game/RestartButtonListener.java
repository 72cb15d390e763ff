/*
 * Restarts the run from a game-screen button: a completed tap calls resetBike then launchBike,
 * clears pressed and calls endPress. touchDown always arms the press with a click. Once a drag
 * leaves the 10-unit box around the down point, pressed tracks the button's isPressed state
 * instead.
 */
package com.app.mxmoto.game;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

final class RestartButtonListener extends InputListener {
    private final TextButton button;
    boolean pressed = false;
    float downX = 0.0F, downY = 0.0F;
    final GameScreen screen;

    RestartButtonListener(GameScreen screenRef, TextButton button) {
        this.screen = screenRef;
        this.button = button;
    }

    @Override
    public final boolean touchDown(InputEvent event, float tx, float ty, int pointer, int btn) {
        downX = tx;
        downY = ty;
        pressed = true;
        screen.clickSound.play(screen.soundVolume);
        return true;
    }

    @Override
    public final void touchDragged(InputEvent event, float tx, float ty, int pointer) {
        if (Math.abs(downX - tx) < 10.0F && Math.abs(downY - ty) < 10.0F) return;
        pressed = button.isPressed();
    }

    @Override
    public final void touchUp(InputEvent event, float tx, float ty, int pointer, int btn) {
        if (pressed) {
            GameScreen.resetBike(screen);
            GameScreen.launchBike(screen);
            // Clearing pressed here means a later touchUp with no new touchDown or re-armed drag
            // does nothing.
            pressed = false;
            GameScreen.endPress(screen);
        }
    }
}
