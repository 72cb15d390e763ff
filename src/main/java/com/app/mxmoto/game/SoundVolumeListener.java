/*
 * Writes the sound slider value into the settings; click sounds pick it up because each play call
 * reads the volume from settings.
 */
package com.app.mxmoto.game;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;

final class SoundVolumeListener extends ChangeListener {
	final MainMenu menu;
	private final Slider slider;

	SoundVolumeListener(MainMenu m, Slider s) {
		menu = m;
		slider = s;
	}

	@Override
	public final void changed(ChangeEvent event, Actor actor) {
		menu.settings.setSoundVolume(slider.getValue());
	}
}
