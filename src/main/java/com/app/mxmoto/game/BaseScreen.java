package com.app.mxmoto.game;

import com.badlogic.gdx.Screen;

/**
 * A screen that GameApp updates, renders and replaces. A screen without its own isFinished() is
 * finished once it has loaded what comes next, and getNextScreenId() tells GameApp which screen
 * that is: the menu's state (4, the game) or the game's result code (1, the menu).
 */
public abstract class BaseScreen implements Screen {

	/** Runs once a frame before render: input flags, timers and the simulation. */
	public abstract void update(float delta);

	public boolean isLoaded() {
		return false;
	}

	public boolean isFinished() {
		return isLoaded();
	}

	public int getMenuState() {
		return 0;
	}

	public int getResultCode() {
		return 0;
	}

	public int getNextScreenId() {
		return getResultCode() != 0 ? getResultCode() : getMenuState();
	}

	/** The host paused: the menu pauses its music, the game pauses its run. */
	public final void pauseGame(boolean pause, boolean selectionOpen) {
		pause(pause, selectionOpen);
		setPausedState(pause, selectionOpen);
	}

	/** The host resumed: the menu plays its music again, the game resumes its run. */
	public final void resumeGame() {
		resumeMusic();
		onResume();
	}

	public void pause(boolean fromIntent, boolean isFinishing) {
	}

	public void setPausedState(boolean pause, boolean selectionOpen) {
	}

	public void resumeMusic() {
	}

	public void onResume() {
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
	}

	@Override
	public void hide() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
	}
}
