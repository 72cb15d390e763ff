/*
 * Copies the music slider value into the settings and applies it to the playing menu music, so the
 * change is heard at once.
 */
package com.app.mxmoto.game;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;

final class MusicVolumeListener extends ChangeListener {
	final MainMenu menu;
	private final Slider slider;

	MusicVolumeListener(MainMenu m, Slider s) {
		menu = m;
		slider = s;
	}

	@Override
	public final void changed(ChangeEvent event, Actor actor) {
		menu.settings.setMusicVolume(slider.getValue());
		// Reads the volume back from settings, so playback uses whatever the settings stored.
		menu.menuMusic.setVolume(menu.settings.getMusicVolume());
	}
}
