// Stand-in for the Android device's GL thread and touch screen (test class path only): see README,
// "Stand-ins".
package com.app.mxmoto.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.app.mxmoto.GameApp;
import com.app.mxmoto.LevelConfig;
import com.app.mxmoto.Localizer;
import com.app.mxmoto.MainActivity;
import com.app.mxmoto.ScoreBridge;
import com.app.mxmoto.collision.PhysicsWorld;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.branora.core.AssetLoader;
import com.branora.core.Fonts;
import com.branora.core.GameSettings;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

/**
 * Starts MainActivity under Robolectric and does the GL thread's part by hand: the surface is made
 * 800x480 and every frame runs 1/60 s after the last. Input goes through the game view as touch and
 * key events, and tilt through the accelerometer.
 */
public final class GameHost {
    public static final int WIDTH = 800, HEIGHT = 480;
    private static final java.time.Duration FRAME = java.time.Duration.ofNanos(16_666_667L);

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final AndroidGraphics graphics;
    public final View view;
    private final GL10 gl = FakeGL.create();
    private long downTime;

    private GameHost() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        graphics = (AndroidGraphics) Gdx.graphics;
        view = graphics.getView();
        graphics.onSurfaceCreated(gl, null);
        graphics.onSurfaceChanged(gl, WIDTH, HEIGHT);
    }

    /**
     * A fresh start, as after the process that MainActivity.onDestroy ends: the game's static
     * state is cleared, while saved preferences stay.
     */
    public static GameHost start() {
        for (Class<?> c : new Class<?>[] {GameSettings.class, Fonts.class, AssetLoader.class,
                Localizer.class, PhysicsWorld.class}) {
            setStatic(c, "instance", null);
        }
        setStatic(ScoreBridge.class, "scoreListener", null);
        setStatic(GameScreen.class, "landed", false);
        setStatic(GameScreen.class, "stageComplete", false);
        GameScreen.launched = false;
        LevelConfig.setRange(0, 10);
        LevelConfig.currentLevel = 0;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        if (sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        }
        GameHost host = new GameHost();
        host.frames(2);
        return host;
    }

    private static void setStatic(Class<?> c, String name, Object value) {
        set(c, null, name, value);
    }

    private static void set(Class<?> c, Object o, String name, Object value) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            f.set(o, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs n frames 1/60 s apart; the main looper runs what falls due after each. */
    public void frames(int n) {
        for (int i = 0; i < n; i++) {
            // libGDX times frames by the real clock; each frame is made to come 1/60 s after the last.
            set(AndroidGraphics.class, graphics, "lastFrameTime", System.nanoTime() - FRAME.toNanos());
            graphics.onDrawFrame(gl);
            shadowOf(Looper.getMainLooper()).idleFor(FRAME);
        }
    }

    /** Runs frames until the condition holds, at most max of them; true if it held. */
    public boolean framesUntil(int max, BooleanSupplier condition) {
        for (int i = 0; i < max; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            frames(1);
        }
        return condition.getAsBoolean();
    }

    public void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        MotionEvent e = MotionEvent.obtain(downTime, now, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Puts a finger down at screen pixel (x, y), y from the top, and runs a frame. */
    public void hold(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        frames(1);
    }

    public void release(float x, float y) {
        touch(MotionEvent.ACTION_UP, x, y);
        frames(1);
    }

    /**
     * A slow swipe from (x1, y1) to (x2, y2) that stops before the finger lifts, so nothing flings.
     * libGDX times touch events by the real clock, so the swipe takes real time.
     */
    public void drag(float x1, float y1, float x2, float y2) throws InterruptedException {
        hold(x1, y1);
        for (int i = 1; i <= 10; i++) {
            TimeUnit.MILLISECONDS.sleep(5);
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
            frames(1);
        }
        TimeUnit.MILLISECONDS.sleep(200);
        release(x2, y2);
        frames(30);
    }

    public void tap(float x, float y) {
        hold(x, y);
        release(x, y);
    }

    /** Taps the centre of the actor on the stage that has input whose label reads text. */
    public void tapText(String text) {
        Vector2 p = find(text);
        if (p == null) {
            throw new AssertionError("nothing reads \"" + text + "\" on the screen");
        }
        tap(p.x, p.y);
    }

    /** The screen position of the label reading text on the stage that has input, or null. */
    public Vector2 find(String text) {
        if (!(Gdx.input.getInputProcessor() instanceof Stage)) {
            return null;
        }
        Stage stage = (Stage) Gdx.input.getInputProcessor();
        Actor label = find(stage.getRoot(), text);
        if (label == null) {
            return null;
        }
        Actor target = label.getParent() instanceof Button ? label.getParent() : label;
        Vector2 p = target.localToStageCoordinates(new Vector2(target.getWidth() / 2, target.getHeight() / 2));
        return stage.stageToScreenCoordinates(p);
    }

    private static Actor find(Group group, String text) {
        for (Actor child : group.getChildren()) {
            if (child instanceof Label && text.equals(((Label) child).getText().toString())) {
                return child;
            }
            if (child instanceof Group) {
                Actor found = find((Group) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void key(int keyCode) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        frames(1);
    }

    /** Sends one accelerometer reading. */
    public void tilt(float x, float y, float z) {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {x, y, z}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
    }

    /**
     * Pauses the activity. libGDX's onPause waits for the GL thread to run the pause, so frames
     * keep coming from a helper thread meanwhile.
     */
    public void pause() throws InterruptedException {
        Thread pump = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                graphics.onDrawFrame(gl);
                try {
                    TimeUnit.MILLISECONDS.sleep(2);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "gl-pump");
        pump.setDaemon(true);
        pump.start();
        try {
            controller.pause();
        } finally {
            pump.interrupt();
            pump.join();
        }
    }

    public void resume() {
        controller.resume();
        frames(2);
    }

    public BaseScreen screen() {
        return (BaseScreen) ((GameApp) Gdx.app.getApplicationListener()).getScreen();
    }

    /** Which screen shows and, on the menu, which page. */
    public String describe() {
        BaseScreen s = screen();
        if (s instanceof MainMenu) {
            MainMenu m = (MainMenu) s;
            String page = m.menuState == 1 ? "main menu" : m.menuState == 3 ? "settings"
                    : m.menuState == 7 ? "terrain select" : m.menuState == 2 ? "stage select" : "?";
            return "MainMenu, " + page + (m.loading ? ", loading" : "");
        }
        return "GameScreen, stage " + LevelConfig.getLevelNumber() + " of terrain "
                + (LevelConfig.getLevelGroup() + 1);
    }
}
