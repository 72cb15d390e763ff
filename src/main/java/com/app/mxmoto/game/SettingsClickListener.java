/*
 * Opens the settings page in place. On release of an armed press while not loading, it clears the
 * stage, adds the title, settings, back and more tables, registers OptionsBackKeyListener, and
 * hands input to the stage. Setting menuState to 3 makes update drive the tilt center slider and
 * save settings on back.
 */
package com.app.mxmoto.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

final class SettingsClickListener extends InputListener {

	final MainMenu menu;
	private final TextButton button;
	boolean armed = false;
	float pressX = 0;
	float pressY = 0;

	SettingsClickListener(MainMenu m, TextButton b) {
		menu = m;
		button = b;
	}

	@Override
	public final boolean touchDown(InputEvent event, float x, float y, int pointer, int btn) {
		pressX = x;
		pressY = y;
		if (!menu.loading) {
			armed = true;
			menu.clickSound.play(menu.settings.getSoundVolume());
		}
		return true;
	}

	@Override
	public final void touchDragged(InputEvent event, float x, float y, int pointer) {
		// After a drag of 10 or more units, armed follows the button's pressed state, so releasing
		// off the button does nothing.
		if (Math.abs(pressX - x) >= 10 || Math.abs(pressY - y) >= 10)
			armed = button.isPressed();
	}

	@Override
	public final void touchUp(InputEvent event, float x, float y, int pointer, int btn) {
		if (!menu.loading && armed) {
			menu.loadTimer = 0;

			menu.stage.setViewport(800.0f, 480.0f, true);
			menu.stage.clear();
			menu.stage.addActor(menu.titleTable);
			// The shared tables are re-added after the settings table so they draw on top.
			menu.stage.addActor(menu.settingsTable);
			menu.stage.addActor(menu.backTable);
			menu.stage.addActor(menu.moreTable);
			menu.stage.addListener(new OptionsBackKeyListener(menu));
			Gdx.input.setInputProcessor(menu.stage);
			menu.menuState = 3;
			armed = false;
		}
	}

}
