/*
 * Checks LevelConfig's static level state after GameHost.start(): loadLevel sets the map path, the
 * background path and the current level, setRange sets the bounds, and advanceLevel steps within
 * those bounds and wraps.
 */
package com.app.mxmoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.app.mxmoto.game.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The level range rules that stage select and Next rest on. */
@RunWith(RobolectricTestRunner.class)
public class LevelConfigTest {

    @Test
    public void levelsNameTheirFilesAndCountWithinTheRange() {
        GameHost.start();
        // Level 17 lies in the maps1 folder and level 23 in maps2, each with a two-digit number;
        // loadLevel(23) returns false yet still sets the path and the current level.
        assertTrue(LevelConfig.loadLevel(17));
        assertEquals("data/sceneBkgImage1", LevelConfig.sceneBackgroundPath);
        assertEquals("maps1/sceneMap17", LevelConfig.scenePath);
        assertFalse(LevelConfig.loadLevel(23));
        assertEquals("maps2/sceneMap23", LevelConfig.scenePath);
        assertEquals(23, LevelConfig.getCurrentLevel());

        // The range end is exclusive: with 15 to 20, level 19 is the last, and advancing from it
        // wraps to 15; level 18 reads as group 3, number 4.
        LevelConfig.setRange(15, 20);
        LevelConfig.loadLevel(18);
        assertEquals(3, LevelConfig.getLevelGroup());
        assertEquals(4, LevelConfig.getLevelNumber());
        assertFalse(LevelConfig.isLastLevel());
        LevelConfig.advanceLevel();
        assertEquals(19, LevelConfig.getCurrentLevel());
        assertTrue(LevelConfig.isLastLevel());
        LevelConfig.advanceLevel();
        assertEquals(15, LevelConfig.getCurrentLevel());
    }

    @Test
    public void aRangeWithoutFilesFallsBackToTheFirstTerrain() {
        GameHost.start();
        // No map files exist for 20 to 25, so advancing resets the range to 0-5 and the level to
        // 0.
        LevelConfig.setRange(20, 25);
        LevelConfig.loadLevel(20);
        LevelConfig.advanceLevel();
        assertEquals(0, LevelConfig.getLevelStart());
        assertEquals(5, LevelConfig.getLevelEnd());
        assertEquals(0, LevelConfig.getCurrentLevel());
        assertEquals("maps0/sceneMap00", LevelConfig.scenePath);
    }
}
