/*
 * Runs one stage of a side-scrolling motorbike game on libGDX. It loads a Tiled map into the
 * shared PhysicsWorld, turns touch zones into throttle and brake, steps the physics, follows the
 * bike with a camera, and draws map layers, body sprites, exhaust smoke and a timer. The
 * constructor builds the HUD and pause tables and then calls setup, which resets state, loads the
 * level and spawns the bike. Each frame, update consumes key flags, detects crashes and the
 * finish, and advances the world; render then draws from the state that update left. Input moves
 * between this screen, pauseStage (holding either the HUD or the pause menu) and completeStage,
 * while static flags and helpers let outside code raise launched through attachBike and let button
 * listeners restart, advance or leave the stage.
 */
package com.app.mxmoto.game;

import com.app.mxmoto.AdController;
import com.app.mxmoto.LevelConfig;
import com.app.mxmoto.Localizer;
import com.app.mxmoto.SpriteBody;
import com.app.mxmoto.collision.PhysicsWorld;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.objects.PolygonMapObject;
import com.badlogic.gdx.maps.tiled.AtlasTmxMapLoader;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.branora.core.AssetLoader;
import com.branora.core.Fonts;
import com.branora.core.GameSettings;

import java.util.List;

/**
 * Acts as its own InputProcessor only for keyDown; every touch callback returns false, and touches
 * are polled in update through Gdx.input instead.
 */
public final class GameScreen extends BaseScreen implements InputProcessor {
	/**
	 * Set to 1 by the Back path in update and by closeLevel, and read through getResultCode once
	 * finished is true.
	 */
	int resultCode;
	/**
	 * Static and shared by all instances; attachBike stores it, and update reads its velocity on
	 * the crash frame, so it must be set before launched is seen true.
	 */
	private static Body bikeBody;
	/**
	 * Public and static. While true, update skips touch input, the finish check and motor control,
	 * and runs the crash handling instead; resetState clears it.
	 */
	public static boolean launched = false;
	/**
	 * Marks that the one-time crash reaction has run, so the fall sound, the crashCount increment
	 * and the velocity change happen once per crash.
	 */
	private static boolean landed = false;
	/**
	 * Assigned only inside setStageComplete, which also builds or disposes completeStage and moves
	 * input, so change it only through that method.
	 */
	private static boolean stageComplete = false;

	PhysicsWorld world;
	/**
	 * Filled from world.getSprites in setup; render draws each entry whose sprite is ready at its
	 * body's position.
	 */
	private List<SpriteBody> sprites = null;
	private SpriteBatch batch;
    Sound clickSound;
    private boolean newBest = false;
	private Localizer localizer;
    /**
     * Hosts either the pause menu (buildPauseMenu, keep-aspect viewport) or the control guide
     * (buildHud, stretched viewport); clear() in both methods swaps the content.
     */
    private Stage pauseStage;
    /**
     * Null until a stage is completed; it is rebuilt on each completion and disposed when
     * stageComplete goes back to false.
     */
    private Stage completeStage;
	private BitmapFont timeFont;
	private BitmapFont smallFont;
	private Table pauseTable;
	private Table hudTable;
	/**
	 * Set whenever engineVolume or enginePitch changes, and cleared once the values are pushed to
	 * the playing sound, which happens at most every 0.1 s.
	 */
	private boolean volumeChanged;

	private Skin skin;
    Texture background;
	private ParticleEffect smokeEffect;
	private Sound engineSound;
	private Sound fallSound;
	private Sound finishSound;
	GameSettings settings;
	private Texture howtoTexture;
	/**
	 * Renders at unit scale 1; mapScale is applied through the renderer's projection matrix in
	 * render.
	 */
	OrthogonalTiledMapRenderer map;
    private AdController adController;
	boolean finished = false;
	/**
	 * Raised by keyDown or the static helpers and consumed at the start of the next update, so key
	 * handling never changes state mid-frame.
	 */
	boolean pauseToggleRequested = false;
	boolean backRequested = false;
	boolean interstitialPending = false;
	/**
	 * Set when the crash speed exceeds 4; update then divides delta by 3 until resetState clears
	 * it.
	 */
	private boolean slowMotion;
	private boolean paused = false;
	/**
	 * Tile layer indices for the renderer. Ground layers are drawn behind the body sprites and
	 * front layers over them. Far layers scroll at half camera speed and are drawn only when the
	 * map has more than ten layers; for example, 12 layers give farLayerIndex 9, which exceeds 7.
	 */
	private int[] groundLayers = {0,1,2,3};
	private int[] frontLayers = {4,5};
	private int[] farLayers = {6,7};
	private int farLayerIndex = 0;
	/**
	 * Map width in unscaled map pixels; worldWidth is the same width in screen pixels after
	 * mapScale.
	 */
	private int mapWidthPx;
	private float worldWidth;
	/**
	 * Map height in map pixels, tile count times tile height.
	 */
	private Integer mapHeight;
	private float screenWidth;
	private float screenHeight;
	private float cameraMargin;
	/**
	 * Meters per screen pixel, recomputed as 8 / screenWidth, so the view spans 8 meters at any
	 * width.
	 */
	private float metersPerPixel = 0.01F;
	/**
	 * Spawn point in meters; it keeps (0, 3) unless the map has a bikeinit layer.
	 */
	private Vector2 startPos;
	/**
	 * Finish x in meters; the bike body's center reaching it completes the stage.
	 */
	private float finishX;
	private boolean brakeHeld = false;
	private boolean throttleHeld = false;
	/**
	 * Bottom-left corner of the view in screen pixels; update moves it and render uses it as the
	 * ortho origin.
	 */
	private Vector2 cameraPosition;
	private float radToDeg = 57.29578F;
	/**
	 * Stage clock in seconds. It starts at 0.05 s per crash so far and runs only after the first
	 * throttle touch and before completion.
	 */
	private float elapsed;
	int crashCount = 0;
	private String elapsedText;
	private String stageName = "Stage";
	private float stageLabelHeight;

	/**
	 * Bike velocity in m/s averaged over windows longer than 0.4 s of simulated time; the camera
	 * drifts by this average before it is clamped around the bike.
	 */
	private float avgVelY;
	private float avgVelX;
	/**
	 * Running sums of velocity times step time, together with the time they cover, for the current
	 * averaging window.
	 */
	private float sampleVelY;
	private float sampleVelX;
	private float sampleTime;
	/**
	 * Handle of the current engine playback, needed by setVolume and setPitch; stopEngine sets it
	 * to 0.
	 */
	private long engineSoundId = 0L;

	/**
	 * True while the engine clip counts as playing; clearing it after engineTime passes 5 makes
	 * the next update start the clip again.
	 */
	private boolean engineActive = false;
	private float engineTime;
	/**
	 * The ramps in update keep pitch within 0.2–0.7 and volume within 0.2–1. Pitch also scales the
	 * smoke's size, speed and opacity.
	 */
	private float enginePitch = 0.5F;
	private float engineVolume = 1.0F;

