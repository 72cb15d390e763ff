/*
 * Tap handler for a GameScreen button. It plays the click sound on press and cancels the press
 * once a drag moves 15 units across or 20 down. On release of a press that is still intact, it
 * calls onTapStart, onTapCommit and onTapEnd in that order.
 */
package com.app.mxmoto.game;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

final class NextButtonListener extends InputListener {
	final GameScreen game;

	boolean pressed = false;
	float pressX = 0;
	float pressY = 0;

	NextButtonListener(GameScreen g) {
		game = g;
	}

	@Override
	public final boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
		pressX = x;
		pressY = y;
		pressed = true;
		game.clickSound.play(game.soundVolume);
		return true;
	}

	@Override
	public final void touchDragged(InputEvent event, float x, float y, int pointer) {
		if (Math.abs(pressX - x) >= 15 || Math.abs(pressY - y) >= 20)
			pressed = false;
	}

	@Override
	public final void touchUp(InputEvent event, float x, float y, int pointer, int button) {
		if (pressed) {
			game.onTapStart();
			game.onTapCommit();
			// The press is cleared before onTapEnd runs, so a later release does nothing until a
			// new touch down.
			pressed = false;
			game.onTapEnd();
		}
	}
}
