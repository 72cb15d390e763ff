/*
 * Captures the device's current accelerometer Y reading as the settings' accelerometer adjustment
 * whenever the attached actor is touched, and plays a click at the settings' sound volume.
 */
package com.app.mxmoto.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

final class AccelerometerTouchListener extends InputListener {
    final MainMenu screen;

    AccelerometerTouchListener(MainMenu screenRef) { this.screen = screenRef; }

    @Override
    public final boolean touchDown(InputEvent event, float tx, float ty, int pointer, int button) {
        screen.clickSound.play(screen.settings.getSoundVolume());
        screen.settings.setAccelerometerAdjust(Gdx.input.getAccelerometerY());
        return true;
    }
}