	/**
	 * Taken from settings at construction and multiplied into every effect volume.
	 */
	float soundVolume = 1.0F;
	/**
	 * Pixels per meter, the inverse of metersPerPixel; render converts body positions with it.
	 */
	private float worldScale;
	/**
	 * Vertical gap below the timer text where the crash icon and count are placed.
	 */
	private float timeOffset;
	private float digitHeight;
	/**
	 * Seconds since launched went true; reset to 0 on the crash frame, on finish and by
	 * resetState.
	 */
	private float airTime;
	/**
	 * Set by the first throttle touch; until then the clock does not run, the engine stays silent
	 * and smoke is not drawn.
	 */
	private boolean started;
	/**
	 * Once true, the control guide stays hidden for the rest of this screen's life, because
	 * nothing sets it back to false.
	 */
	private boolean controlsHidden = false;
	private float scaleX;
	private float scaleY;
	private float soundTimer;
	/**
	 * Map-pixel to screen-pixel factor, 1.3 × scaleX.
	 */
	private float mapScale;
	/**
	 * Bodies from the latest spawnBike: the frame drives the smoke, and bikeBodyRef drives the
	 * camera, the finish check and the fall check.
	 */
	private Body frameBody;
	private Body bikeBodyRef;
	/**
	 * Per emitter, as loaded: high and low scale max, then high and low velocity max. Rescaling
	 * always starts from these, so factors never compound.
	 */
	private float[][] emitterBase;
	
	/**
	 * Order matters: pauseStage and the pause and HUD tables must exist before setup, because
	 * resetState calls setPausedState, which rebuilds pauseStage.
	 */
	public GameScreen(AdController adController) {
		paused = false;
		this.adController = adController;
		showBanner(true);

		pauseStage = new Stage();
		pauseStage.setViewport(800, 480, true);

		// finishLoading blocks until both assets are ready, so the get calls that follow can
		// return them.
		AssetLoader.getInstance().load(LevelConfig.ingameSkinPath, Skin.class);
		AssetLoader.getInstance().load(LevelConfig.motorPackPath, TextureAtlas.class);
		
		AssetLoader.getInstance().finishLoading();
		 
		skin = (Skin) AssetLoader.getInstance().get(LevelConfig.ingameSkinPath);
		// Fonts get linear filtering for smooth scaling; the pause fill uses nearest filtering.
		skin.getFont("default-font").getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		skin.getFont("normal-font").getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		skin.getAtlas().findRegion("default-pause-fill").getTexture().setFilter(TextureFilter.Nearest, TextureFilter.Nearest);

		crashCount=0;
        
        // setCatchBackKey stops Android from handling Back itself, so keyDown receives it and can
        // pause instead.
        Gdx.input.setInputProcessor(this);
        Gdx.input.setCatchBackKey(true);
    	localizer = Localizer.getInstance();
    	
    	engineSound = Gdx.audio.newSound(Gdx.files.internal("data/audio/race/enginerun.ogg"));
		clickSound = Gdx.audio.newSound(Gdx.files.internal("data/audio/ui/click.ogg"));
		fallSound = Gdx.audio.newSound(Gdx.files.internal("data/audio/ui/fall.ogg"));
		finishSound = Gdx.audio.newSound(Gdx.files.internal("data/audio/ui/finish.ogg"));
		settings = GameSettings.getInstance();
		
		soundVolume = settings.getSoundVolume();
		
		Fonts.getInstance();
		smallFont = Fonts.getNormalFont();
		timeFont = Fonts.getTimeFont();
		screenWidth = Gdx.graphics.getWidth();
        screenHeight = Gdx.graphics.getHeight();
		
        computeScale();
        
        // Pause menu buttons
        TextButton continueButton = new TextButton(localizer.localize("CONTINUE"), this.skin);
        continueButton.addListener(new ContinueButtonListener(this, continueButton));
        
		TextButton restartButton = new TextButton(localizer.localize("RESTART"), this.skin);
		restartButton.addListener(new RestartButtonListener(this, restartButton));

		TextButton menuButton = new TextButton(localizer.localize("BACK TO MENU"), this.skin);
		menuButton.addListener(new ExitButtonListener(this));
		
        Table table = new Table();
        table.setFillParent(false);
		// Three 340×60 buttons stacked in a backed box; pauseTable then centers that box on the
		// 800×480 stage.
		table.add(continueButton).size(340.0F, 60.0F);
        table.row();
		table.add(restartButton).size(340.0F, 60.0F);
        table.row();
		table.add(menuButton).size(340.0F, 60.0F);
		table.row();
		
        table.setBackground(skin.getDrawable("default-menu-bkg"));
        
        // Pause menu container
        pauseTable = new Table();
        pauseTable.setFillParent(true);
        pauseTable.add(table);
        
        // buildPauseMenu attaches the key listener, and buildHud right after replaces the visible
        // content with the guide, so the screen opens showing the HUD.
        buildPauseMenu();
        
        howtoTexture = new Texture("data/howto.png");
        howtoTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        
        // The three 160-pixel cells in the left column line up with the thirds of the brake zone:
        // FRONT on top for mode 1, BRAKE in the middle for mode 2, REAR at the bottom for mode 3.
        // With the 480 spacer, the row spans 160 + 480 + 160 = 800, the stage's virtual width.
        TextButton frontButton = new TextButton(localizer.localize("FRONT"), this.skin, "guide");
		TextButton rearButton = new TextButton(localizer.localize("REAR"), this.skin, "guide");
		TextButton brakeButton = new TextButton(localizer.localize("BRAKE"), this.skin, "guide");
		TextButton runButton = new TextButton(localizer.localize("HOLD") + "\n" + localizer.localize("TO") + "\n" + localizer.localize("RUN"), this.skin, "guide");
        Table helpTable = new Table();
		helpTable.add(frontButton).width(160.0F).height(160.0F).align(Align.left);
        helpTable.row();
		helpTable.add(brakeButton).width(160.0F).height(160.0F).align(Align.left);
        helpTable.row();
		helpTable.add(rearButton).width(160.0F).height(160.0F).align(Align.left);
        Table helpTableHolding = new Table();
        // With an ad controller, the run button is shortened to 320 and pushed below an empty 160 row.
        // Without one it spans the full 480 height.
        if (this.adController != null) {
            helpTableHolding.add().height(160.0F);
            helpTableHolding.row();
            helpTableHolding.add(runButton).width(160.0F).height(320.0F).right();
        } else {
            helpTableHolding.add(runButton).width(160.0F).height(480.0F).right();
        }
        hudTable = new Table();
        hudTable.setFillParent(true);
        hudTable.add(helpTable);
        hudTable.add().width(480.0F);
        hudTable.add(helpTableHolding).bottom().right();
        
        buildHud();

        // startPos must exist before setup, because loadLevel writes the bikeinit position into
        // it.
        cameraPosition = new Vector2(0.0F, 0.0F);
        batch = new SpriteBatch();
        startPos = new Vector2(0.0F, 3.0F);
        setup();
    }
    
