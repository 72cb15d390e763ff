/*
 * Handles a game-screen button whose release either resumes or restarts. If GameScreen.launched is
 * set, it calls setPausedState(false, false); otherwise it calls restartLevel. It then clears
 * pressed and calls endPress. touchDown always arms the press with a click, and past a 10-unit
 * drag pressed follows the button's isPressed state.
 */
package com.app.mxmoto.game;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

final class ToggleButtonListener extends InputListener {
    private final TextButton button;
    boolean pressed = false;
    float downX = 0.0F, downY = 0.0F;
    final GameScreen screen;

    ToggleButtonListener(GameScreen screenRef, TextButton button) {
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
            // launched is read statically from GameScreen, so its value is shared by every
            // GameScreen instance rather than tied to this screen.
            if (GameScreen.launched) {
                screen.setPausedState(false, false);
            } else {
                screen.restartLevel();
            }
            pressed = false;
            GameScreen.endPress(screen);
        }
    }
}
