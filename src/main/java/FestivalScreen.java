/*
 * Runs a timed search minigame on a scrolling tile map: the player walks the arena, finds
 * wandering band members and leads them onto the stage tiles, while drinks and hazards spawn
 * around. loadImages builds the map, actors and art and then calls reset; startGame starts the
 * clock; after that update advances the clock, actors and pickups and render draws the state's
 * screens. The key handlers, pauseGame and resumeGame move between the intro, playing, paused and
 * finished states. Actors read this screen's public tileMap, now and tile sizes and ask canMove
 * before stepping, so the map doubles as the collision grid.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Festival minigame: locate wandering band members by exploring a
 * tile-based arena filled with trees, logs, people and stone walls.
 * <p>
 * Right softkey opens the pause menu, and the run ends once every
 * band member has been brought to the stage.
 */
public class FestivalScreen extends AnimatedCanvas 
{

    /** Owning midlet, used to switch screens. */
    private MobilePet game;

    /** Save state: pet appearance, owned items, stats and money. */
    private Sim gameState = null;

    /* --- run-state constants --- */
    private static int STATE_INTRO = 0;
    /**
     * State codes are compared with == in render, update, updateSprites and the key handlers;
     * pauseGame only acts from STATE_PLAYING and returns to it through previousState.
     */
    private static int STATE_PLAYING = 1;
    /**
     * Entered only from updateSprites once every band member stands on a negative (stage) tile;
     * the results panel and rank are fixed at that moment.
     */
    private static int STATE_FINISHED = 2;
    /**
     * While paused, update skips game logic but still refreshes timeText, which then shows
     * pauseStart - startTime and so stays frozen.
     */
    private static int STATE_PAUSED = 3;

    /** Current run state. */
    public int state = FestivalScreen.STATE_INTRO;

    /** State to return to when the pause menu is dismissed. */
    public int previousState = -1;

    /** Showing the quit-confirmation prompt inside the pause menu. */
    private boolean showingConfirm = false;

    /** Highlighted item in the pause menu. */
    private int menuIndex = 0;

    /** Vertical scroll arrows drawn beside scrollable pop-ups. */
    private Image arrowsImage = null;

    /** Showing the scrollable help text from the pause menu. */
    private boolean showingScroll = false;

    /**
     * Index of the first help line drawn; lines before it are skipped in drawMenu, so raising it
     * by one scrolls the text up one line.
     */
    private int scrollOffset = 0;

    /**
     * Set by drawMenu when the text ran out of panel room; the down key only raises scrollOffset
     * while this is true, so scrolling stops once the remaining text fits.
     */
    private boolean scrollAtEnd = false;

    public int[][] hudPositions = new int[][] { 
            new int[] { 830, 236 }, 
            new int[] { 825, 234 },
            new int[] { 805, 234 }, 
            new int[] { 790, 236 } 
            };

    /** Width and height of the drawable play field. */
    public int screenWidth;

    public int screenHeight;

    /** When set, the player sprite flickers. */
    public boolean blinking = false;

    /** Elapsed-time counter, cleared with each run. */
    public long elapsed = 0;

    /** Alternates between 0 and 1 every frame; drives sprite flicker. */
    public int animFrame = 0;

    /** Cycles 0..3 for the arrow bob and smoke animation. */
    public int animTick = 0;

    /** Solid colour drawn wherever no tile art exists. */
    public int backgroundColor = 0xCBEF01;

    /** Level layout. Negative values mark the stage area. */
    public short[][] tileMap;

    /** Offset of the world within the screen (camera position). */
    public int mapOffsetX = 0;

    /**
     * Both offsets are zero or negative after reset clamps them, because the world is drawn at
     * mapOffset plus its own coordinates.
     */
    public int mapOffsetY = 0;

    /** Pixel dimensions of the arena (width and height). */
    public int mapPixelWidth = 0;

    /**
     * One tile row less than the map's full height; reset uses it as the lower bound when clamping
     * mapOffsetY.
     */
    public int mapPixelHeight = 0;

    /** Tile size in pixels. */
    public int tileWidth = 20;

    /**
     * Overwritten with 18 or 20 in loadImages and reset according to screen height, so this
     * initial value only holds before loading.
     */
    public int tileHeight = 18;

    /** Item budget and per-type randomised pool for background spawns. */
    private int itemsSpawned = 0;

    /**
     * Set in loadImages to five 2 entries and three 3 entries, so a random pick spawns a drink
     * (type 2) 5 times in 8 and a hazard (type 3) 3 times in 8; spawnItem does nothing while this
     * is null.
     */
    private int[] spawnTypes;

    /** Dynamic sprites rendered back-to-front each frame. */
    private Vector sprites;

    /** The player character (pet). */
    public Actor player;

    /** Band members currently standing on the stage (negative tiles). */
    public int membersFound = 0;

    /**
     * Milliseconds added to running actor deadlines on the next sortSprites call, which then sets
     * it back to zero so the delay is applied only once.
     */
    public int pendingSortDelay = 0;

    /** 1 while the hit penalty is active. */
    public int hitActive = 0;

    /** Time at which the hit penalty ends. */
    public long hitUntil = 0;

    /** Actor types used for the initial enemies. */
    private int[] enemyTypes = new int[] { 4, 1 };

    /**
     * When an actor equals this field and is not a smoking type 4 actor, drawWorld draws
     * selectionImage above it; reset clears it.
     */
    public Actor selectedSprite = null;

    /** Intended movement offsets; its length is also the band size. */
    public int[][] directions = { { 0, -1 }, { -1, 0 }, { 1, 0 }, { 0, 1 } };

    /** Clock timestamps bracketing the run. */
    private long startTime;

    /**
     * Stays -1 until the run finishes, when it is set from now; update and drawResults use endTime
     * - startTime as the run time.
     */
    private long endTime;

    /**
     * -1 while not paused; pauseGame sets it to the wall clock and resumeGame uses it to measure
     * how long the pause lasted.
     */
    private long pauseStart;

    /** Rank banded from how quickly the search finished, and the prize. */
    private int rankIndex;

    /**
     * -1 means no record yet; loadImages reads it from the "besttime" record and updateSprites
     * replaces and saves it when a run beats it.
     */
    private long bestTime = -1;

    /** Movement key held flags. */
    public boolean holdLeft = false;

    public boolean holdRight = false;

    public boolean holdUp = false;

    public boolean holdDown = false;

    public boolean flagL = false;

    /** When true, movement keys are ignored. */
    public boolean inputLocked = false;

    /** Next time an item spawn is attempted. */
    public long nextSpawnTime = 0;

    /** Tile and object art, indexed by tile code. */
    public Image[] tileImages = new Image[21];

    /**
     * Sprite sheets for actors: columns are animation frames and rows are facing directions, as
     * drawWorld picks them with animFrame and direction.
     */
    public Image walkImage;

    public Image enemyImage;

    public Image bandImage;

    public Image stageImage;

    public Image topImage;

    public Image selectionImage;

    public Image resultsTitleImage;

    public Image arrowOnImage;

    public Image arrowOffImage;

    public Image greenUpImage;

    public Image redUpImage;

    public Image greenDownImage;

    public Image redDownImage;

    public Image sameImage;

    public Image moneyImage;

    /** Money reward per rank. */
    private int[] rankPoints = { 300, 200, 150, 100, 0 };

    /**
     * Set when the save owns at least one item of kind 8; enemies are then created with 2 instead
     * of 4 as their last constructor argument.
     */
    private boolean slowEnemies;

    /**
     * Set when the save owns at least one item of kind 11; the player is then created with 6
     * instead of 5 as its last constructor argument.
     */
    private boolean fastPlayer;

    /** Transient effect sprites (time extended, oh no, time plus). */
    private Vector effects = new Vector();

    /**
     * Loaded in loadImages in the order used by checkPickups: 0 over a collected drink, 1 over a
     * hazard hit, 2 over each running band member after a drink.
     */
    private Image[] effectImages = new Image[3];

    /**
     * Highest number of band members seen on the stage at once during this run; updateSprites
     * compares against it so each new arrival is paused and announced only once.
     */
    private int maxMembers = 0;

    /**
     * Game clock in wall-clock milliseconds, set to 0 by reset and refreshed by update only every
     * tenth playing frame, so it can lag the real time by several frames.
     */
    public long now = 0;

    /**
     * HUD clock text, rebuilt each update by formatTime and drawn at the top left by drawWorld.
     */
    private String timeText = "00:00:00";

    private int unusedCounter = 0;

    /**
     * Three judge portraits drawn beside the three stat rows of the results panel.
     */
    private Image[] judgeImages = new Image[3];

    /**
     * Set from each judge image in turn, so it ends up holding the size of the last one loaded.
     */
    private int judgeWidth = 0;

    private int judgeHeight = 0;

    /**
     * Counts playing frames from 0 to 9; update refreshes now and wraps it to 0 when it reaches
     * 10.
     */
    public int frameCounter = 0;

    /**
     * Creates the festival screen.
     *
     * @param game         the owning midlet
     * @param gameState    the save state holding the pet's appearance
     * @param screenWidth  the width of the screen
     * @param screenHeight the height of the screen
     */
    public FestivalScreen(MobilePet game, Sim gameState, int screenWidth, int screenHeight) 
    {
        // The base canvas receives the screen size; nothing is loaded here, so loadImages must run
        // before the screen is drawn or updated.
        super(screenWidth, screenHeight);
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.game = game;
        this.gameState = gameState;

    }

