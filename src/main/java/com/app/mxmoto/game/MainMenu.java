/*
 * Main menu screen that builds every page's scene2d tables once in the constructor and then swaps
 * them onto a single Stage as the player moves between pages. menuState records which page is
 * shown: 1 main, 3 settings, 7 terrain select, 2 stage select. The listener classes in this
 * package read and write its package-private fields directly to change pages, play the click sound
 * and start loading. update runs deferred back handling, resize tracking and the load timer, and
 * render draws the background, the stage and a loading overlay. isLoaded turns true one second
 * after loading starts, and getMenuState then reports nextScreenId.
 */
package com.app.mxmoto.game;

import com.app.mxmoto.AdController;
import com.app.mxmoto.Localizer;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.branora.core.Fonts;
import com.branora.core.GameSettings;

public final class MainMenu extends BaseScreen implements InputProcessor {
	/**
	 * Screen id reported by getMenuState; selectGameScreen sets it to 4.
	 */
	int nextScreenId;
	/**
	 * Seconds accumulated by update while loading is true; the settings and terrain listeners
	 * reset it to zero.
	 */
	float loadTimer;

	/**
	 * Set by update once loadTimer passes one second; returned by isLoaded.
	 */
	private boolean loadDone = false;

	/**
	 * While true, the quit, settings and terrain listeners ignore presses and render draws the
	 * loading overlay.
	 */
	boolean loading = false;

	/**
	 * Marks a terrain touch that still counts as a tap: set on touch down, and cleared by a drag
	 * of more than 10 units, on release, or when the terrain page is shown.
	 */
	boolean tapPending = false;

	/**
	 * Terrain card index; its stages use ids from selectedTerrain*5 to selectedTerrain*5+4.
	 */
	int selectedTerrain = 0;

	/**
	 * Set by the quit button and consumed on the next update, which acts on it according to
	 * menuState.
	 */
	protected boolean backPressed = false;

	private float screenWidth, screenHeight;
	/**
	 * Ratios of the window to the 800x480 design size, so a 1600x960 window gives 2 and 2; used
	 * for font scale and for placing the overlay text.
	 */
	private float scaleX, scaleY;
	GameSettings settings;
	AdController adController;

	ScrollPane stageScroll;
	private ScrollPane terrainScroll;

	Stage stage;
	Skin skin;
	private Texture background;
	/**
	 * Current page: 1 main, 2 stage select, 3 settings, 7 terrain select; update and render branch
	 * on it.
	 */
	int menuState;
	Sound clickSound;
	Music menuMusic;

	private SpriteBatch batch;

	/**
	 * Package-visible so the click listeners can re-add these shared tables when they rebuild the
	 * stage.
	 */
	Table moreTable, backTable, titleTable, settingsTable;
	private Table mainTable, terrainTable;

	private Slider tiltCenterSlider;

	private Localizer localizer;

	public MainMenu(AdController g) {
		adController = g;
		// This holds only until showMainMenu, at the end of this constructor, hands input to the
		// stage.
		Gdx.input.setInputProcessor(this);
		// Lets the app receive the Android back key instead of the system closing the activity.
		Gdx.input.setCatchBackKey(true);
		screenWidth = Gdx.graphics.getWidth();
		screenHeight = Gdx.graphics.getHeight();
		scaleX = screenWidth / 800.0f;
		scaleY = screenHeight / 480.0f;

		settings = GameSettings.getInstance();
		stage = new Stage();
		// The stage lays out in an 800x480 virtual space with its aspect ratio kept, so every
		// table size below is in those units.
		stage.setViewport(800.0f, 480.0f, true);
		skin = new Skin(Gdx.files.internal("data/uiskin.json"));
		// Linear filtering keeps the skin fonts smooth when they are scaled to the window.
		skin.getFont("default-font").getRegion().getTexture()
				.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		skin.getFont("normal-font").getRegion().getTexture()
				.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		skin.getFont("score-font").getRegion().getTexture()
				.setFilter(TextureFilter.Linear, TextureFilter.Linear);

		skin.getAtlas().findRegion("default-menu-fill-bkg").getTexture()
				.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);

		localizer = Localizer.getInstance();

