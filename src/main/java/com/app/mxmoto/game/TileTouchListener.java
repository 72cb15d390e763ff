/*
 * Opens a level from a main-menu tile tap. Both touchDown and touchUp reset the screen's load
 * timer. The tap is tracked in the screen's shared tapPending flag, which a drag of more than 10
 * units on either axis clears. A completed tap on an openable tile sets the level range, loads the
 * level and switches to the game screen.
 */
package com.app.mxmoto.game;

import com.app.mxmoto.LevelConfig;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

final class TileTouchListener extends InputListener {
    float downX, downY;
    private final int index;
    private final int minIndex, maxIndex;
    final MainMenu screen;

    TileTouchListener(MainMenu screenRef, int tileIndex, int rangeStart, int rangeEnd) {
        this.screen = screenRef;
        this.index = tileIndex;
        this.minIndex = rangeStart;
        this.maxIndex = rangeEnd;
    }

    @Override
    public final boolean touchDown(InputEvent event, float tx, float ty, int pointer, int button) {
        // Returning false while loading means this listener receives no drag or release for that
        // touch.
        if (screen.loading) return false;
        MainMenu.resetLoadTimer(screen);
        screen.tapPending = true;
        downX = tx;
        downY = ty;
        return true;
    }

    @Override
    public final void touchDragged(InputEvent event, float tx, float ty, int pointer) {
        if (Math.abs(downX - tx) > 10 || Math.abs(downY - ty) > 10) {
            screen.tapPending = false;
        }
    }

    @Override
    public final void touchUp(InputEvent event, float tx, float ty, int pointer, int button) {
        MainMenu.resetLoadTimer(screen);
        if (screen.tapPending) {
            // Example with range 5 to 10: tile 5 always opens, tile 6 opens only if scene 5 is
            // unlocked, and tile 10 is ignored because the upper bound is exclusive.
            if (index >= minIndex && index < maxIndex) {
                // a tile opens when the previous one is unlocked; the first tile of the range always opens
                if (screen.settings.isSceneUnlocked(index - 1) || index < (minIndex + 1)) {
                    screen.clickSound.play(screen.settings.getSoundVolume());
                    LevelConfig.setRange(minIndex, maxIndex);
                    if (!LevelConfig.loadLevel(index)) {
                        LevelConfig.resetLevels();
                    }
                    MainMenu.startLoading(screen);
                    MainMenu.selectGameScreen(screen);
                }
            }
            screen.tapPending = false;
        }
    }
}
