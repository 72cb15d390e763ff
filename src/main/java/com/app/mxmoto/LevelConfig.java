/*
 * Keeps the selected level and its asset paths in static fields that are shared across the game.
 * loadLevel derives the paths from a level number. advanceLevel walks forward inside the range
 * from levelStart up to, but not including, levelEnd, and wraps around or resets at the end. The
 * getters report the position within that range. setRange changes the range, and resetLevels
 * restores 0 to 5 and loads level 0.
 */
package com.app.mxmoto;

import com.badlogic.gdx.Gdx;

public final class LevelConfig {
    public static int currentLevel;
    public static String motorPackPath = "data/motorpack";
    public static String motorBodyPath = "data/motorbody";
    public static String ingameSkinPath = "data/ingameskin.json";
    public static String sceneBackgroundPath;
    public static String scenePath;
    public static String frontWheelImage = "banhtruoc.png";
    public static String rearChainImage = "xichsau.png";
    public static String rearWheelImage = "banhsau.png";
    public static String bikeFrameImage = "thanxe.png";
    public static String frontShockImage = "giamxoctruoc.png";
    public static String rearShockImage = "giamxocsau.png";
    public static String legImage = "chan.png";
    public static String thighImage = "dui.png";
    public static String headImage = "dau.png";
    public static String bodyImage = "body.png";
    public static String armImage = "tay.png";
    public static String forearmImage = "canhtay.png";
    public static String axleImage = "ongxa.png";
    public static String mapName = "map0";
    private static int levelStart = 0;
    private static int levelEnd = 10;

    /**
     * Example: level 12 gives suffix "12", background data/sceneBkgImage1, scene maps1/sceneMap12
     * and map name maps1. Level 7 gives suffix "07" and folder 0. currentLevel is updated even
     * when false is returned because an internal file is missing.
     */
    public static boolean loadLevel(int levelNumber) {
        currentLevel = levelNumber;
        String suffix = levelNumber < 10
                ? "0" + String.valueOf(levelNumber)
                : String.valueOf(levelNumber);
        sceneBackgroundPath = "data/sceneBkgImage" + String.valueOf(levelNumber / 10);
        scenePath = "maps" + String.valueOf(levelNumber / 10) + "/sceneMap" + suffix;
        mapName = "maps" + String.valueOf(levelNumber / 10);
        return Gdx.files.internal(sceneBackgroundPath).exists()
                && Gdx.files.internal(scenePath).exists();
    }

    /**
     * If wrapping fails, currentLevel is left at levelStart and the loop searches forward from
     * there. If no level in the range loads, everything is reset.
     */
    public static void advanceLevel() {
        // Wrap to the first level of the range once the last one is reached
        if (currentLevel >= levelEnd - 1 && loadLevel(levelStart)) {
            return;
        }
        // loadLevel moves currentLevel forward even when the level files are missing
        while (currentLevel < levelEnd - 1) {
            if (loadLevel(currentLevel + 1)) {
                return;
            }
        }
        resetLevels();
    }

    public static boolean isLastLevel() {
        return currentLevel == levelEnd - 1;
    }

    public static int getLevelGroup() {
        // Example: a range of 10 to 15 gives 10 / 5 = 2.
        return levelStart / (levelEnd - levelStart);
    }

    public static int getCurrentLevel() {
        return currentLevel;
    }

    public static void resetLevels() {
        levelStart = 0;
        levelEnd = 5;
        loadLevel(0);
    }

    /**
     * Does not load a level; currentLevel keeps its value until loadLevel or advanceLevel runs.
     */
    public static void setRange(int start, int end) {
        levelStart = start;
        levelEnd = end;
    }

    public static int getLevelNumber() {
        // One-based position within the range: level 12 with a start of 10 gives 3.
        return (currentLevel - levelStart) + 1;
    }

    public static int getLevelStart() {
        return levelStart;
    }

    public static int getLevelEnd() {
        return levelEnd;
    }
}
