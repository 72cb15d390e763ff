/*
 * Drives the main menu's race button: a tap that starts and ends while the screen is not loading
 * calls showTerrainSelect. touchDown arms pressed with a click only when the screen is not
 * loading. Drags beyond a 10-unit box make pressed follow the button's own isPressed state.
 */
package com.app.mxmoto.game;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

/**
 * Opens terrain selection when released, unless the screen is loading.
 */
final class RaceButtonListener extends InputListener {
    private final TextButton button;
    boolean pressed = false;
    float downX = 0.0F, downY = 0.0F;
    final MainMenu screen;

    RaceButtonListener(MainMenu screenRef, TextButton tb) {
        this.screen = screenRef;
        this.button = tb;
    }

    @Override
    public final boolean touchDown(InputEvent event, float tx, float ty, int pointer, int btn) {
        downX = tx;
        downY = ty;
        if (!screen.loading) {
            pressed = true;
            screen.clickSound.play(screen.settings.getSoundVolume());
        }
        // Returns true even while loading, so drag and release still arrive for this touch, and
        // touchUp rechecks loading before acting.
        return true;
    }

    @Override
    public final void touchDragged(InputEvent event, float tx, float ty, int pointer) {
        if (Math.abs(downX - tx) < 10.0F && Math.abs(downY - ty) < 10.0F) return;
        pressed = button.isPressed();
    }

    @Override
    public final void touchUp(InputEvent event, float tx, float ty, int pointer, int btn) {
        if (!screen.loading && pressed) {
            screen.showTerrainSelect();
            pressed = false;
        }
    }
}
