/*
 * Starts the game through GameHost and works the main menu only by taps, drags, keys and tilt. It
 * checks the page in MainMenu.menuState (1 main, 7 terrain cards, 2 stage tiles, 3 settings, as
 * the asserts expect), the saved preferences and the store intent. Saved data is written before a
 * GameHost.start() so that the new start reads it. all() finds actors in the menu's tables, and
 * tapActor and slide turn an actor-local x into a screen tap.
 */
package com.app.mxmoto.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.app.mxmoto.LevelConfig;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.branora.core.GameSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1-5 and 12: the start, the menu pages and the saved data, by input from the start. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * commit() writes synchronously, so the next GameHost.start() reads the value.
     */
    static void savePreference(String store, String key, float value) {
        RuntimeEnvironment.getApplication().getSharedPreferences(store, Context.MODE_PRIVATE).edit()
                .putFloat(key, value).commit();
    }

    /** Saves best times through the game's own settings, as finished stages do. */
    static void saveTimes(float... times) {
        // The host is started first so that GameSettings has its instance; time i goes to stage
        // index i.
        GameHost.start();
        for (int i = 0; i < times.length; i++) {
            GameSettings.getInstance().updateSceneScore(i, times[i]);
        }
    }

    /**
     * Depth first: a Group that matches the type is added and also searched, so results come in
     * tree order.
     */
    static <T extends Actor> List<T> all(Group group, Class<T> type, List<T> found) {
        for (Actor child : group.getChildren()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Group) {
                all((Group) child, type, found);
            }
        }
        return found;
    }

    static void tapActor(GameHost host, Actor actor, float x) {
        // The point goes from local to stage to screen coordinates, because host.tap takes screen
        // pixels with y counted from the top.
        Vector2 p = actor.getStage().stageToScreenCoordinates(
                actor.localToStageCoordinates(new Vector2(x, actor.getHeight() / 2)));
        host.tap(p.x, p.y);
    }

    static void slide(GameHost host, Slider slider, float value) {
        float knob = slider.getStyle().knob.getMinWidth();
        // The knob's centre travels from half a knob in to half a knob before the end, so for min
        // 0, max 1, width 200 and knob 20, the value 0.2 taps at 10 + 0.2 × 180 = 46.
        tapActor(host, slider, knob / 2 + (value - slider.getMinValue())
                / (slider.getMaxValue() - slider.getMinValue()) * (slider.getWidth() - knob));
    }

    @Test
    public void startShowsTheMainMenuWithMusicAtTheSavedVolume() {
        savePreference("mxsetting", "musicvol", 0.3f);
        GameHost host = GameHost.start();

        assertTrue((host.activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        MainMenu menu = (MainMenu) host.screen();
        assertEquals(1, menu.menuState);
        assertNotNull(host.find("RACE"));
        // The first Image in the title table is the title picture, and an English default locale
        // gives title_en.
        Image title = all(menu.titleTable, Image.class, new ArrayList<Image>()).get(0);
        assertSame(menu.skin.getDrawable("title_en"), title.getDrawable());
        assertTrue(menu.menuMusic.isPlaying());
        assertEquals(0.3f, menu.menuMusic.getVolume(), 1e-4f);
    }

    @Test
    public void vietnameseDeviceGetsTheVietnameseTitleAndTexts() {
        Locale english = Locale.getDefault();
        // The default locale is shared by the whole process, so the old default is put back in
        // finally for later tests.
        Locale.setDefault(new Locale("vi", "VN"));
        try {
            GameHost host = GameHost.start();
            MainMenu menu = (MainMenu) host.screen();
            Image title = all(menu.titleTable, Image.class, new ArrayList<Image>()).get(0);
            assertSame(menu.skin.getDrawable("title_vn"), title.getDrawable());
            host.tapText("DUA XE");
            assertEquals(7, menu.menuState);
        } finally {
            Locale.setDefault(english);
        }
    }

    @Test
    public void menuButtonsAndKeysMoveBetweenPagesAndExit() {
        GameHost host = GameHost.start();
        MainMenu menu = (MainMenu) host.screen();
        host.tapText("RACE");
        assertEquals(7, menu.menuState);
        host.key(KeyEvent.KEYCODE_BACK);
        assertEquals(1, menu.menuState);
        host.tapText("SETTINGS");
        assertEquals(3, menu.menuState);
        host.key(com.badlogic.gdx.Input.Keys.ESCAPE);
        assertEquals(1, menu.menuState);
        assertFalse(host.activity.isFinishing());
        host.tapText("EXIT");
        assertTrue(host.activity.isFinishing());

        host = GameHost.start();
        host.key(KeyEvent.KEYCODE_BACK);
        assertTrue(host.activity.isFinishing());

        host = GameHost.start();
        // A tap 70 px in from the left and bottom edges also finishes the activity from the main
        // menu.
        host.tap(70, GameHost.HEIGHT - 70);
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void moreButtonOpensTheStoreOrElseItsWebPage() {
        GameHost host = GameHost.start();
        host.tap(GameHost.WIDTH - 70, GameHost.HEIGHT - 70);
        Intent store = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market", store.getData().getScheme());

        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/developer?id=exampledev"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
        // With only the web address resolvable and checkActivities on, Robolectric fails the
        // market intent, so the tap has to fall back to the web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        host.tap(GameHost.WIDTH - 70, GameHost.HEIGHT - 70);
        assertEquals(web.getData(), shadowOf(host.activity).getNextStartedActivity().getData());
    }

    @Test
    public void settingsAreAppliedSavedOnBackAndReadOnTheNextStart() {
        GameHost host = GameHost.start();
        host.tapText("SETTINGS");
        MainMenu menu = (MainMenu) host.screen();
        List<Slider> sliders = all(menu.settingsTable, Slider.class, new ArrayList<Slider>());
        // Sliders come in table order: sound, music, sensitivity, adjust; the music volume applies
        // at once.
        slide(host, sliders.get(0), 0.2f);
        slide(host, sliders.get(1), 0.5f);
        assertEquals(0.5f, menu.menuMusic.getVolume(), 1e-4f);
        // The slider shows 20 minus the stored sensitivity, as the asserts here and in the tamper
        // test agree: 15 is saved as 5, and a stored 0, read as 1, shows as 19.
        slide(host, sliders.get(2), 15f);
        // A tilt with y 3 moves the adjust slider to 3; Calib then zeroes the slider, while 3 is
        // what gets stored for the adjust.
        host.tilt(0f, 3f, 9f);
        host.frames(1);
        assertEquals(3f, sliders.get(3).getValue(), 0.05f);
        host.tapText("Calib");
        host.frames(1);
        assertEquals(0f, sliders.get(3).getValue(), 0.05f);
        // Going back from settings is what saves them; the second start reads them back.
        host.key(KeyEvent.KEYCODE_BACK);
        assertEquals(1, menu.menuState);

        GameHost.start();
        GameSettings settings = GameSettings.getInstance();
        assertEquals(0.2f, settings.getSoundVolume(), 1e-4f);
        assertEquals(0.5f, settings.getMusicVolume(), 1e-4f);
        assertEquals(5f, settings.getAccelerometerSensitivity(), 1e-4f);
        assertEquals(3f, settings.getAccelerometerAdjust(), 1e-4f);
    }

    @Test
    public void terrainCardsShowCompletedTotalsAndOpenTheirStages() throws Exception {
        saveTimes(3f, 3f, 3f, 3f, 3f);
        GameHost host = GameHost.start();
        MainMenu menu = (MainMenu) host.screen();
        host.tapText("RACE");
        // Five times of 3 s sum to 15, shown as 00:15:00; times print as minutes, seconds and
        // hundredths, so 3.5 s reads 00:03:50.
        assertNotNull(host.find("MOUNTAIN\nMotor Speed: Normal\nCompleted: 00:15:00"));
        assertNotNull(host.find("MOUNTAIN\nMotor Speed: +12.5%\n"));
        // Four 700 px drags to the left scroll the cards to the one labelled COMMING SOON, and
        // tapping it leaves page 7 open.
        for (int i = 0; i < 4; i++) {
            host.drag(750, 240, 50, 240);
        }
        host.tapText("COMMING SOON");
        assertEquals(7, menu.menuState);
        host.key(KeyEvent.KEYCODE_BACK);
        assertEquals(1, menu.menuState);
    }

    @Test
    public void stageTilesShowTimesOpenTheNextAndLoadTheGame() {
        saveTimes(3.5f, 4.25f);
        GameHost host = GameHost.start();
        MainMenu menu = (MainMenu) host.screen();
        host.tapText("RACE");
        host.tapText("MOUNTAIN\nMotor Speed: Normal\n");
        // A tile shows its saved time; the stage after the last timed one shows only its number,
        // and the later tiles have empty text.
        assertNotNull(host.find("1\n00:03:50"));
        assertNotNull(host.find("2\n00:04:25"));
        assertNotNull(host.find("3"));
        assertNull(host.find("4"));
        assertNull(host.find("5"));
        // Tapping every empty, locked tile must not start loading.
        for (TextButton tile : all(menu.stageScroll, TextButton.class, new ArrayList<TextButton>())) {
            if (tile.getText().length() == 0) {
                tapActor(host, tile, tile.getWidth() / 2);
            }
        }
        assertFalse(menu.loading);
        host.key(KeyEvent.KEYCODE_BACK);
        assertEquals(7, menu.menuState);
        host.tapText("MOUNTAIN\nMotor Speed: Normal\n");
        assertEquals(2, menu.menuState);

        host.tapText("3");
        // Tile 3 sets the range 0-5 and level 2, since levels count from 0.
        assertEquals(0, LevelConfig.getLevelStart());
        assertEquals(5, LevelConfig.getLevelEnd());
        assertEquals(2, LevelConfig.getCurrentLevel());
        assertTrue(menu.loading);
        // Loading keeps the menu for at least 55 frames and switches to the game within 15 more.
        host.frames(55);
        assertSame(menu, host.screen());
        assertTrue(host.framesUntil(15, () -> host.screen() instanceof GameScreen));
        assertEquals("GameScreen, stage 3 of terrain 1", host.describe());
    }

    @Test
    public void tamperedScoresResetAndZeroSensitivityReadsAsOne() {
        saveTimes(3f);
        // A value written straight into the score store, outside GameSettings, makes stage 1's
        // time read as -1, so tile 2 does not appear.
        savePreference("mxscene", "scene1", 2f);
        savePreference("mxsetting", "accelermetorsensiv", 0f);
        GameHost host = GameHost.start();
        assertEquals(-1f, GameSettings.getInstance().getSceneScore(0), 0f);
        host.tapText("RACE");
        host.tapText("MOUNTAIN\nMotor Speed: Normal\n");
        assertNotNull(host.find("1"));
        assertNull(host.find("2"));

        // The two backs go from the stage tiles to the cards and then to the main menu.
        host.key(KeyEvent.KEYCODE_BACK);
        host.key(KeyEvent.KEYCODE_BACK);
        host.tapText("SETTINGS");
        MainMenu menu = (MainMenu) host.screen();
        assertEquals(19f, all(menu.settingsTable, Slider.class, new ArrayList<Slider>()).get(2).getValue(), 0f);
    }
}
