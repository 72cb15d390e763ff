/*
 * Sets backPressed on the main menu when BACK or ESCAPE is pressed. keyDown always returns true,
 * so every key event it sees is marked handled.
 */
package com.app.mxmoto.game;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

final class TerrainBackKeyListener extends InputListener {
    final MainMenu screen;

    TerrainBackKeyListener(MainMenu screenRef) { this.screen = screenRef; }

    @Override
    public final boolean keyDown(InputEvent event, int keycode) {
        if (Input.Keys.BACK == keycode || Input.Keys.ESCAPE == keycode) {
            screen.backPressed = true;
        }
        return true;
    }
}
