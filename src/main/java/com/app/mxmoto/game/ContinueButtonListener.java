/*
 * Resumes play from a game-screen button once a tap completes. touchDown always arms pressed and
 * clicks, and touchDragged lets the button's isPressed state decide once the touch leaves a
 * 10-unit box around the down point. touchUp calls setPausedState with both flags false only if
 * the press is still armed.
 */
package com.app.mxmoto.game;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

final class ContinueButtonListener extends InputListener {
    private final TextButton button;
    boolean pressed = false;
    float downX = 0.0F, downY = 0.0F;
    final GameScreen screen;

    ContinueButtonListener(GameScreen screenRef, TextButton button) {
        this.screen = screenRef;
        this.button = button;
    }

    @Override
    public final boolean touchDown(InputEvent event, float tx, float ty, int pointer, int btn) {
        downX = tx;
        downY = ty;
        pressed = true;
        // Plays at the screen's soundVolume rather than a settings value.
        screen.clickSound.play(screen.soundVolume);
        return true;
    }

    @Override
    public final void touchDragged(InputEvent event, float tx, float ty, int pointer) {
        // A move of 9 units on both axes leaves the press untouched. A move of 10 or more on
        // either axis re-reads button.isPressed() on that drag event and on each one after it that
        // is still outside the box.
        if (Math.abs(downX - tx) < 10.0F && Math.abs(downY - ty) < 10.0F) return;
        pressed = button.isPressed();
    }

    @Override
    public final void touchUp(InputEvent event, float tx, float ty, int pointer, int btn) {
        if (pressed) {
            screen.setPausedState(false, false);
            pressed = false;
        }
    }
}