		Fonts.getInstance();
		Fonts.setFontScale(scaleX, scaleY);

		menuState = 1;

		batch = new SpriteBatch();
		clickSound = Gdx.audio.newSound(Gdx.files.internal("data/audio/ui/click.ogg"));
		menuMusic = Gdx.audio.newMusic(Gdx.files.internal("data/audio/ui/menumusic.ogg"));
		menuMusic.play();
		menuMusic.setLooping(true);
		menuMusic.setVolume(settings.getMusicVolume());
		background = new Texture("data/menuBackground");

		titleTable = new Table();
		titleTable.setFillParent(true);
		titleTable.add().height(10);
		titleTable.row();
		// The literal is the input and the locale is the pattern, so only a locale string matching
		// vi_VN selects the Vietnamese title image.
		if ("vi_VN".matches(localizer.getLocale()))
			titleTable.add(new Image(skin, "title_vn"));
		else
			titleTable.add(new Image(skin, "title_en"));
		titleTable.align(Align.top);

		moreTable = new Table();
		moreTable.setFillParent(true);

		backTable = new Table();
		backTable.setFillParent(true);

		Button backButton = new Button(skin.getDrawable("back_butt"),
				skin.getDrawable("back_butt_pressed"));
		backButton.addListener(new BackButtonListener(this, backButton));
		Button moreButton = new Button(skin.getDrawable("more_butt"),
				skin.getDrawable("more_butt_pressed"));
		moreButton.addListener(new MoreButtonListener(this, moreButton));
		backTable.add().size(20);
		backTable.add(backButton).size(100);
		backTable.row();
		backTable.add().size(20);

		moreTable.add(moreButton).size(100);
		moreTable.add().size(20);
		moreTable.row();
		moreTable.add().size(20);

		// Back sits in the bottom-left corner and more in the bottom-right; both tables are added
		// on every page.
		backTable.left().bottom();
		moreTable.right().bottom();
		// Main menu
		TextButton play = new TextButton(localizer.translate("RACE"), skin);
		play.addListener(new RaceButtonListener(this, play));
		TextButton sett = new TextButton(localizer.translate("SETTINGS"), skin);
		sett.addListener(new SettingsClickListener(this, sett));
		TextButton quit = new TextButton(localizer.translate("EXIT"), skin);
		quit.addListener(new QuitClickListener(this, quit));
		Table menuTable = new Table();
		menuTable.setFillParent(false);
		menuTable.add(play).size(340, 60);
		menuTable.row();
		menuTable.add(sett).size(340, 60);

		menuTable.row();
		menuTable.add(quit).size(340, 60);
		menuTable.row();

		menuTable.setBackground(skin.getDrawable("default-menu-bkg"));

		menuTable.top();
		mainTable = new Table();
		mainTable.setFillParent(true);
		mainTable.row();
		mainTable.add();
		mainTable.row();
		// An empty cell as tall as the title keeps the menu below the title image, which lives in
		// its own full-screen table.
		mainTable.add().height(titleTable.getPrefHeight());
		mainTable.row();
		mainTable.add(menuTable);
		mainTable.row();
		mainTable.add().height(100);