    /**
     * Builds a whole run from scratch: art, tile map, player, band members, enemies and the saved
     * best time, and finishes with reset. It must run before reset, render or update, which all
     * read player, tileMap or sprites.
     */
    public void loadImages()
    {
        
        // Screens shorter than 320 pixels get 18-pixel rows, others 20, so the map's pixel height
        // scales with the screen.
        if (this.screenHeight < 320) 
        {
            this.tileHeight = 18;
        } 
        else 
        {
            this.tileHeight = 20;
        }

        // Gender 1 selects the girl walk sheet for the player; any other value uses the default
        // sheet.
        if (this.gameState.getGender() == 1) 
        {
            this.walkImage = UiUtil.loadImage("/games/festival/objects/fighter/player/walk_girl.png");
        } 
        else 
        {
            this.walkImage = UiUtil.loadImage("/games/festival/objects/fighter/player/walk.png");
        }

        this.enemyImage = UiUtil.loadImage("/games/festival/objects/fighter/enemy/walk.png");
        this.bandImage = UiUtil.loadImage("/games/festival/objects/fighter/band/walk.png");
        // Slots 0 to 9 are indexed by drawWorld as tile code minus 101 (tree at 101, the rest for
        // 102 to 110); slots 10 to 13 are not loaded, so codes 111 to 114 find a null image and
        // draw nothing.
        this.tileImages[0] = UiUtil.loadImage("/games/festival/tiles/tree.png");
        this.tileImages[1] = UiUtil.loadImage("/games/festival/tiles/log.png");
        this.tileImages[2] = UiUtil.loadImage("/games/festival/tiles/fence.png");
        this.tileImages[3] = UiUtil.loadImage("/games/festival/tiles/stone_big.png");
        this.tileImages[4] = UiUtil.loadImage("/games/festival/tiles/stone_sml.png");
        this.tileImages[5] = UiUtil.loadImage("/games/festival/tiles/bush.png");
        this.tileImages[6] = UiUtil.loadImage("/games/festival/tiles/people_1.png");
        this.tileImages[7] = UiUtil.loadImage("/games/festival/tiles/people_2.png");
        this.tileImages[8] = UiUtil.loadImage("/games/festival/tiles/people_3.png");
        this.tileImages[9] = UiUtil.loadImage("/games/festival/tiles/people_4.png");
        // Slot 14 is the stage picture drawn at tile 666, 15 the drink used by spawned type 2
        // items, 16 the stone drawn on water tile 15, 17 the art for tiles 628 and 629, and 20 the
        // four-frame smoke strip.
        this.tileImages[14] = UiUtil.loadImage("/games/festival/objects/stage.png");
        this.tileImages[15] = UiUtil.loadImage("/games/festival/tiles/beer.png");
        this.tileImages[16] = UiUtil.loadImage("/games/festival/tiles/stone_wtr.png");
        this.tileImages[17] = UiUtil.loadImage("/games/festival/objects/drugs.png");
        this.tileImages[20] = UiUtil.loadImage("/games/festival/objects/smoke.png");
        this.topImage = UiUtil.loadImage("/games/festival/top.png");
        this.selectionImage = UiUtil.loadImage("/games/festival/bla.png");
        this.resultsTitleImage = UiUtil.loadImage("/games/results_title.png");
        this.greenUpImage = UiUtil.loadImage("/games/green_up.png");
        this.greenDownImage = UiUtil.loadImage("/games/green_down.png");
        this.redUpImage = UiUtil.loadImage("/games/red_up.png");
        this.redDownImage = UiUtil.loadImage("/games/red_down.png");
        this.sameImage = UiUtil.loadImage("/games/stat_same.png");
        this.moneyImage = UiUtil.loadImage("/money.png");
        this.arrowOffImage = UiUtil.loadImage("/games/festival/arrow_off.png");
        this.arrowOnImage = UiUtil.loadImage("/games/festival/arrow_on.png");
        this.stageImage = UiUtil.loadImage("/games/festival/stage.png");
        this.effectImages[0] = UiUtil.loadImage("/games/festival/time_extended.png");
        this.effectImages[1] = UiUtil.loadImage("/games/festival/ohno.png");
        this.effectImages[2] = UiUtil.loadImage("/games/festival/time_plus.png");
        this.arrowsImage = UiUtil.loadImage("/arrows_vert.png");

        // Judge images are named judge0, judge1 and judge2 to match the array length of three.
        for (int i = 0; i < this.judgeImages.length; i++) {
            this.judgeImages[i] = UiUtil.loadImage("/games/results_judges/judge" + i + ".png");
            this.judgeWidth = this.judgeImages[i].getWidth();
            this.judgeHeight = this.judgeImages[i].getHeight();
        }

        this.tileMap = null;
        // Level layout: 777 marks a band member's start, negative tiles form the stage.
        this.tileMap = new short[][] {
                {5, 5, 5, 5, 5, 5, 15, 5, 5, 5, 5, 5, 103, 103, 103, 103, 103, 103, 103, 103, 12, 5, 15, 5,
                5, 15, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 1, 1, 1, 5, 5, 5},
                {5, 5, 5, 15, 5, 5, 5, 5, 5, 5, 15, 9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 8, 5, 5, 5, 5, 5, 5, 15, 5, 5, 5, 5,
                5, 5, 5, 5, 5, 5, 1, 1, 1, 5, 5, 5},
                {5, 5, 5, 5, 15, 5, 5, 13, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 12, 5, 5, 5,
                15, 5, 5, 5, 5, 5, 1, 1, 1, 5, 5, 15},
                {5, 5, 5, 5, 5, 5, 9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 8, 5, 5, 5,
                5, 5, 5, 5, 5, 1, 1, 1, 5, 5, 5},
                {5, 5, 5, 5, 5, 13, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 12, 5, 5,
                13, 102, 0, 0, 0, 0, 0, 0, 0, 12, 5},
                {5, 5, 5, 5, 9, 0, 0, 0, 0, 0, 0, 0, 109, 110, 1, 0, 1, 1, 0, 0, 0, 0, 0, 0, 107, 1, 0, 0, 0, 0, 0, 0,
                5, 15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 5},
                {5, 15, 13, 0, 0, 0, 0, 0, 0, 0, 0, 110, 1, 0, 0, 0, 107, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                8, 9, 0, 109, 1, 1, 1, 1, 1, 1, 0, 1, 5},
                {15, 5, 0, 0, 0, 0, 0, 0, 0, 1, 1, 109, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 5},
                {5, 5, 11, 0, 0, 109, 0, 0, 0, 107, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 5},
                {5, 5, 5, 7, 0, 0, 0, 777, 0, 0, 109, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 8},
                {5, 5, 15, 5, 105, 0, 0, 0, 0, 110, 1, 1, 1, 0, 0, 0, 0, 1, 1, 109, 107, 1, 1, 1, 0, 0, 0, 1, 1, 0, 0,
                0, 0, 0, 0, 0, 666, 1, 1, 1, 1, 1, 1, 1, 0},
                {5, 5, 5, 5, 0, 0, 0, 0, 0, 109, 1, 107, 1, 0, 0, 1, 1, 107, 1, 0, 0, 0, 107, 1, 0, 0, 0, 107, 1, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, -2, -2, -2, 0, 0, 0},
                {5, 5, 5, 9, 0, 0, 0, 0, 0, 0, 108, 1, 0, 0, 0, 107, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, -2, -1, -2, 0, 0, 0},
                {5, 15, 13, 0, 0, 0, 0, 0, 0, 0, 0, 109, 0, 0, 0, 0, 109, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, -2, -2, -2, 0, 0, 109},
                {5, 9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 110, 1, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 108, 1, 0,
                0, 0, 0, 110, 1, 0, 0, 0, 0, 0, 0, 0},
                {0, 0, 0, 0, 0, 108, 1, 0, 0, 0, 0, 0, 0, 0, 0, 107, 1, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1,
                0, 109, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0},
                {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 107, 1, 1, 1, 0, 109, 0, 0, 0, 0, 107,
                1, 110, 1, 0, 0, 0, 0, 0, 0, 107, 1, 0, 0},
                {0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 107, 1, 0, 0, 107, 1, 0, 1, 1, 0, 0, 0, 110,
                1, 0, 0, 0, 0, 0, 110, 1, 0, 0, 0, 0, 0},
                {0, 0, 0, 0, 0, 0, 0, 0, 0, 107, 1, 0, 0, 0, 0, 0, 0, 0, 101, 0, 0, 0, 0, 0, 0, 0, 107, 1, 0, 0, 0, 0,
                0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                {109, 0, 0, 0, 0, 0, 0, 0, 0, 105, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                107, 1, 0, 109, 0, 108, 1, 109, 0, 0, 0, 105},
                {0, 110, 1, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 107, 1, 0, 0, 0, 107, 1, 0, 0, 0, 108, 1, 0, 0, 0,
                0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 109},
                {0, 0, 0, 102, 0, 0, 0, 0, 107, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 109, 0, 0, 110, 1, 0, 0, 0,
                0, 107, 1, 0, 0, 0, 0, 109, 0, 0, 0, 0, 0},
                {0, 0, 0, 0, 109, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 108, 1, 0, 0, 1, 1, 108, 1,
                109, 0, 1, 1, 1, 1, 0, 0, 0, 109, 0, 0, 0},
                {0, 0, 0, 108, 1, 0, 0, 0, 0, 0, 0, 1, 1, 102, 1, 1, 0, 0, 0, 0, 104, 1, 0, 0, 0, 0, 1, 1, 107, 1, 0, 0,
                0, 0, 107, 1, 107, 1, 1, 1, 0, 0, 0, 109, 10},
                {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 107, 1, 0, 107, 1, 109, 0, 0, 0, 0, 0, 0, 0, 0, 0, 107, 1, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 107, 1, 0, 6, 15, 5, 5},
                {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 777, 0,
                0, 0, 0, 0, 0, 1, 1, 8, 5, 15, 5},
                {0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 107, 1, 0, 0, 0, 0, 109, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 107, 1, 0, 12, 5, 5},
                {0, 0, 0, 107, 1, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 110, 1, 0, 0, 0, 1, 1, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 5},
                {0, 0, 108, 1, 0, 0, 0, 0, 0, 107, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 107, 1, 109, 0, 0,
                0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 10, 5, 5},
                {0, 0, 110, 1, 0, 0, 0, 109, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 777, 0, 0, 0, 107, 1, 0, 0, 0, 0, 0, 108, 1,
                110, 1, 107, 1, 109, 108, 1, 0, 0, 0, 6, 5, 5, 15},
                {0, 0, 102, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 109, 0, 0, 0, 0, 0, 0, 0, 0, 109,
                0, 0, 0, 0, 0, 1, 1, 0, 0, 5, 5, 5, 5},
                {0, 0, 1, 1, 0, 0, 107, 1, 0, 0, 0, 0, 0, 0, 0, 107, 1, 0, 0, 0, 0, 110, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 107, 1, 0, 0, 5, 5, 5, 5},
                {0, 0, 107, 1, 0, 0, 0, 105, 0, 0, 0, 0, 0, 0, 105, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 777, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 8, 5, 5, 5},
                {0, 0, 0, 108, 1, 0, 0, 0, 102, 0, 0, 0, 0, 102, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 12, 5, 5},
                {0, 0, 0, 110, 1, 0, 0, 0, 0, 1, 1, 110, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 108, 1, 0, 0, 0, 0,
                108, 1, 0, 0, 107, 1, 0, 0, 0, 0, 0, 5, 5},
                {0, 0, 0, 0, 0, 0, 0, 0, 0, 107, 1, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 107, 1, 0, 0, 110, 1, 0, 0, 0, 0,
                0, 109, 0, 1, 1, 0, 0, 0, 0, 0, 10, 5, 5},
                {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 107, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 101, 0, 0, 0, 0,
                0, 102, 107, 1, 0, 0, 0, 0, 6, 5, 5, 5},
                {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 10, 5, 5, 15, 5},
                {0, 0, 0, 0, 0, 0, 110, 1, 0, 0, 0, 0, 0, 0, 0, 0, 107, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 107, 1, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 6, 5, 5, 5, 5, 5, 5},
                {105, 103, 103, 103, 103, 103, 103, 103, 103, 103, 103, 103, 103, 103, 103, 103, 103, 103, 103, 103,
                103, 103, 103, 103, 103, 103, 103, 103, 103, 103, 103, 103, 103, 103, 103, 103, 103, 103, 5, 5, 5, 15,
                5, 5, 5}};
        // Camera starts at the top-left corner; reset moves it over the player afterwards.
        this.mapOffsetX = 0;
        this.mapOffsetY = 0;
        this.fastPlayer = false;
        // Owning at least one item of kind 11 makes the player faster for this run.
        if (this.gameState.getOwnedCount(11) > 0) 
        {
            this.fastPlayer = true;
        }

        this.slowEnemies = false;

        if (this.gameState.getOwnedCount(8) > 0) 
        {
            this.slowEnemies = true;
        }

        // The player is created first, so it is element 0 of the sprite list until the first
        // sortSprites reorders it.
        this.sprites = new Vector();
        // actor type 6 is the player
        this.player = new Actor(this, 6, "", (this.tileMap[0].length - 5) * this.tileWidth, (this.tileMap.length - 8) * this.tileHeight, this.fastPlayer ? 6 : 5);
        // Player starts five columns in from the right edge and eight rows up from the bottom,
        // converted to pixels with the tile size chosen above.
        this.player.setImage(this.walkImage);
        this.sprites.addElement(this.player);

        // find locations of the pet's band members (777)
        int num = 0;
        // Each 777 cell becomes an empty tile and, while fewer than directions.length members
        // exist, a band member with an id counting up from 0; extra 777 cells just become empty
        // ground.
        for (int i = 0; i < this.tileMap.length; i++) {
            for (int k = 0; k < this.tileMap[0].length; k++) {
                if (this.tileMap[i][k] == 777) {
                    this.tileMap[i][k] = 0;

                    if (num < this.directions.length) {
                        // actor type 0 is a band member
                        Actor om = new Actor(this, 0, "", k * this.tileWidth, i * this.tileHeight, 6);
                        om.setImage(this.bandImage);
                        // id is the member's order of discovery in the row-by-row scan, top row
                        // first.
                        om.id = num;
                        om.setPaused(false);
                        this.sprites.addElement(om);
                        num++;
                    }
                }
            }
        }

        // randomly place enemies away from the player
        for (int i = 0; i < 15; i++) {
            int col = UiUtil.randomInt(this.tileMap[0].length);
            int row = UiUtil.randomInt(this.tileMap.length);

            try {
                if (this.tileMap[row][col] == 0) {
                    // Both distances must exceed 2, so a cell three rows away but in the player's
                    // column is still rejected.
                    if (Math.abs(this.player.row - row) > 2 && Math.abs(this.player.col - col) > 2) {
                        // Each placed enemy takes type 4 or type 1 with equal chance.
                        int enemyType = this.enemyTypes[UiUtil.randomInt(this.enemyTypes.length)];
                        Actor ne = new Actor(this, enemyType, "", col * this.tileWidth, row * this.tileHeight, this.slowEnemies ? 2 : 4);
                        ne.setImage(this.enemyImage);
                        this.sprites.addElement(ne);
                    }
                }
            } catch (Exception e) {
            }
        }

        // Subtracting one row keeps the camera clamp one tile short of the map's full height.
        this.mapPixelHeight = this.tileMap.length * this.tileHeight - this.tileHeight;
        this.mapPixelWidth = this.tileMap[0].length * this.tileWidth;
        this.spawnTypes = new int[] { 2, 3, 3, 2, 2, 3, 2, 2 };

        // A missing or unreadable best-time record leaves bestTime at -1, which updateSprites
        // treats as no record.
        try {
            if (SaveStore.exists("besttime")) {
                this.bestTime = SaveStore.parseLong(SaveStore.loadRecord("besttime"));
            }
        } catch (Exception e) {
        }

        this.reset();
    }

    /** Frees all art and map data. */
    public void unloadImages()
    {

        for (int i = 0; i < this.tileImages.length; i++) {
            this.tileImages[i] = null;
        }
        this.walkImage = null;
        this.enemyImage = null;
        this.bandImage = null;
        this.resultsTitleImage = null;
        this.topImage = null;
        this.selectionImage = null;
        this.tileMap = null;
        this.sprites = null;
        this.player = null;
        this.greenUpImage = null;
        this.greenDownImage = null;
        this.redUpImage = null;
        this.redDownImage = null;
        this.sameImage = null;
        this.moneyImage = null;
        this.stageImage = null;
        this.arrowOnImage = null;
        this.arrowOffImage = null;
        this.effectImages[0] = null;
        this.effectImages[1] = null;
        this.effectImages[2] = null;
        this.arrowsImage = null;
        for (int i = 0; i < this.judgeImages.length; i++) {
            this.judgeImages[i] = null;
        }

        System.gc();
    }

    /**
     * Checks the player's surroundings each frame and applies any
     * collisions — picking up drinks (type 2) and being hit by
     * hazards (type 3) — and spawns more background items.
     */
    private void checkPickups() {
        // The loop stops at the first actor with chasesPlayer set; proximity below is measured
        // from that actor.
        Actor om = null;

        for (int i = 0; i < this.sprites.size(); i++) {
            om = (Actor) this.sprites.elementAt(i);

            if (om.chasesPlayer) {
                break;
            }
        }

        if (om == null) {
            return;
        }

        Actor other = null;
        Object[] obj = null;

        for (int i = 0; i < this.sprites.size(); i++) {
            other = (Actor) this.sprites.elementAt(i);

            // Two actors touch when both their pixel x and pixel y differ by less than 20, a
            // square box rather than a distance; the actor itself always passes this test and
            // reaches the last branch.
            if (Math.abs(om.pixelX - other.pixelX) < 20 && Math.abs(om.pixelY - other.pixelY) < 20) {
                // Type 2 is a drink: it is removed, frees one slot of the 20-item budget and shows
                // the first effect image centred above where it stood.
                if (other.type == 2) {
                    other.update();
                    this.sprites.removeElementAt(i);
                    // Stepping the index back after removeElementAt keeps the element that slid
                    // into slot i from being skipped.
                    i--;
                    this.itemsSpawned--;
                    this.effects.addElement(new Effect(this, 0, 30, other.pixelX - (this.effectImages[0].getWidth() >> 1), other.pixelY - this.effectImages[0].getHeight(), 0, -1));
                    UiUtil.playSound("pick.mid", "audio/midi");

                    // After a drink, each band member whose timer is running (getTimerPercent 0 or
                    // more) and who is not paused gets the third effect image, 30 pixels higher
                    // than an item effect.
                    for (int x = 0; x < this.sprites.size(); x++) {
                        Actor om2 = (Actor) this.sprites.elementAt(x);

                        if (om2.type == 0 && om2.getTimerPercent() >= 0 && !om2.isPaused()) {
                            this.effects.addElement(new Effect(this, 2, 30, om2.pixelX - (this.effectImages[2].getWidth() >> 1), om2.pixelY - this.effectImages[2].getHeight() - 30, 0, -1));
                        }
                    }
                } else if (other.type == 3) {
                    other.update();
                    this.sprites.removeElementAt(i);
                    i--;
                    this.itemsSpawned--;
                    this.effects.addElement(new Effect(this, 1, 30, other.pixelX - (this.effectImages[1].getWidth() >> 1), other.pixelY - this.effectImages[1].getHeight(), 0, -1));
                    UiUtil.playSound("hit.mid", "audio/midi");
                    this.tileMap[other.row][other.col] = 0;
                    this.hitActive = 1;
                    this.hitUntil = this.now + 10000;
                } else {
                    other.update();
                }
            }
        }

        // Subtracting before comparing keeps the test right even if the long values wrap; after a
        // successful spawn the next try waits 1000 ms, while a failed pick retries on the next
        // frame.
        if (this.nextSpawnTime - this.now < 0 && this.spawnItem()) {
            this.nextSpawnTime = this.now + 1000;
        }

        // The penalty flag is cleared once now passes hitUntil; resumeGame pushes hitUntil forward
        // by the paused time so a pause does not use up the penalty.
        if (this.hitUntil - this.now < 0) {
            this.hitActive = 0;
        }
    }

    /**
     * Keeps the sprite list ordered by screen depth so that actors
     * further down the arena draw over those higher up. Also adds any
     * pending delay to running actor timers, capped at one minute ahead.
     */
    private void sortSprites() {
        Vector sorted = new Vector();
        // The first element is taken without a check, so the list must not be empty; the player
        // always being in the list keeps it non-empty.
        Actor actor = (Actor) this.sprites.elementAt(0);

        if (actor.getTimerPercent() >= 0) {
            actor.deadline += this.pendingSortDelay;
        }

        sorted.addElement(actor);
        this.sprites.removeElementAt(0);

        while (this.sprites.size() > 0) {
            Actor before = (Actor) this.sprites.firstElement();

            if (this.pendingSortDelay > 0) {
                if (before.getTimerPercent() >= 0) {
                    before.deadline += this.pendingSortDelay;
                }

                // The one-minute cap on deadlines is only applied while a delay is pending, e.g.
                // with now at 100000 a deadline pushed to 170000 is cut back to 160000.
                if (before.deadline > this.now + 60000) {
                    before.deadline = this.now + 60000;
                }
            }

            int depth = before.pixelY;
            boolean placed = false;

            for (int x = 0; x < sorted.size(); x++) {
                Actor other = (Actor) sorted.elementAt(x);
                int otherDepth = other.pixelY;

                // Example: placed y values 120 and 80 and a new actor at y 100; 100 is not above
                // 120, but is above 80, so it is inserted at index 1 giving 120, 100, 80.
                if (before != null && depth > otherDepth) {
                    if (x == 0) {
                        sorted.insertElementAt(before, 0);
                        this.sprites.removeElementAt(0);
                    } else {
                        sorted.insertElementAt(before, x);
                        this.sprites.removeElementAt(0);
                    }

                    placed = true;

                    break;
                }
            }

            if (!placed) {
                sorted.addElement(before);
                this.sprites.removeElementAt(0);
            }
        }

        // Clearing the delay here means a delay set during a frame is added to each actor's
        // deadline only once.
        this.pendingSortDelay = 0;
        // The old Vector has been emptied by the loop, so the list is replaced rather than copied
        // back.
        this.sprites = sorted;
    }

    /** Resets everything for a fresh run of the minigame. */
    public void reset() {
        if (this.screenHeight < 320) {
            this.tileHeight = 18;
        } else {
            this.tileHeight = 20;
        }

        this.showingConfirm = false;
        this.menuIndex = 0;
        this.showingScroll = false;
        this.scrollOffset = 0;
        this.scrollAtEnd = false;
        // now starts at 0, so until update first refreshes it the live time now - startTime is
        // negative and formatTime shows zeros.
        this.now = 0;
        this.timeText = "00:00:00";
        this.elapsed = 0;
        this.pendingSortDelay = 0;
        this.hitActive = 0;
        this.hitUntil = 0;
        this.itemsSpawned = 0;
        this.holdLeft = false;
        this.holdRight = false;
        this.holdUp = false;
        this.holdDown = false;
        this.flagL = false;
        this.inputLocked = false;
        this.nextSpawnTime = 0;
        this.selectedSprite = null;
        this.membersFound = 0;
        this.maxMembers = 0;
        // -1 in startTime, endTime and pauseStart means not set; update picks which time to show
        // from them.
        this.startTime = -1;
        this.endTime = -1;
        this.pauseStart = -1;

        // center map on player
        if (this.player.pixelX > this.screenWidth - 30) {
            this.mapOffsetX = (this.screenWidth >> 1) - this.player.pixelX;

            // Clamped to between screenWidth - mapPixelWidth and 0 so no space beyond the map
            // shows, e.g. a 240-pixel screen, a 900-pixel map and player x 800 give 120 - 800 =
            // -680, clamped to 240 - 900 = -660.
            if (this.mapOffsetX > 0) {
                this.mapOffsetX = 0;
            } else if (this.mapOffsetX < this.screenWidth - this.mapPixelWidth) {
                this.mapOffsetX = this.screenWidth - this.mapPixelWidth;
            }
        }

        // The vertical pass works the same way, clamping against mapPixelHeight, which is one row
        // shorter than the map.
        if (this.player.pixelY > this.screenHeight - 30) {
            this.mapOffsetY = (this.screenHeight >> 1) - this.player.pixelY;

            if (this.mapOffsetY > 0) {
                this.mapOffsetY = 0;
            } else if (this.mapOffsetY < this.screenHeight - this.mapPixelHeight) {
                this.mapOffsetY = this.screenHeight - this.mapPixelHeight;
            }
        }

        this.state = FestivalScreen.STATE_INTRO;
    }

    /** Starts the timed search from the title screen. */
    public void startGame() {
        this.endTime = -1;
        this.startTime = System.currentTimeMillis();
        this.state = FestivalScreen.STATE_PLAYING;
    }

    /**
     * Draws a frame according to the current state: title screen,
     * active play, paused pop-ups or the end-of-run results.
     *
     * @param g      Graphics context to draw on.
     * @param width  Width.
     * @param height Height.
     */
    public void render(Graphics g, int width, int height) {
        g.setColor(this.backgroundColor);
        g.fillRect(0, 0, width, height);

        if (this.state == FestivalScreen.STATE_INTRO) {
            this.drawWorld(g, width, height);

            String message = "You've just arrived. No time to get ready, the rest of the band have gone missing!\n\nSearch the area, track down the rest of the band and get them to the stage, quick!";
            this.drawMessage(g, width, height, message);
            // The title panel is placed one panel height above the centred message panel, using
            // the list width for its x position.
            int x = (width - UiUtil.listWidth) >> 1;
            int y = ((height - UiUtil.listHeight) >> 1) - UiUtil.panelHeight;
            UiUtil.drawPanel(g, x, y, UiUtil.panelWidth, UiUtil.panelHeight, Graphics.TOP | Graphics.LEFT);
            UiUtil.fontAliased.drawString(g, "Get to the Gig!", (width - UiUtil.fontAliased.stringWidth("Get to the Gig!")) >> 1, y + 10);
            UiUtil.drawLeftLabel(g, this, GameStrings.continueCommand);
        } else if (this.state == FestivalScreen.STATE_PLAYING) {
            this.drawWorld(g, width, height);
            UiUtil.drawRightLabel(g, this, GameStrings.menuCommand);
        } else if (this.state == FestivalScreen.STATE_PAUSED) {
            this.drawWorld(g, width, height);

            if (this.showingConfirm) {
                this.drawMessage(g, width, height, GameStrings.quitConfirmMessage);
                UiUtil.drawLeftLabel(g, this, GameStrings.yesCommand);
                UiUtil.drawRightLabel(g, this, GameStrings.noCommand);
            } else {
                this.drawMenu(g, width, height);
            }
        } else if (this.state == FestivalScreen.STATE_FINISHED) {
            this.drawWorld(g, width, height);
            this.drawResults(g, width, height);
        }
    }

    /** Draws the in-game pause menu or the scrollable help popup. */
    private void drawMenu(Graphics g, int width, int height) {
        // One centred panel serves both views: the scrolling help text or the single-item pause
        // menu with up and down arrows.
        int x = (width - UiUtil.listWidth) >> 1;
        int y = (height - UiUtil.listHeight) >> 1;

        UiUtil.drawPanel(g, x, y, UiUtil.listWidth, UiUtil.listHeight, Graphics.TOP | Graphics.LEFT);

        if (this.showingScroll) {
            int yy = y + 10;
            // Help text is wrapped to the panel width less 30 pixels and split into lines, then
            // drawn from scrollOffset downwards.
            String wrapped = UiUtil.fontThin.wrapText(GameStrings.helpTexts[GameStrings.festivalHelpIndex], UiUtil.listWidth - 30);
            String[] lines = BitmapFont.splitToArray("\n", wrapped);
            // Reset on every draw so the flag reflects only this frame's layout.
            this.scrollAtEnd = false;

            for (int i = 0; i < lines.length; i++) {
                if (i < this.scrollOffset) {
                    continue;
                }

                UiUtil.fontThin.drawString(g, lines[i], x + 15, yy);
                yy += UiUtil.fontThin.getHeight();

                // Drawing stops once the next line would come within two line heights of the
                // panel's bottom, and that stop is what sets scrollAtEnd.
                if (yy > y + UiUtil.listHeight - (UiUtil.fontThin.getHeight() << 1)) {
                    this.scrollAtEnd = true;

                    break;
                }
            }

            // The scroll arrows show only when there is text above (offset over 0) or drawing
            // stopped early.
            if (this.scrollOffset > 0 || this.scrollAtEnd) {
                g.drawImage(this.arrowsImage, x + UiUtil.listWidth - this.arrowsImage.getWidth() + 3, y + (UiUtil.listHeight >> 1) - (this.arrowsImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
            }

            UiUtil.drawRightLabel(g, this, GameStrings.backCommand);
        } else {
            UiUtil.fontAliased.drawString(g, GameStrings.gamePausedTitle, (width - UiUtil.fontAliased.stringWidth(GameStrings.gamePausedTitle)) >> 1, y + 10);
            // arrowsImage holds an up arrow in its top half and a down arrow in its bottom half;
            // top is chosen so both halves bracket the centred item text.
            int top = ((height - this.arrowsImage.getHeight()) - UiUtil.fontAliased.getHeight()) >> 1;
            int indX = (width - this.arrowsImage.getWidth()) >> 1;

            if (this.menuIndex > 0) {
                // Clipping to the top half shows only the up arrow, and only when an item above
                // exists.
                g.setClip(indX, top, this.arrowsImage.getWidth(), this.arrowsImage.getHeight() >> 1);
                g.drawImage(this.arrowsImage, indX, top, Graphics.TOP | Graphics.LEFT);
            }

            top += UiUtil.fontAliased.getHeight() + this.arrowsImage.getHeight();

            if (this.menuIndex < (GameStrings.pauseMenuItems.length - 1)) {
                // For the down arrow the image is drawn a full height above top but clipped to the
                // half-height band just above top, so only its lower half shows.
                g.setClip(indX, top - (this.arrowsImage.getHeight() >> 1), this.arrowsImage.getWidth(), this.arrowsImage.getHeight() >> 1);
                int newTop = top - this.arrowsImage.getHeight();
                g.drawImage(this.arrowsImage, indX, newTop, Graphics.TOP | Graphics.LEFT);
            }

            // Clip must be restored before the item text, or the text would be cut to the arrow's
            // clip box.
            g.setClip(0, 0, width, height);
            int yy = (height - UiUtil.fontAliased.getHeight()) >> 1;
            UiUtil.fontAliased.drawString(g, GameStrings.pauseMenuItems[this.menuIndex], (width - UiUtil.fontAliased.stringWidth(GameStrings.pauseMenuItems[this.menuIndex])) >> 1, yy);

            // The sound item is toggled rather than entered, so its left label reads differently.
            if (this.menuIndex != GameStrings.soundPauseItem) {
                UiUtil.drawLeftLabel(g, this, GameStrings.selectCommand);
            } else {
                UiUtil.drawLeftLabel(g, this, GameStrings.changeCommand);
            }
        }
    }

    /** Shows a centred word-wrapped message panel (intro copy / quit confirm). */
    private void drawMessage(Graphics g, int width, int height, String text) {
        // Text is wrapped 20 pixels narrower than the panel and the block of lines, each line
        // height plus 2 pixels, is centred vertically on the screen.
        int x = (width - UiUtil.listWidth) >> 1;
        int y = (height - UiUtil.listHeight) >> 1;
        UiUtil.drawPanel(g, x, y, UiUtil.listWidth, UiUtil.listHeight, Graphics.TOP | Graphics.LEFT);
        String wrapped = UiUtil.fontThin.wrapText(text, UiUtil.listWidth - 20);
        String[] lines = BitmapFont.splitToArray("\n", wrapped);
        int yy = (height - ((UiUtil.fontThin.getHeight() + 2) * lines.length)) >> 1;

        for (int i = 0; i < lines.length; i++) {
            UiUtil.fontThin.drawString(g, lines[i], (width - UiUtil.fontThin.stringWidth(lines[i])) >> 1, yy);
            yy += UiUtil.fontThin.getHeight() + 2;
        }
    }

    /**
     * Draws the results screen: the run time, the fastest time, the
     * rank message, the money prize and the stat changes.
     */
    private void drawResults(Graphics g, int width, int height) {
        // Lays out the results panel top to bottom, moving yy down after each row; x is shifted 60
        // pixels right for the money and stat rows.
        int x = (width - UiUtil.dialogWidth) >> 1;
        int y = (height - UiUtil.dialogHeight) >> 1;
        UiUtil.drawPanel(g, x, y, UiUtil.dialogWidth, UiUtil.dialogHeight, Graphics.TOP | Graphics.LEFT);
        // The title image straddles the panel's top edge, but is pushed down to y 2 if that would
        // place it off the top of the screen.
        int rty = y - (this.resultsTitleImage.getHeight() >> 1) + 7;

        if (rty < 2) {
            rty = 2;
        }

        g.drawImage(this.resultsTitleImage, (width - this.resultsTitleImage.getWidth()) >> 1, rty, Graphics.TOP | Graphics.LEFT);
        int yy = y + (this.resultsTitleImage.getHeight() >> 1) + 7;
        x += 60;
        // Same value as endTime - startTime used below; equal to bestTime exactly when this run
        // set or tied the record, because updateSprites updates bestTime before this is drawn.
        long time = this.endTime - this.startTime;

        if (time == this.bestTime) {
            UiUtil.fontThin.drawString(g, "New Fastest Time!", (width - UiUtil.fontThin.stringWidth("New Fastest Time!")) >> 1, yy);
            yy += UiUtil.fontThin.getHeight();
        }

        UiUtil.fontThin.drawString(g, "Total Time: " + this.formatTime(this.endTime - this.startTime), (width - UiUtil.fontThin.stringWidth("Total Time: " + this.formatTime(this.endTime - this.startTime))) >> 1, yy);
        yy += UiUtil.fontThin.getHeight();

        // The old record line is only shown when this run was slower than it.
        if (time > this.bestTime) {
            UiUtil.fontThin.drawString(g, "Fastest Time: " + this.formatTime(this.bestTime), (width - UiUtil.fontThin.stringWidth("Fastest Time: " + this.formatTime(this.bestTime))) >> 1, yy);
            yy += UiUtil.fontThin.getHeight();
        }

        UiUtil.fontThin.drawString(g, GameStrings.arrivalMessages[this.rankIndex], (width - UiUtil.fontThin.stringWidth(GameStrings.arrivalMessages[this.rankIndex])) >> 1, yy);
        yy += UiUtil.fontThin.getHeight() + 7;
        int dxx = 65;
        int cPad = -10;
        int vPos = -3;
        int padVal = 20;
        // Money row: label, coin image 65 pixels to its right and the prize for the rank, all
        // shifted 10 pixels left by cPad.
        UiUtil.fontThin.drawString(g, GameStrings.currencyName, x + cPad, yy);
        g.drawImage(this.moneyImage, x + dxx + cPad, yy, Graphics.TOP | Graphics.LEFT);
        UiUtil.fontThin.drawString(g, Integer.toString(this.rankPoints[this.rankIndex]), x + dxx + this.moneyImage.getWidth() + 3 + cPad, yy);
        yy += UiUtil.fontThin.getHeight() + padVal;
        // Each judge portrait sits just left of its stat label, centred vertically against one
        // line of text.
        g.drawImage(this.judgeImages[0], x - this.judgeImages[0].getWidth() - 2, yy - ((this.judgeImages[0].getHeight() - UiUtil.fontThin.getHeight()) >> 1), Graphics.TOP | Graphics.LEFT);
        UiUtil.fontThin.drawString(g, GameStrings.happinessStat, x, yy);

        // Rank 4 (over six minutes) gives no stat gain, so each stat shows the unchanged icon
        // instead of the up arrow.
        if (this.rankIndex == 4) {
            g.drawImage(this.sameImage, x + dxx, yy + vPos, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(this.greenUpImage, x + dxx, yy + vPos, Graphics.TOP | Graphics.LEFT);
        }

        yy += UiUtil.fontThin.getHeight() + padVal;
        g.drawImage(this.judgeImages[1], x - this.judgeImages[1].getWidth() - 2, yy - ((this.judgeImages[1].getHeight() - UiUtil.fontThin.getHeight()) >> 1), Graphics.TOP | Graphics.LEFT);
        UiUtil.fontThin.drawString(g, GameStrings.stardomStat, x, yy);

        if (this.rankIndex == 4) {
            g.drawImage(this.sameImage, x + dxx, yy + vPos, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(this.greenUpImage, x + dxx, yy + vPos, Graphics.TOP | Graphics.LEFT);
        }

        yy += UiUtil.fontThin.getHeight() + padVal;
        g.drawImage(this.judgeImages[2], x - this.judgeImages[2].getWidth() - 2, yy - ((this.judgeImages[2].getHeight() - UiUtil.fontThin.getHeight()) >> 1), Graphics.TOP | Graphics.LEFT);
        UiUtil.fontThin.drawString(g, GameStrings.egoStat, x, yy);

        if (this.rankIndex == 4) {
            g.drawImage(this.sameImage, x + dxx, yy + vPos, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(this.greenUpImage, x + dxx, yy + vPos, Graphics.TOP | Graphics.LEFT);
        }

        yy += UiUtil.fontThin.getHeight() + padVal;
        UiUtil.drawLeftLabel(g, this, GameStrings.continueCommand);
    }

    /**
     * Returns whether the actor may step onto the given tile.
     * Tile 1001 is collected by the player, tiles 500-510 are cleared
     * by the player, negative tiles are passable and other non-zero
     * tiles block.
     */
    public boolean canMove(Actor actor, int col, int row, int newCol, int newRow) {
        try {
            // 1001 cells count a found member and become empty ground when the player steps on
            // them, so they can be collected only once.
            if ((actor == this.player) && (this.tileMap[newRow][newCol] == 1001)) {
                this.membersFound++;
                this.tileMap[newRow][newCol] = 0;

                return true;
            } else if ((actor == this.player) && (this.tileMap[newRow][newCol] == 130)) {
                return true;
            } else if ((actor == this.player) && (this.tileMap[newRow][newCol] == 444)) {
                return true;
            } else if (((actor == this.player) && (this.tileMap[newRow][newCol] == 628)) || ((actor == this.player) && (this.tileMap[newRow][newCol] == 629))) {
                return false;
            } else if (this.tileMap[newRow][newCol] >= 500 && this.tileMap[newRow][newCol] <= 510) {
                if (actor == this.player) {
                    this.tileMap[newRow][newCol] = 0;
                }

                return true;
            } else if (this.tileMap[newRow][newCol] == 0) {
                if (col == newCol && row == newRow) {
                    return true;
                }

                if (this.tileMap[newRow][newCol] == 1) {
                    return false;
                } else {
                    return true;
                }
            } else if (this.tileMap[newRow][newCol] >= 0) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Spawns a random drink or hazard at a free spot if the budget
     * allows, so the arena keeps a few items in play.
     *
     * @return true when a free spot was picked
     */
    private boolean spawnItem() {
        // At most 20 items may be in play; each drink or hazard removed by checkPickups frees one
        // slot again.
        if ((this.itemsSpawned < 20) && (this.spawnTypes != null)) {
            int col = UiUtil.randomInt(this.tileMap[0].length);
            int row = UiUtil.randomInt(this.tileMap.length);

            // One random cell is tried per call; a non-empty cell makes the call return false
            // without spawning.
            if (this.tileMap[row][col] == 0) {
                int ran = UiUtil.randomInt(this.spawnTypes.length);

                if (this.spawnTypes[ran] == 2) {
                    // Drinks get the drink tile image and 0 as their last argument; hazards get 10
                    // and no image.
                    Actor ne = new Actor(this, this.spawnTypes[ran], null, col * this.tileWidth, row * this.tileHeight, 0);
                    ne.setImage(this.tileImages[15]);
                    this.sprites.addElement(ne);
                    this.itemsSpawned++;
                } else if (this.spawnTypes[ran] == 3) {
                    Actor ne = new Actor(this, this.spawnTypes[ran], null, col * this.tileWidth, row * this.tileHeight, 10);
                    this.sprites.addElement(ne);
                    this.itemsSpawned++;
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Advances every actor by one step, updates the count of band
     * members on the stage and ends the run when all of them are
     * there, applying rank, stats and money.
     */
    private void updateSprites() {
        if (this.state != FestivalScreen.STATE_PLAYING) {
            return;
        }

        // animTick loops 0, 1, 2, 3 for the bobbing arrow and smoke frames.
        if (this.animTick == 3) {
            this.animTick = 0;
        } else {
            this.animTick++;
        }

        this.membersFound = 0;

        for (int i = 0; i < this.sprites.size(); i++) {
            Actor av = (Actor) this.sprites.elementAt(i);
            av.move();

            // Only type 0 actors standing on a negative tile count; the cell is read after move,
            // so a member counts on the frame it arrives.
            if (this.tileMap[av.row][av.col] < 0 && av.type == 0) {
                this.membersFound++;

                // When the count beats the highest count so far, the actor that pushed it over is
                // paused on the stage; the jingle plays for each arrival except the last, which
                // gets the fanfare instead.
                if (this.membersFound > this.maxMembers) {
                    this.maxMembers = this.membersFound;
                    av.setPaused(true);

                    if (this.maxMembers < this.directions.length) {
                        UiUtil.playSound("success.mid", "audio/midi");
                    }
                }
            }
        }

        // The run ends when the stage holds directions.length members, four with the given array.
        if (this.membersFound >= this.directions.length) {
            this.state = FestivalScreen.STATE_FINISHED;
            UiUtil.playMidi("fanfare");
            this.endTime = this.now;

            // The record is replaced when none exists or this run was strictly faster; a save
            // failure is ignored, leaving the record for this session only.
            if (this.bestTime == -1 || this.endTime - this.startTime < this.bestTime) {
                this.bestTime = this.endTime - this.startTime;

                try {
                    SaveStore.saveLong(this.bestTime, "besttime");
                } catch (Exception e) {
                }
            }

            long time = this.endTime - this.startTime;

            // Rank bands: up to 3, 4, 5 and 6 minutes give ranks 0 to 3, anything longer rank 4.
            // E.g. 250000 ms is over 240000 but within 300000, so rank 2, chat(50) and 150 money.
            if (time <= 3 * 60000) {
                this.rankIndex = 0;
                this.gameState.chat(100);
            } else if (time <= 4 * 60000) {
                this.rankIndex = 1;
                this.gameState.chat(75);
            } else if (time <= 5 * 60000) {
                this.rankIndex = 2;
                this.gameState.chat(50);
            } else if (time <= 6 * 60000) {
                this.rankIndex = 3;
                this.gameState.chat(40);
            } else {
                this.rankIndex = 4;
                this.gameState.chat(0);
            }

            this.gameState.addMoney(this.rankPoints[this.rankIndex]);
        }

        this.sortSprites();
    }

    /**
     * Per-frame game logic: advances the millisecond clock, actors,
     * pickups and effects, and the on-screen time readout.
     *
     * @param elapsedMS Elapsed milliseconds (not used).
     */
    public void update(int elapsedMS) {
        if (this.state == FestivalScreen.STATE_PLAYING) {
            this.frameCounter++;

            // Sampling the clock every tenth frame lets actor moves, pickups and spawn timing
            // compare against a value that only changes in steps.
            if (this.frameCounter == 10) {
                this.now = System.currentTimeMillis();
                this.frameCounter = 0;
            }

            // Actors move and the stage is counted before pickups are checked, so collisions use
            // this frame's positions.
            this.updateSprites();
            this.checkPickups();

            if (this.effects.size() > 0) {
                for (int i = 0; i < this.effects.size(); i++) {
                    Effect ex = (Effect) this.effects.elementAt(i);
                    ex.tick();

                    // Effects whose remaining count is 0 after tick are dropped, stepping the
                    // index back so the next effect is not skipped.
                    if (ex.remaining == 0) {
                        this.effects.removeElementAt(i);
                        i--;
                    }
                }
            }

            // animFrame alternates every playing frame, making flickering sprites show on every
            // other frame.
            this.animFrame = this.animFrame == 0 ? 1 : 0;
        }

        // The order matters: a pause freezes the clock, a finished run shows its final time,
        // otherwise the live time shows; before startGame nothing changes.
        if (this.pauseStart > -1) {
            this.timeText = this.formatTime(this.pauseStart - this.startTime);
        } else if (this.endTime > -1) {
            this.timeText = this.formatTime(this.endTime - this.startTime);
        } else if (this.startTime > -1) {
            this.timeText = this.formatTime(this.now - this.startTime);
        }
    }

    /** Draws the tile map, sprites, effects and the HUD time readout. */
    public void drawWorld(Graphics g, int width, int height) {
        int tileOffX = 0;
        int tileOffY = 0;
        int xOff = 0;
        // The whole world is drawn 26 pixels lower; the top bar image is then drawn at the screen
        // top over it.
        int yOff = 26;

        int rowStart = Math.abs(this.mapOffsetY / this.tileHeight);
        int rowEnd = rowStart + (height / this.tileHeight) + 7;

        if (this.tileMap.length < rowEnd) {
            rowEnd = this.tileMap.length;
        }

        // colStart and colEnd keep only sprites in columns near the view; tiles are instead culled
        // by their pixel position below.
        int colStart = Math.abs(this.mapOffsetX / this.tileWidth) - 2;

        if (rowStart < 0) {
            rowStart = 0;
        }

        if (colStart < 0) {
            colStart = 0;
        }

        int colEnd = colStart + (width / this.tileWidth) + 5;

        if (this.tileMap[0].length < colEnd) {
            colEnd = this.tileMap[0].length;
        }

        try {
            for (int row = 0; row < this.tileMap.length; row++) {
                for (int col = 0; col < this.tileMap[0].length; col++) {
                    int tileX = col * this.tileWidth;
                    // Tiles are drawn half a row higher than their grid position, so a cell's art
                    // is centred on the actor foot line at row times tileHeight.
                    int tileY = (row * this.tileHeight) - (this.tileHeight >> 1);
                    int drawX = this.mapOffsetX + (tileX + tileOffX) + xOff;
                    int drawY = this.mapOffsetY + (tileY + tileOffY) + yOff;

                    // Only positive codes that fall within a margin around the screen are drawn
                    // here; the margins are wider above and to the left so tall art starting
                    // off-screen still shows.
                    if ((drawX >= -90) && (drawX <= (width + 30)) && (drawY >= -105) && (drawY <= (height + 60)) && this.tileMap[row][col] > 0) {
                        // Codes 5 to 9 are water: 5 a full blue square, 6 to 9 blue quarter discs
                        // filling one corner each.
                        if (this.tileMap[row][col] == 5) {
                            g.setColor(0x0A97F9);
                            g.fillRect(drawX, drawY, this.tileWidth, this.tileHeight);
                        } else if (this.tileMap[row][col] == 6) {
                            g.setColor(0x0A97F9);
                            g.fillArc(drawX, drawY, this.tileWidth << 1, this.tileHeight << 1, 90, 90);
                        } else if (this.tileMap[row][col] == 7) {
                            g.setColor(0x0A97F9);
                            g.fillArc(drawX - this.tileWidth, drawY, this.tileWidth << 1, this.tileHeight << 1, 0, 90);
                        } else if (this.tileMap[row][col] == 8) {
                            g.setColor(0x0A97F9);
                            g.fillArc(drawX, drawY - this.tileHeight, this.tileWidth << 1, this.tileHeight << 1, 180, 90);
                        } else if (this.tileMap[row][col] == 9) {
                            g.setColor(0x0A97F9);
                            g.fillArc(drawX - this.tileWidth - 1, drawY - this.tileHeight - 1, this.tileWidth << 1, this.tileHeight << 1, 270, 90);
                        } else if (this.tileMap[row][col] == 10) {
                            g.setClip(drawX + 1, drawY + 1, this.tileWidth, this.tileHeight);
                            g.setColor(0x0A97F9);
                            g.fillRect(drawX, drawY, this.tileWidth, this.tileHeight);
                            g.setColor(this.backgroundColor);
                            g.fillArc(drawX - this.tileWidth, drawY - this.tileHeight, this.tileWidth << 1, this.tileHeight << 1, 270, 90);
                        } else if (this.tileMap[row][col] == 11) {
                            g.setClip(drawX, drawY, this.tileWidth, this.tileHeight);
                            g.setColor(0x0A97F9);
                            g.fillRect(drawX, drawY, this.tileWidth, this.tileHeight);
                            g.setColor(this.backgroundColor);
                            g.fillArc(drawX, drawY - this.tileHeight, this.tileWidth << 1, this.tileHeight << 1, 180, 90);
                        } else if (this.tileMap[row][col] == 12) {
                            g.setClip(drawX, drawY, this.tileWidth, this.tileHeight);
                            g.setColor(0x0A97F9);
                            g.fillRect(drawX, drawY, this.tileWidth, this.tileHeight);
                            g.setColor(this.backgroundColor);
                            g.fillArc(drawX - this.tileWidth, drawY, this.tileWidth << 1, this.tileHeight << 1, 0, 90);
                        } else if (this.tileMap[row][col] == 13) {
                            g.setClip(drawX, drawY, this.tileWidth, this.tileHeight);
                            g.setColor(0x0A97F9);
                            g.fillRect(drawX, drawY, this.tileWidth, this.tileHeight);
                            g.setColor(this.backgroundColor);
                            g.fillArc(drawX, drawY, this.tileWidth << 1, this.tileHeight << 1, 90, 90);
                        } else if (this.tileMap[row][col] == 15) {
                            g.setColor(0x0A97F9);
                            g.fillRect(drawX, drawY, this.tileWidth, this.tileHeight);

                            if (this.tileImages[16] != null) {
                                g.drawImage(this.tileImages[16], drawX, drawY, Graphics.TOP | Graphics.LEFT);
                            }
                        } else if (this.tileMap[row][col] == 101) {
                            // The tree (101) is anchored by its bottom edge near the row's foot
                            // line and centred on the cell, offset 6 pixels right.
                            if (this.tileImages[0] != null) {
                                int by = ((row * this.tileHeight) - this.tileImages[0].getHeight()) + (this.tileHeight >> 1) - 5;
                                drawX = (col * this.tileWidth) - (this.tileImages[0].getWidth() >> 1) + 6;
                                drawY = by;
                                g.drawImage(this.tileImages[0], this.mapOffsetX + (drawX + xOff), this.mapOffsetY + (drawY + yOff), Graphics.TOP | Graphics.LEFT);
                            }
                        } else if (this.tileMap[row][col] >= 102 && this.tileMap[row][col] <= 114) {
                            // Codes 102 to 114 map to tileImages[code - 101], e.g. 107 draws slot
                            // 6, the first people image; the image is raised by two thirds of its
                            // height so its base sits in the cell.
                            int imageIndex = this.tileMap[row][col] - 101;

                            if (this.tileImages[imageIndex] != null) {
                                drawX = col * this.tileWidth;
                                drawY = (row * this.tileHeight) - (2 * (this.tileImages[imageIndex].getHeight() / 3));

                                if (((this.mapOffsetX + (drawX + xOff)) < width) && ((this.mapOffsetY + (drawY + yOff)) < height)) {
                                    g.setClip(this.mapOffsetX + (drawX + xOff), this.mapOffsetY + (drawY + yOff), this.tileImages[imageIndex].getWidth(), this.tileImages[imageIndex].getHeight());
                                    g.drawImage(this.tileImages[imageIndex], this.mapOffsetX + (drawX + xOff), this.mapOffsetY + (drawY + yOff), Graphics.TOP | Graphics.LEFT);
                                }
                            }
                        } else if ((this.tileMap[row][col] >= 200) && (this.tileMap[row][col] <= 210)) {
                            // tiles 200-210 draw nothing
                        } else if (this.tileMap[row][col] == 628) {
                            if (this.tileImages[17] != null) {
                                g.setColor(0x00);

                                if ((drawX < width) && (drawY < height)) {
                                    // 628 and 629 both draw slot 17 through a 20-pixel-wide clip:
                                    // 628 shifts the image left by half its width, 629 does not,
                                    // so each shows a different part of it.
                                    g.setClip(drawX, drawY, 20, this.tileImages[17].getHeight());
                                    g.drawImage(this.tileImages[17], drawX - (this.tileImages[17].getWidth() >> 1), drawY, Graphics.TOP | Graphics.LEFT);
                                }
                            }
                        } else if (this.tileMap[row][col] == 629) {
                            if (this.tileImages[17] != null) {
                                g.setColor(0x00);

                                if ((drawX < width) && (drawY < height)) {
                                    g.setClip(drawX, drawY, 20, this.tileImages[17].getHeight());
                                    g.drawImage(this.tileImages[17], drawX, drawY, Graphics.TOP | Graphics.LEFT);
                                }
                            }
                        } else if (this.tileMap[row][col] == 666) {
                            int imageIndex = 14;

                            if (this.tileImages[imageIndex] != null) {
                                drawX = col * this.tileWidth;
                                // The stage picture at 666 is bottom-aligned half a row below the
                                // row's top.
                                drawY = (row * this.tileHeight) - this.tileImages[imageIndex].getHeight() + (this.tileHeight >> 1);

                                if (((this.mapOffsetX + (drawX + xOff)) < width) && ((this.mapOffsetY + (drawY + yOff)) < height)) {
                                    g.setClip(this.mapOffsetX + (drawX + xOff), this.mapOffsetY + (drawY + yOff), this.tileImages[imageIndex].getWidth(), this.tileImages[imageIndex].getHeight());
                                    g.drawImage(this.tileImages[imageIndex], this.mapOffsetX + (drawX + xOff), this.mapOffsetY + (drawY + yOff), Graphics.TOP | Graphics.LEFT);
                                }
                            }
                        }

                        // Clip is reset after each tile because several branches narrow it.
                        g.setClip(0, 0, this.getWidth(), this.getHeight());
                    } else if (this.tileMap[row][col] == -1) {
                        drawX = (col * this.tileWidth);
                        drawY = ((row * this.tileHeight) - (this.tileHeight >> 1));
                        g.drawImage(this.stageImage, (this.mapOffsetX + drawX) + (xOff - this.tileWidth), this.mapOffsetY + (drawY + yOff), Graphics.TOP | Graphics.LEFT);
                    }
                }

                // Walks the list from its end, so with the list sorted by descending y the lower
                // actors in a row draw last and on top.
                for (int i = this.sprites.size() - 1; i >= 0; i--) {
                    Actor av = (Actor) this.sprites.elementAt(i);
                    int spriteRow = av.row;
                    int spriteCol = av.col;

                    if ((spriteRow == row) && (spriteCol >= colStart) && (spriteCol < colEnd)) {
                        Image[] images = av.getImages();

                        if (images != null) {
                            // Sprite position: x starts a third of the frame width left of pixelX,
                            // and the frame's bottom sits on pixelY.
                            int drawX = this.mapOffsetX + av.pixelX - (av.getWidth() / 3);
                            int footY = this.mapOffsetY + av.pixelY;
                            int drawY = footY - av.getHeight();
                            int tileTopY = footY - this.tileHeight;
                            // bx picks the animation column and by the facing row (direction 1 is
                            // the top row); the sheet is drawn shifted by both under a one-frame
                            // clip.
                            int bx = av.animFrame * av.getWidth();
                            int by = (av.direction - 1) * av.getHeight();

                            if (av.type == 5) {
                                // Type 5 actors take their sheet column from their label, which
                                // must therefore hold an integer.
                                bx = Integer.parseInt(av.label);
                                g.setColor(0x00);
                            }

                            drawX += xOff;
                            drawY += yOff;

                            if (drawX < width && drawY < height) {
                                g.setClip(drawX, drawY, av.getWidth(), av.getHeight());

                                // Actors with chasesPlayer set skip every other frame while the
                                // player is stunned or while blinking is set, which makes them
                                // flicker.
                                if (av.chasesPlayer) {
                                    if (this.player.stunnedUntil > this.now) {
                                        if (this.animFrame % 2 == 0) {
                                            g.drawImage(images[0], drawX - bx, drawY - by, Graphics.TOP | Graphics.LEFT);
                                        }
                                    } else if (!this.blinking || this.animFrame % 2 == 0) {
                                        g.drawImage(images[0], drawX - bx, drawY - by, Graphics.TOP | Graphics.LEFT);
                                    }
                                } else {
                                    g.drawImage(images[0], drawX - bx, drawY - by, Graphics.TOP | Graphics.LEFT);
                                    int timer = av.getTimerPercent();

                                    if (!av.isPaused()) {
                                        // A running timer adds a small bar above the actor, 10
                                        // pixels wide, filled to getTimerPercent pixels, with the
                                        // lit arrow above it.
                                        if (timer >= 0) {
                                            drawX += ((av.getWidth() >> 1)) - 5;
                                            g.setClip(drawX, drawY - 4, 11, 3);
                                            g.setColor(0, 0, 0);
                                            g.drawRect(drawX, drawY - 4, 10, 2);
                                            g.fillRect(drawX, drawY - 4, av.getTimerPercent(), 2);
                                            g.setClip(0, 0, width, height);
                                            g.drawImage(this.arrowOnImage, drawX - 2, drawY - this.arrowOnImage.getHeight() - 2 - 3, Graphics.TOP | Graphics.LEFT);
                                        } else if (av.type == 0) {
                                            drawX += ((av.getWidth() >> 1)) - 5;
                                            g.setClip(0, 0, width, height);
                                            g.drawImage(this.arrowOffImage, drawX - 2, drawY - this.arrowOffImage.getHeight() - 2 - 3 + this.animTick, Graphics.TOP | Graphics.LEFT);
                                        }
                                    }
                                }

                                // A type 4 actor with timerEnd above 0 shows smoke: the strip has
                                // four frames side by side and animTick picks which quarter shows.
                                if (av.timerEnd > 0 && av.type == 4) {
                                    g.setClip(drawX, drawY - this.tileHeight + 3, this.tileImages[20].getWidth() >> 2, this.tileImages[20].getHeight());
                                    g.drawImage(this.tileImages[20], drawX - this.animTick * (this.tileImages[20].getWidth() >> 2), drawY - this.tileHeight + 3, Graphics.TOP | Graphics.LEFT);
                                } else if (this.selectedSprite == av) {
                                    g.setClip(0, 0, width, height);
                                    g.drawImage(this.selectionImage, drawX - (this.selectionImage.getWidth() >> 1) + 2, drawY - this.selectionImage.getHeight() + 4, Graphics.TOP | Graphics.LEFT);
                                }

                                g.setClip(0, 0, width, height);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        g.setClip(0, 0, width, height);
        g.drawImage(this.topImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        UiUtil.fontThin.drawString(g, this.timeText, 3, 2);
        // The count is membersFound out of directions.length.
        String foundText = GameStrings.formatTwo("Members $0 of $1", Integer.toString(this.membersFound), Integer.toString(this.directions.length));
        UiUtil.fontThin.drawString(g, foundText, this.getWidth() - UiUtil.fontThin.stringWidth(foundText) - 5, 2);

        if (this.effects.size() > 0) {
            for (int i = 0; i < this.effects.size(); i++) {
                Effect ef = (Effect) this.effects.elementAt(i);
                // Effects are stored in world coordinates and shifted by the camera and the same
                // 26-pixel offset as the map.
                g.drawImage(this.effectImages[ef.type], xOff + this.mapOffsetX + ef.x, yOff + this.mapOffsetY + ef.y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /** Runs the pause-menu item currently highlighted. */
    private void handleFire() {
        // Item order: 0 resume, 1 toggle sound, 2 open help, 3 ask to quit; other indices do
        // nothing.
        switch (this.menuIndex) {
            case 0:
                this.resumeGame();
                break;
            case 1:
                UiUtil.toggleSound();
                break;
            case 2:
                this.showingScroll = true;
                break;
            case 3:
                this.showingConfirm = true;
                break;
        }
    }

    /**
     * Handles soft keys, pause-menu navigation and the held
     * movement keys.
     *
     * @param keyCode raw key code from the platform
     */
    public void keyPressed(int keyCode) {
        if (UiUtil.isLeftSoftKey(keyCode)) {
            if (this.state == FestivalScreen.STATE_INTRO) {
                this.startGame();

                return;
            }

            if (this.state == FestivalScreen.STATE_FINISHED) {
                // From the results screen the left soft key leaves for the main menu without
                // calling reset.
                this.game.showMenu(0);

                return;
            }

            if (this.state == FestivalScreen.STATE_PAUSED) {
                // While the quit prompt is up, the left soft key confirms and leaves; otherwise it
                // acts on the highlighted item like fire.
                if (this.showingConfirm) {
                    UiUtil.playWoodblockLow();
                    this.game.showMenu(0);
                } else {
                    this.handleFire();
                }
            }
        } else if (UiUtil.isRightSoftKey(keyCode)) {
            // In the pause menu the right soft key closes the prompt or help view but does nothing
            // on the main menu list; resuming is done with menu item 0.
            if (this.state == FestivalScreen.STATE_PAUSED) {
                if (this.showingConfirm) {
                    this.showingConfirm = false;
                } else if (this.showingScroll) {
                    this.showingScroll = false;
                    this.scrollOffset = 0;
                    this.scrollAtEnd = false;
                }
            } else if (this.state == FestivalScreen.STATE_PLAYING) {
                this.pauseGame();
            }

            // Returns here so the right soft key never changes the hold flags.
            return;
        }

        int action = this.getGameAction(keyCode);

        if (this.state == FestivalScreen.STATE_PAUSED) {
            // Up and down scroll the help text, or move through the menu list, stopping at the
            // first and last items; they do nothing while the quit prompt is up.
            if ((keyCode == Canvas.KEY_NUM2) || (action == Canvas.UP)) {
                if (this.showingScroll) {
                    if (this.scrollOffset > 0) {
                        this.scrollOffset--;
                    }
                } else if (!this.showingConfirm) {
                    if (this.menuIndex > 0) {
                        this.menuIndex--;
                    }
                }
            } else if ((keyCode == Canvas.KEY_NUM8) || (action == Canvas.DOWN)) {
                if (this.showingScroll) {
                    // The help text scrolls down only while the last draw ran out of room, which
                    // stops scrolling once the end is visible.
                    if (this.scrollAtEnd) {
                        this.scrollOffset++;
                    }
                } else if (!this.showingConfirm) {
                    if (this.menuIndex < GameStrings.pauseMenuItems.length - 1) {
                        this.menuIndex++;
                    }
                }
            } else if ((keyCode == Canvas.KEY_NUM5) || (action == Canvas.FIRE)) {
                if (this.showingConfirm) {
                    UiUtil.playWoodblockLow();
                    this.game.showMenu(0);
                } else {
                    this.handleFire();
                }
            }
        } else if ((keyCode == Canvas.KEY_NUM5) || (action == Canvas.FIRE)) {
            if (this.state == FestivalScreen.STATE_INTRO) {
                this.startGame();

                return;
            } else if (this.state == FestivalScreen.STATE_FINISHED) {
                this.game.showMenu(0);

                return;
            }
        }

        // Any key press that reaches here stops the blinking flicker.
        this.blinking = false;

        if (!this.inputLocked) {
            // Each direction key sets its own flag and clears the other three, so only one
            // direction is held at a time.
            if ((keyCode == Canvas.KEY_NUM4) || (action == Canvas.LEFT)) {
                this.holdLeft = true;
                this.holdRight = false;
                this.holdUp = false;
                this.holdDown = false;
            }

            if ((keyCode == Canvas.KEY_NUM6) || (action == Canvas.RIGHT)) {
                this.holdRight = true;
                this.holdLeft = false;
                this.holdUp = false;
                this.holdDown = false;
            }

            if ((keyCode == Canvas.KEY_NUM2) || (action == Canvas.UP)) {
                this.holdUp = true;
                this.holdLeft = false;
                this.holdRight = false;
                this.holdDown = false;
            }

            if ((keyCode == Canvas.KEY_NUM8) || (action == Canvas.DOWN)) {
                this.holdDown = true;
                this.holdUp = false;
                this.holdLeft = false;
                this.holdRight = false;
            }
        }
    }

    /** Stops any movement when the key is released so motion ends cleanly. */
    public void keyReleased(int keyCode) {
        // Releasing any key clears all four flags, whichever key was pressed.
        this.holdLeft = false;
        this.holdRight = false;
        this.holdUp = false;
        this.holdDown = false;
    }

    /** Formats elapsed milliseconds as a MM:SS.cc string for the HUD. */
    public String formatTime(long time) {
        if (time < 0) {
            return "00:00:00";
        }

        int t = (int) time / 1000;
        int min = t / 60;
        int sec = t - (min * 60);
        long mil = (time - ((sec + (min * 60)) * 1000)) / 10;

        return (min < 10 ? "0" + min : "" + min) + ":" + (sec < 10 ? "0" + sec : "" + sec) + "." + (mil < 10 ? "0" + mil : "" + mil);
    }

    /** Simple debug log. */
    public void log(Object msg) {
        System.out.println(msg);
    }

    /** Lifecycle hook; nothing to do on start. */
    public void onStart() {
    }

    /** Lifecycle hook; pauses the run. */
    public void onStop() {
        this.pauseGame();
    }

    /** Pauses game logic and shows the pause menu. */
    public void pauseGame() {
        // Only a playing run can pause. Running band member timers are frozen and the wall clock
        // is noted so resumeGame can shift every time by the pause length.
        if (this.state == FestivalScreen.STATE_PLAYING) {
            Actor actor = null;

            for (int i = 0; i < this.sprites.size(); i++) {
                actor = (Actor) this.sprites.elementAt(i);

                if (actor.type == 0 && actor.getTimerPercent() > 0) {
                    actor.freezeTimer();
                }
            }

            this.pauseStart = System.currentTimeMillis();
            this.previousState = this.state;
            this.state = FestivalScreen.STATE_PAUSED;
        }
    }

    /** Resumes game logic from the pause menu, shifting timers by the paused time. */
    public void resumeGame() {
        // Shifting startTime forward by the pause keeps it out of the run time, e.g. a 5000 ms
        // pause moves startTime 5000 ms later.
        long paused = System.currentTimeMillis() - this.pauseStart;
        // Clearing pauseStart lets update show the live clock again.
        this.pauseStart = -1;
        this.startTime += paused;
        Actor actor = null;

        for (int i = 0; i < this.sprites.size(); i++) {
            actor = (Actor) this.sprites.elementAt(i);

            // Only type 0 actors with a timer above 0 are resumed, the same test pauseGame used to
            // freeze them.
            if (actor.type == 0 && actor.getTimerPercent() > 0) {
                actor.resumeTimer(paused);
            }
        }

        if (this.hitActive == 1) {
            this.hitUntil += paused;
        }

        // previousState is set by pauseGame to STATE_PLAYING, so a resume always returns to play.
        this.state = this.previousState;
    }

    /** Plays the success jingle. */
    public void playSuccessJingle() {
        UiUtil.playSound("success2.mid", "audio/midi");
    }

}