	private void buildPauseMenu() {
        pauseStage.setViewport(800.0F, 480.0F, true);
        pauseStage.clear();
        pauseStage.addActor(this.pauseTable);
        // While pauseStage is the input processor, this listener toggles pause on Menu, Back or
        // Escape; it declines the key once the stage is complete.
        pauseStage.addListener(new InputListener() {

            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                if (keycode == Keys.MENU || keycode == Keys.BACK || keycode == Keys.ESCAPE) {
                    if (stageComplete) {
                        return false;
                    } else {
                        if (GameScreen.this.paused) {
                            GameScreen.this.setPausedState(false, false);
                        } else {
                            GameScreen.this.setPausedState(true, false);
                        }

                        return true;
                    }
                } else {
                    return false;
                }
            }
        });
    }

	private void buildHud() {
        // A stretched viewport lets the 800×480 guide reach every screen edge, unlike the pause
        // menu, which keeps its aspect ratio.
        pauseStage.setViewport(800.0F, 480.0F, false);
        pauseStage.clear();
        pauseStage.addActor(this.hudTable);
	}

	/**
	 * Example at 800×480: metersPerPixel 0.01, cameraMargin 180, scaleX 1, mapScale 1.3,
	 * worldScale 100. At 1600×960 these become 0.005, 360, 2, 2.6 and 200. cameraMargin
	 * always works out to 0.225 × screenWidth and is compared with pixel positions in update.
	 * smallFont and timeFont must already be set.
	 */
	private void computeScale() {
        this.metersPerPixel = 8F/screenWidth;
        this.cameraMargin = 1.8F/this.metersPerPixel;
        this.scaleX = screenWidth / 800.0F;
        this.scaleY = screenHeight / 480.0F;
        float mapScaleBase = 1.3F;
        this.mapScale = scaleX * mapScaleBase;
		this.worldScale = 1.0F / this.metersPerPixel;
        Fonts.getInstance();
		Fonts.setFontScale(scaleX, scaleY);
		
        // Measured after setFontScale, so the HUD offsets follow the new font scale.
        this.digitHeight = smallFont.getBounds("10").height;
		this.timeOffset = timeFont.getBounds("10").height + 5.0f * scaleY * 0.75F;
    	this.stageLabelHeight = smallFont.getBounds(stageName).height;
	}
	
	/**
	 * Needs world, metersPerPixel and mapScale set before it runs, because ground bodies are added
	 * to the world while the layers are read.
	 */
	final void loadLevel() {
    	// Load map
    	stageName = localizer.localize("Stage ") + String.valueOf(LevelConfig.getLevelNumber());

    	// Loaded synchronously so the background texture can be fetched and filtered right away.
    	AssetLoader.getInstance().load(LevelConfig.sceneBackgroundPath, Texture.class);
    	AssetLoader.getInstance().finishLoading();
        background = AssetLoader.getInstance().get(LevelConfig.sceneBackgroundPath, Texture.class);
	    background.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		
        // A new map is loaded on each call; loadNextLevel disposes the previous one first.
        TiledMap levelMap = new AtlasTmxMapLoader().load(LevelConfig.scenePath);
    	MapProperties prop = levelMap.getProperties();
        int mapWidthInTiles = prop.get("width", Integer.class);
        int tilePixelWidth = prop.get("tilewidth", Integer.class);
        int tilePixelHeight = prop.get("tileheight", Integer.class);
        this.mapHeight = prop.get("height", Integer.class)*tilePixelHeight;
        this.map = new OrthogonalTiledMapRenderer(levelMap, 1.0F);
        this.farLayerIndex = levelMap.getLayers().getCount()-3;
        this.mapWidthPx = mapWidthInTiles*tilePixelWidth;
        this.worldWidth = this.mapWidthPx * this.mapScale;
        // The default finish is 200 map pixels before the right edge. Example: a 3200-pixel map at
        // mapScale 1.3 and 0.01 m/px gives 3000 × 0.013 = 39 m. A finishpoint layer overrides it.
        this.finishX = (this.mapWidthPx-200)*this.mapScale*this.metersPerPixel;
        
        // Layers are matched by name, and each object in a matched layer is cast to
        // PolygonMapObject, so any other object type there throws ClassCastException.
        for(int i = 0; i < levelMap.getLayers().getCount(); i++) {
        	MapLayer layer = levelMap.getLayers().get(i);
        	if("groundbody".equals(layer.getName())) {
	        	for(int i2 = 0; i2 < layer.getObjects().getCount(); i2++) {
	        		PolygonMapObject obj = (PolygonMapObject) layer.getObjects().get(i2);
	        		addGroundBody(obj);
	        	}
        	}
        	if("bikeinit".equals(layer.getName())) {
	        	
	        	// With several objects in the layer, the last one sets the spawn point; the same
	        	// holds for finishpoint.
	        	for(int i2 = 0; i2 < layer.getObjects().getCount(); i2++) {
	        		PolygonMapObject obj = (PolygonMapObject) layer.getObjects().get(i2);
	        		float mapToWorld = (this.mapScale*this.metersPerPixel);
	        		this.startPos.x = obj.getPolygon().getX()*mapToWorld;
	    			this.startPos.y = obj.getPolygon().getY()*mapToWorld;
	    		}
        	}
        	if("finishpoint".equals(layer.getName())) {
	        	for(int i2 = 0; i2 < layer.getObjects().getCount(); i2++) {
	        		PolygonMapObject obj = (PolygonMapObject) layer.getObjects().get(i2);
	        		this.finishX = obj.getPolygon().getX()*this.mapScale*this.metersPerPixel;
	        	}
        	}
        }
    }

    private void addGroundBody(PolygonMapObject obj) {
		// Converts the polygon from map pixels to meters by multiplying its origin and each vertex
		// pair by metersPerPixel × mapScale. At 800 wide, a vertex (100, 50) becomes (1.3, 0.65).
		// The vertices stay relative to the origin passed to addGround.
		float mapToWorld = this.metersPerPixel*this.mapScale;
		float originX = obj.getPolygon().getX()*mapToWorld;
		float originY = obj.getPolygon().getY()*mapToWorld;
		float[] vertices = obj.getPolygon().getVertices();
		Vector2[] mappedVertices = new Vector2[vertices.length/2];
		for(int i = 0; i < mappedVertices.length; i++) {
			float mx = vertices[i*2]*mapToWorld;
			float my = vertices[i*2+1]*mapToWorld;
			mappedVertices[i] = new Vector2(mx,my);
		}
		this.world.addGround(originX, originY, mappedVertices);
	}
    

    private void setup() {
    	// resetState runs first, so flags from any earlier run are cleared before the world is
    	// configured.
    	resetState();
	    
		world = PhysicsWorld.getInstance();
        // Gravity is −8 m/s², set on the shared world before any body is created.
        this.world.getWorld().setGravity(new Vector2(0, -8.0F));
        this.world.configure(this.metersPerPixel, this.cameraMargin);
	    // The motor is enabled only for odd level groups: groups 1 and 3 yes, group 2 no.
	    this.world.setMotorEnabled(LevelConfig.getLevelGroup()%2 == 1);
	    
	    loadLevel();
	    
    	// The bike is spawned after loadLevel so startPos already holds the map's spawn point.
    	this.bikeBodyRef = world.spawnBike(true, this.startPos.x, this.startPos.y);
    	this.frameBody = world.getFrameBody();
        
        this.sprites = world.getSprites();
        
        this.smokeEffect = new ParticleEffect();
        smokeEffect.load(Gdx.files.internal("data/smokeEffect"), Gdx.files.internal("data"));
		
        // Base emitter values are recorded once, so that update can rescale from them later.
        int numEmitters = smokeEffect.getEmitters().size;
        this.emitterBase = new float[numEmitters][4];
        for (int i = 0; i < smokeEffect.getEmitters().size; i++) {
        	this.emitterBase[i][0] = smokeEffect.getEmitters().get(i).getScale().getHighMax();
        	this.emitterBase[i][1] = smokeEffect.getEmitters().get(i).getScale().getLowMax();
        	this.emitterBase[i][2] = smokeEffect.getEmitters().get(i).getVelocity().getHighMax();
        	this.emitterBase[i][3] = smokeEffect.getEmitters().get(i).getVelocity().getLowMax();
		}
    }
    
    /**
     * Clears per-run state for setup and restartLevel. setStageComplete(false) disposes any
     * completion overlay, and setPausedState(false, false) then unpauses and returns input to this
     * screen, since stageComplete is already false.
     */
    private void resetState() {
		this.avgVelX = 0.0f;
		this.sampleTime = 0.0f;
		this.sampleVelX = 0.0f;
		this.sampleVelY = 0.0f;
		this.avgVelY = 0.0f;
		GameScreen.launched = false;
		GameScreen.landed = false;
		this.setStageComplete(false);
		this.newBest = false;
		this.airTime = 0.0f;
    	this.finished = false;
    	this.started = false;
    	this.setPausedState(false, false);
    	// Example: after 3 crashes the clock starts at 0.15 s, shown as 00:00:15.
    	this.elapsed = this.crashCount * 0.05F;
		this.slowMotion = false;
	}
	
	/**
	 * Used for crash respawns, falls and Retry. crashCount is kept, so each respawn carries the
	 * time penalty in elapsed.
	 */
	final void restartLevel() {
    	resetState();
    	
    	this.bikeBodyRef = world.spawnBike(false, this.startPos.x, this.startPos.y);
    	this.frameBody = world.getFrameBody();
    	// Clears smoke particles left over from the previous run.
    	this.smokeEffect.reset();
	}

	/**
	 * Map and background are released, and sceneBackgroundPath is unloaded, before
	 * LevelConfig.advanceLevel() runs. crashCount is reset so the new stage starts with no penalty.
	 */
	final void loadNextLevel() {
		stopEngine();
		crashCount = 0;
		if(map != null) {
			map.getMap().dispose();
			map.dispose();
			map = null;
		}
		AssetLoader.getInstance().unload(LevelConfig.sceneBackgroundPath);
		world.reset();
		LevelConfig.advanceLevel();
		if(background != null) {
			background.dispose();
			background = null;
		}
		// loadLevel reads the LevelConfig paths that advanceLevel has just changed, and
		// restartLevel then spawns the bike at the new start.
		loadLevel();
		restartLevel();
	}

	/**
	 * Left empty because update polls the window size each frame and rescales there.
	 */
	@Override
	public final void resize(int width, int height) {
	
	}

    @Override
	public final void update(float delta) {
    	// The key that sets pauseToggleRequested toggles pause here.
    	if(this.pauseToggleRequested) {
    		setPausedState(!paused, false);
			pauseToggleRequested = false;
    	}
    	// Back pauses on the first press; pressing it again while paused finishes the screen with
    	// result 1.
    	if(this.backRequested) {
    		if(this.paused) {
    			this.finished = true;
    			// 1: return to the menu
    			this.resultCode = 1;
                showInterstitial(false);
    		} else {
    			setPausedState(true,false);
    		}
    		this.backRequested = false;
    	}
    	
    	int currentWidth = Gdx.graphics.getWidth();
        int currentHeight = Gdx.graphics.getHeight();
        // Only integer sizes are compared. On a change, every value derived from the screen size
        // is recomputed, the physics world gets the new scale, and the emitter base values are
        // scaled by scaleX.
        if ((int) screenWidth != currentWidth || (int) screenHeight != currentHeight) {
            screenWidth = currentWidth;
            screenHeight = currentHeight;
            computeScale();
            worldWidth = mapScale * this.mapWidthPx;

            world.resizeWorld(metersPerPixel, cameraMargin);
            for (int i = 0; i < smokeEffect.getEmitters().size; ++i) {
        		smokeEffect.getEmitters().get(i).getScale().setHigh(emitterBase[i][0] * scaleX);
        		smokeEffect.getEmitters().get(i).getScale().setLow(emitterBase[i][1] * scaleX);
        		smokeEffect.getEmitters().get(i).getVelocity().setHigh(emitterBase[i][2] * scaleX);
        		smokeEffect.getEmitters().get(i).getVelocity().setLow(emitterBase[i][3] * scaleX);
            }

            if (!controlsHidden) {
                pauseStage.setViewport(800.0F, 480.0F, false);
            }

            // Net effect: the pause menu keeps its aspect ratio, while a visible guide is
            // stretched.
            if (paused) {
                pauseStage.setViewport(800.0F, 480.0F, true);
            } else if (!controlsHidden) {
                pauseStage.setViewport(800.0F, 480.0F, false);
            }
            if(stageComplete && completeStage != null) {
            	completeStage.setViewport(800.0F, 480.0F, true);
            }
        }
    	// Everything below runs only while not paused; while paused, the else branch just stops
    	// the engine sound.
    	if(!paused) {
	    	// Starts the engine clip after the first throttle touch, and again whenever engineTime
	    	// has passed 5. The stop call before play keeps two playbacks from overlapping.
	    	if(this.started && !this.engineActive && !GameScreen.launched && !stageComplete) {
	    		engineSound.stop();
	    		engineActive = true;
	    	    this.engineTime = 0.0f;
	    		engineSoundId = engineSound.play(soundVolume * engineVolume, enginePitch, 0);
	    	}
    		if(engineActive) {
    			// engineTime grows with pitch; at pitch 0.5 it reaches 5 after 10 seconds of
    			// frames.
    			this.engineTime += delta * this.enginePitch;
    			if(this.engineTime > 5.0f) {
    				engineActive = false;
    			}
    		}
	    	if(launched) {
	    		airTime += delta;
	    		if (this.engineActive)
	    		{
	    			stopEngine();
	    		}
	    	    // The first frame after launch runs the one-time crash reaction: the motor is cut,
	    	    // the brake is applied, the fall sound plays, and the velocity is multiplied by
	    	    // ten.
	    	    if(!GameScreen.landed) {
	    	    	world.disableMotor();
	    			world.applyBrake();
	    	    	fallSound.play(soundVolume);
	    	    	Vector2 vel = bikeBody.getLinearVelocity();
	    	    	double vabs = Math.hypot(vel.x, vel.y);
	    	    	// Example: velocity (3, 4) has magnitude 5, which exceeds 4, so the rest of
	    	    	// the run plays at one third speed.
	    	    	if (vabs > 4.0) {
	    	    		slowMotion = true;
	    	    	}
	    	    	bikeBody.setLinearVelocity(vel.scl(10));
	    	    	GameScreen.landed = true;
	    	    	if(!stageComplete) {
	    	    			++this.crashCount;
	    	    	}
	    	    	airTime = 0.0f;
	    	    	interstitialPending = true;
	    	    	showBanner(true);
	    	    } else {
	    	    	if(!stageComplete) {
		    	    	Vector2 vel = bikeBody.getLinearVelocity();
		    	    	float vabs = Math.abs(vel.x) + Math.abs(vel.y);
		    	    	// && binds tighter than ||, so this reads as (at rest and over 5 s) or
		    	    	// over 7 s or (center below y 0 and over 2 s). A body resting 5.5 s after
		    	    	// the crash respawns; one still rolling respawns at 7 s.
		    	    	if (vabs < 0.001 && airTime > 5.0f || airTime > 7.0f || (bikeBodyRef.getWorldCenter().y < 0) && (airTime > 2.0f)) {
		    				this.restartLevel();
		    			} else {
		    				// interstitialPending makes showInterstitial(true) fire once per crash,
		    				// on the first frame after it.
		    				if(airTime >= 0.0f && interstitialPending) {
		    					interstitialPending = false;
		    	                showInterstitial(true);
		    	            }
		    			}
	    	    	}
	    	    }
	    	}
	    	else if(bikeBodyRef.getWorldCenter().x >= this.finishX) {
	    		if(!stageComplete) {
	                showBanner(true);
	    			// newBest is set before setStageComplete, which reads it when building the
	    			// overlay.
	    			if(this.settings.isBetterScore(LevelConfig.getCurrentLevel(), elapsed)) {
	    				this.newBest = true;
	    			}
	    			setStageComplete(true);
					airTime = 0.0f;
	    			finishSound.play(soundVolume);
	    		}
	    	} else if((bikeBodyRef.getWorldCenter().y < -5) && !stageComplete) {
	    		++this.crashCount;
				this.restartLevel();
	    	}
	    		
			if(slowMotion) {
				delta /= 3.0F;
			}
			
			float totalTime = 0.0F;
			// Splits delta (at least 0.005) into up to four steps of at most 1/60 s, folding a
			// remainder under 0.005 into the current step. Example: 0.05 gives three steps of
			// about 0.0167. For 0.1, only 4/60 ≈ 0.067 is simulated.
			float timeLeft = !(delta > 0.005F) ? 0.005F : delta;
			for (int i = 0; timeLeft > 0.0 && i < 4; ++i) {
				float stepTime = Math.min(timeLeft, 1.0F/60.0F);
				timeLeft -= stepTime;
				// Fold a tiny remainder into the current step
				if (timeLeft < 0.005F) {
					stepTime += timeLeft;
					timeLeft = 0.0F;
				}
		    	
		        // Touch input and settings apply only before launch; after a crash the controls do
		        // nothing.
		        if(!GameScreen.launched) {
			    	world.applySettings(settings);
	
	        		// Both flags are rebuilt on each substep from the current touch state.
	        		this.throttleHeld = false;
	        		this.brakeHeld = false;
		        	int controlMode = 0;
	                // Gdx.input y grows downward. At 800×480, x ≥ 640 is throttle and x < 160 is
	                // brake, with y < 160 giving mode 1 and y > 320 giving mode 3.
	                if (Gdx.input.isTouched(0)) {
	                	if(Gdx.input.getX(0) >= 4.0F * screenWidth / 5.0F) {
	                		this.throttleHeld = true;
	                		if(!this.started) {
		                		this.started = true;
	                    		showBanner(false);
	                    		// The first throttle touch on pointer 0 removes the guide for
	                    		// good: hudTable is cleared and dropped, and the howto texture is
	                    		// disposed.
	                    		if(!controlsHidden) {
	                    			controlsHidden = true;
		                			if(hudTable != null) {
		        			        	hudTable.clear();
		        			        	hudTable = null;
		                			}
		                			if(howtoTexture != null) {
		                				howtoTexture.dispose();
		    	        			    howtoTexture = null;
		                			}
	                    		}
	                		}
	                	} else
		                	if(Gdx.input.getX(0) < 1.0F * screenWidth / 5.0F) {
		                		this.brakeHeld = true;
		                		if(Gdx.input.getY(0) < screenHeight / 3) {
		                			controlMode = 1;
		                		} else {
		                			if(Gdx.input.getY(0) > 2.0F * screenHeight / 3) {
			                			controlMode = 3;
			                		} else {
				                		controlMode = 2;
			                		}
		                		}
			                }
				}
	        	
	            // A second finger uses the same zones, but a start from it only sets
	            // controlsHidden, which stops render from drawing pauseStage.
	            if (Gdx.input.isTouched(1)) {
	            	if(Gdx.input.getX(1) >= Gdx.graphics.getWidth() * 4 / 5) {
	            		this.throttleHeld = true;
	            		if(!this.started) {
	                		this.started = true;
	                		this.controlsHidden = true;
	            		}
	            	} else
			        if(Gdx.input.getX(1) < Gdx.graphics.getWidth() * 1 / 5) {
	                	this.brakeHeld = true;
	                	if(Gdx.input.getY(1) < screenHeight / 3) {
	            			controlMode = 1;
	            		} else {
	            			if(Gdx.input.getY(1) > 2.0F * screenHeight / 3) {
	                			controlMode = 3;
	                		} else {
		                		controlMode = 2;
	                		}
	            		}
			        }
	            }
	            
					// Brake is checked first, so it wins when both zones are touched. Volume and
					// pitch both fall by stepTime, from 1 to 0.2 in 0.8 s and from 0.7 to 0.2 in
					// 0.5 s.
					if(this.brakeHeld && !stageComplete) {
						if(engineVolume > 0.2){
							engineVolume -= stepTime;
							if(engineVolume < 0.2)
							{ 
								engineVolume = 0.2F;
							}
							if(engineVolume > 1.0f)
							{ 
								engineVolume = 1.0f;
							}
							volumeChanged = true;
						}

						if(enginePitch > 0.2F) {
							enginePitch -= stepTime;
							if(enginePitch < 0.2F)
							{ 
								enginePitch = 0.2F;
							}
	
							if(enginePitch > 0.7F)
							{ 
								enginePitch = 0.7F;
							}
							volumeChanged = true;
						}

			    		// Unless the world is already in mode 2, the touched third's mode is
			    		// passed on, and throttleHeld is cleared.
			    		if(world.getControlMode() != 2) {
			    			world.setControlMode(controlMode);
			    			this.throttleHeld = false;
			    		}
		        } else if(this.throttleHeld && !stageComplete) {
                	// Volume rises by stepTime (0.2 to 1 in 0.8 s) and pitch by a quarter of that
                	// (0.2 to 0.7 in 2 s).
                	if(engineVolume < 1.0f){
						engineVolume += stepTime;

						if(engineVolume < 0.2)
						{ 
							engineVolume = 0.2f;
						}
						if(engineVolume > 1.0f)
						{
							engineVolume = 1.0f;
						}
						volumeChanged = true;
					}
                	if(enginePitch < 0.7){
						enginePitch += stepTime/4.0f;

						if(enginePitch < 0.2)
						{
							enginePitch = 0.2f;
						}
						if(enginePitch > 0.7)
						{ 
							enginePitch = 0.7f;
						}
						volumeChanged = true;
					}                       
		    		// Acceleration is applied unless the world is in mode 1.
		    		if(world.getControlMode() != 1) {
	                	world.accelerate(stepTime);
		    		}
		        } else {
                	// With neither zone held, the engine winds down and the brake is applied
                	// unless the world is in mode 3.
                	if(engineVolume > 0.2){
						engineVolume -= stepTime;
						if(engineVolume < 0.2){ 
							engineVolume = 0.2f;
						}
						if(engineVolume > 1.0f){ 
							engineVolume = 1.0f;
						}
						volumeChanged = true;
					}

					if(enginePitch > 0.2f) {
                		enginePitch -= stepTime/4.0f;
						if(enginePitch < 0.2f)
						{ 
							enginePitch = 0.2f;
						}

						if(enginePitch > 0.7f)
						{ 
							enginePitch = 0.7f;
						}
						volumeChanged = true;
					}
		        	if(world.getControlMode() != 3) {
		    			world.applyBrake();
		    		}
                }

                // Pushing volume and pitch to the sound is limited to one update per 0.1 s of
                // simulated time.
                this.soundTimer += stepTime;

				    if(volumeChanged) {
						if(this.soundTimer > 0.1F) {
			            	engineSound.setVolume(engineSoundId, soundVolume * engineVolume);
			            	engineSound.setPitch(engineSoundId, enginePitch);
				    		this.soundTimer = 0.0f;
				    		volumeChanged = false;
						}
						
				    }
		        }
	    		
	            // The world steps on every substep, including after a crash; the clock runs only
	            // between the start and completion.
	            this.world.step(stepTime);
	            if(!stageComplete && this.started) {
	            	this.elapsed += stepTime;
					}
	            
	            totalTime = stepTime + totalTime;
	        }
	        
	        // Smoke is positioned in screen pixels, frame center in meters divided by
	        // metersPerPixel.
	        Vector2 m = frameBody.getWorldCenter().div(metersPerPixel);
	        
	        smokeEffect.setPosition(m.x, m.y);

			if(GameScreen.landed) {
				// After a crash, pitch falls by the frame's simulated time; at 0.2 the smoke is
				// allowed to finish and stop emitting.
				enginePitch -= totalTime;
	    		if(enginePitch <= 0.2f)
	    		{
	    			enginePitch = 0.2f;
	    			smokeEffect.allowCompletion();
	    			
	    		}
			}
	        
	        // theta2 is the direction of travel, taking its sign from vy. forwardSpeed is the speed
	        // along the frame's heading in pixels per second. Example: 2 units/s straight ahead at
	        // 0.01 gives 200.
	        double theta1 = frameBody.getAngle();
	        double theta2 = 0.0;
	        Vector2 v = frameBody.getLinearVelocity();
	        double speed = Math.hypot(v.x, v.y);
	        if (speed != 0.0) {
	        	if (v.y > 0.0f) {
	        		theta2 = Math.acos(v.x/speed);
	        	} else {
	        		theta2 = -Math.acos(v.x/speed);
	        	}
	        }
	        float forwardSpeed = (float) (Math.cos(theta1-theta2) * speed / this.metersPerPixel);
	        // Smoke scale is base × pitch / 0.7 × scaleX, so at pitch 0.7 and 800 wide the
	        // emitters use their loaded values. Subtracting forwardSpeed makes the smoke trail
	        // behind the moving bike.
	        float pitchScale = this.enginePitch*scaleX;
	        for (int i = 0; i < smokeEffect.getEmitters().size; ++i) {
	        	smokeEffect.getEmitters().get(i).getScale().setHigh(emitterBase[i][0]*pitchScale/0.7f);
	    		smokeEffect.getEmitters().get(i).getScale().setLow(emitterBase[i][1]*pitchScale/0.7f);
	    		smokeEffect.getEmitters().get(i).getVelocity().setHigh(emitterBase[i][2]*pitchScale/0.7f-forwardSpeed);
		    	smokeEffect.getEmitters().get(i).getVelocity().setLow(emitterBase[i][3]*pitchScale/0.7f-forwardSpeed);
		    	// Example: at pitch 0.7, opacity ranges from about 0.23 to 0.35.
		    	smokeEffect.getEmitters().get(i).getTransparency().setLow(this.enginePitch/3.0f);
		    	smokeEffect.getEmitters().get(i).getTransparency().setHigh(this.enginePitch/2.0f);
			}
	        
	        float angleDeg = radToDeg * frameBody.getAngle();
			for (int i = 0; i < smokeEffect.getEmitters().size; ++i) {		
				// Smoke is emitted backward from the frame within ±20°; a level frame gives
				// 160–200°.
				smokeEffect.getEmitters().get(i).getAngle().setLow(angleDeg + 180.0f - 20.0f, angleDeg + 180.0f + 20.0f);
				smokeEffect.getEmitters().get(i).getAngle().setHigh(angleDeg + 180.0f - 20.0f, angleDeg + 180.0f + 20.0f);
			}
			// Advanced by simulated time, so the smoke slows down along with the physics.
			smokeEffect.update(totalTime);
	    	
	    	// Update camera position
			Vector2 bikeVelocity = bikeBodyRef.getLinearVelocity();
			Vector2 pos = bikeBodyRef.getWorldCenter().div(this.metersPerPixel);
	        this.sampleTime += totalTime;
	    	// Summing velocity × time and dividing by total time gives a time-weighted average,
	    	// independent of the frame rate.
	    	this.sampleVelX += bikeVelocity.x * totalTime;
	    	this.sampleVelY += bikeVelocity.y * totalTime;

	    	if(this.sampleTime > 0.4F) {
	    		this.avgVelX = this.sampleVelX / this.sampleTime;
	    		this.avgVelY = this.sampleVelY / this.sampleTime;
	    		this.sampleTime = 0.0F;
	    		this.sampleVelX = 0.0F;
	    		this.sampleVelY = 0.0F;
	    	}
	    	
	    	// A near-zero current velocity zeroes the average, so the camera stops drifting as
	    	// soon as the bike stops.
	    	if(Math.abs(bikeVelocity.x) <= 0.05F) {
		    	this.avgVelX = 0.0F;
	    	}
	    	if(Math.abs(bikeVelocity.y) <= 0.05F) {
		    	this.avgVelY = 0.0F;
	    	}
	    	
	    	// Velocity in m/s times seconds, divided by metersPerPixel, gives pixels.
	    	this.cameraPosition.x += this.avgVelX * totalTime/this.metersPerPixel;
	    	this.cameraPosition.y += totalTime * this.avgVelY/this.metersPerPixel;
	    		    	
	        // Keeps the bike between cameraMargin and screenWidth/2 − cameraMargin/3
	        // from the left edge. At 800 px wide that is 180–340 px. Vertically the bike stays
	        // between one third and two thirds of the screen height.
	        if(this.cameraPosition.x > pos.x-this.cameraMargin) {
	        	this.cameraPosition.x = pos.x-this.cameraMargin;
	        } else {
		    	if(pos.x > this.cameraPosition.x+this.screenWidth/2 - this.cameraMargin/3.0F) {
		        	this.cameraPosition.x = pos.x-this.screenWidth/2 + this.cameraMargin/3.0F;
		        }
	        }
            // Example at 480 high with the bike at y 600: the camera y is kept between 280 and
            // 440.
            if(this.cameraPosition.y > pos.y - this.screenHeight/3) {
            	this.cameraPosition.y = pos.y - this.screenHeight/3;
            } else 
	        	if(this.cameraPosition.y < pos.y - 2.0F*this.screenHeight/3) {
	            	this.cameraPosition.y = pos.y - 2.0F*this.screenHeight/3;
	            }
	        // Clamped to the map's right end; a value of 0 or below becomes 1.
	        if(this.cameraPosition.x <= 0) {
	        	this.cameraPosition.x = 1.0F;
	        } else {
		        if(this.cameraPosition.x > this.worldWidth - this.screenWidth) {
		            this.cameraPosition.x = this.worldWidth - this.screenWidth;
		        }
	        }
            if(this.cameraPosition.y <= 0) {
            	this.cameraPosition.y = 1.0F;
            }
			
    	} else {
    		if (engineActive)
    		{
    			stopEngine();
    		}

    	}
    }

	final void stopEngine() {
		// Zeroing the handle and clearing engineActive lets the next start condition in update
		// replay the clip.
		engineSound.stop();
		engineActive = false;
		engineSoundId = 0;
    }
    
    @Override
	public final void render(float delta) {
    	// Clear screen
    	Gdx.gl.glClearColor(1, 1, 1, 1);
		// Three passes with one batch: the background in screen space, the world offset by the
		// camera, and the HUD in screen space again.
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
    	batch.getProjectionMatrix().setToOrtho2D(0, 0, this.screenWidth, this.screenHeight);
		batch.begin();
		
		// Draw background
    	batch.draw(background, 0, 0, screenWidth, screenHeight);
	
		batch.end();

    	// Render world
        batch.getProjectionMatrix().setToOrtho2D(this.cameraPosition.x, this.cameraPosition.y, this.screenWidth, this.screenHeight);
		// Far layers use half the camera x for parallax. viewBounds is given in map pixels (camera
		// ÷ mapScale), so culling matches what the scaled projection shows.
		if(map != null) {
	    	if(farLayerIndex > farLayers[farLayers.length-1]) {
			    map.getSpriteBatch().getProjectionMatrix().setToOrtho2D(this.cameraPosition.x/2.0f, this.cameraPosition.y, this.screenWidth, this.screenHeight);
			    map.getSpriteBatch().getProjectionMatrix().scale(this.mapScale, this.mapScale, 1.0f);
			    map.getViewBounds().set(this.cameraPosition.x/this.mapScale/2.0F,this.cameraPosition.y/this.mapScale,this.screenWidth/this.mapScale, this.screenHeight/this.mapScale);
			    map.render(farLayers);
	    	}
			
	    	map.getSpriteBatch().getProjectionMatrix().setToOrtho2D(this.cameraPosition.x, this.cameraPosition.y, this.screenWidth, this.screenHeight);
		    map.getSpriteBatch().getProjectionMatrix().scale(this.mapScale, this.mapScale, 1.0f);
			map.getViewBounds().set(this.cameraPosition.x/this.mapScale,this.cameraPosition.y/this.mapScale,this.screenWidth/this.mapScale, this.screenHeight/this.mapScale);
	        map.render(groundLayers);
		}
        batch.begin();
		
        // Draw sprites
    	for(int i = 0; i < sprites.size(); i++) {
    		Sprite sprite;
    		Body body = sprites.get(i).getBody();
    		Vector2 origin = sprites.get(i).getOrigin();
    		if(sprites.get(i).isSpriteReady()) {
    			sprite = sprites.get(i).getSprite();
    			Vector2 m = body.getPosition();
    			m.sub(origin.x/worldScale, origin.y/worldScale);
    			sprite.setPosition(worldScale*m.x, m.y*this.worldScale);
    			sprite.setOrigin(origin.x, origin.y); 
        		sprite.setRotation(body.getAngle() * radToDeg);
        		sprite.draw(batch);
    		}
        }
    	if(started) {
    		smokeEffect.draw(batch);
    	}
        batch.end();
		// Front layers reuse the projection from the ground pass and are drawn after the sprites,
		// so they cover the bike.
		if(map != null) {
	        map.render(frontLayers);
		}
        // Rebuilt every frame; setStageComplete uses this string for "Your Time" and "Best Time".
        elapsedText = formatTime(elapsed);
        
    	batch.getProjectionMatrix().setToOrtho2D(0, 0, this.screenWidth, this.screenHeight);
		batch.begin();

		// The crash icon is 1.5 digit heights square, and the count sits to its right, both below
		// the timer at the top left; the stage name is drawn at the bottom left.
		batch.draw(skin.getAtlas().findRegion("dead"),5.0f * scaleX,this.screenHeight-this.digitHeight*1.5F-timeOffset, 1.5F*this.digitHeight, 1.5F*this.digitHeight);
		smallFont.draw(batch, String.valueOf(crashCount), scaleX * 5.0f + this.digitHeight*1.5F, this.screenHeight - 0.25F*this.digitHeight - timeOffset);
		timeFont.draw(batch, elapsedText, scaleX * 5.0f, this.screenHeight - scaleY * 5.0f);
		smallFont.draw(batch, stageName, scaleX * 5.0f, this.stageLabelHeight + scaleX * 5.0f);
    	
        batch.end();
        // pauseStage draws here only while the guide is shown; once controls are hidden, it
        // appears only in the paused block below.
        if(!controlsHidden) {
        	pauseStage.act(delta);
        	pauseStage.draw();
            // The howto image is a square of side min(screen height, 3/5 width), centered in the
            // middle three fifths. At 800×480 the side is 480, placed at x 160.
            if(!paused && howtoTexture != null) {
    			Color c = batch.getColor();
    			batch.setColor(c.r, c.g, c.b, 0.8f);
	    		float height = screenHeight;
	    		float width = 3.0f*screenWidth/5.0f;
	    		if(width < height) {
	    			height = 3.0f*screenWidth/5.0f;
	    		}
	    		
	    	    batch.getProjectionMatrix().setToOrtho2D(0, 0, this.screenWidth, this.screenHeight);
	    		batch.begin();
		        batch.draw(howtoTexture, (3.0f*this.screenWidth/5.0f-height)/2 + this.screenWidth/5.0f, (this.screenHeight-height)/2, height, height);
		        batch.end();
    			batch.setColor(c);
    		}
	        
        }
        
        if(stageComplete && completeStage != null) {
        	completeStage.act(delta);
        	completeStage.draw();
        }
        
        // While paused, the pause fill covers the whole screen before the menu is drawn on top.
        if(paused) {
            batch.begin();
            batch.draw(
            		skin.getAtlas().findRegion("default-pause-fill"), 
        		0,
        		0,
        		this.screenWidth,
        		this.screenHeight);
            batch.end();
        	pauseStage.act(delta);
        	pauseStage.draw();
        }
    }
    
    @Override
	public final boolean isFinished() {
		// Set on a second Back while paused, or by endPress after closeLevel.
		return finished;
    }

    @Override
	public final void dispose() {
		// Releases assets, sounds, stages, the map and the smoke; the world is reset before it is
		// disposed.
		AssetLoader.getInstance().unload(LevelConfig.motorPackPath);

		AssetLoader.getInstance().unload(LevelConfig.sceneBackgroundPath);

    	AssetLoader.getInstance().unload(LevelConfig.ingameSkinPath);
    	
        pauseStage.dispose();
    	skin.dispose();
		engineSound.stop();
		fallSound.stop();
		finishSound.stop();
        batch.dispose();
        if(background != null) {
        	background.dispose();
        	background = null;
        }
        engineSound.dispose();
        clickSound.dispose();
        fallSound.dispose();
        finishSound.dispose();
        if(howtoTexture != null) {
            howtoTexture.dispose();
        }
        world.reset();
        world.dispose();
        if(map != null) {
        	map.getMap().dispose();
        	map.dispose();
        	map = null;
        }
        if(completeStage != null) {
            completeStage.dispose();
            completeStage = null;
        }
    	smokeEffect.dispose();
    }

	private static String formatTime(float t) {
        // Formats as mm:ss:hh. Example: 75.437 s gives 1 min, 15 s and 43 hundredths, shown as
        // 01:15:43. Minutes of 100 or more print three digits.
        int min = (int)(t / 60.0F);
        int sec = (int)(t - min*60);
        int hun = (int)(100.0F * (t - min*60 - sec));
        
        String minStr = min < 10 ? "0" + String.valueOf(min):String.valueOf(min);
        String secStr = sec < 10 ? "0" + String.valueOf(sec):String.valueOf(sec);
        String hunStr = hun < 10 ? "0" + String.valueOf(hun):String.valueOf(hun);
        
        return minStr + ":" + secStr + ":" + hunStr;
	}
	
	private void setStageComplete(boolean complete) {
		// Acts only on a change: true to false disposes the overlay, false to true builds it and
		// moves input, and an unchanged value is just stored again.
		if(stageComplete && !complete) {
            if(completeStage != null) {
            	completeStage.dispose();
            	completeStage = null;
            }
    		stageComplete = complete;
		} else {
			if(!stageComplete && complete) {
    		    showInterstitial(true);
    			if(LevelConfig.isLastLevel()) {
	    			stopEngine();
	    			// With the range not yet unlocked, curSum stays 10000, so any total under
	    			// 10000 s counts as a new best.
	    			float curSum = 10000.0F;
	    			if(settings.isRangeUnlocked(LevelConfig.getLevelStart(),LevelConfig.getLevelEnd())) {
	    				curSum = settings.getRangeScoreSum(LevelConfig.getLevelStart(),LevelConfig.getLevelEnd());
	    			}
					// The scene score is stored before the total is read, so the sum includes this
					// run.
					settings.updateSceneScore(LevelConfig.getCurrentLevel(), elapsed);

	        		float sum = settings.getRangeScoreSum(LevelConfig.getLevelStart(),LevelConfig.getLevelEnd());
	        		
	                Table table = new Table();
	                table.setBackground(skin.getDrawable("default-complete-bkg"));
					Label infoLabel = new Label(localizer.localize("TERRAIN COMPLETED"), skin);
	                table.add(infoLabel);
	                table.row();
					if(sum<curSum){
						Image imageBestTime = new Image(skin.getRegion("new-best-time"));
						table.add(imageBestTime).size(139,179);
						Label totalLabel = new Label(localizer.localize("Total Time:") + "  " + formatTime(sum), skin, "normal-blue");
	        			table.row();
	        			table.add(totalLabel);
					} else{
	        			table.add().height(30);
						table.row();
						Label totalLabel = new Label(localizer.localize("Total Time:") + "  " + formatTime(sum), skin, "normal");
	        			table.add(totalLabel);
					}
                    TextButton button = new TextButton(localizer.localize("Retry"), this.skin);
                    button.addListener(new RetryButtonListener(this));
                    TextButton exitButton = new TextButton(localizer.localize("Exit"), this.skin);
                    exitButton.addListener(new ExitButtonListener(this));
					TextButton submitButton = new TextButton(localizer.localize("Submit"), this.skin);
					submitButton.addListener(new SubmitButtonListener(this));
                    Table buttonTable = new Table();
                    buttonTable.setBackground(skin.getDrawable("default-complete-bkg"));
                    buttonTable.add(button);
                    buttonTable.add(exitButton);
                    buttonTable.add(submitButton);
					Table overlayTable = new Table();
					overlayTable.setFillParent(true);
					overlayTable.add(table);
					overlayTable.row();
					overlayTable.add(buttonTable).width(table.getPrefWidth());
	            	completeStage = new Stage();
	            	completeStage.setViewport(800.0F, 480.0F, true);
	            	completeStage.clear();
	            	completeStage.addActor(overlayTable);
                    
                    // Input moves to the overlay, so the buttons receive touches; Next hands input
                    // back through onTapEnd.
                    Gdx.input.setInputProcessor(completeStage);

    			} else {
	        		Table table = new Table();
	                table.setBackground(skin.getDrawable("default-complete-bkg"));
					Label infoLabel = new Label(localizer.localize("STAGE COMPLETED"), skin);
	                table.add(infoLabel);
	                table.row();
	                if(newBest) {
						Image imageBestTime = new Image(skin.getRegion("new-best-time"));
	        			table.add(imageBestTime).size(139,179);
						Label bestLabel = new Label(localizer.localize("Best Time:") + "  " + elapsedText, skin, "normal-blue");
	        			table.row();
	        			table.add(bestLabel);
	                } else {
	        			table.add().height(30);
						table.row();
						Label yourLabel = new Label(localizer.localize("Your Time:") + "  " + elapsedText, skin, "normal");
	        			table.add(yourLabel);
	 					table.row();
						// Reads the stored score before updateSceneScore runs below, so this shows
						// the best time as it stood before this run.
						Label bestLabel = new Label(localizer.localize("Best Time:") + "  " + formatTime(settings.getSceneScore(LevelConfig.getCurrentLevel())), skin, "normal");
	        			table.add(bestLabel);
	                }

                    TextButton button = new TextButton(localizer.localize("Retry"), this.skin);
                    button.addListener(new RetryButtonListener(this));
                    TextButton exitButton = new TextButton(localizer.localize("Exit"), this.skin);
                    exitButton.addListener(new ExitButtonListener(this));
                    TextButton nextButton = new TextButton(localizer.localize("Next"), this.skin);
                    nextButton.addListener(new NextButtonListener(this));
                    Table buttonTable = new Table();
                    buttonTable.setBackground(skin.getDrawable("default-complete-bkg"));
                    buttonTable.add(button);
                    buttonTable.add(nextButton);
                    buttonTable.add(exitButton);

					Table overlayTable = new Table();
					overlayTable.setFillParent(true);
						
					overlayTable.add(table);
					overlayTable.row();
					overlayTable.add(buttonTable).width(table.getPrefWidth());
					
	            	completeStage = new Stage();
	            	completeStage.setViewport(800.0F, 480.0F, true);
	            	completeStage.clear();
	            	completeStage.addActor(overlayTable);
                    
                    Gdx.input.setInputProcessor(completeStage);
                    settings.updateSceneScore(LevelConfig.getCurrentLevel(), elapsed);
    			}
	    		// Assigned only after the overlay is built, so code called during the build still
	    		// sees the old value.
	    		stageComplete = complete;
	    	} else {
	    		stageComplete = complete;
	    	} 
		}
	}

	public static void attachBike(Body bikeBody) {
		// Called from outside. The next unpaused update treats it as a crash, so bikeBody must be
		// a live body by then.
		GameScreen.launched = true;
		GameScreen.bikeBody = bikeBody;
	}
	
	public static boolean isLaunched() {
		return GameScreen.launched;
	}

	/** A run from scratch starts with no crashes on the clock. */
	static void resetBike(GameScreen screen) {
		screen.crashCount = 0;
	}

	/** Respawns the bike at the start; this also closes the pause and completion overlays. */
	static void launchBike(GameScreen screen) {
		screen.restartLevel();
	}

	static void brakeBike(GameScreen screen) {
		// Brakes at once through the shared world, outside the per-substep input path.
		screen.world.applyBrake();
	}

	/** The last step of a release: once closeLevel has set result 1, the screen is finished. */
	static void endPress(GameScreen screen) {
		if (screen.resultCode == 1) {
			screen.finished = true;
		}
	}

	/** Raises the flag that the Back key raises in keyDown. */
	static void handleBack(GameScreen screen) {
		screen.backRequested = true;
	}

	/** Raises the flag that the Menu key raises in keyDown. */
	static void requestPauseToggle(GameScreen screen) {
		screen.pauseToggleRequested = true;
	}

	/** The stage ends with result 1, back to the menu, when the press ends (endPress). */
	final void closeLevel() {
		this.resultCode = 1;
	}

	/** Next: the engine stops, the next stage loads, and input returns to this screen. */
	final void onTapStart() {
		stopEngine();
	}

	final void onTapCommit() {
		loadNextLevel();
	}

	final void onTapEnd() {
		// Returns input from the completion overlay to this screen after the next stage has
		// loaded.
		Gdx.input.setInputProcessor(this);
	}

	@Override
	public final boolean keyDown(int keycode) {
        // Only raises flags, which update handles on the next frame; it returns false in every
        // case, so the key is never marked handled.
        if(keycode == Keys.MENU) {
        	pauseToggleRequested = true;
        	return false;
        } else if(keycode == Keys.BACK || keycode == Keys.ESCAPE) {
			backRequested = true;
        	return false;
        }
		return false;
	}

	@Override
	public final boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public final boolean keyTyped(char c) {
		return false;
	}

	@Override
	public final boolean touchDown(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public final boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return false;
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
	public final void setPausedState(boolean pause, boolean selectionOpen) {
		// The engine stops even after completion, but the paused state changes only before
		// completion.
		if(pause) {
			stopEngine();
		}
		if(!stageComplete) {
			paused = pause;
			if(paused) {
	        	if(!selectionOpen) {
	        		showBanner(true);
	        	}
	            buildPauseMenu();
				Gdx.input.setInputProcessor(pauseStage);
			} else {
				// The banner is hidden only mid-run, when started, not crashed and not complete.
				if(started && !landed && !stageComplete) {
            		showBanner(false);
				}
				if(!controlsHidden) {
					buildHud();
				}
				Gdx.input.setInputProcessor(this);
			}
		}
	}

    /**
     * A null ad controller is allowed and ignored.
     */
    private void showBanner(boolean active) {
        if (this.adController != null) {
            this.adController.setBannerVisible(active);
        }
    }
    
	@Override
	public final int getResultCode() {
		return resultCode;
	}

	@Override
	public final void onResume() {
		// Mid-run, with the bike started and not crashed, the paused state is kept; otherwise the
		// screen is unpaused.
		if (paused) {
			this.showBanner(true);
		}
		if (!started || landed || stageComplete) {
            this.setPausedState(false, false);
		}
	}

	/**
	 * Only true is forwarded to setLoading. showInterstitial(false) has no effect.
	 */
	private void showInterstitial(boolean play) {
        if (adController != null) {
        	if (play) {
        		adController.setLoading(play);
        	}
        }
    }
}