		// Settings page
		Table settingsPanel = new Table();
		settingsPanel.setFillParent(false);
		// The stored volume is applied only when it lies between 0 and 1; otherwise the slider
		// keeps its initial value.
		Slider soundVolSlider = new Slider(0.0f, 1.0f, 0.1f, false, skin);
		if (settings.getSoundVolume() >= 0.0f && settings.getSoundVolume() <= 1.0f)
			soundVolSlider.setValue(settings.getSoundVolume());
		soundVolSlider.addListener(new SoundVolumeListener(this, soundVolSlider));
		Slider musicVolSlider = new Slider(0.0f, 1.0f, 0.1f, false, skin);
		if (settings.getMusicVolume() >= 0.0f && settings.getSoundVolume() <= 1.0f)
			musicVolSlider.setValue(settings.getMusicVolume());
		musicVolSlider.addListener(new MusicVolumeListener(this, musicVolSlider));
		// The slider shows 20 minus the stored sensitivity, so a sensitivity of 5 appears as 15;
		// results outside 1 to 19 fall back to 10. TiltSensitivityListener applies the same
		// inversion when saving.
		Slider tiltSensitivitySlider = new Slider(1.0f, 19.0f, 0.5f, false, skin);
		if (20f - settings.getAccelerometerSensitivity() >= 1.0f
				&& 20f - settings.getAccelerometerSensitivity() <= 19.0f)
			tiltSensitivitySlider.setValue(20f - settings.getAccelerometerSensitivity());
		else
			tiltSensitivitySlider.setValue(10.0f);
		tiltSensitivitySlider.addListener(new TiltSensitivityListener(this, tiltSensitivitySlider));
		// Has no listener: while the settings page is open, update moves it to the live
		// accelerometer Y reading minus the stored adjustment.
		tiltCenterSlider = new Slider(-10.0f, 10.0f, 0.1f, false, skin);
		tiltCenterSlider.setColor(Color.ORANGE);
		soundVolSlider.setColor(Color.GREEN);
		tiltSensitivitySlider.setColor(Color.GREEN);
		musicVolSlider.setColor(Color.GREEN);
		TextButton accelerometerTouch = new TextButton(localizer.translate("Calib"), skin, "small");
		accelerometerTouch.addListener(new AccelerometerTouchListener(this));

		settingsPanel.add(new Label(localizer.translate("Sound Vol"), skin, "small"))
				.align(Align.left);
		settingsPanel.add(soundVolSlider).size(320, 50);
		settingsPanel.row();
		settingsPanel.add(new Label(localizer.translate("Music Vol"), skin, "small"))
				.align(Align.left);
		settingsPanel.add(musicVolSlider).size(320, 50);
		settingsPanel.row();
		settingsPanel.add(new Label(localizer.translate("Tilt Sensiv"), skin, "small"))
				.align(Align.left);
		settingsPanel.add(tiltSensitivitySlider).size(320, 50);
		settingsPanel.row();
		settingsPanel.add(new Label(localizer.translate("Tilt Center"), skin, "small"))
				.align(Align.left);
		settingsPanel.add(tiltCenterSlider).size(320, 50);
		settingsPanel.row();
		settingsPanel.add(new Label(localizer.translate("Tilt Calib"), skin, "small"))
				.align(Align.left);
		settingsPanel.add(accelerometerTouch).height(40);
		settingsPanel.setBackground(skin.getDrawable("default-menu-bkg"));
		settingsTable = new Table();
		settingsTable.setFillParent(true);
		settingsTable.add().height(titleTable.getPrefHeight());
		settingsTable.row();
		settingsTable.add(new Label(localizer.translate("SETTINGS"), skin)).height(60);
		settingsTable.row();
		settingsTable.add(settingsPanel);
		settingsTable.row();
		settingsTable.add().size(150, 100);

		// Terrain select page
		tapPending = false;

		terrainTable = new Table();

		// Five cards are built, but only the first four get a click listener, so the last one
		// cannot be opened.
		for (int i = 0; i < 5; i++) {
			String displayText = null;
			String skinStyle;
			String numText;
			// Pads the index to two digits for the skin style name, so card 3 uses "terrain03".
			if (i < 10)
				numText = "0" + String.valueOf(i);
			else
				numText = String.valueOf(i);
			if (i == 0)
				displayText = localizer.translate("MOUNTAIN") + "\n" + localizer.translate("Motor Speed: ")
						+ localizer.translate("Normal") + "\n";
			else if (i == 1)
				displayText = localizer.translate("MOUNTAIN") + "\n" + localizer.translate("Motor Speed: ")
						+ "+12.5%\n";
			else if (i == 2)
				displayText = localizer.translate("WINTER") + "\n" + localizer.translate("Motor Speed: ")
						+ localizer.translate("Normal") + "\n";
			else if (i == 3)
				displayText = localizer.translate("WINTER") + "\n" + localizer.translate("Motor Speed: ")
						+ "+12.5%\n";
			else if (i == 4)
				displayText = "COMMING SOON";
			// Each card covers stage ids starting at i*5 and passes i*5+5 as the end, so card 2
			// passes 10 and 15. When the range is unlocked, the summed score is appended as a
			// time.
			if (settings.isRangeUnlocked(i * 5, i * 5 + 5)) {
				displayText += localizer.translate("Completed: ")
						+ formatTime(settings.getRangeScoreSum(i * 5, i * 5 + 5));
				// Both branches pick the same style, so the card's look does not depend on the
				// unlock check.
				skinStyle = "terrain" + numText;
			} else {
				skinStyle = "terrain" + numText;
			}
			TextButton track = new TextButton(displayText, skin, skinStyle);
			if (i < 4)
				track.addListener(new TerrainClickListener(this, i));
			// Each 500x210 card is preceded by a 150-wide spacer, and one more spacer is added
			// after the loop.
			terrainTable.add().width(150);
			terrainTable.add(track).size(500, 210);
		}
		terrainTable.add().width(150);
		// Runs last because it adds the tables built above and makes the stage the input
		// processor.
		showMainMenu();

