/*
 * Exit button handler that does not quit directly. A release with a press that is still armed sets
 * menu.backPressed, and the next update exits the app when the main page is showing. Presses are
 * ignored while loading.
 */
package com.app.mxmoto.game;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

final class QuitClickListener extends InputListener {
	final MainMenu menu;
	private final TextButton button;
	boolean armed = false;
	float pressX = 0;
	float pressY = 0;

	QuitClickListener(MainMenu m, TextButton b) {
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
		// After a drag of 10 or more units, armed follows the button's pressed state, so sliding
		// off cancels and sliding back re-arms.
		if (Math.abs(pressX - x) >= 10 || Math.abs(pressY - y) >= 10)
			armed = button.isPressed();
	}

	@Override
	public final void touchUp(InputEvent event, float x, float y, int pointer, int btn) {
		if (!menu.loading && armed) {
			menu.backPressed = true;
			armed = false;
		}
	}

}
