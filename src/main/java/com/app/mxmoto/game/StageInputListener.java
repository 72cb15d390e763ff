/*
 * Routes game-screen keys: BACK or ESCAPE calls handleBack, and MENU or ENTER calls
 * requestPauseToggle. Every key, matched or not, returns true and counts as handled.
 */
package com.app.mxmoto.game;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

final class StageInputListener extends InputListener {
    final GameScreen screen;

    StageInputListener(GameScreen screenRef) { this.screen = screenRef; }

    @Override
    public final boolean keyDown(InputEvent event, int keycode) {
        if (Input.Keys.BACK == keycode || Input.Keys.ESCAPE == keycode) {
            GameScreen.handleBack(screen);
        }
        if (Input.Keys.MENU == keycode || Input.Keys.ENTER == keycode) {
            GameScreen.requestPauseToggle(screen);
        }
        return true;
    }
}