		if (adController != null)
			adController.setBannerVisible(false);
	}

	/**
	 * Formats seconds as mm:ss:hh by truncation: 125.25 gives minute 2, second 5 and hundredths
	 * 25, so "02:05:25". Minutes of 100 or more print three digits.
	 */
	static String formatTime(float time) {
		int minute = (int) (time / 60);
		int second = (int) (time - minute * 60f);
		int hundredths = (int) (100 * (time - minute * 60f - second));
		String minuteText = null;
		String secondText = null;
		String hundredthsText = null;
		if (minute < 10)
			minuteText = "0" + String.valueOf(minute);
		else
			minuteText = String.valueOf(minute);
		if (second < 10)
			secondText = "0" + String.valueOf(second);
		else
			secondText = String.valueOf(second);
		if (hundredths < 10)
			hundredthsText = "0" + String.valueOf(hundredths);
		else
			hundredthsText = String.valueOf(hundredths);
		return minuteText + ':' + secondText + ':' + hundredthsText;
	}

	@Override
	public final void update(float delta) {
		// The load timer advances only while loading; once set, loadDone is cleared here only by
		// keyDown.
		if (loading) {
			loadTimer += delta;
			if (loadTimer > 1f)
				loadDone = true;
		}
		int w = Gdx.graphics.getWidth();
		int h = Gdx.graphics.getHeight();
		// Compares against the stored size cast to int, so a resize rescales the fonts and
		// reapplies the stage viewport once.
		if ((int) screenWidth != w || (int) screenHeight != h) {
			screenWidth = w;
			screenHeight = h;
			scaleX = screenWidth / 800.0f;
			scaleY = screenHeight / 480.0f;
			Fonts.getInstance();
			Fonts.setFontScale(scaleX, scaleY);
			if (stage != null)
				stage.setViewport(800.0f, 480.0f, true);
		}
		// On the settings page the tilt center slider follows the accelerometer every frame, but
		// only while the reading stays within the slider's -10 to 10 range.
		if (menuState == 3) {
			float val = Gdx.input.getAccelerometerY() - settings.getAccelerometerAdjust();
			if (val >= -10f && val <= 10f)
				tiltCenterSlider.setValue(val);
		}
		// The flag is cleared first. Then the main page exits the app, terrain select returns to
		// main, stage select returns to terrain select, and settings saves before returning to
		// main.
		if (backPressed) {
			backPressed = false;
			if (menuState == 1)
				Gdx.app.exit();
			else if (menuState == 7)
				showMainMenu();
			else if (menuState == 2)
				showTerrainSelect();
			else if (menuState == 3) {
				settings.save();
				showMainMenu();
			}
		}
	}

	/** A tile was touched: the loading timer starts from zero, as a terrain card does. */
	static void resetLoadTimer(MainMenu menu) {
		menu.loadTimer = 0;
	}

	/** A stage was chosen: the "Loading..." overlay shows while the timer runs. */
	static void startLoading(MainMenu menu) {
		menu.loading = true;
	}

	/** Once loading is done the game screen, id 4, comes next. */
	static void selectGameScreen(MainMenu menu) {
		menu.nextScreenId = 4;
	}

	final void showTerrainSelect() {
		// Rebuilds the page from scratch: the stage is cleared, then the scroll pane, title, back
		// and more tables are added in that order, so the overlays draw above the cards.
		stage.setViewport(800.0f, 480.0f, true);
		stage.clear();
		tapPending = false;
		// Detaches the shared terrainTable from the previous pane before it is wrapped in a new
		// one.
		if (terrainScroll != null)
			terrainScroll.clear();
		terrainScroll = new ScrollPane(terrainTable, skin);
		// Allows horizontal scrolling only.
		terrainScroll.setScrollingDisabled(false, true);
		terrainScroll.setFillParent(true);
		stage.addActor(terrainScroll);
		stage.addActor(titleTable);
		stage.addActor(backTable);
		stage.addActor(moreTable);
		stage.addListener(new TerrainBackKeyListener(this));
		Gdx.input.setInputProcessor(stage);
		menuState = 7;
	}

	private void showMainMenu() {
		// Reapplies the stored music volume, which the settings page may have changed.
		menuMusic.setVolume(settings.getMusicVolume());
		menuState = 1;
		stage.setViewport(800.0f, 480.0f, true);
		stage.clear();
		stage.addActor(titleTable);
		stage.addActor(mainTable);
		stage.addActor(backTable);
		stage.addActor(moreTable);
		stage.addListener(new MainBackKeyListener(this));
		Gdx.input.setInputProcessor(stage);
	}

	@Override
	public final void render(float delta) {
		Gdx.gl.glClearColor(1f, 1f, 1f, 1);
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		batch.getProjectionMatrix().setToOrtho2D(0, 0, screenWidth, screenHeight);
		batch.begin();
		batch.draw(background, 0, 0, screenWidth, screenHeight);
		// Every page other than main gets the fill background drawn over the picture.
		if (menuState != 1)
			batch.draw(skin.getAtlas().findRegion("default-menu-fill-bkg"), 0, 0, screenWidth,
					screenHeight);
		batch.end();
		stage.act(delta);
		stage.draw();
		// The overlay draws after the stage so it covers the buttons. The fill uses 0.9 alpha, and
		// alpha is reset to 1 before the text, which sits 10 and 20 design units in from the
		// top-left corner, scaled to pixels.
		if (loading) {
			Color color = batch.getColor();
			batch.setColor(color.r, color.g, color.b, .9f);
			batch.begin();
			batch.draw(skin.getAtlas().findRegion("default-menu-fill-bkg"), 0, 0, screenWidth,
					screenHeight);
			batch.setColor(color.r, color.g, color.b, 1f);
			Fonts.getInstance();
			Fonts.getNormalFont().draw(batch, localizer.translate("Loading..."), 10 * scaleX,
					screenHeight - 20 * scaleY);
			batch.end();
		}
	}

	@Override
	public final boolean isLoaded() {
		return loadDone;
	}

	@Override
	public final void dispose() {
		// Music is stopped before disposal; the nulled references are why resumeMusic checks for
		// null.
		clickSound.dispose();
		menuMusic.stop();
		menuMusic.dispose();
		stage.dispose();
		batch.dispose();
		skin.dispose();
		background.dispose();

		clickSound = null;
		menuMusic = null;
		stage = null;
		batch = null;
		skin = null;
	}

	@Override
	public final void pause(boolean fromIntent, boolean isFinishing) {
		// resumeMusic restarts it.
		menuMusic.pause();
	}

	@Override
	public final boolean keyDown(int keycode) {
		if (keycode == Keys.BACK && menuState == 1) {
			loadDone = false;
			loading = false;
			Gdx.app.exit();
		}
		return true;
	}

	@Override
	public final boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public final boolean keyTyped(char character) {
		return false;
	}

	@Override
	public final boolean touchDown(int screenX, int screenY, int pointer, int button) {
		if (loading) {
		}
		return true;
	}

	@Override
	public final boolean touchUp(int screenX, int screenY, int pointer, int button) {
		if (loading) {
		}
		return true;
	}

	@Override
	public final boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}

	@Override
	public final boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public final boolean scrolled(int amount) {
		return false;
	}

	@Override
	public final int getMenuState() {
		return nextScreenId;
	}

	@Override
	public final void resumeMusic() {
		if (menuMusic != null) {
			menuMusic.play();
		}
	}
}
