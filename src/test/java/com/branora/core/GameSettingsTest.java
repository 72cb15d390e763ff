/*
 * Checks GameSettings' score rules through its singleton after GameHost.start(): a lower time
 * replaces the best, while a slower time or an out-of-range index is ignored. Saved times survive
 * a new start, and range sums exist only when every stage of the range has a time.
 */
package com.branora.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.app.mxmoto.game.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The score rules that stage select, the finish and the terrain totals rest on. */
@RunWith(RobolectricTestRunner.class)
public class GameSettingsTest {

    @Test
    public void onlyABetterTimeReplacesTheBestAndSurvivesARestart() {
        GameHost.start();
        GameSettings settings = GameSettings.getInstance();
        assertTrue(settings.isBetterScore(3, 9f));
        settings.updateSceneScore(3, 9f);
        assertFalse(settings.isBetterScore(3, 9.5f));
        settings.updateSceneScore(3, 9.5f);
        assertEquals(9f, settings.getSceneScore(3), 0f);
        settings.updateSceneScore(3, 8f);
        // Index 100 is outside the stored stages, so the update is ignored and its score reads -1.
        settings.updateSceneScore(100, 1f);
        assertEquals(8f, settings.getSceneScore(3), 0f);
        assertEquals(-1f, settings.getSceneScore(100), 0f);
        // A stage reads as unlocked once it has a time of its own, and stage 2 has none.
        assertFalse(settings.isSceneUnlocked(2));
        assertTrue(settings.isSceneUnlocked(3));

        GameHost.start();
        assertEquals(8f, GameSettings.getInstance().getSceneScore(3), 0f);
    }

    @Test
    public void rangeSumsNeedEveryStageOfTheRange() {
        GameHost.start();
        GameSettings settings = GameSettings.getInstance();
        for (int i = 5; i < 9; i++) {
            // Each stage i gets the time i, so stages 5 to 8 are set while 9, inside the
            // end-exclusive range 5-10, is still missing.
            settings.updateSceneScore(i, i);
        }
        assertFalse(settings.isRangeUnlocked(5, 10));
        assertEquals(-1f, settings.getRangeScoreSum(5, 10), 0f);
        settings.updateSceneScore(9, 9f);
        assertTrue(settings.isRangeUnlocked(5, 10));
        // 5 + 6 + 7 + 8 + 9 = 35.
        assertEquals(35f, settings.getRangeScoreSum(5, 10), 0f);
        assertEquals(-1f, settings.getRangeScoreSum(95, 100), 0f);
        assertFalse(settings.isRangeUnlocked(-1, 4));
    }
}
