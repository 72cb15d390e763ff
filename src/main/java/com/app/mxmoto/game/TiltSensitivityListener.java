/*
 * Stores 20 minus the slider value as the accelerometer sensitivity, inverting the mapping used in
 * MainMenu; a slider at 15 saves 5, and the 1 to 19 range saves 19 down to 1.
 */
package com.app.mxmoto.game;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;

final class TiltSensitivityListener extends ChangeListener {
	final MainMenu menu;
	private final Slider slider;

	TiltSensitivityListener(MainMenu m, Slider s) {
		menu = m;
		slider = s;
	}

	@Override
	public final void changed(ChangeEvent event, Actor actor) {
		menu.settings.setAccelerometerSensitivity(20f - slider.getValue());
	}
}
