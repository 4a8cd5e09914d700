import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import com.nokia.mid.ui.DirectUtils;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

/**
 * Runnable is implemented for the game loop: the constructor starts a thread on run(), which
 * drives updateGame and the repaints, while keyPressed, keyReleased, hideNotify, showNotify and
 * paint are called by the platform and share the same fields with that loop.
 */
public class GameCanvas extends FullCanvas implements Runnable {
   private static final int TILE_SIZE = 16;            // side length of one map tile, in pixels
   private static final int MAX_SQUAD_SIZE = 16,       // number of actor slots
         ACTOR_WALK_RATE = 4,                          // frames per walking step
         LOCATION_E = 15,                              // layer-2 value marking an event tile
         DIR_UP = 0,
         DIR_DOWN = 1,
         DIR_LEFT = 2,
         DIR_RIGHT = 3,
         MAP_LAYER_COUNT = 3,
         LAYER_2 = 2,
         LAYER_0 = 0;
    /**
     * Logical code of the last key press as mapped by keyPressed: 2, 4, 6 and 8 for up, down, left
     * and right, 5 for the centre key, 9 and 10 for the two soft keys, 11 for '#', 12 for '*', or
     * the raw character code of a digit that has no direction. Handlers read it once and clear it
     * through resetInput, so a single press is seen by a single frame.
     */
    public int pressedKey;
    /**
     * Logical code of the last released direction key. keyReleased stores it only while nextState
     * is 3, and updateFrame reads it to end a walk at the next step boundary.
     */
    public int releasedKey = 0;
    /**
     * Gates the in-battle cheat check in keyPressed and the printing in debugLog; no method here
     * ever sets it to false.
     */
    public boolean running = true;
    public String[] menuItems2 = null;
    /**
     * Map width in tiles, read as a signed byte from the map resource, so a map is at most 127
     * tiles wide. Together with mapHeight it sizes mapLayers and mapImage, and it bounds every
     * column loop and clamp.
     */
    private byte mapCols;
    /**
     * Map height in tiles, read right after mapCols. Camera clamping, the step checks in tryStep
     * and the tile loops in drawBackground all use it as the row count.
     */
    private byte mapHeight;
    /**
     * Off-screen image of the whole map, mapCols * 16 by mapHeight * 16 pixels. drawBackground
     * renders the tiles into it through mapGraphics and then copies it to the screen at the camera
     * offset.
     */
    private Image mapImage = null;
    private Graphics mapGraphics = null;
    /**
     * Set whenever the tile layers or the map change, so the next drawBackground repaints every
     * tile into mapImage; drawBackground clears it again after that repaint.
     */
    private boolean needRedraw = true;
    /**
     * Tile data indexed [layer][column][row]. Layers 0 and 1 hold tile-sheet numbers that
     * drawBackground draws, and layer 2 holds the wall bits that tryStep tests, with LOCATION_E
     * marking event tiles and tiles occupied by actors.
     */
    private byte[][][] mapLayers;
    /**
     * Six entries; enterMap limits tilesetIndex to this length.
     */
    public static final int[] tilesetColors = {7592276, 5076443, 0, 8834366, 0, 8834366};
    /**
     * Tile sheet of the current tileset, loaded by loadMap from /m<tilesetIndex>.png and dropped
     * again by releaseMap; static, so one sheet is held at a time.
     */
    public static Image tileSheet = null;
    /**
     * Number of 16-pixel tile columns in tileSheet, which drawBackground uses to turn a tile
     * number into a sheet row and column.
     */
    public int tilesPerRow;
    /**
     * Sizes of encounterCells, eventTiles and stepOnCells. loadMap counts them while sorting the
     * map's event entries, and the search loops in tryStep and updateFrame stop at these counts.
     */
    public byte encounterCount = 0;
    public byte eventTileCount = 0;
    /**
     * Row capacity of stepOnCells in both loadMap and addStepOn; the number of step-on triggers on
     * a map must stay at or below it.
     */
    public byte maxStepOns = 20;
    public byte stepOnCount = 0;
    /**
     * One {row, column} pair per random-encounter cell of the current map. tryStep overwrites an
     * entry with -1 once it fires, so each encounter happens at most once per map load.
     */
    public byte[][] encounterCells;
    /**
     * Event tiles of the current map as {row, column, script entry}. The centre key in updateFrame
     * looks up the tile in front of the actor here before it tries the actors standing on that
     * tile.
     */
    public byte[][] eventTiles;
    /**
     * Step-on triggers as {row, column, script entry}. tryStep fires an entry whose script entry
     * is above 0 when the actor steps onto its cell; cancelStepOn disables an entry by setting its
     * script entry to -1.
     */
    public byte[][] stepOnCells;
    /**
     * Row and column, in that order, of the step-on cell that fired last, or -1 for none. tryStep
     * compares against it so the same cell lets the actor pass on the next try, and only fires
     * again after the actor has stepped onto a plain cell.
     */
    public byte[] lastStepOn = new byte[2];
    public boolean loaded = false;
    /**
     * Script entry of the step-on cell that tryStep matched last; updateFrame passes it to
     * seekScript when tryStep returns 0.
     */
    public byte stepOnEntry = -1;
    /**
     * Screen size in pixels. The constructor fixes it at 176 by 208 before computeLayout derives
     * the panel layout, and every screen draws against these values.
     */
    private static int screenWidth;
    private static int screenHeight;
    /**
     * Text of the current help page wrapped to the screen width, recomputed whenever updateHelp
     * changes helpPage and released by clearHelp.
     */
    public String[] helpLines = null;
    public String[][] helpPages = null;
    public int helpPage = 0;
    /**
     * Current screen code, read by both updateGame and paint: 0 black, 1 exit prompt, 3 map
     * walking, 4 help, 5 loading, 6 main menu, 7 battle, 9 saving, 10 intro, 11 title, 12 the
     * pause tab bar, 13 game over and 14 to 17 the four pause tabs.
     */
    public byte nextState;
    /**
     * Screen code that updateHelp returns to when help is closed: 6 when help opened from the main
     * menu and 12 when it opened from the system tab.
     */
    public byte helpReturnState;
    /**
     * Step of the magic tab in handleMagicTab: 1 choose a hero, 2 choose giving or fusing, 3 pick
     * spells, 4 confirm, 5 show the result panel.
     */
    public byte combineStep = 0;
    public byte combineMode = 0;
    /**
     * Step of the item tab in handleItemTab: 1 browse the list, 2 choose a hero, 3 confirm, 4 show
     * a message panel.
     */
    public byte itemStep = 0;
    /**
     * Step that handleMessage copies into itemStep or combineStep once the message panel is
     * dismissed, which decides where the tab flow continues.
     */
    public byte messageReturnStep = 0;
    public int selectedHero = 0;
    public int selectedItem = 0;
    /**
     * Rows of the spells picked in the magic tab, one slot for giving and two for fusing; -1 marks
     * a slot not yet filled, and drawMagicList colours the picked rows green.
     */
    public int[] selectedMagic = null;
    public int selectedMagicCount = 0;
    public String confirmText = null;
    /**
     * Pixel offset of the map's top-left corner from the screen, set by updateCamera and
     * subtracted from every map and actor coordinate when drawing; a negative value centres a map
     * smaller than the screen.
     */
    public int cameraX = 0;
    public int cameraY = 0;
    public int lastCameraX = 0;
    public int lastCameraY = 0;
    /**
     * Direction of the most recent direction key. updateFrame copies it into the actor at the end
     * of a step, so a turn pressed mid-step takes effect on the following step.
     */
    public byte direction = 0;
    public byte flashTimer = 0;
    /**
     * Map sprites by slot, shared with scripts through placeSprite, moveSprite and selectSprite.
     * saveGame stores the tile and direction of slot 0.
     */
    public static Actor[] actors = new Actor[MAX_SQUAD_SIZE];
    /**
     * The two party members by slot. prepareBattle copies them into fighters[0] and fighters[1],
     * so battle code and the pause menus change the same objects.
     */
    public static Fighter[] heroes = new Fighter[2];
    /**
     * Battle slots: 0 and 1 heroes, 2 to 5 enemies. prepareBattle writes each fighter's own slot
     * number into its stats[3], which picks its fighterSlotPos row.
     */
    public static Fighter[] fighters = new Fighter[6];
    /**
     * Actor slot the camera follows in updateCamera, and whose screen position decides whether
     * setMessage puts the dialogue box at the top or the bottom.
     */
    public int focusActor;
    /**
     * Actor slot moved by the keys in updateFrame. placeSprite and moveSprite never mark this
     * slot's tile as occupied.
     */
    private int actorIndex = 0;
    public boolean autoPlay = true;
    public byte toolCount = 0;
    /**
     * Consumable inventory as {item id, count} rows; only the first toolCount rows are valid, and
     * removeTool keeps them contiguous by shifting rows up.
     */
    public byte[][] heroTools = null;
    public byte heroBookCount = 0;
    /**
     * Spell scroll inventory as {item id, count} rows, with the first heroBookCount rows valid;
     * the magic tab consumes fusion scrolls from it through findBook and removeBook.
     */
    public byte[][] heroBooks = null;
    public Image digitSprites = null;
    public Image introImage1 = null;
    public Image introImage2 = null;
    public Image bgImage = null;
    public Image talkImage = null;
    public Image normalItemBg = null;
    public Image selectedImage = null;
    public Image menuTitleImage = null;
    public Image itemBackImage = null;
    public Image logoImage = null;
    public Image pointerImage = null;
    public Image handImage = null;
    /**
     * Sheet of 40-pixel portrait frames. drawMessage picks a face by portraitIndex, and
     * drawPortraits and drawSlot cut hero frames from it by offsetting the image under a clip.
     */
    public Image portraitImage = null;
    public Image studioLogoImage = null;
    /**
     * Four frame images loaded as /frame0.png to /frame3.png at start-up.
     */
    public Image[] frameImages = new Image[4];
    public Image barImage = null;
    public Image tabIconsImage = null;
    public Image arrowImage = null;
    public Image angleImage = null;
    public Image equipImage = null;
    /**
     * Which arrow drawHeroCard highlights: 0 none, 1 the left arrow, 2 the right one.
     * handleHeroTab sets it and drawHeroCard resets it in the same frame's paint, so the highlight
     * lasts a single frame.
     */
    public byte arrowFocus = 0;
    public Image toolIcons = null;
    public Image skillIcons = null;
    public Image bannerImage = null;
    /**
     * Vertical centre of the screen, 104 for the fixed 208-pixel height; drawPanel centres its
     * message band on it.
     */
    public int halfHeight;
    public int textX;
    public int doubleLineHeight;
    public int cachedWidth;
    /**
     * Current half height of the message band. setText and clearText reset it to 0, expandPanel
     * grows it by 2 per call, and it is clamped at panelMaxHalfHeight.
     */
    public int panelHalfHeight;
    public int panelMaxHalfHeight;
    /**
     * Text shown in the message band once the band is fully open; setText sets it and clearText
     * removes it.
     */
    public String panelTitle;
    /**
     * Dialogue text split into lines by wrapText in setMessage; drawMessage shows the two lines
     * starting at lineOffset.
     */
    public String[] textLines;
    public int lineTotal;
    /**
     * Index of the first dialogue line on screen; advanceMessage raises it by 2 per page.
     */
    public int lineOffset;
    public int messageY = 0;
    public int messageX = 0;
    public int messageWidth = 124;
    /**
     * Face shown in the dialogue box: 0 to 5 pick a 40-pixel frame, and 99, which clearMessage
     * also restores, means no face and blanks the screen in setMessage.
     */
    public byte portraitIndex = 0;
    public String[] menuOptions = null;
    /**
     * Entries of the system tab. handleSystemTab's cursor cases 0 to 3 follow this order: save,
     * load, help and the exit prompt.
     */
    public String[] menuItems = {"保存游戏", "读取游戏", "游戏说明", "退出游戏"};
    /**
     * Selected entry of whichever menu is active: the main menu, the pause tab bar, a script
     * choice dialog or the battle menu. setMenu and setupBattleMenu reset it.
     */
    public int menuIndex = 0;
    /**
     * Cursor shared by the system tab, the item list, where it is relative to firstVisibleLine,
     * and the spell list of the magic tab.
     */
    public int cursorIndex = 0;
    public String menuTitle = null;
    /**
     * User's sound setting, chosen at the sound prompt and toggled with '*'. playMusic still
     * records the track while it is false but plays nothing.
     */
    public boolean musicOn = true;
    /**
     * Index into musicFiles of the track that should be playing, or -1 for none. It is kept while
     * sound is off, so resumeMusic and showNotify can restart it.
     */
    public byte musicTrack = -1;
    /**
     * Track that was playing before a battle, restored once by closeBattle after a random battle;
     * -1 when there is nothing to restore.
     */
    public byte musicBeforeBattle = -1;
    /**
     * Small frame counter shared by several screens: the intro timer, the saving screen and the
     * auto-dismiss countdown of expandPanel. setText and clearText reset it to 0 for the panel
     * countdown.
     */
    public byte idleTimer = 0;
    private Thread gameThread = null;
    /**
     * defaultFont is used for wrapped text, smallFont is what paint sets before every screen, and
     * largeFont is only measured to size the give/fuse box.
     */
    public static Font defaultFont = Font.getDefaultFont();
    public static Font smallFont = Font.getFont(0, 0, 8);
    public static Font largeFont = Font.getFont(0, 0, 16);
    /**
     * Height of smallFont, used for line spacing and band heights across the drawing code.
     */
    public static final int fontHeight = smallFont.getHeight();
    /**
     * Width of one Chinese character in smallFont, used to offset the loading text and the help
     * lines.
     */
    public static final int chineseCharWidth = smallFont.stringWidth("我");
    public GameUtil loader = new GameUtil();
    public int fps = 0;
    /**
     * Tick counter raised once per visible frame and kept in the range 1 to 2400. Animations test
     * it modulo 2, 4 or 5 so they run slower than the frame rate.
     */
    public static int blinkTick = 0;
    /**
     * Cleared by hideNotify and by the exit paths, set by showNotify. It is volatile because those
     * calls arrive from the platform while run() reads it on the game thread.
     */
    public volatile boolean visible = true;
    /**
     * Number of the loaded map; loadMap opens the resource named by this number, and saveGame
     * stores it.
     */
    private byte mapNum = 0;
    private byte lastMapNum = 0;
    /**
     * Tileset number: it picks the /m<n>.png sheet in loadMap and the background fill colour in
     * tilesetColors.
     */
    public byte tilesetIndex = 0;
    /**
     * Whether a save record exists. updateMainMenu lets the cursor reach the continue entry only
     * while it is true.
     */
    private boolean hasSave = false;
    /**
     * Set together with visible false to stop the game; run() then calls Main.instance.exit() from
     * its hidden branch.
     */
    public boolean exitRequested = false;
    /**
     * Emotion bubble sprite from the brow resource. drawActors draws it above each actor whose
     * emotion is nonzero, and script command 16 picks its animation.
     */
    private Sprite emotionSprite = null;
    private DirectGraphics directGraphics = null;
    /**
     * Progress of the battle cheat sequence: 48 after '0' is pressed in the battle command menu, 0
     * after any other key.
     */
    public byte cheatState = 0;
    /**
     * Absolute index of the first item list row on screen; lastVisibleLine is the last one, and at
     * most seven rows fit.
     */
    public byte firstVisibleLine = 0;
    public byte lastVisibleLine = 0;
    /**
     * Total rows of the item list, toolCount plus heroBookCount, computed by initItemList.
     */
    public int entryCount = 0;
    /**
     * True while the controlled actor is inside a four-frame step on the map.
     */
    public boolean moving;
    /**
     * When true the walk stops at the end of the current step; direction presses clear it and
     * direction releases set it.
     */
    public boolean stopWalk = false;
    /**
     * Frame within the current step, from 0 to 3. tryStep runs when it is 1, and the step ends
     * when it wraps back to 0.
     */
    public byte walkFrame = 0;
    /**
     * Key pressed during a step, replayed as pressedKey when that step ends; keyPressed clears it
     * on every new press before mapping the key.
     */
    public byte bufferedKey = 0;
    public String loadingText = "";
    /**
     * Number of occupied enemy slots at battle start; checkTeamState compares the count of dead
     * enemies with it, and runAction walks this many slots from 2.
     */
    private byte battleEnemyCount;
    private byte battleHeroCount;
    private int bufferOffset;
    private int exp;
    /**
     * Battle sub-state read by updateBattle and paintBattle: 1 choose attack target, 2 enemy
     * attack, 5 attack animation, 6 settle, 9 apply effects, 10 aim a skill or item, 11 and 12
     * skill animation, 13 result messages, 14 message, 15 command menu, 16 choose the acting hero,
     * 17 escape result.
     */
    public static byte battleState;
    /**
     * Slot of the fighter acting now, 0 to 5, or -1 after every enemy has acted and the heroes'
     * turn starts again.
     */
    private byte activeFighterId = 0;
    /**
     * Slot of the current target: an enemy slot for attacks and one-enemy skills, a hero slot for
     * items and one-ally skills.
     */
    private byte targetSlot = 0;
    /**
     * Side taking its turn in updateAttackTurn: 0 for the heroes, 1 for the enemies.
     */
    private int turnSide = 0;
    /**
     * Whether the acting hero can afford at least one spell; processTurn sets it, setupBattleMenu
     * reads it, and applyEffects clears it.
     */
    public boolean magicUsable = false;
    /**
     * Tick counter for battle animations; paintBattle also raises the damage number one pixel per
     * tick, and setPendingAction resets it.
     */
    public int animTime = 0;
    /**
     * Outcome of the escape command: 0 escaped, 1 failed, -1 nothing pending.
     */
    public byte escapeResult = -1;
    /**
     * Phase of the result messages in battleState 13: 0 victory, 1 item drops, 2 experience, 3
     * defeat.
     */
    public byte battleResult = -1;
    /**
     * Fighter slot whose drop or experience message showRewards shows next.
     */
    public int rewardIndex = 3;
    /**
     * Item id rolled by showRewards for the current enemy; updateBattle adds ids 0 to 6 as tools
     * and 7 to 20 as scrolls.
     */
    public byte dropId = 0;
    /**
     * Fighter slots hit by the current skill, filled by runAction; skillEffects holds one sprite
     * per entry.
     */
    public int[] targetSlots = null;
    /**
     * Skill or item id of the current action, indexing skillTable and skillTexts for skills or
     * itemBonuses and itemTexts for items.
     */
    public byte actionId = 0;
    /**
     * Target kind of the current action: 0 one enemy, 1 all enemies, 2 one ally, 3 all allies, 4
     * an item; applyEffects sets it back to -1.
     */
    public byte actionType = 0;
    /**
     * Stat changes of the current action, as rows whose meaning depends on actionType; for an item
     * it is one row of five values copied from itemBonuses.
     */
    public int[][] actionEffects = null;
    /**
     * One effect sprite per targetSlots entry, animated in battleState 12 and dropped by
     * applyEffects.
     */
    public Sprite[] skillEffects = null;
    /**
     * Whether the battle hint line is drawn; '#' toggles it on any screen.
     */
    public boolean hintOn = true;
    /**
     * Damage or effect amount that paintBattle shows, stored by setPendingAction as a non-negative
     * value and subtracted from the target in updateAttack.
     */
    public int damage = 0;
    /**
     * Follow-up that resolveAction runs when a battle message is dismissed: 0 the skill animation,
     * 1 apply the effects, 2 the target choice.
     */
    public byte messageFollowUp = 0;
    public boolean showDamage = false;
    public byte animSpeed = 4;
    /**
     * Battle backdrop loaded by script command 20 and drawn first by paintBattle.
     */
    public Image backgroundImage = null;
    public Image cardImage = null;
    /**
     * Bar graphic for the HP and MP bars; prepareBattle also uses it as the marker that the battle
     * icons are loaded.
     */
    public Image troughImage = null;
    public Image greyedIcon = null;
    /**
     * Icons of the four top-level battle commands, indexed like menuActions on page 0.
     */
    public Image[] menuIcons = null;
    /**
     * Screen position of each battle slot: the two hero slots on the right and the four enemy
     * slots on the left.
     */
    public static final int[][] fighterSlotPos = new int[][]{{124, 132}, {134, 94}, {55, 98}, {55, 130}, {18, 110}, {18, 139}};
    /**
     * Battle menu page: 0 commands, 1 spells, 2 items.
     */
    public byte menuPage = 0;
    /**
     * Row of the digit sheet used for damage numbers.
     */
    public byte damageStyle = 0;
    /**
     * Number of entries on the current battle menu page.
     */
    public byte menuCount = 4;
    /**
     * Hint texts of the four top-level battle commands, in menuActions order, shown by
     * paintHintLine on page 0.
     */
    public String[] battleMenuLabels = new String[]{"逃跑", "道具", "魔法", "攻击"};
    /**
     * Ids listed on the current battle menu page: command numbers on page 0, with 10 added when an
     * entry is disabled, then skill ids or tool ids on pages 1 and 2.
     */
    public byte[] menuActions = null;
    /**
     * Step of a plain attack in updateAttack: 0 to 2 when a hero attacks, 3 to 5 when an enemy
     * does.
     */
    public byte battlePhase = 0;
    /**
     * 0 for a skill and 1 for an item, set by applyHit; applyEffects adds the skill's cost to the
     * caster when it is 0 and resets it to -1.
     */
    public byte actionBehaviour = -1;
    /**
     * Cursor row in handleMenuInput: 0 and 1 the two heroes' spell rows, 2 the item row, 3 and 4 a
     * hero chosen as item target.
     */
    public int stepCount = 0;
    /**
     * Cell within the dropTable row picked by stepCount: 0 to 4 on the spell rows, 0 to 7 on the
     * item row.
     */
    public int dropValue = 0;
    public int timeLeft = 0;
    /**
     * Description text built by updateInfoText.
     */
    public String hintText = "";
    /**
     * In handleMenuInput it allows items to be used and decides where the back key leads: screen
     * 12 when true, the battle screen 7 when false.
     */
    public boolean canAttack = true;
    /**
     * Rows of ids browsed by handleMenuInput: rows 0 and 1 hold spells, row 2 items, with 7
     * marking an empty item cell.
     */
    public byte[][] dropTable = null;
    /**
     * Width of one frame cut from portraitImage by drawSlot; lineHeight below is its height.
     */
    public int slotWidth = 40;
    public int lineHeight = 40;
    public byte wrapFlag = 0;
    /**
     * Script interpreter state: 1 reading commands, 2 waiting, 3 finished, 4 suspended while a map
     * load or battle takes over, 5 dialogue, 6 moving a sprite, 7 fading, 8 choice menu, 11 notice
     * panel.
     */
    private int scriptState;
    /**
     * Open .gs resource being read; seekScript reopens it for every jump and closeScript closes
     * it.
     */
    private InputStream scriptStream = null;
    /**
     * While true, commands are still read but not executed until command 8 clears it;
     * checkVariable sets it.
     */
    private boolean conditionResult = false;
    /**
     * Number of the script resource, opened as /<scriptNum>.gs by seekScript and stored by
     * saveGame.
     */
    private byte scriptNum = 0;
    /**
     * Direction of the running fade: true closes the screen to black, false opens it from the
     * centre.
     */
    public boolean fading = false;
    public int fadeProgress = 0;
    /**
     * True for a battle started by a script through startFight, false for a random encounter. It
     * decides where closeBattle and a defeat continue, and disables the escape command.
     */
    public boolean scriptedBattle = false;
    /**
     * Paints left in script state 2; drawScript counts it down.
     */
    public byte scriptWait = 0;
    /**
     * Actor slot that a script is moving; updateMovingSprite steps it toward targetPos.
     */
    public byte movingActor = 0;
    /**
     * Destination pixel coordinate on the axis of the scripted move: y for up and down, x for left
     * and right.
     */
    public int targetPos = 0;
    /**
     * When false updateCamera leaves the camera where it is; selectSprite turns it back on.
     */
    public boolean autoScroll = true;
    /**
     * Up to four monster definitions from script command 17, indexed by monster id; defineMonster
     * lists the columns, and column 8 is the drop id used by randomDrop.
     */
    public int[][] monsterStats = null;
    public String[] monsterNames = null;
    /**
     * Reused byte array: the win and lose entries of a scripted fight, or the entry of each option
     * of a choice dialog.
     */
    private byte[] scriptData = null;
    /**
     * Number of options in the current choice dialog; updateScript wraps menuIndex by it.
     */
    private int choiceCount = 0;
    /**
     * Pixel height of the choice dialog, used by paintDialog to centre it vertically.
     */
    private int dialogHeight = 0;
    /**
     * Handle to the princess record store, opened and closed inside each save and load method.
     */
    public RecordStore recordStore = null;
    /**
     * Script variables by name, each held as an Integer; a missing name reads as -1. saveGame
     * writes every value as one byte, so only -128 to 127 survive a save.
     */
    public Hashtable variables = new Hashtable();
    /**
     * Tile position and direction read from the save record, or -1 when nothing is pending;
     * startFade(false) rebuilds actor 0 there.
     */
    public byte savedTileX = -1;
    public byte savedTileY = -1;
    public byte savedDirection = -1;
    /**
     * Gear names indexed by a hero's stats[14] and stats[15], in the same row order as gearTable;
     * drawHeroCard shows them.
     */
    public String[] gearNames = new String[]{"无", "水纹剑", "雷光刃", "红莲刃", "橡木杖", "圣泉杖", "黑翼心", "皮甲", "锁子甲", "钢铁铠", "布袍", "法衣", "黑天鹅"};
    /**
     * There are thirteen rows, one per gearNames entry; row 0 goes with "无" and is all zero.
     */
    public static final byte[][] gearTable = new byte[][]{{0, 0, 0, 0}, {10, 0, 0, 0}, {20, 0, 0, 0}, {30, 0, 0, 0}, {0, 10, 0, 1}, {0, 20, 0, 1}, {0, 30, 0, 1}, {0, 0, 10, 0}, {0, 0, 15, 0}, {0, 0, 20, 0}, {0, 0, 10, 1}, {0, 0, 15, 1}, {0, 0, 20, 1}};
    /**
     * Name and description per item id: 0 to 6 are consumables with an itemBonuses row, 7 to 14
     * scrolls that teach one spell and 15 to 20 fusion scrolls. A scroll's id minus 7 is its skill
     * id, so item 7 teaches skill 0 and item 15 goes with skill 8.
     */
    public static final String[][] itemTexts = new String[][]{
        {"绿莹草", "恢复50点生命值"}, 
        {"蓝莹草", "恢复100点魔法值"}, 
        {"圣灵药", "恢复200点的生命和魔法"}, 
        {"回天药", "恢复300点生命和魔法"}, 
        {"力量药", "永久提高力量5点"}, 
        {"体力药", "永久提高体力5点"}, 
        {"智慧药", "永久提高智力5点"}, 
        {"水球术卷", "习得水球朮"}, 
        {"神镜冰封卷", "习得神镜冰封"}, 
        {"地震术卷", "习得地震朮"}, 
        {"神裂破地卷", "习得神裂破地"}, 
        {"轰雷卷", "习得轰雷"}, 
        {"神天奔雷卷", "习得神天奔雷"}, 
        {"火球术卷", "习得火球朮"}, 
        {"神焰焚灭卷", "习得神焰焚灭"}, 
        {"泥石流卷", "习得泥石流，水地"}, 
        {"风云雷电卷", "习得风云雷电，水风"}, 
        {"寒冰烈火卷", "习得寒冰烈火，水火"}, 
        {"飞沙走石卷", "习得飞沙走石，地风"}, 
        {"地狱火卷", "习得地狱火，地火"}, 
        {"飞天红莲卷", "习得飞天红莲，风火"}
    };
    /**
     * Bonuses of consumables 0 to 6. Columns 0 to 4 are added to stats 1, 2, 5, 6 and 7, the order
     * used by applyItemBonus, applyEffects and handleMenuInput alike.
     */
    public static final short[][] itemBonuses = new short[][]{{50, 0, 0, 0, 0}, {0, 100, 0, 0, 0}, {200, 200, 0, 0, 0}, {300, 300, 0, 0, 0}, {0, 0, 5, 0, 0}, {0, 0, 0, 5, 0}, {0, 0, 0, 0, 5}};
    /**
     * Name and description per skill id; the cards of a hero hold these ids.
     */
    public static final String[][] skillTexts = new String[][]{
        {"水球术", "水，敌单体，MATK10"}, 
        {"神镜 冰封", "水，敌单体，MATK30"}, 
        {"地震术", "地，敌单体，MATK15"}, 
        {"神裂 破地", "地，敌单体，MATK35"}, 
        {"轰雷", "风，敌单体，MATK18"}, 
        {"神天 奔雷", "风，敌单体，MATK38"}, 
        {"火球术", "火，敌单体，MATK20"}, 
        {"神焰 焚灭", "火，敌单体，MATK40"}, 
        {"泥石流", "水地，敌全体，MATK45"}, 
        {"风云雷电", "水风，敌全体，MATK50"}, 
        {"寒冰烈火", "水火，敌全体，MATK55"}, 
        {"飞沙走石", "地风，敌全体，MATK60"}, 
        {"地狱火", "地火，敌全体，MATK65"}, 
        {"飞天红莲", "风火，敌全体，MATK70"}
    };
    /**
     * Sprite resource name of each skill's effect, indexed by skill id; own-side effects in
     * runAction use sk_14 instead.
     */
    public static final String[] skillKeys = new String[]{"sk_0", "sk_1", "sk_2", "sk_3", "sk_4", "sk_5", "sk_6", "sk_7", "sk_8", "sk_9", "sk_10", "sk_11", "sk_12", "sk_13"};
    /**
     * One row per skill id. Column 0 is the element (1 to 4 single, 5 to 10 fused), column 1 the
     * power added in calcDamage, column 2 the change to the caster's stats[2] (its absolute value
     * must not exceed stats[2] to cast), column 3 the target mode (1 one enemy, 2 all enemies) and
     * column 4 the row number plus 7, the matching scroll id.
     */
    public static final byte[][] skillTable = new byte[][]{{1, 10, -8, 1, 7}, {1, 40, -30, 1, 8}, {2, 30, -22, 1, 9}, {2, 50, -35, 1, 10}, {3, 40, -25, 1, 11}, {3, 60, -45, 1, 12}, {4, 25, -15, 1, 13}, {4, 70, -50, 1, 14}, {5, 80, -60, 2, 15}, {6, 80, -60, 2, 16}, {7, 80, -60, 2, 17}, {8, 80, -60, 2, 18}, {9, 85, -70, 2, 19}, {10, 90, -80, 2, 20}};
    /**
     * Percentage multipliers for calcDamage: the row is the target's stats[18] minus one and the
     * column the skill's element minus one, so 150 gives one and a half times the damage and 50
     * half.
     */
    public static final short[][] damageFactors = new short[][]{{100, 100, 150, 50, 100, 75, 75, 150, 75, 75}, {100, 100, 50, 150, 100, 150, 150, 75, 150, 75}, {50, 150, 100, 100, 150, 150, 75, 150, 75, 150}, {150, 50, 100, 100, 150, 75, 150, 75, 150, 150}};
    /**
     * Music resources indexed by track number; this class starts track 1 on the title, 5 in
     * battle, 6 on victory and 7 on defeat.
     */
    public String[] musicFiles;
    /**
     * Offset added to the target's position to place an enemy attacker's overlay, indexed by that
     * attacker's monsterId.
     */
    public static final int[][] fighterOffsets = new int[][]{{-18, 14}, {-18, 14}, {-18, 14}, {-5, -10}, {-18, 14}, {-18, 14}, {-18, 14}};

    /**
     * Puts the fields back to new-game values, with both lastStepOn entries at -1 rather than 0,
     * and rereads hasSave from hasSaveRecord.
     */
    public void resetState() {
        // Both entries of lastStepOn go to -1 so no cell counts as the last trigger on the new
        // map.
        this.lastStepOn[0] = -1;
        this.lastStepOn[1] = -1;
        this.direction = 0;
        this.flashTimer = 0;
        this.encounterCount = 0;
        this.eventTileCount = 0;
        this.stepOnCount = 0;
        this.encounterCells = null;
        this.eventTiles = null;
        this.stepOnCells = null;
        this.lastStepOn[0] = -1;
        this.lastStepOn[0] = -1;
        // Both camera pairs start from the origin; updateCamera sets real values on the first map
        // paint.
        this.cameraX = 0;
        this.cameraY = 0;
        this.lastCameraX = 0;
        this.lastCameraY = 0;
        this.actorIndex = 0;
        this.focusActor = 0;
        this.needRedraw = true;
        this.pressedKey = 0;
        // hasSaveRecord opens the record store, so every reset also refreshes whether the continue
        // entry is reachable.
        this.hasSave = this.hasSaveRecord();
    }

    public GameCanvas() {
        this.musicFiles = new String[]{"/0.mid", "/1.mid", "/2.mid", "/3.mid", "/4.mid", "/5.mid", "/6.mid", "/7.mid", "/8.mid", "/9.mid"};
        this.heroTools = new byte[7][2];
        // resetState runs first so hasSave is known before the main menu is shown.
        this.resetState();
        // The size is fixed here, not read from the canvas, and computeLayout must run after these
        // two lines because it derives the panel centre and width from them.
        screenWidth = 176;
        screenHeight = 208;
        this.computeLayout();
        this.loadImages();
        this.loadBrow();
        // Screen 10 is the intro; nextState is set before the thread starts so the very first
        // frame shows it.
        this.nextState = 10;
        // The loop thread is started last, so every image and field is in place when run() first
        // calls updateGame.
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    /**
     * Loads the images used on many screens once at start-up; the two intro images are dropped
     * again in startTitle, while map, menu and battle art is loaded later when needed.
     */
    public void loadImages() {
        this.introImage1 = GameUtil.loadImage("/MoInternet.png");
        this.introImage2 = GameUtil.loadImage("/MoSoftStar.png");
        this.digitSprites = GameUtil.loadImage("/number.png");
        this.talkImage = GameUtil.loadImage("/talk.png");
        this.normalItemBg = GameUtil.loadImage("/select.png");
        this.selectedImage = GameUtil.loadImage("/selected.png");
        this.menuTitleImage = GameUtil.loadImage("/title.png");
        this.toolIcons = GameUtil.loadImage("/tool.png");
        this.skillIcons = GameUtil.loadImage("/skill.png");
        this.cardImage = GameUtil.loadImage("/card.png");
        this.bannerImage = GameUtil.loadImage("/empty.png");
        this.pointerImage = GameUtil.loadImage("/f_h.png");
        this.handImage = GameUtil.loadImage("/hand.png");
        this.portraitImage = GameUtil.loadImage("/head.png");
        for (int i = 0; i < this.frameImages.length; ++i) {
            this.frameImages[i] = GameUtil.loadImage("/frame" + i + ".png");
        }
    }

    /**
     * Reloads the pause-menu art each time the menu opens from the map; setting each field to null
     * first releases the old image before the new one is decoded.
     */
    public void loadMenuImages() {
        this.tabIconsImage = null;
        this.tabIconsImage = GameUtil.loadImage("/word.png");
        this.arrowImage = null;
        this.arrowImage = GameUtil.loadImage("/arrow.png");
        this.equipImage = null;
        this.equipImage = GameUtil.loadImage("/equip.png");
        this.angleImage = null;
        this.angleImage = GameUtil.loadImage("/angle.png");
    }

    /**
     * A negative track is ignored. The track is recorded even with sound off, so resumeMusic can
     * start it later; n must be below musicFiles.length, which is 10.
     */
    public void playMusic(int n, boolean b) {
        if (n < 0) {
            return;
        }
        this.musicTrack = (byte)n;
        if (this.musicOn) {
            this.loader.playMusic(this.musicFiles[n], b);
        }
    }

    /**
     * Acts as the sound switch: unlike clearMusic it keeps musicTrack and turns musicOn off.
     */
    public void stopMusic() {
        this.loader.stopMusic();
        this.musicOn = false;
    }

    /**
     * Turns sound on and restarts the recorded track, if there is one.
     */
    public void resumeMusic() {
        this.musicOn = true;
        if (this.musicTrack >= 0) {
            this.playMusic(this.musicTrack, true);
        }
    }

    /**
     * Forgets the current track but keeps the sound setting, so neither resumeMusic nor showNotify
     * restarts it.
     */
    public void clearMusic() {
        this.musicTrack = -1;
        this.loader.stopMusic();
    }

    /**
     * A new game starts at entry 0 of script 99; setScriptNum only records the number and state,
     * and seekScript opens the resource.
     */
    public void startNewGame() {
        this.clearCaches();
        // Clearing conditionResult keeps a skip left over from an earlier script from hiding the
        // first commands.
        this.conditionResult = false;
        this.setScriptNum((byte)99);
        this.seekScript((byte)0);
    }

    /**
     * Empties every character slot and puts the world back to a blank start before a new or loaded
     * game.
     */
    public void clearCaches() {
        for (int i = 0; i < GameCanvas.heroes.length; ++i) {
            GameCanvas.heroes[i] = null;
        }
        for (int j = 0; j < GameCanvas.actors.length; ++j) {
            GameCanvas.actors[j] = null;
        }
        for (int k = 0; k < GameCanvas.fighters.length; ++k) {
            GameCanvas.fighters[k] = null;
        }
        // resetUnits empties both inventories.
        this.resetUnits();
        this.mapNum = 100;
        this.scriptNum = 100;
        this.tilesetIndex = 0;
        this.savedTileX = -1;
        this.savedTileY = -1;
        this.savedDirection = -1;
        this.focusActor = 0;
        this.actorIndex = 0;
        this.autoPlay = true;
        // Screen 0 paints black until a script picks a screen.
        this.nextState = 0;
        GameCanvas.battleState = 0;
    }

    /**
     * mapNum and scriptNum hold the two numbers passed in, which go on to loadMap and setScriptNum.
     * The previous mapNum is kept in lastMapNum. Both are cast to byte, so values above 127
     * wrap negative.
     */
    public void enterMap(final int mapNum, final int scriptNum, int tilesetIndex) {
        // Screen 5 paints the loading text and stays until a later script command moves nextState
        // on.
        this.nextState = 5;
        this.lastMapNum = this.mapNum;
        this.mapNum = (byte)mapNum;
        this.scriptNum = (byte)scriptNum;
        // tilesetIndex values at or above tilesetColors.length (6) fall back to 0; negative values
        // pass through unchanged.
        if (tilesetIndex < GameCanvas.tilesetColors.length) {
            this.tilesetIndex = (byte)tilesetIndex;
        }
        else {
            this.tilesetIndex = 0;
        }
        // loadMap reads tilesetIndex, so it has to be set before this call.
        this.loadMap(this.mapNum);
        this.conditionResult = false;
        // setScriptNum records the map's script, and seekScript opens it at entry 0.
        this.setScriptNum(this.scriptNum);
        this.seekScript((byte)0);
    }

    public void continueGame() {
        // clearCaches must run before loadGame, or its defaults (mapNum and scriptNum 100,
        // tilesetIndex 0) would overwrite the loaded values. enterMap then uses whatever is
        // current after loading.
        this.clearCaches();
        this.loadGame();
        this.enterMap(this.mapNum, this.scriptNum, this.tilesetIndex);
    }

    /**
     * Full reset used on game over and when quitting to the title: empties every slot, the script
     * variables and the battle bar image.
     */
    public void clearAll() {
        // The bounds 2 and 6 equal the lengths of heroes and fighters and must change with them.
        for (int i = 0; i < 2; ++i) {
            GameCanvas.heroes[i] = null;
        }
        for (int j = 0; j < MAX_SQUAD_SIZE; ++j) {
            GameCanvas.actors[j] = null;
        }
        for (int k = 0; k < 6; ++k) {
            GameCanvas.fighters[k] = null;
        }
        // The old table is replaced rather than cleared, so any holder of the previous table keeps
        // its entries.
        this.variables = null;
        this.variables = new Hashtable();
        // releaseTrough makes the next prepareBattle reload every battle icon.
        this.releaseTrough();
    }

    /**
     * Stops playback without touching musicOn or musicTrack, so showNotify can resume the same
     * track. Clearing visible also halts the run loop's update and paint.
     */
    public void hideNotify() {
        this.visible = false;
        this.loader.stopMusic();
    }

    /**
     * resumeMusic is only called while musicOn is still true, so a player who muted the sound
     * stays muted after the canvas returns.
     */
    public void showNotify() {
        this.visible = true;
        if (this.musicOn) {
            this.resumeMusic();
        }
    }

    @Override
    public void run() {
        // Each visible pass is one frame: advance blinkTick, run one update, repaint and wait for
        // the paint, then sleep so a frame lasts at least 60 ms.
        while (true) {
            if (this.visible) {
                if (GameCanvas.blinkTick == 2400) {
                    GameCanvas.blinkTick = 0;
                }
                GameCanvas.blinkTick++;
                final long currentTimeMillis = System.currentTimeMillis();
                this.updateGame();
                this.repaint();
                // serviceRepaints returns only after the pending paint has run, so one frame's
                // update and paint do not overlap.
                this.serviceRepaints();
                final int n = (int)(System.currentTimeMillis() - currentTimeMillis);
                try {
                    if (n < 60) {
                        Thread.sleep(60 - n);
                    }
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Example: a frame whose work took 20 ms sleeps 40 ms, the elapsed time is 60 ms
                // and fps becomes 1000 / 60 = 16.
                this.fps = (int)(1000L / (System.currentTimeMillis() - currentTimeMillis));
                continue;
            }
            // While the canvas is hidden the loop does no update or paint and only polls
            // exitRequested. Exit is never checked while visible is true.
            if (!this.exitRequested) {
                continue;
            }
            // Reached only after exitRequested was set while the canvas was hidden; the loop ends
            // after calling exit.
            Main.instance.exit();
            return;
        }
    }

    /**
     * Maps the platform key code into pressedKey, then runs the battle cheat check on the result.
     */
    public void keyPressed(final int n) {
        // A new press cancels any key buffered during a walking step.
        this.bufferedKey = 0;
        // While scriptState is 1 no key is mapped, so pressedKey keeps its previous value and the
        // cheat check below still runs on it.
        if (this.scriptState != 1) {
            // Arrow and soft keys on this canvas arrive as negative codes, digits as character
            // codes 48 to 57. Taking the absolute value lets both share one switch, so up arrow
            // (-1) and '2' (50) both give pressedKey 2, with directions laid out as on a keypad: 2,
            // 8, 4, 6 and 5.
            final int abs = Math.abs(n);
            switch (abs) {
                case 1:
                case 50: {
                    this.pressedKey = 2;
                    break;
                }
                case 2:
                case 56: {
                    this.pressedKey = 4;
                    break;
                }
                case 3:
                case 52: {
                    this.pressedKey = 6;
                    break;
                }
                case 4:
                case 54: {
                    this.pressedKey = 8;
                    break;
                }
                case 5:
                case 53: {
                    this.pressedKey = 5;
                    break;
                }
                case 6: {
                    this.pressedKey = 9;
                    break;
                }
                case 7: {
                    this.pressedKey = 10;
                    break;
                }
                case 35: {
                    this.pressedKey = 11;
                    break;
                }
                case 42: {
                    this.pressedKey = 12;
                    break;
                }
                // Digits without a direction keep their raw code as pressedKey, which the cheat
                // check below compares against 48, 55 and 57.
                case 48:
                case 49:
                case 51:
                case 55:
                case 57: {
                    this.pressedKey = abs;
                    break;
                }
            }
        }
        if (this.pressedKey >= 0) {
            if (this.running) {
                // in battle, 0 followed by 9 or 7 triggers a cheat
                if (this.nextState == 7 && GameCanvas.battleState == 15) {
                    if (this.pressedKey == 48) {
                        this.cheatState = 48;
                    }
                    else if (this.pressedKey == 57) {
                        if (this.cheatState == 48) {
                            for (int i = 0; i < 2; ++i) {
                                if (GameCanvas.heroes[i] != null) {
                                    // Each hero's stats[1] is filled up to stats[12], the pair
                                    // that the status bars draw as current against maximum.
                                    GameCanvas.heroes[i].stats[1] = GameCanvas.heroes[i].stats[12];
                                }
                            }
                        }
                        else {
                            this.cheatState = 0;
                        }
                    }
                    else if (this.pressedKey == 55) {
                        if (this.cheatState == 48) {
                            for (int j = 2; j < 6; ++j) {
                                if (GameCanvas.fighters[j] != null) {
                                    // An enemy with stats[1] of -1 is marked dead by settleBattle
                                    // on its next pass, because settleBattle tests for 0 or below.
                                    GameCanvas.fighters[j].stats[1] = -1;
                                }
                            }
                        }
                        else {
                            this.cheatState = 0;
                        }
                    }
                    else {
                        this.cheatState = 0;
                    }
                }
            }
        }
    }

    /**
     * Turns a released direction key into the same logical code keyPressed uses, for updateFrame's
     * stop check; keys not listed keep their absolute code.
     */
    public void keyReleased(int n) {
        // Releases are ignored while scriptState is 1 or 6.
        if (this.scriptState != 1 && this.scriptState != 6) {
            int key = Math.abs(n);
            switch (key) {
                case 1:
                case 50: {
                    key = 2;
                    break;
                }
                case 2:
                case 56: {
                    key = 4;
                    break;
                }
                case 3:
                case 52: {
                    key = 6;
                    break;
                }
                case 4:
                case 54: {
                    key = 8;
                    break;
                }
            }
            // releasedKey only follows releases while nextState is 3.
            if (this.nextState == 3) {
                this.releasedKey = key;
            }
        }
    }


	/**
	 * Called after a handler has read the keys, so one press acts on one frame.
	 */
	public void resetInput() {
		pressedKey = 0;
		releasedKey = 0;
	}


	/**
	 * One frame of game logic, run by the loop before each repaint.
	 */
	public void updateGame() {
		// animateLoading also clears input, so keys pressed on the loading screen are dropped.
		if (nextState == 5) {
			animateLoading();
		}
		// Sound and hint toggles work on every screen because they are handled before the state
		// switch.
		handleSoftKeys();
		// updateScript runs before the switch and clears input in its reading and waiting states,
		// so frames driven by a script ignore the keys.
		updateScript();
		// While scriptState is 1, the regular state machine is skipped entirely.
		if (scriptState == 1) {
			runScriptCommand();
		} else {
			switch (nextState) {
			// Screen 1 is the exit prompt: 9 answers yes and goes back to the title after
			// clearAll, 10 answers no and returns to the map.
			case 1:
				if (pressedKey == 9) {
					clearAll();
					startTitle();
				} else if (pressedKey == 10) {
					nextState = 3;
				}
				resetInput();
				break;
			case 2:
				// Screen 2 hides the canvas and sets exitRequested, which run() acts on in its
				// hidden branch.
				visible = false;
				exitRequested = true;
				break;
			case 3:
				updateFrame();
				break;
			case 4:
				updateHelp();
				break;
			case 6:
				updateMainMenu();
				break;
			case 7:
				updateBattle();
				break;
			case 8:
				System.out.println("QQQQQQQQQQQQ");
				handleMenuInput();
				break;
			case 9:
				updateSaving();
				break;
			case 10:
				updateIntro();
				break;
			case 11:
				updateTitle();
				break;
			case 12:
				handleGameMenu();
				break;
			case 13:
				updateGameOver();
				break;
			case 14:
				handleSystemTab();
				resetInput();
				break;
			case 15:
				handleHeroTab();
				resetInput();
				break;
			case 16:
				handleItemTab();
				resetInput();
				break;
			case 17:
				handleMagicTab();
				resetInput();
				break;
			default:
				break;
			}
		}
	}


	/**
	 * Up or left shows the previous hero and down or right the next, passing over absent or dead
	 * heroes; the back soft key returns to the tab bar.
	 */
	public void handleHeroTab() {
		// arrowFocus records which direction was pressed: 1 for previous, 2 for next.
		if (pressedKey != 2 && pressedKey != 6) {
			if (pressedKey != 4 && pressedKey != 8) {
				if (pressedKey == 10) {
					nextState = 12;
				}
			} else {
				selectedHero = findAliveFighter(selectedHero, true);
				arrowFocus = 2;
			}
		} else {
			selectedHero = findAliveFighter(selectedHero, false);
			arrowFocus = 1;
		}
	}


	/**
	 * Moves the item list window to the top and sizes it for the item tab; the printouts only log
	 * the inventory.
	 */
	public void initItemList() {
		for (int i = 0; i < toolCount; i++) {
			System.out.println(new StringBuffer().append("heroTool[").append(i).append("][0]")
					.append(heroTools[i][0]).toString());
		}
		for (int i = 0; i < heroBookCount; i++) {
			System.out.println(new StringBuffer().append("heroBook[").append(i).append("][0]")
					.append(heroBooks[i][0]).toString());
			System.out.println(new StringBuffer().append("heroBook[").append(i).append("][1]")
					.append(heroBooks[i][1]).toString());
		}
		lastVisibleLine = 0;
		firstVisibleLine = 0;
		// Rows 0 to toolCount - 1 are tools and the following rows scrolls, the same order
		// getItemName and drawItemTab use.
		entryCount = toolCount + heroBookCount;
		if (entryCount > 0) {
			// 每页最多显示7项
			lastVisibleLine = (byte) (firstVisibleLine + (entryCount <= 7 ? entryCount - 1
					: firstVisibleLine + 7 - 1));
		}
	}


	/**
	 * Drives the item tab through itemStep. Step 4 always shows a message panel, and the step
	 * stored with the message decides what follows: 2 to choose a target hero, 1 back to the list.
	 */
	public void handleItemTab() {
		switch (itemStep) {
		case 1:
			if (pressedKey == 2) {
				cursorIndex--;
				if (cursorIndex < 0) {
					cursorIndex = 0;
					firstVisibleLine--;
					if (firstVisibleLine < 0) {
						firstVisibleLine = 0;
					}
				}
				// Example: with ten entries the window always spans seven rows, firstVisibleLine
				// to firstVisibleLine + 6; with four entries it spans rows 0 to 3.
				lastVisibleLine = (byte) (firstVisibleLine + (entryCount <= 7 ? entryCount - 1 : 6));
				break;
			}
			if (pressedKey == 4) {
				cursorIndex++;
				if (cursorIndex <= 6) {
					if (cursorIndex >= entryCount - 1) {
						cursorIndex = entryCount - 1;
					}
				} else if (cursorIndex > 6) {
					cursorIndex = 6;
					if (firstVisibleLine + 7 - 1 < entryCount - 1) {
						firstVisibleLine++;
					}
				}
				lastVisibleLine = (byte) (firstVisibleLine + 7 >= entryCount ? entryCount - 1
						: firstVisibleLine + 7 - 1);
				break;
			}
			if (pressedKey != 9 && pressedKey != 5) {
				if (pressedKey == 10) {
					nextState = 12;
				}
				break;
			}
			// The cursor is relative to the window, so adding firstVisibleLine gives the absolute
			// row; a cursor of 2 with the window starting at row 3 selects row 5.
			selectedItem = firstVisibleLine + cursorIndex;
			// Any tool needs a target hero, so the message returns to step 2.
			if (selectedItem < toolCount) {
				showMessage((byte) 2, "\u8bf7\u9009\u62e9\u8be5\u7269\u54c1\u7684\u4f7f\u7528\u5bf9\u8c61");
				itemStep = 4;
				selectedHero = 0;
				break;
			}
			// Scrolls 7 to 14 teach one spell and need a target hero; 15 to 20 are fusion scrolls
			// used by the magic tab, and here they only produce a message that returns to the
			// list.
			if (selectedItem < toolCount + heroBookCount) {
				if (heroBooks[selectedItem - toolCount][0] <= 14) {
					showMessage((byte) 2, "\u8bf7\u9009\u62e9\u8be5\u7269\u54c1\u7684\u4f7f\u7528\u5bf9\u8c61");
					itemStep = 4;
					selectedHero = 0;
					break;
				}
				if (heroBooks[selectedItem - toolCount][0] <= 20) {
					showMessage((byte) 1, "\u5408\u6210\u5377\u8f74\uff0c\u4e0d\u80fd\u5355\u72ec\u4f7f\u7528");
					itemStep = 4;
				}
			}
			break;
		case 2:
			// Only two hero slots exist, so up and down toggle selectedHero between 0 and 1.
			if (pressedKey == 2) {
				selectedHero--;
				if (selectedHero < 0) {
					selectedHero = 1;
				}
				break;
			}
			if (pressedKey == 4) {
				selectedHero++;
				if (selectedHero >= 2) {
					selectedHero = 0;
				}
				break;
			}
			if (pressedKey != 9 && pressedKey != 5) {
				if (pressedKey == 10) {
					itemStep = 1;
				}
				break;
			}
			// The confirm text is built around the chosen hero's name.
			itemStep = 3;
			confirmText = new StringBuffer().append("\u662f\u5426\u5bf9").append(heroes[selectedHero].name)
					.append("\u4f7f\u7528\u6b64\u7269\u54c1\uff1f").toString();
			break;
		case 3: {
			if (pressedKey != 9 && pressedKey != 5) {
				if (pressedKey == 10) {
					itemStep = 2;
				}
				break;
			}
			String s = null;
			System.out.println(new StringBuffer().append("propIndex:::::::::::::::").append(selectedItem)
					.toString());
			if (selectedItem < toolCount) {
				// For a tool, one is taken from its stack, its bonuses go to the hero, and the
				// result message is the item's description.
				removeTool(heroTools[selectedItem][0], 1);
				applyItemBonus(selectedHero, heroTools[selectedItem][0]);
				s = itemTexts[heroTools[selectedItem][0]][1];
			} else if (selectedItem < toolCount + heroBookCount) {
				// A scroll teaches skill id minus 7 and is consumed only when the hero's hand has
				// room; with a full hand it stays in the inventory.
				if (heroes[selectedHero].isHandFull()) {
					s = "\u9b54\u6cd5\u5df2\u6ee1";
				} else {
					heroes[selectedHero].addCard(heroBooks[selectedItem - toolCount][0] - 7);
					s = new StringBuffer().append(heroes[selectedHero].name).append("\u4e60\u5f97")
							.append(skillTexts[heroBooks[selectedItem - toolCount][0] - 7][0]).toString();
					removeBook(heroBooks[selectedItem - toolCount][0], 1);
				}
			}
			showMessage((byte) 1, s);
			itemStep = 4;
			// Using up the last row shortens the list, so the cursor is pulled back onto the new
			// last entry.
			if (cursorIndex >= entryCount) {
				cursorIndex = entryCount - 1;
			}
			break;
		}
		case 4:
			handleMessage();
			break;
		default:
			break;
		}
	}


	/**
	 * Maps an absolute list row to a name: tool rows first, then scroll rows, and null past both.
	 */
	public String getItemName(int index) {
		if (index <= toolCount - 1) {
			return itemTexts[heroTools[index][0]][0];
		}
		if (index >= toolCount && index <= toolCount + heroBookCount - 1) {
			return itemTexts[heroBooks[index - toolCount][0]][0];
		}
		return null;
	}


	// 把道具的属性加成加到英雄身上
	public void applyItemBonus(int hero, int itemId) {
		if (itemId < 0) {
			return;
		}
		// Only ids 0 to 6 have a bonus row. Other ids still trigger clampStats.
		if (itemId < 7) {
			// itemBonuses columns 0 to 4 go to stats 1, 2, 5, 6 and 7. For example, item 2 adds 200
			// to stats 1 and 2.
			heroes[hero].stats[1] += itemBonuses[itemId][0];
			heroes[hero].stats[2] += itemBonuses[itemId][1];
			heroes[hero].stats[5] += itemBonuses[itemId][2];
			heroes[hero].stats[6] += itemBonuses[itemId][3];
			heroes[hero].stats[7] += itemBonuses[itemId][4];
		}
		heroes[hero].clampStats();
	}


	/**
	 * Message for the pause-menu tabs. A call with a (byte) cast picks this overload, while an int
	 * argument picks the battle overload further down, which also changes battleState.
	 */
	public void showMessage(byte returnStep, String s) {
		this.messageReturnStep = returnStep;
		setText(s);
	}


	/**
	 * Grows the panel and, once key 5 arrives, either pressed or injected by expandPanel after the
	 * panel has been open a while, closes it and moves the current tab to messageReturnStep.
	 */
	public void handleMessage() {
		expandPanel();
		if (pressedKey == 5) {
			clearText();
			if (nextState == 16) {
				itemStep = messageReturnStep;
			}
			if (nextState == 17) {
				combineStep = messageReturnStep;
			}
		}
	}


	/**
	 * Magic tab: choose a hero, then either give one of its spells to the other hero or fuse two
	 * of its spells with a matching scroll.
	 */
	public void handleMagicTab() {
		switch (combineStep) {
		case 1:
			if (pressedKey == 2) {
				selectedHero = findAliveFighter(selectedHero, false);
				break;
			}
			if (pressedKey == 4) {
				selectedHero = findAliveFighter(selectedHero, true);
				break;
			}
			if (pressedKey != 9 && pressedKey != 5) {
				if (pressedKey == 10) {
					nextState = 12;
				}
				break;
			}
			// combineMode starts on giving each time a hero is confirmed.
			combineStep = 2;
			combineMode = 1;
			break;
		case 2:
			// In step 2 up and down only toggle combineMode between 1 and 2.
			if (pressedKey != 2 && pressedKey != 4) {
				if (pressedKey != 9 && pressedKey != 5) {
					if (pressedKey == 10) {
						combineStep = 1;
					}
					break;
				}
				// A hero with no spells gets a message, and the flow returns to step 1.
				if (heroes[selectedHero].cardCount <= 0) {
					showMessage((byte) 1, "\u6ca1\u6709\u4e60\u5f97\u9b54\u6cd5");
					combineStep = 5;
					break;
				}
				// selectedMagic is rebuilt to fit the mode: one slot for giving, two for fusing.
				combineStep = 3;
				if (combineMode == 1) {
					selectedMagic = null;
					selectedMagic = new int[1];
					selectedMagic[0] = -1;
				} else if (combineMode == 2) {
					selectedMagic = null;
					selectedMagicCount = 0;
					selectedMagic = new int[2];
					selectedMagic[0] = -1;
					selectedMagic[1] = -1;
				}
				cursorIndex = 0;
				break;
			}
			if (combineMode == 1) {
				combineMode = 2;
				break;
			}
			if (combineMode == 2) {
				combineMode = 1;
			}
			break;
		case 3:
			if (pressedKey == 2) {
				cursorIndex--;
				if (cursorIndex < 0) {
					cursorIndex = heroes[selectedHero].cardCount - 1;
				}
				break;
			}
			if (pressedKey == 4) {
				cursorIndex++;
				if (cursorIndex >= heroes[selectedHero].cardCount) {
					cursorIndex = 0;
				}
				break;
			}
			if (pressedKey != 9 && pressedKey != 5) {
				if (pressedKey == 10) {
					combineStep = 1;
					System.out.println("Cancel:::::::");
				}
				break;
			}
			// Giving needs one pick and goes straight to the confirm step.
			if (combineMode == 1) {
				selectedMagic[0] = cursorIndex;
				confirmText = "\u786e\u5b9a\u8981\u8d60\u9001\u7ed9\u961f\u53cb\uff1f";
				combineStep = 4;
				break;
			}
			if (combineMode == 2) {
				if (selectedMagicCount < 2) {
					selectedMagic[selectedMagicCount] = cursorIndex;
					selectedMagicCount++;
					// After the first fuse pick, the message returns to step 3 so the second spell
					// can be picked.
					if (selectedMagicCount == 1) {
						showMessage((byte) 3, "\u8bf7\u9009\u62e9\u53e6\u5916\u4e00\u65b0\u9b54\u6cd5");
						combineStep = 5;
					}
				}
				if (selectedMagicCount >= 2) {
					// Picking the same row twice is refused with a message.
					if (selectedMagic[selectedMagicCount - 1] == selectedMagic[selectedMagicCount - 2]) {
						showMessage((byte) 1, "\u8bf7\u9009\u62e9\u4e0d\u540c\u5c5e\u6027\u9b54\u6cd5");
						combineStep = 5;
						break;
					}
					confirmText = "\u786e\u5b9a\u8981\u878d\u5408\u65b0\u9b54\u6cd5\uff1f";
					combineStep = 4;
				}
			}
			break;
		case 4:
			if (pressedKey != 9 && pressedKey != 5) {
				if (pressedKey == 10) {
					combineStep = 1;
				}
				break;
			}
			if (combineMode == 1) {
				// With exactly two heroes, (selectedHero + 1) % 2 is always the other one: 0 gives to
				// 1, 1 gives to 0.
				if (!heroes[(selectedHero + 1) % 2].isHandFull()) {
					// The card is added to the receiver first and taken from the giver only after
					// that succeeded; if the giver's removal fails, the receiver's last card is
					// removed again.
					if (heroes[(selectedHero + 1) % 2].addCard(heroes[selectedHero].cards[selectedMagic[0]])) {
						if (heroes[selectedHero].removeCard(selectedMagic[0])) {
							showMessage((byte) 1, "\u64cd\u4f5c\u6210\u529f\uff01");
						} else {
							heroes[(selectedHero + 1) % 2].removeCard(heroes[(selectedHero + 1) % 2].cardCount - 1);
							showMessage((byte) 1, "\u64cd\u4f5c\u5931\u8d25\uff01");
						}
					} else {
						showMessage((byte) 1,
								new StringBuffer().append(heroes[(selectedHero + 1) % 2].name)
										.append("\u5df2\u7ecf\u62e5\u6709\u8be5\u9b54\u6cd5\uff01").toString());
					}
				} else {
					showMessage((byte) 1,
							new StringBuffer().append(heroes[(selectedHero + 1) % 2].name)
									.append("\u7684\u9b54\u6cd5\u4e2a\u6570\u5df2\u6ee1\uff01").toString());
				}
			} else if (combineMode == 2) {
				if (!heroes[selectedHero].isHandFull()) {
					// Fusing needs two cards whose skillTable element is 1 to 4, so an already
					// fused spell cannot be fused again, and the two elements must differ.
					if (skillTable[heroes[selectedHero].cards[selectedMagic[0]]][0] <= 4
							&& skillTable[heroes[selectedHero].cards[selectedMagic[1]]][0] <= 4) {
						if (skillTable[heroes[selectedHero].cards[selectedMagic[0]]][0] != skillTable[heroes[selectedHero].cards[selectedMagic[1]]][0]) {
							byte fused = heroes[selectedHero].comboType(selectedMagic[0], selectedMagic[1]);
							// comboType gives the fused skill id, and its scroll is that id plus
							// 7; fused skill 8, for example, needs scroll 15.
							int bookSlot = findBook(fused + 7);
							if (bookSlot >= 0 && heroBooks[bookSlot][1] > 0) {
								if (heroes[selectedHero].addCard(fused)) {
									removeBook(heroBooks[bookSlot][0], 1);
									showMessage((byte) 1, "\u64cd\u4f5c\u6210\u529f\uff01");
								} else {
									showMessage((byte) 1, "\u5df2\u7ecf\u62e5\u6709\u8be5\u9b54\u6cd5\uff01");
								}
							} else {
								showMessage((byte) 1, "\u6ca1\u6709\u5408\u6210\u5236\u4f5c\u4e66\uff01");
							}
						} else {
							showMessage((byte) 1, "\u4e0d\u80fd\u878d\u5408\u540c\u5c5e\u6027\u9b54\u6cd5");
						}
					} else {
						showMessage((byte) 1, "\u4e0d\u80fd\u591a\u6b21\u5408\u6210\uff01");
					}
				} else {
					showMessage((byte) 1, "\u5f53\u524d\u9b54\u6cd5\u4e2a\u6570\u5df2\u6ee1\uff01");
				}
			}
			// Whatever the outcome, the picks are cleared and step 5 shows the result, which
			// returns to step 1.
			selectedMagic = null;
			selectedMagicCount = 0;
			combineStep = 5;
			break;
		case 5:
			handleMessage();
			break;
		default:
			break;
		}
	}


	/**
	 * System tab: up or left and down or right move the cursor with wrap-around over the four
	 * menuItems, confirm runs the entry, and back returns to the tab bar.
	 */
	public void handleSystemTab() {
		if (pressedKey != 2 && pressedKey != 6) {
			if (pressedKey != 4 && pressedKey != 8) {
				if (pressedKey != 9 && pressedKey != 5) {
					if (pressedKey == 10) {
						nextState = 12;
					}
				} else {
					switch (cursorIndex) {
					case 0:
						// Saving resets idleTimer because updateSaving counts with it.
						idleTimer = 0;
						nextState = 9;
						break;
					case 1:
						// Loading replaces heroes, inventory and variables in place; the map being
						// shown is not reloaded.
						loadGame();
						System.out.println("GS_LOAD::::::::::::::");
						break;
					case 2:
						initHelpScreen(12);
						break;
					case 3:
						// Screen 1 asks for confirmation before quitting.
						nextState = 1;
						break;
					default:
						break;
					}
				}
			} else {
				cursorIndex++;
				if (cursorIndex >= menuItems.length) {
					cursorIndex = 0;
				}
			}
		} else {
			cursorIndex--;
			if (cursorIndex < 0) {
				cursorIndex = menuItems.length - 1;
			}
		}
	}


	/**
	 * Saving screen. The first call saves and jumps idleTimer to 20; the counter then runs up to
	 * 60 and the next call returns to the map, about 40 frames or 2.4 s in all. paint shows the
	 * saving text up to 40 and the saved text after, and key 5 past 40 sets 60 and returns at
	 * once.
	 */
	public void updateSaving() {
		if (idleTimer > 40 && pressedKey == 5) {
			idleTimer = 60;
		}
		resetInput();
		if (idleTimer == 60) {
			idleTimer = 0;
			nextState = 3;
			return;
		}
		if (idleTimer < 20) {
			saveGame();
			idleTimer = 20;
		}
		idleTimer++;
	}


	/**
	 * '*' (12) toggles sound and consumes the press, while '#' (11) toggles the battle hint line
	 * and leaves pressedKey for the screen handler.
	 */
	public void handleSoftKeys() {
		if (pressedKey == 12) {
			if (musicOn) {
				stopMusic();
			} else {
				resumeMusic();
			}
			resetInput();
			return;
		}
		if (pressedKey == 11) {
			if (hintOn) {
				hideHintLine();
			} else {
				showHintLine();
			}
		}
	}


	/**
	 * Pause tab bar: left and right change tabs with wrap-around, 5 or 9 open the selected tab as
	 * screen 15, 16, 17 or 14, and back returns to walking.
	 */
	public void handleGameMenu() {
		switch (pressedKey) {
		case 5:
		case 9:
			switch (menuIndex) {
			case 0:
				nextState = 15;
				selectedHero = 0;
				break;
			case 1:
				nextState = 16;
				cursorIndex = 0;
				initItemList();
				itemStep = 1;
				break;
			case 2:
				nextState = 17;
				selectedHero = 0;
				combineStep = 1;
				break;
			case 3:
				nextState = 14;
				break;
			default:
				break;
			}
			break;
		case 6:
			// Adding length - 1 steps back one tab with wrap-around: from tab 0 of 4 to tab 3.
			menuIndex = (menuIndex + menuOptions.length - 1) % menuOptions.length;
			break;
		case 8:
			menuIndex = (menuIndex + 1) % menuOptions.length;
			break;
		case 10:
			nextState = 3;
			// needRedraw makes drawBackground rebuild the map image when walking resumes.
			needRedraw = true;
			clearMenu();
			break;
		default:
			break;
		}
		resetInput();
	}


	/**
	 * Example: with fontHeight 12 the black band runs from y 89 to 106 and the text starts at y
	 * 94; the optional bottom strip labels the two soft-key corners.
	 */
	public void drawPrompt(Graphics graphics, String s, boolean withButtons) {
		// The band sits just above the vertical center and is fontHeight + 6 pixels tall.
		int y = screenHeight / 2 - fontHeight;
		graphics.setColor(0);
		graphics.fillRect(0, y - 3, screenWidth, fontHeight + 6);
		graphics.setColor(16777215);
		graphics.drawLine(0, y - 2, screenWidth, y - 2);
		graphics.drawLine(0, y + fontHeight + 1, screenWidth, y + fontHeight + 1);
		graphics.drawString(s, screenWidth >> 1, y + 2, Graphics.HCENTER | Graphics.TOP);
		if (withButtons) {
			graphics.setColor(0);
			graphics.fillRect(0, screenHeight - fontHeight - 2, screenWidth, fontHeight + 2);
			graphics.setColor(16777215);
			graphics.drawString("\u662f", 3, screenHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
			graphics.drawString("\u5426", screenWidth - 3, screenHeight - 3, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}


	/**
	 * Shows the four-entry main menu as screen 6, with no title; updateMainMenu's cases 0 to 3
	 * follow this order.
	 */
	public void showMainMenu() {
		setMenu(null, new String[] { "\u5f00\u59cb\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f",
				"\u5e2e\u52a9\u8bf4\u660e", "\u9000\u51fa\u6e38\u620f" });
		nextState = 6;
	}


	// 以玩家为中心计算视点，地图小于屏幕时居中显示
	private synchronized void updateCamera() {
		try {
			// The previous position is kept in lastCameraX and lastCameraY before the new one is
			// computed.
			lastCameraX = cameraX;
			lastCameraY = cameraY;
			if (autoScroll) {
				if (mapCols * TILE_SIZE <= screenWidth) {
					// Example: an 8-column map is 128 pixels wide, so cameraX = -(176 - 128) / 2 =
					// -24 and the map is drawn 24 pixels in from the left.
					cameraX = -(screenWidth - mapCols * TILE_SIZE) / 2;
				} else {
					// Until the actor passes the screen centre the camera stays at 0; an actor at
					// x 200 gives 200 + 8 - 88 = 120.
					if (actors[focusActor].getX() >= (screenWidth >> 1) - 8) {
						// Adding 8 centers the player's 16-px tile. The result is then clamped to
						// 0 through mapCols * TILE_SIZE - width.
						cameraX = actors[focusActor].getX() + 8 - (screenWidth >> 1);
					} else {
						cameraX = 0;
					}
					if (cameraX < 0) {
						cameraX = 0;
					} else if (cameraX > mapCols * TILE_SIZE - screenWidth) {
						cameraX = mapCols * TILE_SIZE - screenWidth;
					}
				}
				if (mapHeight * TILE_SIZE <= screenHeight) {
					cameraY = -(screenHeight - mapHeight * TILE_SIZE) / 2;
				} else {
					if (actors[focusActor].getY() >= (screenHeight >> 1) - 8) {
						cameraY = actors[focusActor].getY() + 8 - (screenHeight >> 1);
					} else {
						cameraY = 0;
					}
					if (cameraY < 0) {
						cameraY = 0;
					} else if (cameraY > mapHeight * TILE_SIZE - screenHeight) {
						cameraY = mapHeight * TILE_SIZE - screenHeight;
					}
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}


   // per-frame update of the controlled actor: key handling, walking and map events
   private synchronized void updateFrame() {
      // While scriptState is 6 the frame only discards the pending input, so no key moves or
      // triggers anything.
      if (scriptState == 6) {
         resetInput();
         return;
      }
      // actors[actorIndex] must hold an actor here; its position before the step is kept so a
      // refused step can be undone.
      Actor actor = actors[actorIndex];
      int actorX = actor.getX();                       // position before the step
      int actorY = actor.getY();
      switch (pressedKey) {
         // A direction key pressed mid-step is only stored in bufferedKey and taken up when the
         // current step ends. Otherwise it starts a new step at once.
         case 2:
            stopWalk = false;
            direction = DIR_UP;
            actor.phase = 2;
            // Clearing stopWalk here keeps the walk going past the end of the current step until a
            // key in releasedKey sets it again.
            if (moving) {
               bufferedKey = 2;
            } else {
               moving = true;
               autoPlay = false;
               actor.direction = DIR_UP;
               walkFrame = 0;
            }
            loaded = false;
            break;
         case 4:
            stopWalk = false;
            direction = DIR_DOWN;
            actor.phase = 2;
            if (moving) {
               bufferedKey = 4;
            } else {
               moving = true;
               autoPlay = false;
               actor.direction = DIR_DOWN;
               walkFrame = 0;
            }
            loaded = false;
            break;
         case 5:
            if (moving) {
               bufferedKey = 5;
               break;
            }
            // Key 5 examines the tile in front of the actor; the probe tile is clamped to the map.
            int tileX = actor.getX() / TILE_SIZE;
            int tileY = actor.getY() / TILE_SIZE;
            switch (actor.direction) {
               case DIR_UP:
                  tileY--;
                  break;
               case DIR_DOWN:
                  tileY++;
                  break;
               case DIR_LEFT:
                  tileX--;
                  break;
               case DIR_RIGHT:
                  tileX++;
                  break;
            }
            if (tileX < 0) {
               tileX = 0;
            }
            if (tileX >= mapCols) {
               tileX = mapCols - 1;
            }
            if (tileY < 0) {
               tileY = 0;
            }
            if (tileY >= mapHeight) {
               tileY = mapHeight - 1;
            }
            if (mapLayers[LAYER_2][tileX][tileY] == LOCATION_E) { // event tile ahead
               for (int k = 0; k < eventTileCount; k++) {
                  // eventTiles rows are {row, column, entry}, so column 1 is compared with tileX
                  // and column 0 with tileY.
                  if (eventTiles[k][1] == tileX && eventTiles[k][0] == tileY) {
                     resetInput();
                     seekScript(eventTiles[k][2]);
                     return;
                  }
               }
               // Otherwise the first actor standing on that tile whose script entry is not 99 runs
               // that entry.
               for (int k = 0; k < MAX_SQUAD_SIZE; k++) {
                  Actor other = actors[k];
                  if (other != null && tileX == other.getX() / TILE_SIZE && tileY == other.getY() / TILE_SIZE) {
                     if (other.scriptEntry != 99) {
                        seekScript(other.scriptEntry);
                        return;
                     }
                  }
               }
            }
            break;
         case 6:
            stopWalk = false;
            direction = DIR_LEFT;
            actor.phase = 2;
            if (moving) {
               bufferedKey = 6;
            } else {
               moving = true;
               autoPlay = false;
               actor.direction = DIR_LEFT;
               walkFrame = 0;
            }
            loaded = false;
            break;
         case 8:
            stopWalk = false;
            direction = DIR_RIGHT;
            actor.phase = 2;
            if (moving) {
               bufferedKey = 8;
            } else {
               moving = true;
               autoPlay = false;
               actor.direction = DIR_RIGHT;
               walkFrame = 0;
            }
            loaded = false;
            break;
         // Key 9 opens the four-item menu, but only when the actor is not walking (phase 1). A
         // press during a step is kept in bufferedKey.
         case 9:
            if (moving) {
               bufferedKey = 9;
               break;
            }
            // phase 1 is the value updateFrame gives an actor that has stopped walking.
            if (actor.phase == 1) {
               // The item list and the menu art are prepared before screen 12 paints for the first
               // time.
               setMenu(null, new String[]{"人物属性", "物品属性", "魔法属性", "系统菜单"});
               nextState = 12;
               initItemList();
               selectedHero = 0;
               selectedItem = -1;
               menuIndex = 0;
               loadMenuImages();
            }
            break;
      }


      // A direction code in releasedKey sets stopWalk, so the walk stops at the next step boundary.
      // Any buffered key is dropped.
      if (releasedKey > 0) {
         switch (releasedKey) {
            case 2:
            case 4:
            case 6:
            case 8:                           // direction keys
               stopWalk = true;
               bufferedKey = 0;
         }
      }
      resetInput();
      actor.move(actor.direction, true);
      if (moving) {
         walkFrame += 1;
         // With ACTOR_WALK_RATE 4, a step lasts four frames: walkFrame goes 1, 2, 3, then 4 wraps
         // it to 0.
         if (walkFrame % ACTOR_WALK_RATE == 0) { // step finished
            walkFrame = 0;
            // A buffered key becomes the next frame's pressedKey, so the following step starts
            // without a new key press.
            if (bufferedKey != 0) {
               stopWalk = false;
               pressedKey = bufferedKey;
               bufferedKey = 0;
            }
            if (stopWalk) {
               moving = false;
               actor.phase = 1;
            } else if (actor.direction != direction) {
               actor.direction = direction;
            }
         }
      }

      // avoid walking beyond the map area
      if (actor.getX() < 0) {
         actor.setX(0);
      } else if (actor.getX() > mapCols * TILE_SIZE - TILE_SIZE) {
         actor.setX(mapCols * TILE_SIZE - TILE_SIZE);
      }
      if (actor.getY() < 0) {
         actor.setY(0);
      } else if (actor.getY() > mapHeight * TILE_SIZE - TILE_SIZE) {
         actor.setY(mapHeight * TILE_SIZE - TILE_SIZE);
      }
      // tryStep runs only on the first frame of a step (walkFrame 1). A refused step is undone
      // after a single move and the actor is put back on its starting position.
      if (moving) {
         // map check on the first frame of a step
         if (walkFrame % ACTOR_WALK_RATE == 1) {
            switch (tryStep(actor, actorX, actorY)) {
               case 0: // step-on cell
                  actor.setX(actorX);
                  actor.setY(actorY);
                  moving = false;
                  actor.phase = 1;
                  // stepOnEntry was set by tryStep just before it returned 0.
                  seekScript(stepOnEntry);
                  needRedraw = true;
                  break;
               // The encounter entry is already marked taken by tryStep before prepareBattle is
               // called.
               case 1: // encounter cell
                  actor.setX(actorX);
                  actor.setY(actorY);
                  moving = false;
                  actor.phase = 1;
                  scriptedBattle = false;
                  prepareBattle();
                  break;
               case 2: // blocked
                  actor.setX(actorX);
                  actor.setY(actorY);
                  moving = false;
                  actor.phase = 1;
                  // Resetting walkFrame lets the next key press start a fresh step at once.
                  walkFrame = 0;
                  break;
            }
         }
      }
   }


   /**
    * 试探性移动, 检查地图事件(碰撞检测)
    *
    * @return (byte) (-1=可移动 0=事件格 1=物品格 2=受阻)
    */
   public byte tryStep(Actor actor, int backX, int backY) {
      int actorX = actor.getX();
      int actorY = actor.getY();
      // wallBit is tested on the cell being entered and wallBitOpp on the cell being left, e.g.
      // moving up tests bit 4 of the cell above and bit 1 of the current cell. LOCATION_E is 15,
      // all four bits, so event tiles and occupied tiles block from every side.
      int wallBit = 0;
      int wallBitOpp = 0;
      switch (actor.direction) { // take the next cell coordinates and the wall bits to test
         case DIR_UP:
            actorY--;
            wallBitOpp = 1;
            wallBit = 4;
            break;
         case DIR_DOWN:
            // Down and right probe TILE_SIZE + 1 beyond the position, past the actor's own
            // 16-pixel cell, while up and left probe one pixel before it.
            actorY += TILE_SIZE + 1;
            wallBitOpp = 4;
            wallBit = 1;
            break;
         case DIR_LEFT:
            actorX--;
            wallBitOpp = 2;
            wallBit = 8;
            break;
         case DIR_RIGHT:
            actorX += TILE_SIZE + 1;
            wallBitOpp = 8;
            wallBit = 2;
            break;
      }
      // Java integer division truncates toward zero, so a probe at -1 still gives column or row 0;
      // only the upper side needs clamping.
      int col = actorX / TILE_SIZE;
      int row = actorY / TILE_SIZE;
      int colC = col >= mapCols ? mapCols - 1 : col;
      int rowC = row >= mapHeight ? mapHeight - 1 : row;

      // The cell being left comes from the position before the step, backX and backY.
      int tCol = backX / TILE_SIZE;
      int tRow = backY / TILE_SIZE;
      int tColC = tCol >= mapCols ? mapCols - 1 : tCol;
      int tRowC = tRow >= mapHeight ? mapHeight - 1 : tRow;
      if ((mapLayers[LAYER_2][colC][rowC] & wallBit) == 0          // no wall between the two cells
            && (mapLayers[LAYER_2][tColC][tRowC] & wallBitOpp) == 0) {
         // Entering an encounter cell clears its entry to (-1, -1), so the same encounter cannot
         // match again.
         for (int k = 0; k < encounterCount; k++) {
            if (encounterCells[k][1] == colC && encounterCells[k][0] == rowC) {
               if (lastStepOn[1] != colC || lastStepOn[0] != rowC) {
                  lastStepOn[0] = -1;
                  lastStepOn[1] = -1;
                  encounterCells[k][0] = -1;
                  encounterCells[k][1] = -1;
                  return 1;
               } else {
                  return -1;
               }
            }
         }
         // A step-on entry whose id is 0 or less never fires. The cell is kept in lastStepOn so
         // that the check against it can return -1 instead of firing again.
         for (int k = 0; k < stepOnCount; k++) {
            if (stepOnCells[k][1] == colC && stepOnCells[k][0] == rowC && stepOnCells[k][2] > 0) {
               if (lastStepOn[1] != colC || lastStepOn[0] != rowC) {
                  lastStepOn[0] = (byte) rowC;
                  lastStepOn[1] = (byte) colC;
                  stepOnEntry = stepOnCells[k][2];
                  return 0;
               } else {

                  return -1;
               }
            }
         }
         // A plain cell clears lastStepOn, so the trigger that fired last can fire again the next
         // time the actor steps onto it.
         lastStepOn[0] = -1;
         lastStepOn[1] = -1;
         return -1;
      } else {
         return 2;
      }
   }


   // loads the "brow" resource
   public void loadBrow() {
      // If the brow resource cannot be read, the exception is dropped and emotionSprite stays
      // null.
      try {
         emotionSprite = new Sprite("brow");
      } catch (IOException ex) {
      }
   }


   /**
    * 释放地图资源
    */
   public void releaseMap() {
      // Dropping these references before the next map is read keeps the old map's images and
      // tables from being held alongside the new ones.
      tileSheet = null;
      mapImage = null;
      mapGraphics = null;
      mapLayers = null;
      encounterCells = null;
      eventTiles = null;
      stepOnCells = null;
   }


   // loads the tileset, the map layers and the event tables of the current map
   private void loadMap(int mapNum) {
      // Monster definitions are cleared with the map; monsterStats stays null until command 17
      // defines them again.
      clearMonsterTables();
      releaseMap();
      // resetState zeroes the event table counts before they are recounted below.
      resetState();
      int readCount;

      try {
         // All map sprites are removed; scripts place them again with placeSprite.
         for (int i = 0; i < MAX_SQUAD_SIZE; i++) {
            actors[i] = null;
         }

         if (tilesetIndex <= 5) {
            tileSheet = GameUtil.loadImage("/m" + tilesetIndex + ".png");
         }
         // Example: a 128-pixel-wide sheet gives 8 tiles per row.
         tilesPerRow = tileSheet.getWidth() / TILE_SIZE; // number of tile columns
         // The map resource is named by the bare map number and resolved by getResourceAsStream
         // relative to this class.
         DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("" + mapNum));
         try {
            mapCols = dis.readByte();         // number of columns in the map
            mapHeight = dis.readByte();       // number of rows in the map
            // The file stores each layer row by row, while the array is indexed
            // [layer][column][row].
            mapLayers = new byte[MAP_LAYER_COUNT][mapCols][mapHeight];
            // a layer whose flag byte is 0 is not stored
            for (int layer = 0; layer < MAP_LAYER_COUNT; layer++) {
               if (dis.readByte() != LAYER_0) {
                  for (int row = 0; row < mapHeight; row++) {
                     for (int col = 0; col < mapCols; col++) {
                        mapLayers[layer][col][row] = dis.readByte();
                        // tiles above 120 on layer 0 are event tiles
                        if (layer == LAYER_2 && mapLayers[LAYER_0][col][row] > 120) {
                           mapLayers[LAYER_2][col][row] = LOCATION_E;
                        }
                     }
                  }
               }
            }

            // entries: row, column, id; sorted into the three tables
            readCount = dis.read();
            // Column 3 holds the category: 1 encounter, 2 event tile, 0 step-on. The count comes
            // from one unsigned byte.
            byte[][] rows = new byte[readCount][4];
            // Each entry is three bytes: row, column, id.
            for (int i = 0; i < readCount; i++) {
               rows[i][0] = dis.readByte();
               rows[i][1] = dis.readByte();
               rows[i][2] = dis.readByte();
               // Ids over 99 (100 to 127 as signed bytes) are encounters. Other entries on an event
               // tile go to the event-tile table, and the rest are step-on events.
               if (rows[i][2] > 99) {
                  rows[i][3] = 1;
                  encounterCount++;
               } else if (mapLayers[LAYER_2][rows[i][1]][rows[i][0]] == LOCATION_E) {
                  rows[i][3] = 2;
                  eventTileCount++;
               } else {
                  rows[i][3] = 0;
                  stepOnCount++;
               }
            }
            dis.close();
            encounterCells = new byte[encounterCount][2];
            eventTiles = new byte[eventTileCount][3];
            // The step-on table always has maxStepOns rows. Only the first stepOnCount rows are
            // filled and searched, so a map may hold at most maxStepOns of these entries.
            stepOnCells = new byte[maxStepOns][3];
            // Second pass: each entry is copied into its own table in file order.
            int itemIdx = 0, collIdx = 0, queueIdx = 0;
            for (int r = 0; r < readCount; r++) {
               if (rows[r][3] == 1) {
                  encounterCells[itemIdx][0] = rows[r][0];
                  encounterCells[itemIdx][1] = rows[r][1];
                  itemIdx++;
               } else if (rows[r][3] == 2) {
                  eventTiles[collIdx][0] = rows[r][0];
                  eventTiles[collIdx][1] = rows[r][1];
                  eventTiles[collIdx][2] = rows[r][2];
                  collIdx++;
               } else if (rows[r][3] == 0) {
                  stepOnCells[queueIdx][0] = rows[r][0];
                  stepOnCells[queueIdx][1] = rows[r][1];
                  stepOnCells[queueIdx][2] = rows[r][2];
                  queueIdx++;
               }
            }
         } catch (IOException ex) {
            ex.printStackTrace();
         }

         // The off-screen image covers the whole map; a 40 by 30 map gives 640 by 480 pixels.
         // resetState set needRedraw, so the first paint fills it.
         mapImage = Image.createImage(mapCols * TILE_SIZE, mapHeight * TILE_SIZE);
         mapGraphics = mapImage.getGraphics();
         System.gc();
      }
      catch (Exception ex) {
         ex.printStackTrace();
      }
   }


   // yes/no prompt asking whether to enable sound
   public void drawSoundPrompt(Graphics g) {
      // Shown by drawIntro once idleTimer reaches 60; updateIntro takes the left soft key (9) as
      // yes and the right one (10) as no.
      g.setColor(0);
      g.fillRect(0, 0, screenWidth, screenHeight);
      g.setColor(0x00ffffff);
      g.drawString("是否打开声音?", screenWidth / 2, screenHeight / 2 - fontHeight, Graphics.HCENTER | Graphics.TOP);
      g.drawString("是", 3, screenHeight - 3, Graphics.LEFT | Graphics.BASELINE);
      g.drawString("否", screenWidth - 3, screenHeight - 3, Graphics.RIGHT | Graphics.BASELINE);
   }


   /**
    * 移动菜单光标, 执行选中项
    */
   public void updateMainMenu() {
      // Four menu items wrap around. Item 1 is skipped in both directions unless hasSave is
      // set. Going up, +3 mod 4 steps back one, so 0 becomes 3.
      switch (pressedKey) {
         case 4:
            menuIndex = (menuIndex + 1) % 4;
            if (!hasSave && menuIndex == 1) {
               menuIndex = 2;
            }
            break;
         case 2:
            menuIndex = (menuIndex + 3) % 4;
            if (!hasSave && menuIndex == 1) {
               menuIndex = 0;
            }
            break;
         case 5:
         case 9:
            switch (menuIndex) {
               case 0:
                  // Starting or continuing frees both logo images and forgets the title track
                  // before the script takes over.
                  logoImage = null;
                  studioLogoImage = null;
                  clearMusic();
                  clearMenu();
                  startNewGame();

                  break;
               case 1:
                  logoImage = null;
                  studioLogoImage = null;
                  clearMusic();
                  clearMenu();
                  continueGame();

                  break;
               case 2:
                  // Help returns to screen 6, the main menu.
                  initHelpScreen(6);
                  break;
               case 3:
                  clearMusic();
                  // Quitting hides the canvas so run() reaches its exit branch.
                  visible = false;
                  exitRequested = true;
                  break;
            }
      }
      resetInput();
   }


   /**
    * 翻页
    */
   public void updateHelp() {
      switch (pressedKey) {
         case 6:
            // Adding length - 1 steps back one page with wrap-around, so from page 0 of 5 it goes
            // to page 4. helpPages must not be empty, because the modulo would divide by zero.
            helpPage = (helpPage + helpPages.length - 1) % helpPages.length;
            helpLines = loader.wrapText(helpPages[helpPage][1], defaultFont,
                  screenWidth - 18, " ,.?!\n");
            break;
         case 8:
            helpPage = (helpPage + 1) % helpPages.length;
            helpLines = loader.wrapText(helpPages[helpPage][1], defaultFont,
                  screenWidth - 18, " ,.?!\n");
            break;
         // Code 10 leaves help and returns to the screen saved in helpReturnState.
         case 10:
            nextState = helpReturnState;
            clearHelp();
            break;
      }
      resetInput();
   }


   /**
    * 清屏
    */
   public void clearScreen(Graphics g) {
      // Also resets the clip to the whole screen, which the later drawing calls rely on.
      g.setClip(0, 0, screenWidth, screenHeight);
      g.setColor(0x00ffffff);
      g.fillRect(0, 0, screenWidth, screenHeight);
   }


   /**
    * 绘制
    */
   public synchronized void paint(Graphics g) {
      // Every frame starts from a white, unclipped screen with smallFont selected.
      clearScreen(g);
      g.setFont(smallFont);
      switch (nextState) {
         case 0:
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            break;
         case 1:
            // Each map-based screen (1, 3 and 9) updates the camera just before drawing the map
            // and the actors.
            updateCamera();
            drawBackground(g);
            drawActors(g);
            drawPrompt(g, "是否退出游戏?", true);
            break;
         case 3:
            updateCamera();
            drawBackground(g);
            drawActors(g);
            break;
         case 4:
            drawHelp(g);
            break;
         case 5:
            drawLoading(g);
            break;
         case 6:
            drawMainMenu(g);
            break;
         case 7:
            paintBattle(g);
            break;
         case 9:
            updateCamera();
            drawBackground(g);
            drawActors(g);
            if (idleTimer <= 40) {
               drawPrompt(g, "保存中,请稍后", false);
            } else if (idleTimer > 40) {
               drawPrompt(g, "保存成功!", false);
            }
            break;
         case 10:
            drawIntro(g);
            break;
         case 11:
            drawTitle(g);
            break;
         case 12:
            drawTabBar(g);
            break;
         case 13:
            drawGameOver(g);
            break;
         case 14:
            drawTabBar(g);
            drawSystemTab(g);
            break;
         case 15:
            drawTabBar(g);
            drawHeroCard(g);
            break;
         case 16:
            drawTabBar(g);
            drawItemTab(g);
            break;
         case 17:
            drawTabBar(g);
            drawMagicTab(g);
            break;
      }
      // drawScript runs after every screen, so dialogue, fades, choice menus and notices are drawn
      // on top; it also counts down script waits.
      drawScript(g);
   }


   // two stacked 60x15 boxes, each with a slash in the middle
   public void drawButton(Graphics g, int x, int y) {
      // Same shape as the top two boxes of drawButtonGroup; drawHeroCard puts the current and
      // maximum pairs across its slashes.
      g.setColor(0x00ffffff);
      g.fillRect(x, y, 60, 15);
      g.setColor(0x0000274D);
      g.drawRect(x, y, 60, 15);
      g.setColor(0x00000000);
      g.drawLine(x + 60 / 2 + 1, y, x + 60 / 2 - 1, y + 15);

      g.setColor(0x00ffffff);
      g.fillRect(x, y + 15, 60, 15);
      g.setColor(0x0000274D);
      g.drawRect(x, y + 15, 60, 15);
      g.setColor(0x00000000);
      g.drawLine(x + 60 / 2 + 1, y + 15, x + 60 / 2 - 1, y + 30);
   }


   // 60x51 panel: level row plus the 力/体/智 cells
   public void drawStatusPanel(Graphics g, int x, int y) {
      // Its cells hold the numbers drawHeroCard draws at y 74, 90 and 107.
      g.setColor(0x00ffffff);
      g.fillRect(x, y, 60, 17 * 3);
      g.setColor(0x001980A6);
      g.drawRect(x, y, 60, 17 * 3);
      g.setColor(0x001980A6);
      g.drawRect(x, y, 60, 17);
      g.setColor(0x00000000);
      g.drawLine(x + 30 + 1, y, x + 30 - 1, y + 17);

      g.setColor(0x001980A6);
      g.drawRect(x, y + 17, 30, 17);
      g.setColor(0x00000000);
      g.drawString("LV", x + 2, y + 17, Graphics.TOP | Graphics.LEFT);
      g.setColor(0x00FF7961);
      g.fillRect(x + 30, y + 17, 30, 17);
      g.setColor(0x001980A6);
      g.drawRect(x + 30, y + 17, 30, 17);
      g.setColor(0x00000000);
      g.drawString("力", x + 30 + 1, y + 17, Graphics.TOP | Graphics.LEFT);

      g.setColor(0x007ED82C);
      g.fillRect(x, y + 17 * 2, 30, 17);
      g.setColor(0x001980A6);
      g.drawRect(x, y + 17 * 2, 30, 17);
      g.setColor(0x00000000);
      g.drawString("体", x + 1, y + 17 * 2, Graphics.TOP | Graphics.LEFT);
      g.setColor(0x00FFE500);
      g.fillRect(x + 30, y + 17 * 2, 30, 17);
      g.setColor(0x001980A6);
      g.drawRect(x + 30, y + 17 * 2, 30, 17);
      g.setColor(0x00000000);
      g.drawString("智", x + 30 + 1, y + 17 * 2, Graphics.TOP | Graphics.LEFT);
   }


   /**
    * 人物信息
    */
   public void drawHeroCard(Graphics g) {
      // 人物信息背景
      g.setClip(0, 20, screenWidth, screenHeight - 20);
      // Screen 15 and the tab-bar preview: the selected hero's name, portrait, numbers and gear.
      g.setColor(0x0071BCEB);
      g.fillRect(0, 20, screenWidth, screenHeight - 20);
      if (heroes[selectedHero] == null) {
         return;
      }

      // name box
      g.setClip(26, 30, 38, 18);
      g.setColor(0x00FFE500);
      g.fillRect(26, 30, 38, 18);
      g.setColor(0x001980A6);
      g.drawRect(26, 30, 38, 18);

      // arrow tag
      g.setClip(0, 0, screenWidth, screenHeight);
      if (arrowFocus <= 0) {
         // 左右各绘制一个箭头
         g.setClip(14, 37, 8, 8);
         g.drawImage(arrowImage, 14, 37, Graphics.TOP | Graphics.LEFT);
         g.setClip(72, 37, 8, 8);
         g.drawImage(arrowImage, 56, 37, Graphics.TOP | Graphics.LEFT);
      } else if (arrowFocus > 0) {
         if (arrowFocus == 1) {
            g.setClip(10, 36, 8, 8);
            g.drawImage(arrowImage, 2, 36, Graphics.TOP | Graphics.LEFT);
            g.setClip(14, 37, 8, 8);
            g.drawImage(arrowImage, 14, 37, Graphics.TOP | Graphics.LEFT);
         }
         else if (arrowFocus == 2) {
            g.setClip(72, 37, 8, 8);
            g.drawImage(arrowImage, 56, 37, Graphics.TOP | Graphics.LEFT);
            g.setClip(76, 37, 8, 8);
            g.drawImage(arrowImage, 52, 37, Graphics.TOP | Graphics.LEFT);
         }
         arrowFocus = 0; // 处理完焦点归零
      }

      // 人物卷轴显示图片
      g.setClip(9, 54, 75, 142);
      g.setColor(0x00ffffff);
      g.fillRect(9, 54, 75, 142);
      g.setColor(0x0000274D);
      g.drawRect(9, 54, 74, 141);
      g.drawImage(angleImage, 9, 54, Graphics.TOP | Graphics.LEFT); // 左上
      // DirectGraphics supplies the flipped and rotated copies of the corner image for the other
      // three corners.
      directGraphics = DirectUtils.getDirectGraphics(g);

      // 左下: 垂直翻转
      directGraphics.drawImage(angleImage, 9, 196 - angleImage.getHeight(), Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_VERTICAL);
      // 右上: 水平翻转
      directGraphics.drawImage(angleImage, 84 - angleImage.getWidth(), 54, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
      // 右下: 旋转180度
      directGraphics.drawImage(angleImage, 84 - angleImage.getWidth(), 196 - angleImage.getHeight(), Graphics.TOP | Graphics.LEFT, DirectGraphics.ROTATE_180);
      g.drawImage(heroes[selectedHero].headImage, 20, 185, Graphics.BOTTOM | Graphics.LEFT);

      g.setClip(0, 0, screenWidth, screenHeight);
      g.drawString(heroes[selectedHero].name, 32, 30, Graphics.TOP | Graphics.LEFT);
      drawButton(g, 100, 28);


      // Each pair draws stats[1] right-aligned ending at x 128 and stats[12] left-aligned from x
      // 132, so the slash of drawButton falls between them.
      drawNumber(g, heroes[selectedHero].stats[1], 128, 31, 0, 1);
      drawNumber(g, heroes[selectedHero].stats[12], 132, 31, 0, 0);
      drawNumber(g, heroes[selectedHero].stats[2], 128, 47, 1, 1);
      drawNumber(g, heroes[selectedHero].stats[13], 130, 47, 1, 0);
      drawStatusPanel(g, 100, 70);
      // 各项值
      drawNumber(g, heroes[selectedHero].stats[16], 103, 74, 2, 0);
      // Next to the experience, stats[4] * 100 is the amount upgradeFighter requires for the next
      // level.
      drawNumber(g, heroes[selectedHero].stats[4] * 100, 158, 74, 2, 1);
      drawNumber(g, heroes[selectedHero].stats[4], 128, 90, 2, 1);
      drawNumber(g, heroes[selectedHero].stats[5], 158, 90, 2, 1);
      drawNumber(g, heroes[selectedHero].stats[6], 128, 107, 2, 1);
      drawNumber(g, heroes[selectedHero].stats[7], 158, 107, 2, 1);

      // equipment icons and names
      g.setClip(98, 136, 26, 26);
      // equipImage holds 26-pixel icons starting with gear 1, so gear g is shifted left by 26 * (g
      // - 1); gear 3 shows the icon at sheet x 52.
      g.drawImage(equipImage, 98 - 26 * (heroes[selectedHero].stats[14] - 1), 136, Graphics.TOP | Graphics.LEFT);
      g.setClip(126, 136, 72, 26);
      g.setColor(0x00000000);
      g.drawString(gearNames[heroes[selectedHero].stats[14]], 126, 136, Graphics.TOP | Graphics.LEFT);
      g.setClip(98, 169, 26, 26);
      g.drawImage(equipImage, 98 - 26 * (heroes[selectedHero].stats[15] - 1), 169, Graphics.TOP | Graphics.LEFT);
      g.setClip(126, 169, 72, 26);
      g.setColor(0x00000000);
      g.drawString(gearNames[heroes[selectedHero].stats[15]], 126, 169, Graphics.TOP | Graphics.LEFT);
   }


    /**
     * Item tab, also drawn as the preview under screen 12, where it lists the items but skips the
     * description, pointer, banner and panel.
     */
    public void drawItemTab(Graphics graphics) {
        graphics.setClip(0, 20, screenWidth, screenHeight - 20);
        graphics.setColor(0x71BCEB);
        graphics.fillRect(0, 20, screenWidth, screenHeight - 20);
        // The two button groups frame the numbers drawHeroStats prints for hero 0 and hero 1.
        drawButtonGroup(graphics, 114, 65);
        drawButtonGroup(graphics, 114, 157);

        drawListBox(graphics, 1, 22);
        if (entryCount <= 0) return;
        drawPortraits(graphics);
        int left = 6;
        int top = 24;
        int rowHeight = 20;

        // Rows below toolCount come from heroTools and the next heroBookCount rows from
        // heroBooks. Column 0 indexes itemTexts and column 1 is the count. Screen position and
        // cursor match both use row minus firstVisibleLine, so cursorIndex is relative to the
        // first visible row.
        for (int row = firstVisibleLine; row <= lastVisibleLine; row++) {
            byte count = 0;
            if (row < toolCount) count = heroTools[row][1];
            else if (row < toolCount + heroBookCount) count = heroBooks[row - toolCount][1];
            if (count <= 0) continue;
            // The cursor row gets its description, wrapped to 98 pixels, in the box below the
            // list, and is drawn red.
            if (row - firstVisibleLine == cursorIndex) {
                if (nextState != 12) {
                    String[] lines = null;
                    if (row < toolCount) lines = loader.wrapText(itemTexts[heroTools[row][0]][1], defaultFont, 98, " .?!\n");
                    else if (row < toolCount + heroBookCount) lines = loader.wrapText(itemTexts[heroBooks[row - toolCount][0]][1], defaultFont, 98, " .?!\n");
                    graphics.setClip(2, 168, 110, 40);
                    graphics.setColor(0, 0, 0);
                    for (int line = 0; line < lines.length; line++) graphics.drawString(lines[line], 8, 168 + line * (fontHeight - 3), Graphics.TOP | Graphics.LEFT);
                    graphics.setColor(0xFF0000);
                }
            }
            else graphics.setColor(0x000000);
            graphics.setClip(left + 2, top + rowHeight * (row - firstVisibleLine), 110, 20);
            graphics.drawString(new StringBuffer().append(getItemName(row)).append("(").append(count).append(")").toString(), left + 2, top + rowHeight * (row - firstVisibleLine), Graphics.TOP | Graphics.LEFT);
        }
        drawHeroStats(graphics);
        if (nextState == 12) return;

        // Step 2 points at the chosen hero's portrait, step 3 shows the confirm banner and step 4
        // the message panel.
        if (itemStep == 2) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            if (selectedHero == 0) graphics.drawImage(pointerImage, 148, 46, Graphics.TOP | Graphics.LEFT);
            else if (selectedHero == 1) graphics.drawImage(pointerImage, 148, 140, Graphics.TOP | Graphics.LEFT);
        }
        if (itemStep == 3) drawBanner(graphics, confirmText);
        if (itemStep == 4) drawPanel(graphics);
    }


    /**
     * Magic tab, laid out like the item tab, with the selected hero's spell list; under screen 12
     * it stops after the stats.
     */
    public void drawMagicTab(Graphics graphics) {
        graphics.setClip(0, 20, screenWidth, screenHeight - 20);
        graphics.setColor(0x71BCEB);
        graphics.fillRect(0, 20, screenWidth, screenHeight - 20);

        drawButtonGroup(graphics, 114, 65);
        drawButtonGroup(graphics, 114, 157);

        drawListBox(graphics, 1, 22);

        if (heroes[selectedHero] == null) return;

        drawPortraits(graphics);
        drawHeroStats(graphics);

        int left = 4;
        int top = 24;
        int rowHeight = 17;

        if (nextState == 12) return;
        drawMagicList(graphics, selectedHero);

        if (combineStep == 1) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            if (selectedHero == 0) graphics.drawImage(pointerImage, 148, 46, Graphics.TOP | Graphics.LEFT);
            else if (selectedHero == 1) graphics.drawImage(pointerImage, 148, 140, Graphics.TOP | Graphics.LEFT);
        }
        if (combineStep == 2) {
            // The give/fuse box is as wide as one label plus 16 pixels and two largeFont lines
            // tall.
            int stringWidth = defaultFont.stringWidth("赠送");
            int height = largeFont.getHeight();
            graphics.setClip(((screenWidth - stringWidth) >> 1) - 8, (screenHeight >> 1) - height, stringWidth + 16, height + height);
            graphics.setColor(0, 0, 0);
            graphics.fillRect(((screenWidth - stringWidth) >> 1) - 8, (screenHeight >> 1) - height, stringWidth + 16, height + height);
            graphics.setClip(0, 0, screenWidth, screenHeight);

            // combineMode 1 highlights the first option and 2 the second. Any other value draws
            // only the black box.
            if (combineMode == 1) {
                graphics.setColor(0xff0000);
                graphics.drawString("赠送", ((screenWidth - stringWidth) >> 1) + 3, ((screenHeight >> 1) - height) + 2, Graphics.TOP | Graphics.LEFT);
                graphics.setColor(0xffffff);
                graphics.drawString("融合", ((screenWidth - stringWidth) >> 1) + 3, (screenHeight >> 1) + 2, Graphics.TOP | Graphics.LEFT);
            }
            else if (combineMode == 2) {
                graphics.setColor(0xffffff);
                graphics.drawString("赠送", ((screenWidth - stringWidth) >> 1) + 3, ((screenHeight >> 1) - height) + 2, Graphics.TOP | Graphics.LEFT);
                graphics.setColor(0xff0000);
                graphics.drawString("融合", ((screenWidth - stringWidth) >> 1) + 3, (screenHeight >> 1) + 2, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (combineStep == 4) drawBanner(graphics, confirmText);
        if (combineStep == 5) drawPanel(graphics);
    }


    /**
     * Two split boxes for the current/maximum pairs and a row of three 20-pixel coloured cells for
     * the three stats drawHeroStats prints.
     */
    public void drawButtonGroup(Graphics graphics, int x, int y) {
        graphics.setColor(0xffffff);
        graphics.fillRect(x, y, 60, 15);
        graphics.setColor(0x274D);
        graphics.drawRect(x, y, 60, 15);
        graphics.setColor(0x000000);
        graphics.drawLine(x + 30 + 1, y, x + 30 - 1, y + 15);

        graphics.setColor(0xffffff);
        graphics.fillRect(x, y + 15, 60, 15);
        graphics.setColor(0x274D);
        graphics.drawRect(x, y + 15, 60, 15);
        graphics.setColor(0x000000);
        graphics.drawLine(x + 30 + 1, y + 15, x + 30 - 1, y + 30);

        graphics.setColor(0xff7961);
        graphics.fillRect(x, y + 30, 20, 15);
        graphics.setColor(0x274D);
        graphics.drawRect(x, y + 30, 20, 15);
        graphics.setColor(0x7ed82c);
        graphics.fillRect(x + 20, y + 30, 20, 15);
        graphics.setColor(0x274D);
        graphics.drawRect(x + 20, y + 30, 20, 15);
        graphics.setColor(0xffe500);
        graphics.fillRect(x + 40, y + 30, 20, 15);
        graphics.setColor(0x274D);
        graphics.drawRect(x + 40, y + 30, 20, 15);
    }


    /**
     * Seven 20-pixel rows, matching the seven-row window of the item list, plus a 44-pixel
     * description box beneath them.
     */
    public void drawListBox(Graphics graphics, int x, int y) {
        int width = 110;
        int rowHeight = 20;
        graphics.setColor(0xffffff);
        graphics.fillRect(x, y, width, rowHeight * 7);
        graphics.setColor(0x274D);
        for (int row = 0; row < 7; row++) graphics.drawRect(x, y + rowHeight * row, width, rowHeight);

        graphics.setColor(0xffe500);
        graphics.fillRect(x, y + 7 * rowHeight, width, 44);
        graphics.setColor(0x274D);
        graphics.drawRect(x, y + 7 * rowHeight, width, 44);
    }


    /**
     * Spell rows are drawn from row 0 without scrolling, one 20-pixel row per card.
     */
    public void drawMagicList(Graphics graphics, int index) {
        if (heroes[index] == null) return;

        int left = 6;
        int top = 24;
        int rowHeight = 20;

        if (heroes[index].cardCount <= 0) return;
        for (int row = 0; row < heroes[index].cardCount; row++) {
            if(selectedMagic != null) {
                // selectedMagic holds one or two marked row indices, and negative entries mean
                // unused. Marked rows are green. The cursor row gets its description and red. When
                // the array is null, every row is black and no description is shown.
                if (((selectedMagic[0] >= 0) && (selectedMagic[0] == row)) || ((selectedMagic.length == 2) && (selectedMagic[1] >= 0) && (selectedMagic[1] == row))) {
                    graphics.setColor(0x00ff00);
                }
                else if (row == cursorIndex) {
                    String[] lines = loader.wrapText(skillTexts[heroes[index].cards[row]][1], defaultFont, 98, " .?!\n");
                    graphics.setClip(2, 168, 110, 40);
                    graphics.setColor(0, 0, 0);
                    for (int line = 0; line < lines.length; line++) graphics.drawString(lines[line], 8, 168 + line * (fontHeight - 3), Graphics.TOP | Graphics.LEFT);
                    graphics.setColor(0xFF0000);
                }
                else graphics.setColor(0x000000);
            }
            else graphics.setColor(0x000000);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.drawString(skillTexts[heroes[index].cards[row]][0], left, top + rowHeight * row, Graphics.TOP | Graphics.LEFT);
        }
    }


    /**
     * Nothing is drawn unless both hero slots are filled.
     */
    public void drawHeroStats(Graphics graphics) {
        if ((heroes[0] == null) || (heroes[1] == null)) return;

        drawNumber(graphics, heroes[0].stats[1], 140, 68, 0, 1);
        drawNumber(graphics, heroes[0].stats[12], 148, 68, 0, 0);
        drawNumber(graphics, heroes[0].stats[2], 140, 83, 1, 1);
        drawNumber(graphics, heroes[0].stats[13], 148, 83, 1, 0);
        drawNumber(graphics, heroes[0].stats[5], 132, 97, 2, 1);
        drawNumber(graphics, heroes[0].stats[6], 152, 97, 2, 1);
        drawNumber(graphics, heroes[0].stats[7], 172, 97, 2, 1);

        drawNumber(graphics, heroes[1].stats[1], 140, 159, 0, 1);
        drawNumber(graphics, heroes[1].stats[12], 148, 159, 0, 0);
        drawNumber(graphics, heroes[1].stats[2], 140, 174, 1, 1);
        drawNumber(graphics, heroes[1].stats[13], 148, 174, 1, 0);
        drawNumber(graphics, heroes[1].stats[5], 132, 189, 2, 1);
        drawNumber(graphics, heroes[1].stats[6], 152, 189, 2, 1);
        drawNumber(graphics, heroes[1].stats[7], 172, 189, 2, 1);
    }


    /**
     * Same band as paintHintLine draws, at y 33; nothing is drawn for null text.
     */
    public void drawBanner(Graphics graphics, String text) {
        if (text != null) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.setColor(0x000000);
            graphics.fillRect(0, 33, cachedWidth, fontHeight + 6);
            graphics.setColor(0xffffff);
            graphics.drawLine(0, 34, cachedWidth, 34);
            graphics.drawLine(0, 33 + fontHeight + 5, cachedWidth, 33 + fontHeight + 5);
            graphics.setColor(0xffffff);
            graphics.drawString(text, textX, 36, Graphics.TOP | Graphics.HCENTER);
        }
    }


    /**
     * Hero 1's face is the second 40-pixel frame: drawing the sheet at x 88 under a clip at 128
     * shows sheet columns 40 to 79.
     */
    public void drawPortraits(Graphics graphics) {
        if (heroes[0] != null) {
            graphics.setClip(128, 26, 40, 40);
            graphics.drawImage(portraitImage, 128, 26, Graphics.TOP | Graphics.LEFT);
        }
        if (heroes[1] != null) {
            graphics.setClip(128, 116, 40, 40);
            graphics.drawImage(portraitImage, 88, 116, Graphics.TOP | Graphics.LEFT);
        }
    }


    /**
     * Text is left-aligned at the offset that centres the first entry; all four entries have four
     * characters, so they line up.
     */
    public void drawSystemTab(Graphics graphics) {
        graphics.setClip(0, 20, screenWidth, screenHeight - 20);
        graphics.setColor(0x71BCEB);
        graphics.fillRect(0, 20, screenWidth, screenHeight - 20);

        int width = 92;
        int rowHeight = 17;

        for (int index = 0; index < menuItems.length; index++) {
            if (nextState == 12) {
                graphics.setColor(0xff7961);
                graphics.fillRect((screenWidth - width) >> 1, 71 + index * rowHeight, width, rowHeight);
                graphics.setColor(0xffffff);
            }
            else if (nextState == 14) {
                if (index == cursorIndex) {
                    graphics.setColor(0xffff00);
                    graphics.fillRect((screenWidth - width) >> 1, 71 + index * rowHeight, width, rowHeight);
                    graphics.setColor(0xff0000);
                }
                else {
                    graphics.setColor(0xff7961);
                    graphics.fillRect((screenWidth - width) >> 1, 71 + index * rowHeight, width, rowHeight);
                    graphics.setColor(0xffffff);
                }
            }
            graphics.drawString(menuItems[index], (screenWidth - smallFont.stringWidth("保存游戏")) >> 1, 71 + index * rowHeight, Graphics.TOP | Graphics.LEFT);
        }
    }


    /**
     * Example: 176 pixels give four 44-pixel tabs. The icon sheet stacks four icons, so tab t is
     * drawn shifted up by t icon heights under a one-icon clip.
     */
    public void drawTabBar(Graphics graphics) {
        int tabWidth = screenWidth >> 2;
        int tabHeight = 20;
        int width = tabIconsImage.getWidth();
        int iconHeight = tabIconsImage.getHeight() >> 2;

        graphics.setClip(0, 0, screenWidth, screenHeight);
        for (int tab = 0; tab < menuOptions.length; tab++) {
            if (tab == menuIndex) {
                graphics.setClip(tabWidth * tab, 0, tabWidth, tabHeight);
                graphics.setColor(0x71BCEB);
                graphics.fillRect(tabWidth * tab, 0, tabWidth, tabHeight);
            }
            else {
                graphics.setClip(tabWidth * tab, 0, tabWidth, tabHeight);
                graphics.setColor(0xffffff);
                graphics.fillRect(tabWidth * tab, 0, tabWidth, tabHeight);
            }

            graphics.setColor(0x274D);
            graphics.drawRect(tabWidth * tab, 0, tabWidth, tabHeight);
            graphics.setClip((tabWidth * tab) + 7, 3, width, iconHeight);
            graphics.drawImage(tabIconsImage, (tabWidth * tab) + 7, 3 - (tab * iconHeight), Graphics.TOP | Graphics.LEFT);
        }

        // The selected tab's content is drawn under the bar, in preview form while nextState is
        // 12.
        switch (menuIndex) {
            case 0:
                drawHeroCard(graphics);
                break;
            case 1:
                drawItemTab(graphics);
                break;
            case 2:
                drawMagicTab(graphics);
                break;
            case 3:
                drawSystemTab(graphics);
                break;
            default:
                break;
        }
    }


    /**
     * idleTimer 0 to 29 shows the first logo and 30 to 59 the second, each about 1.8 s at 60 ms a
     * frame; at 60 the sound prompt stays up.
     */
    public void drawIntro(Graphics graphics) {
        if (idleTimer < 30) {
            graphics.drawImage(introImage1, screenWidth >> 1, screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
        }
        else if (idleTimer < 60){
            graphics.drawImage(introImage2, screenWidth >> 1, screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
        }
        else if (idleTimer == 60) {
            drawSoundPrompt(graphics);
        }
    }


    public void updateIntro() {
        // The count stops at 60 and waits for key 9 or 10 to choose musicOn. That also keeps
        // the byte counter from overflowing.
        if (idleTimer == 60) {
            if (pressedKey == 9) {
                musicOn = true;
                startTitle();
            }
            else if (pressedKey == 10){
                musicOn = false;
                startTitle();
            }
        }
        else
            idleTimer++;
        resetInput();
    }


    /**
     * Also used after game over and when quitting to the title. The logo is loaded once and kept,
     * while the studio logo is reloaded because the main menu frees it.
     */
    public void startTitle() {
        if (logoImage == null) logoImage = GameUtil.loadImage("/logo.png");
        studioLogoImage = GameUtil.loadImage("/softstar.png");
        playMusic(1, true);
        nextState = 11;
        introImage1 = null;
        introImage2 = null;
    }


    public void drawTitle(Graphics graphics) {
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.drawImage(logoImage, screenWidth >> 1, screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
        graphics.setColor(0xffff00);
    }


    public void updateTitle() {
        // Only leaves for the main menu when pressedKey is above 0. Input is reset either way.
        if (pressedKey > 0) showMainMenu();
        resetInput();
    }


    /**
     * The 88 by 92 menu, four 23-pixel rows, is centred over the logo, and the studio logo sits on
     * the bottom edge.
     */
    public void drawMainMenu(Graphics graphics) {
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.drawImage(logoImage, screenWidth >> 1, screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
        drawMenu(graphics, (screenWidth - 88) >> 1, (screenHeight - 92) >> 1);
        graphics.drawImage(studioLogoImage, screenWidth >> 1, screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
    }


    /**
     * dir picks the 16-pixel frame in handImage and the direction of the nudge: 0 right, 1 left, 2
     * down, 3 up.
     */
    public void drawHand(Graphics graphics, int x, int y, int dir) {
        // nudge the hand in its direction every fourth tick
        if (blinkTick % 4 == 0) {
            switch (dir) {
                case 0:
                    x += 2;
                    break;
                case 1:
                    x -= 2;
                    break;
                case 2:
                    y += 2;
                    break;
                case 3:
                    y -= 2;
                    break;
                default:
                    break;
            }
        }
        drawClippedImage(graphics, x, y, handImage, dir * 16, 0, 16, 16);
    }


    // align 0 draws left to right from x, align 1 draws right-aligned ending at x
    public final void drawNumber(Graphics graphics, int value, int x, int y, int style, int align) {
        // Zero is handled first because the right-aligned loop stops at 0 and would draw no digit;
        // right-aligned, it fills the last 6-pixel cell before x.
        if (value == 0) {
            if (align == 0)
                drawDigit(graphics, 0, x, y, style);
            else if (align == 1)
                drawDigit(graphics, 0, x - 6, y, style);
            return;
        }
        if (align == 0) {
            // Example: 305 has three digits, so the divisor starts at 100 and the loop draws 3, 0
            // and 5 at x, x + 6 and x + 12.
            int length = (new StringBuffer().append("").append(value)).toString().length();

            int divisor = 1;
            for (int k = 1; k < length; k++) divisor *= 10;

            int index = 0;

            // Styles 1 and 2 first draw a prefix glyph, cell 10 or 11 of the digit sheet, and
            // shift the digits one cell right.
            if (style == 1) {
                drawDigit(graphics, 10, x, y, style);
                x += 6;
            }
            else if (style == 2) {
                drawDigit(graphics, 11, x, y, style);
                x += 6;
            }

            do {
                int digit = value / divisor;
                value %= divisor;
                divisor /= 10;
                drawDigit(graphics, digit, x + index * 6, y, style);
                index++;
            } while (divisor > 0);
        }
        else if (align == 1) {
            int pos = 0;
            // Right-aligned digits are drawn from the lowest: 305 puts 5 at x - 6, 0 at x - 12 and
            // 3 at x - 18.
            for (; value > 0; value /= 10) {
                drawDigit(graphics, value % 10, x - (pos + 1) * 6, y, style);
                pos++;
            }
        }
    }


    private void drawDigit(Graphics graphics, int digit, int x, int y, int style) {
        // The digit sheet has 6 by 9 cells: the column is the digit and the row the style.
        drawClippedImage(graphics, x, y, digitSprites, digit * 6, style * 9, 6, 9);
    }


    public void drawToolIcon(Graphics graphics, int icon, int x, int y) {
        // Tool icons are 16-pixel cells side by side, indexed by tool id.
        drawClippedImage(graphics, x, y, toolIcons, icon * 16, 0, 16, 16);
    }


    public void drawSkillIcon(Graphics graphics, int icon, int x, int y) {
        // Skill icons are 16-pixel cells side by side, indexed by skill id.
        drawClippedImage(graphics, x, y, skillIcons, icon * 16, 0, 16, 16);
    }


    public void drawPanel(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0x000000);
        // The band is 2 * panelHalfHeight + 5 pixels tall, centred on halfHeight, so it grows as
        // expandPanel raises panelHalfHeight.
        graphics.fillRect(0, halfHeight - panelHalfHeight - 2, cachedWidth, 2 * panelHalfHeight + 5);
        graphics.setColor(0xffffff);
        graphics.drawLine(0, halfHeight - panelHalfHeight, cachedWidth, halfHeight - panelHalfHeight);
        graphics.drawLine(0, halfHeight + panelHalfHeight, cachedWidth, halfHeight + panelHalfHeight);

        if (panelHalfHeight == panelMaxHalfHeight && panelTitle != null) {
            graphics.setColor(0xffffff);
            graphics.drawString(panelTitle, textX, halfHeight - fontHeight / 2, Graphics.TOP | Graphics.HCENTER);
        }
    }


    public void expandPanel() {
        // Opens 2 pixels per call and is clamped to panelMaxHalfHeight, so an odd gap overshoots
        // once and is pulled back. Once open, idleTimer rises every fifth blinkTick and at 3
        // pressedKey is set to 5, so idleTimer must start below 3.
        if (panelHalfHeight >= panelMaxHalfHeight) {
            panelHalfHeight = panelMaxHalfHeight;
            if (blinkTick % 5 == 0) idleTimer++;
            if (idleTimer == 3) pressedKey = 5;
        }
        else {
            resetInput();
            panelHalfHeight += 2;
        }
    }


    /**
     * Script command 15: wraps the text for the dialogue box and switches the script to state 5,
     * where advanceMessage pages through it. If the focus actor is missing, the exception is
     * printed and scriptState keeps its value.
     */
    public void setMessage(String text, int portrait) {
        try {
            portraitIndex = (byte) portrait;

            if ((portraitIndex >= 0) && (portraitIndex <= 5)) {
                // With a face the text starts at x 48, right of the 40-pixel portrait, and wraps
                // at 124 pixels; without one it starts at 8 and wraps at 164.
                messageX = 48;
                messageWidth = 124;
            }
            else {
                messageX = 8;
                messageWidth = 164;
            }

            textLines = loader.wrapText(text, defaultFont, messageWidth, " ,.?!\n");

            // When the actor's y minus cameraY is in the lower half of the screen, the box goes
            // to the top (y 2). Otherwise it sits on the bottom edge.
            if(actors[focusActor].getY() - cameraY > screenHeight / 2) messageY = 2;
            else messageY = screenHeight - talkImage.getHeight() + 2;

            lineTotal = textLines.length;
            lineOffset = 0;

            // Portrait 99 also blanks the screen by switching to screen 0.
            if (portraitIndex == 99) nextState = 0;
            scriptState = 5;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public void drawMessage(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // talkImage is anchored to the right edge of the screen at messageY.
        graphics.drawImage(talkImage, screenWidth, messageY, Graphics.TOP | Graphics.RIGHT);
        graphics.setClip(0, messageY, 40, 40);
        // The portrait sheet is a row of 40x40 faces, and shifting left by 40 * portraitIndex shows
        // face portraitIndex under the clip.
        graphics.drawImage(portraitImage, -40 * portraitIndex, messageY, Graphics.TOP | Graphics.LEFT);

        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0x000000);

        for (int i = 0; i < 2; i++) {
            if (i + lineOffset < lineTotal)
                graphics.drawString(textLines[lineOffset + i], messageX, messageY + 7 + (fontHeight + 1) * i, (Graphics.TOP | Graphics.LEFT));
        }
    }


    public void clearMessage() {
        lineTotal = 0;
        lineOffset = 0;
        textLines = null;
        portraitIndex = 99;
    }


    /**
     * Key 5 or down turns the page by two lines; five lines show at offsets 0, 2 and 4, and the
     * press at 4 ends the dialogue because 4 + 2 >= 5. Returns false when the dialogue ends, so
     * updateScript resumes reading.
     */
    public boolean advanceMessage() {
        if ((pressedKey == 5) || (pressedKey == 4)) {
            if (lineOffset + 2 >= lineTotal) {
                clearMessage();
                resetInput();
                return false;
            }

            lineOffset += 2;
        }

        resetInput();
        return true;
    }


    private void drawLoading(Graphics graphics) {
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setFont(defaultFont);
        graphics.setColor(0xffffff);
        graphics.drawString(loadingText, (screenWidth >> 1) - chineseCharWidth * 3, screenHeight >> 1, Graphics.TOP | Graphics.LEFT);
    }


    /**
     * Example: blinkTick 6 is not a multiple of 4 but is of 3, so one dot shows. The final % 1
     * test is true for every value, so any other tick shows three dots.
     */
    public void animateLoading() {
        if (blinkTick % 4 == 0)
            loadingText = "加载中      ";
        else if (blinkTick % 3 == 0)
            loadingText = "加载中 .    ";
        else if (blinkTick % 2 == 0)
            loadingText = "加载中 . .  ";
        else if (blinkTick % 1 == 0)
            loadingText = "加载中 . . .";
        resetInput();
    }


    // Draws the actors ordered by their y position so that lower ones overlap higher ones.
    public void drawActors(Graphics g) {
        try {
            g.setColor(0);
            g.setClip(0, 0, screenWidth, screenHeight);

            int actorCount = 0;
            for (int i = 0; i < MAX_SQUAD_SIZE; i++) {
                if (actors[i] != null) {
                    actorCount++;
                }
            }

            int[] yPositions = new int[actorCount];
            int[] actorIndices = new int[actorCount];
            int validCount = 0;
            for (int i2 = 0; i2 < MAX_SQUAD_SIZE; i2++) {
                if (actors[i2] != null) {
                    yPositions[validCount] = actors[i2].getY();
                    actorIndices[validCount] = i2;
                    validCount++;
                }
            }

            // Swap sort ascending by y, so actors further up are drawn first and lower ones over
            // them.
            for (int i3 = 0; i3 < actorCount; i3++) {
                for (int i4 = i3 + 1; i4 < actorCount; i4++) {
                    if (yPositions[i3] > yPositions[i4]) {
                        int temp = yPositions[i3];
                        yPositions[i3] = yPositions[i4];
                        yPositions[i4] = temp;
                        int tempIdx = actorIndices[i3];
                        actorIndices[i3] = actorIndices[i4];
                        actorIndices[i4] = tempIdx;
                    }
                }
            }

            for (int i5 = 0; i5 < actorCount; i5++) {
                Actor actor = actors[actorIndices[i5]];
                // The +8 and +16 place the sprite's bottom centre on the actor's 16-pixel cell.
                actor.draw(g, actor.getX() + 8 - cameraX, actor.getY() + 16 - cameraY, Graphics.BOTTOM | Graphics.HCENTER);
                if (actor.emotion != 0) {
                    // The bubble sits 6 pixels above the actor's cell, and every actor shares the
                    // one emotionSprite.
                    emotionSprite.paint(g, actor.getX() + 8 - cameraX, actor.getY() - cameraY - 6, Graphics.BOTTOM | Graphics.HCENTER);
                    if (blinkTick % 2 == 0) {
                        emotionSprite.advanceFrame();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // The tile map is rendered once into the off-screen map image and then blitted with the camera offset.
    private synchronized void drawBackground(Graphics g) {
        try {
            g.setClip(0, 0, screenWidth, screenHeight);

            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            if (needRedraw) {
                needRedraw = false;

                // tilesetColors is indexed by tilesetIndex, which must stay in 0..5.
                mapGraphics.setColor(tilesetColors[tilesetIndex]);
                mapGraphics.fillRect(0, 0, mapCols * TILE_SIZE, mapHeight * TILE_SIZE);

                // Only layers 0 and 1 are drawn; layer 2 holds wall bits.
                for (int layer = 0; layer < 2; layer++) {
                    for (int y = 0; y < mapHeight; y++) {
                        for (int x = 0; x < mapCols; x++) {
                            // Tile value 120 is left empty. Otherwise the value minus 1 indexes
                            // the sheet row by row: with 8 tiles per row, value 10 is sheet column
                            // 1, row 1, at (16, 16).
                            if (mapLayers[layer][x][y] != 120) {
                                drawClippedImage(
                                    mapGraphics,
                                    x * TILE_SIZE,
                                    y * TILE_SIZE,
                                    tileSheet,
                                    ((mapLayers[layer][x][y] - 1) % tilesPerRow) * TILE_SIZE,
                                    ((mapLayers[layer][x][y] - 1) / tilesPerRow) * TILE_SIZE,
                                    TILE_SIZE, TILE_SIZE);
                            }
                        }
                    }
                }
            }

            g.drawImage(mapImage, -cameraX, -cameraY, Graphics.TOP | Graphics.LEFT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fills the six battle slots, positions each fighter and enters screen 7 with the battle
     * track.
     */
    public void prepareBattle() {
        // troughImage doubles as the loaded flag, so after releaseTrough the next battle reloads
        // every icon.
        if (troughImage == null) {
            troughImage = GameUtil.loadImage("/trough.png");
            menuIcons = new Image[4];
            menuIcons[3] = GameUtil.loadImage("/f_a.png");
            menuIcons[0] = GameUtil.loadImage("/f_d.png");
            menuIcons[2] = GameUtil.loadImage("/f_s.png");
            menuIcons[1] = GameUtil.loadImage("/f_t.png");
            greyedIcon = GameUtil.loadImage("/f_n.png");
        }
        // Recording the map's track lets closeBattle restore it after a random battle.
        if (musicTrack >= 0) {
            musicBeforeBattle = musicTrack;
        } else {
            musicBeforeBattle = -1;
        }
        try {
            battleState = 0;
            battleHeroCount = 0;
            battleEnemyCount = 0;
            for (int i = 0; i < 2; i++) {
                if (heroes[i] != null) {
                    battleHeroCount++;
                    System.out.println("heroNumheroNum::::::" + battleHeroCount);
                    // slotIndex and stats[3] both receive the slot number, and fighterSlotPos is
                    // read through stats[3] below.
                    heroes[i].slotIndex = (byte) i;
                    fighters[i] = heroes[i];
                    fighters[i].stats[3] = (byte) i;
                }
            }
            // With scriptedBattle set, the enemies already placed in slots 2 to 5 are kept.
            // Otherwise those slots are cleared and refilled from randomMonsters, which must return
            // at most four fighters.
            if (scriptedBattle) {
                for (int i = 2; i < 6; i++) {
                    if (fighters[i] != null) {
                        battleEnemyCount++;
                        fighters[i].stats[3] = (byte) i;
                    }
                }
            } else {
                for (int i = 2; i < 6; i++) {
                    fighters[i] = null;
                }
                Fighter[] enemies = randomMonsters();
                battleEnemyCount = (byte) enemies.length;
                for (int i = 0; i < battleEnemyCount; i++) {
                    fighters[2 + i] = enemies[i];
                    fighters[2 + i].stats[3] = (byte) (2 + i);
                }
            }
            bufferOffset = 0;
            exp = 0;
            for (int i = 0; i < 6; i++) {
                Fighter fighter = fighters[i];
                if (fighter != null) {
                    debugLog("fighter.curPos:::::::" + fighter.stats[3]);
                    fighter.setPosition(fighterSlotPos[fighter.stats[3]][0], fighterSlotPos[fighter.stats[3]][1]);
                    fighter.slotIndex = (byte) fighter.stats[3];
                    fighter.init();
                    fighter.acted = false;
                }
            }
            nextState = 7;
            // turnSide is reset to 0 right before the test, so a battle always opens in
            // battleState 16 with a hero to act.
            turnSide = 0;
            if (turnSide == 0) {
                battleState = 16;
            } else if (turnSide == 1) {
                battleState = 6;
                activeFighterId = 2;
            }
            playMusic(5, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void releaseTrough() {
        troughImage = null;
    }


    // Returns 3 when all heroes are down, 0 when all enemies are down, otherwise -1.
    public byte checkTeamState() {
        // Dead counts are compared with the counts taken at battle start. If both sides are down,
        // the enemy check runs last and the result is 0.
        int result = -1;
        int heroDown = 0;
        for (int i = 0; i < 2; i++) {
            if (fighters[i] != null && fighters[i].dead) heroDown++;
        }
        if (heroDown == battleHeroCount) {
            result = 3;
        }

        int enemyDown = 0;
        for (int i2 = 2; i2 < 6; i2++) {
            if (fighters[i2] != null && fighters[i2].dead) enemyDown++;
        }
        if (enemyDown == battleEnemyCount) {
            result = 0;
        }
        return (byte) result;
    }


    /**
     * Called from settleBattle after each action: updateAttackTurn picks who acts next, then this
     * sets up either that hero's command menu or an enemy attack.
     */
    public void processTurn() {
        System.out.println("curFighterID11::::" + activeFighterId);
        try {
            updateAttackTurn();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // -1 means every enemy has acted; the heroes' turn starts in state 16 with the next living
        // hero.
        if (activeFighterId == -1) {
            activeFighterId = nextPlayerSlot(activeFighterId);
            battleState = 16;
            return;
        }

        if (activeFighterId < 2) {
            // The default target is the first living enemy in slots 2 to 5. If none is alive,
            // targetSlot keeps its previous value.
            for (int i = 2; i < 6; i++) {
                if (fighters[i] != null && !fighters[i].dead) {
                    targetSlot = (byte) i;
                    break;
                }
            }
            // magicUsable decides whether setupBattleMenu enables the spell command.
            if (hasUsableMagic(activeFighterId)) {
                magicUsable = true;
            }
            else if (!hasUsableMagic(activeFighterId)) {
                // With no castable spell, a negative stats[2] is raised to 0.
                if (fighters[activeFighterId].stats[2] <= 0) {
                    fighters[activeFighterId].stats[2] = 0;
                }
                magicUsable = false;
            }

            fighters[activeFighterId].playWalk();
            setupBattleMenu(fighters[activeFighterId]);
            battleState = 15;
            return;
        }

        // An enemy picks one of the living heroes as its target.
        byte target = 0;
        // The target is encoded as 5 for hero 0 alive plus 10 for hero 1 alive: 5 or 10 picks the
        // survivor and 15 picks either hero at random.
        if (fighters[0] != null && !fighters[0].dead) {
            target = 5;
        }
        if (fighters[1] != null && !fighters[1].dead) {
            target += 10;
        }
        System.out.println("aid:::::" + target);

        if (target == 5) {
            target = 0;
        }
        else if (target == 10) {
            target = 1;
        }
        else if (target == 15) {
            target = (byte) GameUtil.randomRange(0, 1);
        }

        targetSlot = target;
        fighters[activeFighterId].playWalk();
        battleState = 2;
    }


    /**
     * Example: skill 0's column 2 is -8, so it can be cast with stats[2] of 8 or more.
     */
    public boolean hasUsableMagic(int i) {
        if (fighters[i].cardCount > 0 && fighters[i].stats[2] > 0) {
            for (int j = 0; j < fighters[i].cardCount; j++) {
                if (Math.abs(skillTable[fighters[i].cards[j]][2]) <= fighters[i].stats[2]) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }


    /**
     * Counts the spells that pass the same cost test as hasUsableMagic; updateBattleMenu sizes the
     * spell page by this count.
     */
    public int countUsableMagic(int i) {
        int j = 0;
        if (heroes[i].cardCount > 0 && heroes[i].stats[2] > 0) {
            for (int j2 = 0; j2 < heroes[i].cardCount; j2++) {
                if (Math.abs(skillTable[fighters[i].cards[j2]][2]) <= fighters[i].stats[2]) {
                    j++;
                }
            }
        }
        else {
            j = 0;
        }
        return j;
    }


    /**
     * z true checks hero slots 0 and 1, false enemy slots 2 to 5; empty and dead slots count as
     * done.
     */
    public boolean allTeamActed(boolean z) {
        int from = 0;
        int to = 0;
        if (z) {
            from = 0;
            to = 2;
        }
        else {
            from = 2;
            to = 6;
        }
        for (int i = from; i < to; i++) {
            if (fighters[i] != null) {
                if (!fighters[i].dead && !fighters[i].acted) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * z picks the side as in allTeamActed.
     */
    public void resetActed(boolean z) {
        int from = 0;
        int to = 0;
        if (z) {
            from = 0;
            to = 2;
        }
        else {
            from = 2;
            to = 6;
        }
        for (int i = from; i < to; i++) {
            // Downed fighters keep their acted flag, so they stay counted as acted.
            if (fighters[i] != null && !fighters[i].dead) {
                fighters[i].acted = false;
            }
        }
    }


    /**
     * Picks the next fighter to act and marks it acted. When every hero has acted the turn passes
     * to the enemies from slot 2; when every enemy has acted turnSide returns to 0 and
     * activeFighterId becomes -1 for processTurn.
     */
    public void updateAttackTurn() {
        for (int i = 0; i < 6; i++) {
            if (fighters[i] != null) {
                System.out.println("fighter_Roles[" + i + "].isAttack::::" + fighters[i].acted);
            }
        }
        // startSlot is where the search for the next fighter that has not acted begins.
        int startSlot = activeFighterId % 6;
        System.out.println("isWhoAttack:::::" + turnSide);
        switch (turnSide) {
            case 0:
                if (allTeamActed(true)) {
                    turnSide = 1;
                    activeFighterId = 2;
                    int i2 = activeFighterId;
                    while (i2 < 6) {
                        if (fighters[i2] == null || fighters[i2].dead) {
                            i2 = activeFighterId++ % 6;
                            continue;
                        }
                        Fighter fighter = fighters[i2];
                        if (!fighter.acted) {
                            activeFighterId = (byte) i2;
                            fighter.acted = true;
                        }
                        break;
                    }
                    // The heroes' flags are cleared as the enemy side starts, so they are fresh
                    // for the next round.
                    resetActed(true);
                    return;
                }
                else {
                    // Walks slots 0 and 1 with wrap-around, starting from the current one.
                    // allTeamActed(true) was false, so a living hero that has not acted remains.
                    // The loop body never runs when startSlot is 2 or more.
                    for (int i4 = startSlot; i4 < 2; i4 = startSlot++ % 2) {
                        if (fighters[i4] != null && !fighters[i4].dead) {
                            Fighter fighter2 = fighters[i4];
                            if (!fighter2.acted) {
                                activeFighterId = (byte) i4;
                                fighter2.acted = true;
                                return;
                            }
                        }
                    }
                    return;
                }
            case 1:
                if (allTeamActed(false)) {
                    turnSide = 0;
                    activeFighterId = -1;
                    resetActed(false);
                    return;
                } else {
                    for (int i5 = startSlot; i5 < 6; i5 = startSlot++ % 6) {
                        if (fighters[i5] != null && fighters[i5].dead) {
                            fighters[i5].acted = true;
                        }
                        if (fighters[i5] != null && !fighters[i5].dead) {
                            Fighter fighter3 = fighters[i5];
                            if (!fighter3.acted) {
                                activeFighterId = (byte) i5;
                                fighter3.acted = true;
                                return;
                            }
                        }
                    }
                    return;
                }
            default:
                break;
        }
    }


    /**
     * Draws the backdrop, the living fighters in slot order, any attack overlay, the status bars
     * and hint line, then the element for the current battleState.
     */
    public void paintBattle(Graphics g) {
        clearScreen(g);
        g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i <= 5; i++) {
            if (fighters[i] != null && !fighters[i].dead) {
                fighters[i].drawBody(g);
            }
        }

        // In phase 4 the overlay is shifted by fighterOffsets for the attacker's monsterId. In
        // phase 1 it sits on the target unshifted.
        if (battlePhase == 4) {
            fighters[activeFighterId].drawOverlay(g, fighters[targetSlot].posX + fighterOffsets[fighters[activeFighterId].monsterId][0], fighters[targetSlot].posY + fighterOffsets[fighters[activeFighterId].monsterId][1], Graphics.TOP | Graphics.LEFT);
        }
        if (battlePhase == 1) {
            fighters[activeFighterId].drawOverlay(g, fighters[targetSlot].posX, fighters[targetSlot].posY, Graphics.TOP | Graphics.LEFT);
        }
        paintStatusBars(g);
        if (hintOn) {
            paintHintLine(g);
        }
        switch (battleState) {
            case 1:
                g.setColor(65535);
                // State 1 points the hand at the target and shows its stats[1] above it.
                drawHand(g, fighters[targetSlot].posX + 5, fighters[targetSlot].posY - 16, 2);
                drawNumber(g, fighters[targetSlot].stats[1], fighters[targetSlot].posX - 5, fighters[targetSlot].posY - 18, 0, 0);
                break;
            case 5:
                // State 5 floats the damage number up by one pixel per animTime tick.
                drawNumber(g, damage, fighters[targetSlot].posX, fighters[targetSlot].posY - 9 - animTime, damageStyle, 0);
                break;
            case 7:
                drawPrompt(g, "\u662f\u5426\u9000\u51fa\u6e38\u620f?", true);
                break;
            case 10:
                drawHand(g, fighters[targetSlot].posX + 5, fighters[targetSlot].posY - 16, 2);
                break;
            case 12:
                for (int i = 0; i < targetSlots.length; i++) {
                    Fighter fighterTarget = fighters[targetSlots[i]];
                    if (fighterTarget != null && !fighterTarget.dead) {
                        if (showDamage) {
                            drawNumber(g, damage, fighterTarget.posX, fighterTarget.posY - 9 - animTime, damageStyle, 0);
                        }
                        System.out.println("(paint)---SkillSprite[" + i + "].curFrame:::::" + skillEffects[i].frameIndex + "flag =" + skillEffects[i].moving);
                        skillEffects[i].paint(g, fighterTarget.posX + 2, fighterTarget.posY + 30, Graphics.BOTTOM | Graphics.LEFT);
                    }
                }
                break;
            case 13:
            case 17:
                drawPanel(g);
                break;
            case 14:
                drawPanel(g);
                break;
            case 15:
                paintBattleMenu(g);
                break;
            case 16:
                drawHand(g, fighters[activeFighterId].posX + 5, fighters[activeFighterId].posY - 16, 2);
                break;
            default:
                break;
        }
    }


    public void showHintLine() {
        hintOn = true;
    }


    public void hideHintLine() {
        hintOn = false;
    }


    // Draws the hint line at the top of the screen for the current battle state.
    public void paintHintLine(Graphics g) {
        // Builds the prompt: state 1 uses the acting fighter's name, 10 the skill or item being
        // aimed, 15 the highlighted menu entry, and 16 a fixed text.
        String prompt = null;
        switch (battleState) {
            case 1:
                prompt = fighters[activeFighterId].name + "\u9009\u62e9\u653b\u51fb\u5bf9\u8c61";
                break;
            case 10:
                // actionType 0 and 2 name a skill, 4 names an item, and the other types leave no
                // prompt.
                if (actionType != 0 && actionType != 2) {
                    if (actionType == 4) {
                        prompt = "\u9009\u62e9" + itemTexts[actionId][0] + "\u7684\u4f7f\u7528\u5bf9\u8c61";
                    }
                    break;
                }
                prompt = "\u9009\u62e9" + skillTexts[actionId][0] + "\u7684\u4f7f\u7528\u5bf9\u8c61";
                break;
            case 15:
                if (menuPage == 0) {
                    prompt = battleMenuLabels[menuIndex];
                    break;
                }
                if (menuPage == 1) {
                    prompt = skillTexts[menuActions[menuIndex]][0];
                    break;
                }
                if (menuPage == 2) {
                    System.out.println("curMenuIndex:::" + menuIndex);
                    System.out.println("fighterMenuID[curMenuIndex]:::" + menuActions[menuIndex]);
                    prompt = itemTexts[menuActions[menuIndex]][0];
                }
                break;
            case 16:
                prompt = "\u8bf7\u9009\u62e9\u51fa\u624b\u5bf9\u8c61";
                break;
            default:
                break;
        }
        if (prompt != null) {
            g.setColor(0);
            g.fillRect(0, 33, cachedWidth, fontHeight + 6);
            g.setColor(0xFFFFFF);
            g.drawLine(0, 34, cachedWidth, 34);
            g.drawLine(0, 33 + fontHeight + 5, cachedWidth, 33 + fontHeight + 5);
            g.setColor(0xFFFFFF);
            // textX is the centre of the text.
            g.drawString(prompt, textX, 36, Graphics.TOP | Graphics.HCENTER);
        }
    }


    /**
     * Battle message: battleState 14 runs resolveAction, which applies messageFollowUp once the
     * panel is dismissed.
     */
    public void showMessage(int i, String msg) {
        messageFollowUp = (byte) i;
        setText(msg);
        battleState = 14;
    }


    /**
     * Grows the panel each frame; the key 5 it waits for can also come from expandPanel's
     * auto-dismiss.
     */
    public void resolveAction() {
        expandPanel();
        // The follow-up chosen by showMessage runs only when pressedKey is 5.
        if (pressedKey == 5) {
            clearText();
            switch (messageFollowUp) {
                case 0:
                    battleState = 11;
                    break;
                case 1:
                    applyEffects();
                    break;
                case 2:
                    battleState = 1;
                    break;
                default:
                    break;
            }
        }
    }


    // HP and MP bars of both heroes along the bottom edge.
    public void paintStatusBars(Graphics g) {
        // Each bar is 48 pixels at full value; stats[1] of 30 against stats[12] of 60 fills 30 *
        // 48 / 60 = 24 pixels. Rows 16 and 24 of troughImage are drawn at full width first, then
        // the HP fill from row 0 and the MP fill from row 8 over them.
        int offsetX = 0;
        int baseY = screenHeight - 20;

        if (heroes[0] != null && !heroes[0].dead) {
            drawSlot(g, 0, 0, screenHeight, 1);
            drawClippedImage(g, offsetX + 40, baseY + 4, troughImage, 0, 16, 48, 8);
            drawClippedImage(g, offsetX + 40, baseY + 4, troughImage, 0, 0, heroes[0].stats[1] * 48 / heroes[0].stats[12], 8);
            drawClippedImage(g, offsetX + 40, baseY + 12, troughImage, 0, 24, 48, 8);
            drawClippedImage(g, offsetX + 40, baseY + 12, troughImage, 0, 8, heroes[0].stats[2] * 48 / heroes[0].stats[13], 8);
            drawNumber(g, heroes[0].stats[1], offsetX + 40, baseY - 10, 0, 0);
            drawNumber(g, heroes[0].stats[2], offsetX + 88, baseY - 10, 1, 1);
            g.setColor(0xFF0000);
        }

        int halfWidth = screenWidth >> 1;
        if (heroes[1] != null && !heroes[1].dead) {
            drawSlot(g, 1, (screenWidth >> 1) + 1, screenHeight, 1);
            drawClippedImage(g, halfWidth + 40, baseY + 4, troughImage, 0, 16, 48, 8);
            drawClippedImage(g, halfWidth + 40, baseY + 4, troughImage, 0, 0, heroes[1].stats[1] * 48 / heroes[1].stats[12], 8);
            drawClippedImage(g, halfWidth + 40, baseY + 12, troughImage, 0, 24, 48, 8);
            drawClippedImage(g, halfWidth + 40, baseY + 12, troughImage, 0, 8, heroes[1].stats[2] * 48 / heroes[1].stats[13], 8);
            drawNumber(g, heroes[1].stats[1], halfWidth + 40, baseY - 10, 0, 0);
            drawNumber(g, heroes[1].stats[2], halfWidth + 88, baseY - 10, 1, 1);
        }
    }


    // Menu entries of 10 and above are shown as disabled.
    public void setupBattleMenu(Fighter fighter) {
        menuActions = new byte[4];
        // The last entry is always enabled. Entries 0 to 2 get their id plus 10 when unavailable,
        // and entry 0 is disabled whenever scriptedBattle is set.
        menuActions[3] = 3;
        int aliveAllies = 0;
        for (int i = 0; i < 2; i++) {
            if (fighters[i] != null && !fighters[i].dead) {
                aliveAllies++;
            }
        }
        if (fighter.cardCount > 0 && magicUsable) {
            menuActions[2] = 2;
        } else {
            menuActions[2] = 12;
        }
        if (toolCount > 0) {
            menuActions[1] = 1;
        }
        else {
            menuActions[1] = 11;
        }
        if (!scriptedBattle) {
            menuActions[0] = 0;
        } else {
            menuActions[0] = 10;
        }
        // The cursor starts on entry 3, which paintBattleMenu draws furthest left.
        menuIndex = 3;
        menuCount = 4;
        menuPage = 0;
        battleState = 15;
    }


    /**
     * Page 0 shows the four command icons, greyed when their menuActions entry is 10 or more;
     * pages 1 and 2 show a skill or tool icon per entry, with the pointer under menuIndex.
     */
    public void paintBattleMenu(Graphics g) {
        for (int i = 0; i < menuCount; i++) {
            // Slots run from the right edge leftward in 22-pixel steps, so a higher index sits
            // further left.
            g.drawImage(cardImage, screenWidth - 7 - i * 22, 2, Graphics.TOP | Graphics.RIGHT);
        }
        if (menuPage == 0) {
            for (int i = 0; i < 4; i++) {
                g.drawImage(menuIcons[i], screenWidth - 9 - i * 22, 4, Graphics.TOP | Graphics.RIGHT);
                if (menuActions[i] >= 10) {
                    g.drawImage(greyedIcon, screenWidth - 9 - i * 22, 4, Graphics.TOP | Graphics.RIGHT);
                }
            }
        } else if (menuPage == 1) {
            for (int i = 0; i < menuCount; i++) {
                drawSkillIcon(g, menuActions[i], screenWidth - 25 - i * 22, 4);
            }
        } else if (menuPage == 2) {
            for (int i = 0; i < menuCount; i++) {
                drawToolIcon(g, menuActions[i], screenWidth - 25 - i * 22, 4);
            }
        }
        g.drawImage(pointerImage, screenWidth - menuIndex * 22, 17, Graphics.TOP | Graphics.RIGHT);
    }


    public void updateBattleMenu() {
        // Key 6 (left) raises the index, which moves the cursor left because higher indices are
        // drawn further left.
        if (pressedKey == 6) {
            menuIndex = (menuIndex + 1) % menuCount;
        } else if (pressedKey == 8) {
            // Adding menuCount before subtracting keeps the left operand non-negative, because
            // Java's % would give -1 for 0 - 1. With 4 entries, stepping back from 0 lands on 3.
            menuIndex = (menuIndex + menuCount - 1) % menuCount;
        } else if (pressedKey == 5) {
            // Confirming a greyed entry on page 0 does nothing.
            if (menuPage == 0 && menuActions[menuIndex] < 10) {
                switch (menuIndex) {
                    case 0:// 逃跑
                        // Escape succeeds when randomRange(0, 4) returns 1 or more; either way the
                        // result panel runs in battleState 17.
                        if (GameUtil.randomRange(0, 4) >= 1) {
                            setText("逃跑成功");
                            escapeResult = 0;
                        } else {
                            escapeResult = 1;
                            setText("逃跑失败");
                        }
                        battleState = 17;
                        break;

                    case 1:
                        // One entry per enemy, filled from the first column of heroTools. The
                        // cursor starts on the last entry.
                        menuCount = toolCount;
                        menuActions = new byte[menuCount];
                        for (int i = 0; i < toolCount; i++) {
                            menuActions[i] = heroTools[i][0];
                        }
                        menuPage = 2;
                        menuIndex = menuCount - 1;
                        System.out.println("##########curMenuIndex:::" + menuIndex);
                        break;

                    case 2:
                        // The array is sized by countUsableMagic, so that count must match the
                        // filter below or the fill runs past the end.
                        menuCount = (byte) countUsableMagic(activeFighterId);
                        if (menuCount > 0) {
                            int skillNumber = 0;
                            menuActions = new byte[menuCount];
                            for (int i = 0; i < heroes[activeFighterId].cardCount; i++) {
                                // A skill is listed when the absolute value of its skillTable
                                // column 2 entry does not exceed stats[2].
                                int ranking = Math.abs(skillTable[fighters[activeFighterId].cards[i]][2]);
                                if (ranking <= heroes[activeFighterId].stats[2]) {
                                    menuActions[skillNumber] = heroes[activeFighterId].cards[i];
                                    skillNumber++;
                                }
                            }
                        }
                        menuIndex = menuCount - 1;
                        menuPage = 1;// 技能攻击
                        break;

                    case 3:
                        battleState = 1;
                        break;

                    default:
                        break;
                }
            } else if (menuPage == 1) {
                // menuPage 1 confirms a skill and menuPage 2 an entry from the heroTools list.
                // Either way the menu returns to its top level.
                applyHit(0, menuActions[menuIndex]);
                menuPage = 0;
            } else if (menuPage == 2) {
                applyHit(1, menuActions[menuIndex]);
                menuPage = 0;
            }
        } else if (pressedKey == 10 && (menuPage == 1 || menuPage == 2)) {
            setupBattleMenu(heroes[activeFighterId]);
        }
        resetInput();
    }


    /**
     * Battle logic for one frame, chosen by battleState; input is cleared at the end whatever the
     * state.
     */
    public void updateBattle() {
        switch (battleState) {
            case 1: // 选择攻击目标
                if (blinkTick % 2 == 0) {
                    fighters[activeFighterId].advanceBody();
                }
                switch (pressedKey) {
                    case 2:
                        targetSlot = prevEnemySlot(targetSlot);
                        break;
                    case 4:
                        targetSlot = nextEnemySlot(targetSlot);
                        break;
                    case 5:
                        // Confirming a target starts a plain attack with the hero as attacker.
                        startAttack(true);
                        break;
                    case 6:
                        targetSlot = nextEnemySlot(targetSlot);
                        break;
                    case 8:
                        targetSlot = prevEnemySlot(targetSlot);
                        break;
                    case 10:
                        setupBattleMenu(heroes[activeFighterId]);
                        break;
                    default:
                        break;
                }
                break;

            case 2:
                // State 2 is an enemy attack; processTurn already picked its target.
                startAttack(false);
                break;

            case 5:
                updateAttack();
                break;

            case 6:
                // State 6 settles deaths and experience, then processTurn picks who acts next.
                settleBattle();
                break;

            case 7:
                if (pressedKey == 9) {
                    clearAll();
                    startTitle();
                    break;
                }
                if (pressedKey == 10) {
                    setupBattleMenu(heroes[activeFighterId]);
                }
                break;

            case 9:
                applyEffects();
                break;

            case 10:
                // Aiming: for one-enemy skills (actionType 0) the arrows cycle living enemies, for
                // items and one-ally skills (4 and 2) living heroes; confirm runs the action and
                // back returns to the command menu aimed at the first living enemy.
                if (pressedKey != 2 && pressedKey != 6) {
                    if (pressedKey != 4 && pressedKey != 8) {
                        if (pressedKey == 5) {
                            runAction();
                        } else if (pressedKey == 10) {
                            setupBattleMenu(heroes[activeFighterId]);
                            targetSlot = nextEnemySlot(1);
                        }
                    } else if (actionType != 2 && actionType != 4) {
                        if (actionType == 0) {
                            targetSlot = nextEnemySlot(targetSlot);
                        } else {
                            runAction();
                        }
                    } else {
                        targetSlot = findAliveFighter(targetSlot, true);
                    }
                } else if (actionType != 2 && actionType != 4) {
                    if (actionType == 0) {
                        targetSlot = prevEnemySlot(targetSlot);
                    }
                } else {
                    targetSlot = findAliveFighter(targetSlot, false);
                }
                resetInput();
                break;

            case 11:
            // State 11 plays the caster's animation and 12 the effect on targets. Both end by
            // handing on to applyEffects.
            case 12:
                updateAnimation();
                break;

            case 13: // 战斗结束
                expandPanel();
                // Each key 5 confirm advances one message of the win or loss sequence.
                if (pressedKey == 5) {
                    clearText();
                    switch (battleResult) {
                        case 0:
                            // Victory starts the drop messages at enemy slot 2.
                            rewardIndex = 2;
                            battleResult = 1;
                            showRewards();
                            break;

                        case 1: // 得礼品
                            System.out.println("###########articleID:::::" + dropId);
                            // dropId 0..6 adds a unit and 7..20 an item. Other values grant
                            // nothing.
                            if (dropId >= 0 && dropId <= 6) {
                                addTool(dropId, 1);
                            } else if (dropId >= 7 && dropId <= 20) {
                                addBook(dropId, 1);
                            }
                            rewardIndex++;
                            showRewards();
                            break;

                        case 2: // 升级
                            upgradeFighter(rewardIndex);
                            rewardIndex++;
                            showRewards();
                            break;

                        case 3: // 主角重生
                            needRedraw = true;
                            nextState = 3;
                            for (int i = 0; i < 2; i++) {
                                if (heroes[i] != null) {
                                    // Fighters marked dead come back with stats[1] and
                                    // stats[2] set to their maxima before the defeat script or
                                    // game over.
                                    if (heroes[i].dead) {
                                        heroes[i].dead = false;
                                        heroes[i].stats[1] = heroes[i].stats[12];
                                        heroes[i].stats[2] = heroes[i].stats[13];
                                    }

                                }
                            }
                            if (scriptedBattle) {
                                // Scripted encounters use scriptData[1] on defeat and scriptData[0]
                                // when closeBattle closes the battle.
                                seekScript(scriptData[1]);
                                break;
                            }
                            showGameOver();
                            break;

                        default:
                            break;
                    }
                }
                break;

            case 14:
                resolveAction();
                break;

            case 15: // 菜单
                if (blinkTick % 2 == 0) {
                    fighters[activeFighterId].advanceBody();
                }
                updateBattleMenu();
                break;

            case 16:
                switch (pressedKey) {
                    case 2:
                        activeFighterId = prevPlayerSlot(activeFighterId);
                        break;
                    case 4:
                        activeFighterId = nextPlayerSlot(activeFighterId);
                        break;
                    case 5:
                        // Confirming the chosen hero goes through settleBattle, which finds nobody
                        // newly dead and calls processTurn to start the hero's turn.
                        battleState = 6;
                        break;
                    case 6:
                        activeFighterId = prevPlayerSlot(activeFighterId);
                        break;
                    case 8:
                        activeFighterId = nextPlayerSlot(activeFighterId);
                        break;
                    default:
                        break;
                }
                break;

            case 17: // 逃跑
                expandPanel();
                if (pressedKey == 5) {
                    clearText();
                    // A successful escape closes the battle; a failed one passes the turn on
                    // through settleBattle.
                    if (escapeResult == 0) {
                        closeBattle();
                    } else if (escapeResult == 1) {
                        battleState = 6;
                    }
                    escapeResult = -1;
                }
                break;

            default:
                break;
        }

        resetInput();
    }


    /**
     * Example: from 3, with slot 4 empty and slot 5 alive, it returns 5; from 5 it tries 2 next.
     */
    public byte nextEnemySlot(int fighterSlot) {
        while (true) {
            // Walks forward through slots 2..5 only: 5 wraps to 0, which is bumped to 2. The loop
            // only returns once one of those slots holds a fighter that is not dead.
            fighterSlot = (fighterSlot + 1) % 6;
            if (fighterSlot < 2)
                fighterSlot = 2;
            if (fighters[fighterSlot] != null && !fighters[fighterSlot].dead) {
                return (byte) fighterSlot;
            }
        }
    }


    public byte prevEnemySlot(int fighterSlot) {
        while (true) {
            // Adding 5 is one step back modulo 6, and landing on 1 jumps to 5. So a start in 2..5
            // stays in 2..5, with 2 going to 5. It returns only when such a slot holds a fighter
            // that is not dead.
            fighterSlot = (fighterSlot + 5) % 6;
            if (fighterSlot == 1)
                fighterSlot = 5;
            if (fighters[fighterSlot] != null && !fighters[fighterSlot].dead) {
                return (byte) fighterSlot;
            }
        }
    }


    public byte nextPlayerSlot(int fighterSlot) {
        while (true) {
            // From 0 this gives 1, and from 1 it gives 2, which %2 turns into 0. So it alternates
            // between slots 0 and 1 and returns only when one of them holds a fighter without
            // not dead.
            fighterSlot = (fighterSlot + 1) % 6;
            if (fighterSlot >= 2)
                fighterSlot %= 2;
            if (fighters[fighterSlot] != null && !fighters[fighterSlot].dead) {
                return (byte) fighterSlot;
            }
        }
    }


    public byte prevPlayerSlot(int fighterSlot) {
        while (true) {
            fighterSlot = (fighterSlot + 5) % 6;
            if (fighterSlot != 0) {
                fighterSlot = 1;
            }
            if (fighters[fighterSlot] != null && !fighters[fighterSlot].dead) {
                return (byte) fighterSlot;
            }
        }
    }


    /**
     * Animates a plain attack: a hero attacker goes through battlePhase 0, 1, 2 and an enemy
     * through 3, 4, 5. The last phase subtracts damage from the target's stats[1] and hands on to
     * settleBattle in state 6.
     */
    public void updateAttack() {
        Fighter attacker = fighters[activeFighterId];
        Fighter target = fighters[targetSlot];

        // Sprites advance on even ticks only, at half the frame rate.
        if (blinkTick % 2 == 0) {
            if (!attacker.isBodyDone()) {
                attacker.advanceBody();
            }

            // Once the body animation has finished, the attacker is snapped back to its
            // fighterSlotPos home. The row comes from slotIndex for kind 0 and from stats[3]
            // otherwise.
            if (attacker.isBodyDone()) {
                if (attacker.kind == 0) {
                    attacker.setPosition(fighterSlotPos[attacker.slotIndex][0],
                            fighterSlotPos[attacker.slotIndex][1]);
                } else {
                    // 敌方位置
                    attacker.setPosition(fighterSlotPos[attacker.stats[3]][0],
                            fighterSlotPos[attacker.stats[3]][1]);
                }
            }

            if (!target.isBodyDone()) {
                target.advanceBody();
            }

            if ((battlePhase == 4 || battlePhase == 1) && !attacker.isOverlayDone()) {
                attacker.advanceOverlay();
            }
        }

        switch (battlePhase) {
            case 0:
                if (attacker.isBodyDone()) {
                    attacker.refresh();
                    attacker.resetOverlay();
                    target.playDeath();
                    battlePhase = 1;
                }
                break;

            case 1:
                animTime++;
                // The hit lasts until animTime passes 8, at least nine ticks, even if the
                // animations end sooner.
                if (attacker.isOverlayDone() && target.isBodyDone() && animTime > 8) {
                    battlePhase = 2;
                }
                break;

            case 2:
                attacker.refresh();
                target.refresh();

                target.stats[1] -= damage;
                battleState = 6;
                break;

            case 3:
                if (attacker.isBodyDone()) {
                    attacker.resetOverlay();
                    // The overlay sits on the target, shifted by the fighterOffsets row for the
                    // attacker's monsterId.
                    attacker.setOverlayPosition
                            (fighters[targetSlot].posX + fighterOffsets[fighters[activeFighterId].monsterId][0],
                                    fighters[targetSlot].posY + fighterOffsets[fighters[activeFighterId].monsterId][1]);
                    battlePhase = 4;
                    target.playDeath();
                }
                break;

            case 4:
                animTime++;
                if (target.isBodyDone() && animTime > 8) {
                    battlePhase = 5;
                }
                break;

            case 5:
                attacker.refresh();
                target.refresh();

                target.stats[1] -= damage;
                battleState = 6;
                break;

            default:
                break;
        }
    }


    /**
     * State 11 waits for the caster's animation and at least nine ticks before switching to state
     * 12.
     */
    public void updateAnimation() {
        if (blinkTick % 2 == 0) {
            Fighter fighter = null;
            if (battleState == 11) {
                // 角色的移动和攻击
                fighter = fighters[activeFighterId];
                if (!fighter.isBodyDone()) {
                    fighter.advanceBody();
                }

                if (fighter.isBodyDone()) {
                    if (fighter.isBodyDone()
                            && animTime > 8) {
                        animTime = 0;
                        fighter.refresh();
                        battleState = 12;
                    }
                }

                animTime++;
            } else if (battleState == 12) {
                // targetSlots holds fighter slot indexes, and empty or dead fighters' slots are
                // skipped.
                for (int i = 0; i < targetSlots.length; i++) {
                    fighter = fighters[targetSlots[i]];
                    if (fighter == null || fighter.dead) {
                        continue;
                    }

                    fighter.advanceBody();
                    if (fighter.isBodyDone()) {
                        fighter.refresh();
                    }
                }

                if (skillEffects != null) {
                    for (int i = 0; i < skillEffects.length; i++) {
                        if (!skillEffects[i].isLastFrame()) {
                            skillEffects[i].advanceFrame();
                            System.out.println("SkillSprite[" + i + "].curFrame:::::" + skillEffects[i].frameIndex);
                        }
                    }
                }

                // skillEffects must hold at least one sprite here. The length of its first piece
                // list sets how many ticks the effect lasts before applyEffects takes over in
                // state 9.
                if (animTime >= skillEffects[0].pieces[0].length) {
                    animTime = 0;
                    battleState = 9;
                }

                animTime++;
            }
        }
    }


    /**
     * Marks fighters whose stats[1] fell to 0 or below as dead and shares experience for each
     * fallen enemy, then either ends the battle or moves on to the next turn.
     */
    public void settleBattle() {
        int heroExp = 0;
        for (int i = 0; i < 6; i++) {
            if (fighters[i] != null && !fighters[i].dead) {
                System.out.println("fighter_Roles[" + i + "].attribute[HP]:::::" + fighters[i].stats[1]);
                if (fighters[i].stats[1] <= 0) {
                    fighters[i].dead = true;

                    if (i >= 2) {
                        // Example: an enemy with stats[4] 5 beaten by a hero with stats[4] 3 gives
                        // (5 - 3) * 4 = 8; the acting hero gets 8 * 60 / 100 = 4 and the other
                        // hero 8 * 40 / 100 = 3. A weaker enemy still gives 1.
                        heroExp = (fighters[i].stats[4]
                                - fighters[activeFighterId].stats[4]) * 4;
                        if (heroExp <= 0) {
                            heroExp = 1;
                        }

                        // 两名英雄分得经验，各占60%和40%
                        if (!fighters[activeFighterId].dead) {
                            fighters[activeFighterId].pendingExp += (heroExp * 60) / 100;
                        } else {
                            // A fighter already marked dead loses its share and any experience
                            // pending from this battle.
                            fighters[activeFighterId].pendingExp = 0;
                        }

                        if (!fighters[(activeFighterId + 1) % 2].dead) {
                            fighters[(activeFighterId + 1) % 2].pendingExp += (heroExp * 40) / 100;
                        } else {
                            fighters[(activeFighterId + 1) % 2].pendingExp = 0;
                        }
                    }
                }
            }
        }

        byte b = checkTeamState();
        if (b == 0 || b == 3) {
            endBattle(b);
        } else {
            processTurn();
        }

    }


    /**
     * 0 is victory with track 6, anything else defeat with track 7; both show their text in state
     * 13.
     */
    public void endBattle(byte result) {
        battleResult = result;
        if (battleResult == 0) {
            playMusic(6, false);
            setText("战斗胜利");
        } else {
            playMusic(7, false);
            setText("战斗失败");
        }
        battleState = 13;
    }


    /**
     * Shows one reward message per call and calls itself with the next rewardIndex to pass over
     * empty slots, enemies that drop nothing and absent heroes.
     */
    public void showRewards() {
        try {
            boolean needSend = false;

            // rewardIndex walks enemy slots 2..5 for drops, and reaching 6 switches to the
            // experience pass over slots 0 and 1. When that pass carries rewardIndex back to 2,
            // battleResult is 2 and the battle is closed through closeBattle.
            if (rewardIndex == 6) { // 升级
                battleResult = 2;
                rewardIndex = 0;
            }

            if (rewardIndex >= 2) {
                // 得礼品
                if (battleResult == 2) {
                    closeBattle();
                }
                battleResult = 1;// 得礼品

                if (fighters[rewardIndex] != null) {
                    // randomDrop returns -1 when nothing drops.
                    dropId = randomDrop(fighters[rewardIndex].monsterId);
                    if (dropId >= 0) {
                        setText("获得" + itemTexts[dropId][0]);
                    } else {
                        needSend = true;
                    }
                } else {
                    needSend = true;
                }
            } else { // 升级
                battleResult = 2;
                if (fighters[rewardIndex] != null) {
                    // A hero above level 40 (stats[4]) gains no experience.
                    if (fighters[rewardIndex].stats[4] > 40)
                        fighters[rewardIndex].pendingExp = 0;
                    String msg = fighters[rewardIndex].name + "获得" + fighters[rewardIndex].pendingExp +
                            "点经验";
                    // This is the same threshold upgradeFighter uses: at level 5, stats[16]
                    // plus pending experience must reach 500.
                    if (fighters[rewardIndex].stats[16] + fighters[rewardIndex].pendingExp >= fighters[rewardIndex].stats[4] * 100) {
                        msg += "升级";
                    }
                    setText(msg);
                } else {
                    needSend = true;
                }
            }
            if (needSend) {
                rewardIndex++;
                showRewards();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Ends any battle: pending experience is cleared (the win sequence has applied it by then),
     * dead heroes come back with full stats[1] and stats[2], and the enemy slots are emptied.
     */
    public synchronized void closeBattle() {
        clearMusic();
        needRedraw = true;
        nextState = 3;
        for (int i = 0; i < 6; i++) {
            if (i < 2) {
                if (heroes[i] != null) {
                    heroes[i].pendingExp = 0;
                    if (heroes[i].dead) {
                        heroes[i].dead = false;
                        heroes[i].stats[1] = heroes[i].stats[12];
                        heroes[i].stats[2] = heroes[i].stats[13];
                    }

                }
            } else {
                fighters[i] = null;
            }
        }
        if (scriptedBattle) {
            seekScript(scriptData[0]);
        } else {
            // The music saved in musicBeforeBattle is restored once, then cleared so it is not
            // restarted.
            if (musicBeforeBattle >= 0) {
                playMusic(musicBeforeBattle, true);
                musicBeforeBattle = -1;
            }
        }
    }


    /**
     * Example: stats[4] 3 with stats[16] 250 and 80 pending reaches 330 >= 300, so stats[16]
     * becomes 30 and stats[4] becomes 4. At most one level is gained per call, however large the
     * surplus.
     */
    public void upgradeFighter(int index) {
        if (index >= 2) {
            return;
        }
        Fighter fighter = heroes[index];
        if (fighter != null) {
            if (fighter.stats[16] + fighter.pendingExp >= fighter.stats[4] * 100) {
                if (fighter.stats[4] < 40) {
                    // Growth depends on stats[0]. Type 0 gains more stats[12] and
                    // stats[5], type 1 more stats[13] and stats[7]. In both cases
                    // stats[1] and stats[2] are refilled to the new maxima.
                    if (fighter.stats[0] == 0) {
                        fighter.stats[16] = fighter.stats[16] + fighter.pendingExp - fighter.stats[4] * 100;
                        fighter.stats[4]++;

                        System.out.println("B_upGrade::fighter[0].attribute[MHP]::::" + fighter.stats[12]);
                        fighter.stats[12] += 15;
                        System.out.println("A_upGrade::fighter[0].attribute[MHP]::::" + fighter.stats[12]);

                        fighter.stats[1] = fighter.stats[12];

                        fighter.stats[13] += 10;
                        fighter.stats[2] = fighter.stats[13];

                        fighter.stats[5] += 2;
                        fighter.stats[6]++;
                        fighter.stats[7]++;
                    } else if (fighter.stats[0] == 1) {
                        fighter.stats[16] = fighter.stats[16] + fighter.pendingExp - fighter.stats[4] * 100;
                        fighter.stats[4]++;

                        System.out.println("B_upGrade::fighter[1].attribute[MHP]::::" + fighter.stats[12]);
                        fighter.stats[12] += 10;
                        System.out.println("A_upGrade::fighter[1].attribute[MHP]::::" + fighter.stats[12]);

                        fighter.stats[1] = fighter.stats[12];

                        fighter.stats[13] += 15;
                        fighter.stats[2] = fighter.stats[13];

                        fighter.stats[5]++;
                        fighter.stats[6]++;
                        fighter.stats[7] += 2;
                    }
                } else {
                    // At level 40 or above, the experience is held at the threshold.
                    fighter.stats[16] = fighter.stats[4] * 100;
                }
            } else {
                // Below the threshold the pending experience is simply added.
                fighter.stats[16] += fighter.pendingExp;
            }

            fighter.clampStats();
        }
    }


    /**
     * Rolls the damage of a plain attack, moves the attacker beside its target and starts the
     * attack animation in battleState 5.
     */
    public void startAttack(boolean playerAttack) {
        int damageValue = 0;
        Fighter attacker = fighters[activeFighterId];
        Fighter target = fighters[targetSlot];

        if (playerAttack) {
            // A roll below 1 skips the stats[5] minus defence term and deals stats[8]
            // alone. Otherwise, for example, 12 + 3 - 10 gives 5. Damage never falls below 1.
            int r = GameUtil.randomRange(0, 4);
            if (r >= 1) {
                damageValue = attacker.stats[5] + attacker.stats[8] - target.stats[6];
            } else if (r <= 0) {
                damageValue = attacker.stats[8];
            }
            if (damageValue <= 0) {
                damageValue = 1;
            }
        } else {
            int r = GameUtil.randomRange(0, 4);
            if (r >= 1) {
                damageValue = attacker.stats[5] + attacker.stats[8] - target.stats[6];
            } else if (r <= 0) {
                damageValue = attacker.stats[8];
            }
            if (damageValue <= 0) {
                damageValue = 1;
            }
        }

        // damage is stored before the animation so paintBattle can show it in state 5 and
        // updateAttack can subtract it at the end.
        setPendingAction(true, damageValue, 0);
        // 攻击位置与被攻击者一致
        if (attacker.kind == 0) {
            // A hero (kind 0) stands 25 pixels right of its target, an enemy 25 pixels left.
            attacker.setPosition(target.posX + 25, target.posY);
        } else {
            attacker.setPosition(target.posX - 25, target.posY);
        }
        attacker.playHit();
        battlePhase = attacker.kind == 0 ? (byte) 0 : (byte) 3;
        battleState = 5; // 进入攻击状态
    }


    /**
     * Starts the action picked on a spell or item page: behaviour 1 is an item aimed at a living
     * hero, 0 a skill.
     */
    public void applyHit(int behaviour, int code) {
        Fighter attacker = fighters[activeFighterId];
        actionBehaviour = (byte) behaviour;
        actionId = (byte) code;
        if (behaviour == 1) {
            // itemBonuses has seven rows, so code must be 0..6 on this path. Copying the values
            // means later writes to actionEffects leave the table unchanged.
            actionEffects = new int[1][5];
            actionEffects[0][0] = itemBonuses[actionId][0];
            actionEffects[0][1] = itemBonuses[actionId][1];
            actionEffects[0][2] = itemBonuses[actionId][2];
            actionEffects[0][3] = itemBonuses[actionId][3];
            actionEffects[0][4] = itemBonuses[actionId][4];

            // Probing from -1 gives hero 0 if it is alive, otherwise hero 1.
            targetSlot = findAliveFighter(-1, true);
            actionType = 4;
            battleState = 10;

        } else {
            System.out.println("@@@@@curFighterID::::" + activeFighterId + "   curHitID:::::" + targetSlot);
            // Column 3 of skillTable picks the flow: 1 waits for a target in battleState 10, and 2
            // runs at once. Any other value leaves battleState unchanged.
            if (skillTable[actionId][3] == 1) {
                actionType = 0;
                battleState = 10;
            } else if (skillTable[actionId][3] == 2) {
                actionType = 1;
                runAction();
            }
        }
    }


	/**
	 * Builds the target list and effect sprites for the current actionType and moves to the
	 * animation in state 11, or for own-side skills and items to a message first.
	 */
	public void runAction() {
		switch (actionType) {
		case 0:
			// 对敌单体
			this.targetSlots = new int[1];
			this.targetSlots[0] = fighters[this.targetSlot].stats[3];
			fighters[this.targetSlot].playDeath();
			fighters[this.activeFighterId].playAttack();
			try {

				this.skillEffects = new Sprite[1];
				this.skillEffects[0] = new Sprite(skillKeys[this.actionId]);
				this.skillEffects[0].setAnimation(0);
				this.skillEffects[0].moving = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
			battleState = 11;
			break;
		case 1:
			// 对敌全体
			String chars = "";
			// Enemies sit in fighters[2] to fighters[5], so battleEnemyCount must stay at or below 4. A
			// target that is dead is skipped and gets no entry and no sprite.
			for (int i = 0; i < this.battleEnemyCount; ++i) {

				if (!fighters[2 + i].dead) {

					chars += (char) fighters[2 + i].stats[3];
					fighters[2 + i].playDeath();
				}
			}
			// targetSlots and skillEffects are sized by the living enemies found, one entry each.
			this.targetSlots = new int[chars.length()];
			this.skillEffects = new Sprite[chars.length()];
			for (int i = 0; i < this.targetSlots.length; ++i) {
				this.targetSlots[i] = (byte) chars.charAt(i);
			}
			chars = null;
			try {
				for (int i = 0; i < this.skillEffects.length; ++i) {
					this.skillEffects[i] = new Sprite(skillKeys[this.actionId]);
					this.skillEffects[i].setAnimation(0);
					this.skillEffects[i].moving = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			battleState = 11;
			break;
		case 2:
			// 对己单体
			this.targetSlots = new int[1];
			this.targetSlots[0] = fighters[this.targetSlot].stats[3];

			try {
				this.skillEffects = new Sprite[1];
				this.skillEffects[0] = new Sprite("sk_14");
				this.skillEffects[0].setAnimation(0);
				this.skillEffects[0].moving = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
			showMessage(0, skillTexts[this.actionId][0]);
			break;
		case 3:
			// 对己全体
			String chars1 = "";
			// The own side is fighters[0] and fighters[1]. Empty or dead entries get no value and
			// no effect sprite.
			for (int i = 0; i < 2; ++i) {

				if (fighters[i] != null && !fighters[i].dead)
					chars1 += (char) fighters[i].stats[3];
			}
			this.targetSlots = new int[chars1.length()];
			this.skillEffects = new Sprite[chars1.length()];
			for (int i = 0; i < this.targetSlots.length; ++i) {
				this.targetSlots[i] = (byte) chars1.charAt(i);
			}
			chars1 = null;
			try {
				for (int i = 0; i < this.skillEffects.length; ++i) {
					this.skillEffects[i] = new Sprite("sk_14");
					this.skillEffects[i].setAnimation(0);
					this.skillEffects[i].moving = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			showMessage(0, skillTexts[this.actionId][0]);
			break;
		case 4:
			// 使用物品
			showMessage(1, "使用了" + itemTexts[this.actionId][0]);
			return;
		default:
			break;
		}

		// The damage shown during the animation is computed against targetSlot.
		setPendingAction(true,
				calcDamage(this.activeFighterId, this.actionId,
						this.targetSlot), 0);
		fighters[this.activeFighterId].playVictory();

	}


	/**
	 * Steps through the two hero slots from start, forward or backward, and returns the first one
	 * present and not dead. With no such hero it stops after four probes and returns start. A
	 * start of 2 or more is returned without any probe.
	 */
	public byte findAliveFighter(int start, boolean direction) {
		byte limit = (byte) start;

		int c = 0;
		while (start < 2) {
			if (direction) {
				start = (start + 1) % 2;
			} else {
				start = (start + 2 - 1) % 2;
			}

			if (heroes[start] != null && !heroes[start].dead) {
				limit = (byte) start;
				break;
			} else {
				if (c > 2) {
					break;
				}
				++c;
			}
		}
		return limit;
	}


	/**
	 * Adds delta to one stat and clamps; the printouts only trace the change.
	 */
	public void modifyAttribute(Fighter fighter, int attrId, int delta) {
		System.out.println("attID::::::::::::::::::::::::::" + attrId);
		System.out.println("11fighter.attribute[" + attrId + "]::::" + fighter.stats[attrId]);
		fighter.stats[attrId] += delta;
		System.out.println("22fighter.attribute[" + attrId + "]::::" + fighter.stats[attrId]);
		System.out.println("33fighter.attribute[" + attrId + "].attribute[MHP]::"
				+ fighter.stats[12]);
		fighter.clampStats();
	}


	/**
	 * Example: caster stats[7] 20 gives 10, plus skill 0's power 10, minus target stats[7] 4 gives
	 * 16; a target with stats[18] 1 takes damageFactors[0][0] = 100 percent, so 16. The result can
	 * be zero or negative, and applyEffects raises it to 1.
	 */
	public int calcDamage(int attackerIdx, int skillId, int targetIdx) {
		int attack = fighters[attackerIdx].stats[7] >> 1;
		attack += skillTable[skillId][1]
				- fighters[targetIdx].stats[7];
		// The row is the target's stats[18] minus one (1 to 4 allowed) and the column is
		// skillTable[skillId][0] minus one (1 to 10 allowed). Entries are percentages, so 100
		// leaves the value unchanged.
		int factor = damageFactors[fighters[targetIdx].stats[18] - 1][skillTable[skillId][0] - 1];
		return attack * factor / 100;
	}


	/**
	 * Applies the finished action according to actionType, then clears all action state and
	 * returns to battleState 6 for settling.
	 */
	public void applyEffects() {
		try {
			// actionEffects is allocated here so that the switch below runs for this event.
			if (this.actionBehaviour == 0) {
				this.modifyAttribute(fighters[this.activeFighterId], 2,
						skillTable[this.actionId][2]);
				this.actionEffects = new int[1][2];
			}
			if (this.actionEffects != null) {
				switch (this.actionType) {
				case 0:
					this.actionEffects[0][0] = 1;
					int attack = calcDamage(this.activeFighterId,
							this.actionId, this.targetSlot);
					if (attack <= 0)
					{
						attack = 1;
					}
					this.actionEffects[0][1] = -attack;
					fighters[this.targetSlot].stats[1] += this.actionEffects[0][1];
					this.modifyAttribute(fighters[this.activeFighterId], 2,
							skillTable[this.actionId][2]);
					break;
				case 1: {
					this.actionEffects = new int[1][2];
					this.actionEffects[0][0] = 1;
					for (int i = 2; i < 6; ++i) {
						if (fighters[i] != null && !fighters[i].dead) {
							attack = calcDamage(this.activeFighterId,
									this.actionId, i);
							if (attack <= 0) {
								attack = 1;
							}
							// actionEffects is shared by all targets, so after the loop it holds only
							// the last target's damage. Each hit adds skillTable[actionId][2] to
							// the attacker's stat 2 again.
							this.actionEffects[0][1] = -attack;
							fighters[i].stats[1] += this.actionEffects[0][1];
							this.modifyAttribute(
									fighters[this.activeFighterId], 2,
									skillTable[this.actionId][2]);
						}
					}
				}
					break;
				case 2:
					for (int i = 0; i < this.actionEffects.length; ++i) {
						this.modifyAttribute(fighters[this.targetSlot],
								this.actionEffects[i][0], this.actionEffects[i][1]);
					}
					break;
				case 3: {
					for (int i = 0; i < 2; ++i) {
						if (fighters[i] != null && !fighters[i].dead) {
							for (int j = 0; j < this.actionEffects.length; ++j) {
								this.modifyAttribute(fighters[i],
										this.actionEffects[j][0],
										this.actionEffects[j][1]);
							}
						}
					}
				}
					break;
				case 4: {
					// This needs a actionEffects row of five values, as built by the item menu.
					modifyAttribute(fighters[this.targetSlot], 1,
							this.actionEffects[0][0]);
					modifyAttribute(fighters[this.targetSlot], 2,
							this.actionEffects[0][1]);
					modifyAttribute(fighters[this.targetSlot], 5,
							this.actionEffects[0][2]);
					modifyAttribute(fighters[this.targetSlot], 6,
							this.actionEffects[0][3]);
					modifyAttribute(fighters[this.targetSlot], 7,
							this.actionEffects[0][4]);
					// The item leaves the inventory only after its five bonuses were applied.
					removeTool(this.actionId, 1);
				}
					break;
				}
			}
			// Clearing these fields means the next action starts from nothing.
			this.actionEffects = null;
			this.actionBehaviour = -1;
			this.actionType = -1;
			this.skillEffects = null;
			this.magicUsable = false;
			battleState = 6;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Example: -12 and 12 both store 12; the third argument is the digit row, and animTime
	 * restarts at 0.
	 */
	public void setPendingAction(boolean showDamage, int duration, int id) {
		this.showDamage = showDamage;
		this.damage = (duration > 0) ? duration : -duration;
		this.damageStyle = (byte) id;
		this.animTime =0;
	}


	/**
	 * Starts a new panel: closed band, new title, and idleTimer at 0 so expandPanel's auto-dismiss
	 * counts from the start.
	 */
	public void setText(String title) {
		this.panelTitle = title;
		this.panelHalfHeight = 0;
		this.idleTimer = 0;
	}


	public void clearText() {
		this.panelTitle = null;
		this.panelHalfHeight = 0;
		this.idleTimer = 0;
	}


	public void computeLayout() {
		this.textX = this.screenWidth >> 1;
		this.halfHeight = this.screenHeight >> 1;
		this.doubleLineHeight = fontHeight * 2;
		// Example: a font height of 12 gives doubleLineHeight 24 and panelMaxHalfHeight 10.
		this.panelMaxHalfHeight = this.doubleLineHeight / 2 - 2;
		this.panelHalfHeight = 0;
		this.cachedWidth = this.screenWidth;
	}


	/**
	 * Builds the five help pages each time help opens and shows page 0 as screen 4; the argument
	 * is the screen to return to.
	 */
	public void initHelpScreen(int menuIndex) {
		this.helpReturnState = (byte) menuIndex;
		this.helpPages = new String[5][2];
		this.helpPages[0][0] = "游戏简介";
		this.helpPages[0][1] = "架空的幻想大陆世界，王子殿下在前来完婚的时候竟然被魔女劫走！美丽的公主洛兰要如何上演一出公主救王子的好戏呢？传统的回合制战斗方式，新颖的魔法交换和融合系统，又能成";
		this.helpPages[1][0] = "游戏简介";
		this.helpPages[1][1] = "为公主怎样的助力？请来与她一同冒险吧!";
		this.helpPages[2][0] = "按键说明";
		this.helpPages[2][1] = "方向键：角色行走/切换菜单\n左软键：菜单/确认\n右软键：返回\n中心键：确认/触发事件\n*号键：声音开关\n井号键：战斗提示开关";
		this.helpPages[3][0] = "关于游戏";
		this.helpPages[3][1] = "策划：青木\n程序：阿白\n美术：阿花\n音乐：MARCO\n测试：老王、KEVIN、阿宝";
		this.helpPages[4][0] = "客服信息";
		this.helpPages[4][1] = "发行商：示例科技有限公司\n开发商：星光软件\n客服电话：\n010-00000000-0000\nservice@publisher.example";
		this.helpLines = loader.wrapText(this.helpPages[0][1], defaultFont,
				this.screenWidth - (9 << 1), ",.?!\n");
		this.helpPage = 0;
		this.nextState = 4;
	}


	/**
	 * helpPages stays allocated; only the page number and the wrapped lines are reset.
	 */
	public void clearHelp() {
		this.helpPage = 0;
		this.helpLines = null;
	}


	/**
	 * Builds hintText for one cell of the handleMenuInput screen: category 0 for gear, 1 for a
	 * skill (14 means an empty cell), 2 for an item (7 means empty, num its count).
	 */
	public void updateInfoText(int category, int type, int num) {
		this.hintText = "";

		switch (category) {
		case 0: {
			if (type == 0) {
				hintText = "";
			} else {
				if (gearTable[type][0] != 0) {
					this.hintText = hintText + " 伤害 " + gearTable[type][0];
				}

				if (gearTable[type][1] != 0) {
					this.hintText = hintText + " 智力 " + gearTable[type][1];
				}

				if (gearTable[type][2] != 0) {
					this.hintText = hintText + " 体力 " + gearTable[type][2];
				}
			}
		}
			break;
		case 1:
			if (type == 14) {
				this.hintText = "未装备";
				break;
			}
			this.hintText = skillTexts[type][0];
			// skillTable[type][3] of zero or less means own side and above zero means enemy side.
			// A value of 1 adds single target and 2 adds all targets.
			if (skillTable[type][3] <= 0)
				this.hintText += " 对己 ";
			else if (skillTable[type][3] > 0)
				this.hintText += " 对敌 ";

			if (skillTable[type][3] == 1)
				this.hintText += " 单体 ";
			else if (skillTable[type][3] == 2)
				this.hintText += " 全体 ";
			break;
		case 2:
			if (type == 7) {
				this.hintText = "未装备";
				break;
			}
			this.hintText = itemTexts[type][0];
			if (num > 0)
				this.hintText += " 数量 " + num;

			if (itemBonuses[type][0] != 0) {
				this.hintText += " 生命 " + itemBonuses[type][0];
			}
			if (itemBonuses[type][1] != 0) {
				this.hintText += " 魔法 " + itemBonuses[type][1];
			}
			if (itemBonuses[type][2] != 0) {
				this.hintText += " 力量 " + itemBonuses[type][2];
			}

			if (itemBonuses[type][3] != 0) {
				this.hintText += " 体力 " + itemBonuses[type][3];
			}

			if (itemBonuses[type][4] != 0) {
				this.hintText += " 智力 " + itemBonuses[type][4];
			}

			break;
		}
	}


	public void drawSlot(Graphics graphics, int side, int x, int y, int roleID) {
		if (this.portraitImage == null) {
			return;
		}
		// portraitImage is two slots wide. side picks the left or right half by shifting the image
		// left by slotWidth. roleID picks the top frame, anchored at y, or the bottom frame, whose
		// bottom edge sits on y. The clip shows only one slotWidth by lineHeight frame.
		if (side == 0) {
			if (roleID == 0) {
				graphics.setClip(x, y, slotWidth, this.lineHeight);
				graphics.drawImage(this.portraitImage, x, y,
						graphics.LEFT | graphics.TOP);
			} else if (roleID == 1) {
				graphics.setClip(x, y - this.lineHeight, slotWidth,
						this.lineHeight);
				graphics.drawImage(this.portraitImage, x, y,
						graphics.LEFT | graphics.BOTTOM);
			}
		} else if (side == 1) {
			if (roleID == 0) {
				graphics.setClip(x, y, slotWidth, this.lineHeight);
				graphics.drawImage(this.portraitImage, x - slotWidth, y,
						graphics.LEFT | graphics.TOP);
			} else if (roleID == 1) {
				graphics.setClip(x, y - this.lineHeight, slotWidth,
						this.lineHeight);
				graphics.drawImage(this.portraitImage, x - slotWidth, y,
						graphics.LEFT | graphics.BOTTOM);
			}
		}
	}


	/**
	 * Screen 8: a grid with one spell row per hero (five cells) and an item row (eight cells);
	 * using an item first asks for a target hero.
	 */
	public void handleMenuInput() {
		switch (this.pressedKey) {
		case 2:
			if (this.stepCount <= 2) {
				// Adding 2 modulo 3 is one row up over rows 0 to 2, and the row of a missing hero
				// is stepped over once.
				this.stepCount = (this.stepCount + 2) % 3;
				if ((this.stepCount == 0 || this.stepCount == 1)
						&& heroes[this.stepCount] == null) {
					this.stepCount = (this.stepCount + 2) % 3;
				}
				this.dropValue = 0;
				if (this.stepCount != 2) {
					this.updateInfoText(1, this.dropTable[this.stepCount][this.dropValue], 0);
				} else {
					// removeTool with a count of 0 changes nothing for a stocked item and returns
					// its count for the description, or 0 for an absent id.
					byte count = this.removeTool(this.dropTable[this.stepCount][this.dropValue],
							0);
					this.updateInfoText(2, this.dropTable[this.stepCount][this.dropValue],
							count);
				}
			} else if (this.stepCount == 3 && heroes[1] != null
					&& !heroes[1].dead) {
				this.stepCount = 4;
			} else if (this.stepCount == 4 && heroes[0] != null
					&& !heroes[0].dead) {
				this.stepCount = 3;
			}

			break;
		case 4:
			if (this.stepCount <= 2) {
				this.stepCount = (this.stepCount + 1) % 3;
				if ((this.stepCount == 0 || this.stepCount == 1)
						&& heroes[this.stepCount] == null) {
					this.stepCount = (this.stepCount + 1) % 3;
				}
				this.dropValue = 0;
				if (this.stepCount != 2) {
					this.updateInfoText(1, this.dropTable[this.stepCount][this.dropValue], 0);
				} else {

					byte count = this.removeTool(this.dropTable[this.stepCount][this.dropValue],
							0);
					this.updateInfoText(2, this.dropTable[this.stepCount][this.dropValue],
							count);
				}
			} else if (this.stepCount == 3 && heroes[1] != null
					&& !heroes[1].dead) {
				this.stepCount = 4;
			} else if (this.stepCount == 4 && heroes[0] != null
					&& !heroes[0].dead) {
				this.stepCount = 3;
			}

			break;
		case 5:
			// Only item ids below 7 can be used, because 7 marks an empty item slot. The target
			// defaults to heroes[0] if it is present and not dead, otherwise heroes[1].
			if (this.stepCount == 2 && this.canAttack && this.dropTable[2][this.dropValue] < 7) {
				if (heroes[0] != null && !heroes[0].dead) {
					this.stepCount = 3;
				} else {
					this.stepCount = 4;
				}
			} else if (this.stepCount == 3 || this.stepCount == 4) {
				byte itemId = this.dropTable[2][this.dropValue];

				this.actionEffects = new int[1][5];
				this.actionEffects[0][0] = itemBonuses[itemId][0];
				this.actionEffects[0][1] = itemBonuses[itemId][1];
				this.actionEffects[0][2] = itemBonuses[itemId][2];

				this.actionEffects[0][3] = itemBonuses[itemId][3];

				this.actionEffects[0][4] = itemBonuses[itemId][4];

				this.modifyAttribute(heroes[this.stepCount - 3], 1, this.actionEffects[0][0]);
				this.modifyAttribute(heroes[this.stepCount - 3], 2, this.actionEffects[0][1]);
				this.modifyAttribute(heroes[this.stepCount - 3], 5, this.actionEffects[0][2]);

				this.modifyAttribute(heroes[this.stepCount - 3], 6, this.actionEffects[0][3]);

				this.modifyAttribute(heroes[this.stepCount - 3], 7, this.actionEffects[0][4]);
				this.actionEffects = null;
				// When the last one is used up, the cell becomes 7, the empty marker.
				if (this.removeTool(itemId, 1) == 0) {
					this.dropTable[2][this.dropValue] = 7;
				}
				// 显示物品栏中当前物品的数量
				byte count = this.removeTool(this.dropTable[2][this.dropValue],
						0);
				this.stepCount = 2;
				this.updateInfoText(2, this.dropTable[this.stepCount][this.dropValue],
						count);
			}
			break;
		case 6:
			if (this.stepCount == 0) {
				this.dropValue = (this.dropValue + 5 - 1) % 5;
				this.updateInfoText(1, this.dropTable[this.stepCount][this.dropValue], 0);
			} else if (this.stepCount == 1) {
				this.dropValue = (this.dropValue + 5 - 1) % 5;
				this.updateInfoText(1, this.dropTable[this.stepCount][this.dropValue], 0);
			} else if (this.stepCount == 2) {
				this.dropValue = (this.dropValue + 8 - 1) % 8;

				byte count = this.removeTool(this.dropTable[this.stepCount][this.dropValue],
						0);
				this.updateInfoText(2, this.dropTable[this.stepCount][this.dropValue],
						count);
			}

			break;
		case 8:
			if (this.stepCount == 0) {
				this.dropValue = (this.dropValue + 1) % 5;
				this.updateInfoText(1, this.dropTable[this.stepCount][this.dropValue], 0);
			} else if (this.stepCount == 1) {
				this.dropValue = (this.dropValue + 1) % 5;
				this.updateInfoText(1, this.dropTable[this.stepCount][this.dropValue], 0);
			} else if (this.stepCount == 2) {
				this.dropValue = (this.dropValue + 1) % 8;

				byte count = this.removeTool(this.dropTable[this.stepCount][this.dropValue],
						0);
				this.updateInfoText(2, this.dropTable[this.stepCount][this.dropValue],
						count);
			}

			break;

		case 10:
			if (this.stepCount == 3) {
				this.stepCount = 2;
			} else if (this.stepCount == 4) {
				this.stepCount = 2;
			} else if (this.canAttack) {
				this.nextState = 12;
			} else {
				this.nextState = 7;
			}
			break;
		}

		this.resetInput();
	}


	/**
	 * Draws the text four times, one pixel off in each direction, in outlineColor and once on top
	 * in textColor.
	 */
	public void drawOutlinedString(String text, int x, int y, int anchor,
			Graphics graphics, int outlineColor, int textColor) {

		graphics.setColor(outlineColor);
		graphics.drawString(text, x + 1, y, anchor);
		graphics.drawString(text, x - 1, y, anchor);
		graphics.drawString(text, x, y + 1, anchor);
		graphics.drawString(text, x, y - 1, anchor);
		graphics.setColor(textColor);
		graphics.drawString(text, x, y, anchor);
	}



  /**
   * Sets the menu title and its options and selects the first option.
   * @param iTitle
   * @param iTips
   */
  public void setMenu(String iTitle, String[] iTips) {
    menuTitle = iTitle;
    menuOptions = iTips;
    menuIndex = 0;
  }


  /**
   * The title in menuTitle is kept. Only the options are cleared.
   */
  public void clearMenu() {
    menuOptions = null;
    menuIndex = 0;
  }



  /**
   * Example: with a title the options start 23 pixels lower, so option i sits at iY + 23 + 23 * i;
   * text is centred at iX + 44, the middle of the 88-pixel row images.
   */
  public void drawMenu(Graphics iGraphics, int iX, int iY) {
    if (menuTitle != null) {
      iGraphics.setColor(0);
      iGraphics.drawImage(menuTitleImage, iX, iY, Graphics.LEFT | Graphics.TOP);
      drawOutlinedString(menuTitle, iX + 44, iY + 1 + ((23 - fontHeight) >> 1), Graphics.HCENTER | Graphics.TOP, iGraphics, 0xFF, 0x0);
      iY += 23;
    }
    // menuOptions must not be null here.
    for (int i = 0; i < menuOptions.length; i++)
      if (i == menuIndex) {
        iGraphics.setColor(0xFFFFFF);
        iGraphics.drawImage(selectedImage, iX, iY + i * 23, Graphics.LEFT | Graphics.TOP);
        drawOutlinedString(menuOptions[i], iX + 44, iY + 1 + i * 23 + ((23 - fontHeight) >> 1), Graphics.HCENTER | Graphics.TOP, iGraphics, 0x646464, 0xFFFFFF);
      } else {
        iGraphics.setColor(0x0);
        iGraphics.drawImage(normalItemBg, iX, iY + i * 23, Graphics.LEFT | Graphics.TOP);
        drawOutlinedString(menuOptions[i], iX + 44, iY + 1 + i * 23 + ((23 - fontHeight) >> 1), Graphics.HCENTER | Graphics.TOP, iGraphics, 0x646464, 0x0);
      }

  }


  /**
   * Two animated hands at the top corners, the page title centred at y 18, and the wrapped lines
   * from y 21 + fontHeight.
   */
  public void drawHelp(Graphics iGraphics) {
    iGraphics.setColor(0x0C4D2B);
    iGraphics.fillRect(0, 0, screenWidth, screenHeight);
    drawHand(iGraphics, 5, 16, 0);
    drawHand(iGraphics, screenWidth - 16 - 5, 16, 1);

    iGraphics.setFont(smallFont);
    iGraphics.setColor(0xFF00);
    iGraphics.drawString(helpPages[helpPage][0], (screenWidth) >> 1, 18, Graphics.HCENTER | Graphics.TOP);
    for (int i = 0; i < helpLines.length; i++) {
      iGraphics.setColor(0xFFFFFF);
      iGraphics.drawString(helpLines[i], (18 + chineseCharWidth), 21 + (i + 1) * fontHeight, Graphics.LEFT | Graphics.TOP);
    }


  }


  /**
   * Cuts an iW by iH region at (iClipX, iClipY) of a sheet by clipping at the destination and
   * offsetting the whole image; the clip is then reset to the full screen.
   */
  public void drawClippedImage(Graphics iGraphics, int iX, int iY, Image iImg, int iClipX, int iClipY, int iW, int iH) {//截图显示

    iGraphics.setClip(iX, iY, iW, iH);
    iGraphics.drawImage(iImg, iX - iClipX, iY - iClipY, Graphics.TOP | Graphics.LEFT);
    iGraphics.setClip(0, 0, screenWidth, screenHeight);
  }



  public void debugLog(String iStr) {
    if (running) {
      System.out.println("debug:::" + iStr);
    }
  }


  /**
   * Capacities here (7 and 14) must match the limits tested in addTool and addBook.
   */
  public void resetUnits() {
    heroTools = null;
    heroTools = new byte[7][2];
    toolCount = 0;
    heroBooks = null;
    heroBooks = new byte[14][2];
    heroBookCount = 0;
  }


  /**
   * Stacks onto an existing row with the same id when the id is 7 or below, capping the count at
   * 99; otherwise a new row is added while fewer than seven exist, and a new id is dropped when
   * all seven rows are used.
   */
  public void addTool(int iID, int iCount) {
    int i = 0;
    for (; i < toolCount; i++) {
      if ((heroTools[i][0] == iID) && (iID <= 7)) {
        if ((heroTools[i][1] + iCount) <= 99) heroTools[i][1] += iCount;
        else
          heroTools[i][1] = 99;
        break;
      }
    }
    if ((i == toolCount) && (toolCount < 7)) {
      heroTools[toolCount][0] = (byte) iID;
      // A new row takes iCount as given, without the 99 cap.
      heroTools[toolCount][1] = (byte) iCount;
      toolCount++;
    }
  }


  public byte removeTool(int iID, int iCount) {
    byte remaining = 0;
    for (int i = 0; i < toolCount; i++) {
      if (heroTools[i][0] == iID) {//找到ID
        heroTools[i][1] -= iCount;
        remaining = heroTools[i][1];
        // An emptied row is removed by shifting later rows up one place, which keeps rows
        // 0..toolCount-1 contiguous. The return value is then 0. It is also 0 when the id is
        // absent.
        if (heroTools[i][1] <= 0) {
          heroTools[i][1] = 0;
          for (int j = i; j < (toolCount - 1); j++) {
            heroTools[j][0] = heroTools[j + 1][0];
            heroTools[j][1] = heroTools[j + 1][1];
          }
          i--;
          toolCount--;
          remaining = 0;
        }
        break;
      }
    }
    return remaining;
  }


  public void addBook(int iID, int iCount) {
    int i = 0;
    for (; i < heroBookCount; i++) {
      if (heroBooks[i][0] == iID) {
        if ((heroBooks[i][1] + iCount) <= 99) heroBooks[i][1] += iCount;
        else
          heroBooks[i][1] = 99;
        break;
      }
    }
    // Same as addTool, but any id may merge and the capacity is 14 rows.
    if ((i == heroBookCount) && (heroBookCount < 14)) {
      heroBooks[heroBookCount][0] = (byte) iID;
      heroBooks[heroBookCount][1] = (byte) iCount;
      heroBookCount++;
    }
  }


  /**
   * Returns the row holding iID with a count above 0, or -1.
   */
  public int findBook(int iID) {
    for (int i = 0; i < heroBookCount; i++) {
      if ((heroBooks[i][0] == iID) && heroBooks[i][1] > 0) {
        return i;
      }
    }
    return -1;
  }


  public byte removeBook(int iID, int iCount) {
    byte remaining = 0;
    for (int i = 0; i < heroBookCount; i++) {
      if (heroBooks[i][0] == iID) {//找到ID
        heroBooks[i][1] -= iCount;
        remaining = heroBooks[i][1];
        // Same removal and shifting rule as removeTool, applied to heroBooks.
        if (heroBooks[i][1] <= 0) {
          heroBooks[i][1] = 0;
          for (int j = i; j < (heroBookCount - 1); j++) {
            heroBooks[j][0] = heroBooks[j + 1][0];
            heroBooks[j][1] = heroBooks[j + 1][1];
          }
          i--;
          heroBookCount--;
          remaining = 0;
        }
        break;
      }
    }
    return remaining;
  }


  /**
   * Rolls the group size, then each member's type, and builds the fighters from monsterNames and
   * monsterStats, which command 17 must have filled.
   */
  public Fighter[] randomMonsters() {
    int iNum = GameUtil.randomRange(0, 20);
    if (iNum < 10) iNum = 2;
    else if (iNum < 15) iNum = 3;
    else if (iNum < 20) iNum = 4;
    else iNum = 1;
    Fighter[] iHeroes = new Fighter[iNum];
    for (int i = 0; i < iHeroes.length; i++) {
      iNum = GameUtil.randomRange(0, 20);
      // The type is the roll modulo 4, so monsterNames and monsterStats need at least four entries.
      iNum = iNum % 4;
      iHeroes[i] = new Fighter(monsterNames[iNum], iNum, monsterStats[iNum]);
    }
    return iHeroes;
  }


  /**
   * The drop is returned when the roll is below 5; it is column 8 of the monster's row, set from
   * defineMonster's drop argument.
   */
  public byte randomDrop(int iID) {
    byte iNum = (byte) GameUtil.randomRange(0, 10);
    return (iNum < 5) ? (byte) monsterStats[iID][8] : -1;
  }


  public void setScriptNum(byte iNum) {
    // Only records the script number; seekScript must follow to open the stream.
    this.scriptNum = iNum;
    scriptState = 1;
  }


  /**
   * Opens the current script file and jumps to the entry whose offset is
   * stored in the two-byte table at its start.
   */
  public void seekScript(byte iPointer) {
    try {
      if (this.scriptStream != null) {
        this.scriptStream.close();
        this.scriptStream = null;
      }
      this.scriptStream = this.loader.openResource("/" + scriptNum + ".gs");
      // Example: entry 3 skips 6 bytes and reads the two-byte offset in bytes 6 and 7; an offset
      // of 40 then moves on to byte 8 + 40 = 48, so offsets count from the end of their own table
      // slot.
      int i = 2 * iPointer;
      this.scriptStream.skip(i);
      i = this.loader.readIntBytes(this.scriptStream, 2);
      this.scriptStream.skip(i);
      // Reading resumes only if the open and both skips succeeded. On an exception the trace is
      // printed and scriptState keeps its earlier value.
      scriptState = 1;
    } catch (Exception e) {
      e.printStackTrace();
    }


  }


  /**
   * Reads one command from the open script and executes it.
   */
  public void runScriptCommand() {
    // Commands are read only in state 1. A command that moves scriptState elsewhere (3, 4) stops
    // further reads until something sets it back to 1.
    switch (scriptState) {
      case 1:
        // Each command is one byte followed by fixed operands. Every command reads its operands
        // even while conditionResult is set, which keeps the stream aligned when commands are
        // skipped.
        byte iCMD = this.loader.readByte(this.scriptStream);
        System.out.println(new StringBuffer().append("Command::::::::::").append(iCMD).toString());
        switch (iCMD) {
          // Command 1 loads a map, script and tileset; enterMap opens the new script, which puts
          // scriptState back to 1.
          case 1:
            byte iMapID = this.loader.readByte(this.scriptStream);
            byte iScID = this.loader.readByte(this.scriptStream);
            byte iTID = this.loader.readByte(this.scriptStream);
            System.out.println(new StringBuffer().append("LoadMap ********:mapID::").append(iMapID).toString());
            System.out.println(new StringBuffer().append("LoadMap ********::scID::").append(iScID).toString());
            System.out.println(new StringBuffer().append("LoadMap ********:tID::::").append(iTID).toString());
            if (!this.conditionResult) {
              scriptState = 4;
              this.enterMap(iMapID, iScID, iTID);
            }
            break;
          case 2:
            // Command 2 saves the game.
            if (!this.conditionResult) this.saveGame();
            break;
          case 3:
            this.loader.readByte(this.scriptStream);
            break;
          case 4:
            // Command 4 ends the script with state 3 and leaves the screen as it is.
            if (!this.conditionResult) {
              scriptState = 3;
              this.closeScript();
            }
            break;
          case 5:
            byte iPointer = this.loader.readByte(this.scriptStream);
            if (!this.conditionResult) {
              // Command 5 jumps to another entry of the same script.
              this.seekScript(iPointer);
            }
            break;
          case 6:
            String iName = this.loader.readUtf(this.scriptStream);
            byte iNumber = this.loader.readByte(this.scriptStream);
            boolean iType = this.loader.readBoolean(this.scriptStream);
            if (!this.conditionResult) {
              // Command 6 sets a variable, or adds to it when the flag is true.
              this.putVariable(iName, iNumber, iType);
            }
            break;
          case 7:
            String itName = this.loader.readUtf(this.scriptStream);
            byte itNumber = this.loader.readByte(this.scriptStream);
            boolean itType = this.loader.readBoolean(this.scriptStream);
            if (!this.conditionResult) {
              // Command 7 tests a variable; checkVariable decides whether the following commands
              // are skipped.
              this.checkVariable(itName, itNumber, itType);
            }
            break;
          case 8:
            // Command 8 ends a skipped block and is executed even when nothing is being skipped.
            this.conditionResult = false;
            break;
          case 9:
            if (!conditionResult) {
              // Command 9 ends the script and gives control back to the player on the map, with
              // slot 0 as the controlled and followed actor.
              if (actors[this.actorIndex] != null) {
                actors[this.actorIndex].phase = 1;
              }
              this.closeScript();
              focusActor = 0;
              actorIndex = 0;
              scriptState = 4;
              nextState = 3;
            }
            break;
          case 10:
            byte iHeroID = this.loader.readByte(this.scriptStream);
            String iHeroName = this.loader.readUtf(this.scriptStream);
            System.out.println(new StringBuffer().append("heroID:::::").append(iHeroID).toString());
            System.out.println(new StringBuffer().append("heroName:::").append(iHeroName).toString());
            if (!this.conditionResult) {
              // Command 10 creates or renames a hero; a slot above 99 removes hero slot minus 100.
              this.setHero(iHeroID, iHeroName);
            }
            break;
          case 11:
            iHeroID = this.loader.readByte(this.scriptStream);
            byte attributeID = this.loader.readByte(this.scriptStream);
            // The attribute value is four bytes, unlike most operands.
            int attributeValue = this.loader.readIntBytes(this.scriptStream, 4);


            boolean attributeAdd = this.loader.readBoolean(this.scriptStream);
            System.out.println(new StringBuffer().append("heroID:::::").append(iHeroID).toString());
            System.out.println(new StringBuffer().append("attributeID:::").append(attributeID).toString());
            System.out.println(new StringBuffer().append("attributeValue:::").append(attributeValue).toString());
            System.out.println(new StringBuffer().append("attributeAdd:::").append(attributeAdd).toString());
            if (!this.conditionResult) {
              if (iHeroID > 2)
                return;
              // Command 11 sets or adds to a hero stat through setHeroStat.
              this.setHeroStat(iHeroID, attributeID, attributeValue, attributeAdd);
            }
            break;
          case 12:
            byte spriteIndex = this.loader.readByte(this.scriptStream);
            byte spriteEntry = this.loader.readByte(this.scriptStream);
            byte imageIndex = this.loader.readByte(this.scriptStream);
            byte animType = this.loader.readByte(this.scriptStream);
            byte tileX = this.loader.readByte(this.scriptStream);
            byte tileY = this.loader.readByte(this.scriptStream);
            byte spriteDirection = this.loader.readByte(this.scriptStream);
            if (!this.conditionResult) {
              // Command 12 places, replaces or removes a map sprite.
              this.placeSprite(spriteIndex, spriteEntry, imageIndex, animType, tileX, tileY, spriteDirection);
            }
            break;
          case 13:
            byte tileValue = this.loader.readByte(this.scriptStream);
            byte cellX = this.loader.readByte(this.scriptStream);
            byte cellY = this.loader.readByte(this.scriptStream);
            byte layer = this.loader.readByte(this.scriptStream);
            if (!this.conditionResult) {
              // Command 13 changes a tile, or with layer 99 or 100 adds or cancels a step-on
              // trigger.
              this.setTile(tileValue, cellX, cellY, layer);
            }
            break;
          case 14:
            byte moverIndex = this.loader.readByte(this.scriptStream);
            byte moveDirection = this.loader.readByte(this.scriptStream);
            byte moveSteps = this.loader.readByte(this.scriptStream);
            if (!this.conditionResult) {
              // Command 14 moves a sprite and holds the script in state 6 until it arrives.
              this.moveSprite(moverIndex, moveDirection, moveSteps);
            }
            break;
          case 15:
            byte portrait = this.loader.readByte(this.scriptStream);
            String message = this.loader.readUtf(this.scriptStream);
            if (!this.conditionResult) {
              // Command 15 shows dialogue with a portrait.
              this.setMessage(message, portrait);
            }
            break;
          case 16:
            byte bubbleActor = this.loader.readByte(this.scriptStream);
            byte bubble = this.loader.readByte(this.scriptStream);
            if (!this.conditionResult) {
              // A nonzero value selects animation value-1, so 0 leaves the animation unchanged.
              // The upper bound is the length of actors.
              if (bubble != 0)
                this.emotionSprite.setAnimation(bubble - 1);
              if (bubbleActor < MAX_SQUAD_SIZE) {
                if (actors[bubbleActor] != null) {
                  actors[bubbleActor].emotion = bubble;
                }
              }
            }
            break;
          case 17:
            String monsterName = this.loader.readUtf(this.scriptStream);
            byte monsterId = this.loader.readByte(this.scriptStream);
            byte monsterAid = this.loader.readByte(this.scriptStream);
            int monsterHp = this.loader.readIntBytes(this.scriptStream, 4);
            int monsterLv = this.loader.readIntBytes(this.scriptStream, 4);
            byte monsterStr = this.loader.readByte(this.scriptStream);
            byte monsterVit = this.loader.readByte(this.scriptStream);
            byte monsterInt = this.loader.readByte(this.scriptStream);
            byte monsterRef = this.loader.readByte(this.scriptStream);
            byte magicAttr = this.loader.readByte(this.scriptStream);
            byte monsterItem = this.loader.readByte(this.scriptStream);
            if (!this.conditionResult) {
              System.out.println(new StringBuffer().append("Script------------------:name::").append(monsterName).toString());
              System.out.println(new StringBuffer().append("Script------------------:mAID::").append(monsterAid).toString());
              System.out.println(new StringBuffer().append("Script------------------:mID::").append(monsterId).toString());
              System.out.println(new StringBuffer().append("Script------------------:mHP::").append(monsterHp).toString());
              System.out.println(new StringBuffer().append("Script------------------:mLV::").append(monsterLv).toString());
              System.out.println(new StringBuffer().append("Script------------------:mSTR::").append(monsterStr).toString());
              System.out.println(new StringBuffer().append("Script------------------:mVIT::").append(monsterVit).toString());
              System.out.println(new StringBuffer().append("Script------------------:mSTR::").append(monsterInt).toString());
              System.out.println(new StringBuffer().append("Script------------------:mVIT::").append(monsterRef).toString());
              System.out.println(new StringBuffer().append("Script------------------:magic_Atr::").append(magicAttr).toString());
              System.out.println(new StringBuffer().append("Script------------------:mItem::").append(monsterItem).toString());
              // Command 17 defines a monster type for random and scripted battles.
              this.defineMonster(monsterName, monsterId, monsterAid, monsterHp, monsterLv, monsterStr, monsterVit, monsterInt, monsterRef, magicAttr, monsterItem);
            }
            break;
          case 18:


            byte choiceNum = this.loader.readByte(this.scriptStream);
            String question = this.loader.readUtf(this.scriptStream);
            String choices = this.loader.readUtf(this.scriptStream);
            byte[] targets = new byte[choiceNum];
            // Always three option bytes are stored; only the first choiceNum are kept.
            for (int i = 0; i < 3; i++) {
              if (i < choiceNum)
                targets[i] = this.loader.readByte(this.scriptStream);
              else {
                this.loader.readByte(this.scriptStream);
              }
            }
            if (!this.conditionResult) {
              // Command 18 opens a choice menu whose options jump to their entries.
              this.startDialog(choiceNum, question, choices, targets);
            }
            break;
          case 19:
            byte selectIndex = this.loader.readByte(this.scriptStream);
            if (!this.conditionResult) {
              // Command 19 gives player control and the camera to another actor slot.
              this.selectSprite(selectIndex);
            }
            break;
          case 20:
            byte backgroundIndex = this.loader.readByte(this.scriptStream);
            if (!this.conditionResult) {
              this.loadBackground(backgroundIndex);
            }
            break;
          case 21:
            byte monster1 = this.loader.readByte(this.scriptStream);
            byte monster2 = this.loader.readByte(this.scriptStream);
            byte monster3 = this.loader.readByte(this.scriptStream);
            byte monster4 = this.loader.readByte(this.scriptStream);
            byte winEntry = this.loader.readByte(this.scriptStream);
            byte loseEntry = this.loader.readByte(this.scriptStream);
            if (!this.conditionResult) {
              // Command 21 starts a scripted battle with up to four monsters and the entries to
              // run after winning and losing.
              this.startFight(monster1, monster2, monster3, monster4, winEntry, loseEntry);
            }
            break;
          case 22:
            if (!this.conditionResult) {
              // Command 22 ends the game.
              this.onGameOver();
            }
            break;
          case 23:
            String notice = this.loader.readUtf(this.scriptStream);
            if (!this.conditionResult) {
              // Command 23 shows a notice panel; this single-string overload sets scriptState 11.
              this.showMessage(notice);

            }
            break;
          case 24:
            byte itemID = this.loader.readByte(this.scriptStream);
            byte count = this.loader.readByte(this.scriptStream);
            if (!this.conditionResult)
              this.addTool(itemID, count);
            break;
          case 25:
            byte heroId = this.loader.readByte(this.scriptStream);
            byte bonus = this.loader.readByte(this.scriptStream);
            if (!this.conditionResult) {
              // Command 25 passes a value to the hero's setBonus.
              heroes[heroId].setBonus(bonus);
            }
            break;
          case 26:
            // Commands 26 and 27 start an opening and a closing fade.
            if (!this.conditionResult)
              this.startFade(false);
            break;
          case 27:
            if (!this.conditionResult) this.startFade(true);
            break;
          case 28:
            byte musicId = this.loader.readByte(this.scriptStream);
            // Command 28 plays a track.
            if (!this.conditionResult) this.playMusic(musicId, true);
            break;
          case 29:
            this.loader.readByte(this.scriptStream);
            if (!this.conditionResult) {
              // Command 29 reads one operand without using it and forgets the current track.
              this.clearMusic();
            }
            break;
          case 30:
            byte stateID = this.loader.readByte(this.scriptStream);
            if (!this.conditionResult) {
              // Command 30 pauses reading for the given number of paints.
              this.setScriptWait(stateID);
            }
            break;
          case 31:
            byte bookID = this.loader.readByte(this.scriptStream);
            byte bookCount = this.loader.readByte(this.scriptStream);
            // Command 31 adds spell scrolls.
            if (!this.conditionResult) this.addBook(bookID, bookCount);
            break;
          default:
            break;


        }
    }
  }


  /**
   * Closes the stream, ignoring any error from close, and drops the reference.
   */
  public void closeScript() {
    try {
      if (this.scriptStream != null) {
        this.scriptStream.close();
        this.scriptStream = null;
      }


    } catch (Exception e) {

    }
    System.gc();
  }


  /**
   * Called by paint after the screen; besides drawing, it counts down the wait of state 2, so
   * waits are measured in paints.
   */
  public void drawScript(Graphics g) {
    switch (scriptState) {
      case 2:
        // scriptWait is a byte. A start value of 0 first drops to -1 and wraps through -128 to 127,
        // so state 2 then lasts 256 calls before reading resumes.
        scriptWait--;
        if (scriptWait == 0)
          scriptState = 1;
        break;
      case 5:
        drawMessage(g);
        break;
      case 7:
        drawFade(g);
        break;
      case 8:
        paintDialog(g);
        break;
      case 11:
        drawPanel(g);
        break;
    }

  }



  /**
   * Per-frame input for the script states: the reading and waiting states swallow keys, so the
   * player cannot act while a script runs.
   */
  public void updateScript() {
    switch (scriptState) {
      case 1:
      case 2:
        resetInput();
        break;
      case 5:

        if (!advanceMessage())
          scriptState = 1;
        resetInput();
        break;
      case 6:
        resetInput();
        updateMovingSprite();
        break;
      case 7:
        resetInput();
        break;
      case 8:

        if (pressedKey == 5) {
				// Selecting an option jumps to its script entry. seekScript sets scriptState back to
				// 1 on success, which ends the menu.
				seekScript(scriptData[menuIndex]);
        } else if (pressedKey == 2) {
				// Moves up with wrap-around. With choiceCount 3, index 0 becomes (0+3-1)%3 = 2.
				// choiceCount must be positive here, because % by zero throws ArithmeticException.
				menuIndex = (menuIndex + choiceCount - 1) % choiceCount;
        } else if (pressedKey == 4) {
				// Down moves to the next option with wrap-around.
				menuIndex = (menuIndex + 1) % choiceCount;
        }
        resetInput();
        break;
      case 9:

        resetInput();
        break;
      case 10:

        resetInput();
        break;
      case 11:

        expandPanel();
        if (pressedKey == 5)
        {
          clearText();
          scriptState = 1;
        }
        resetInput();
        break;
    }
  }


  /**
   * The queue is allocated on first use with maxStepOns rows, and the first entry resets
   * stepOnCount to 1. Rows hold {slot, type, value}. There is no bound check, so more than
   * maxStepOns entries throw ArrayIndexOutOfBoundsException.
   */
  public void addStepOn(byte col, byte row, byte entry) {
    if (stepOnCells == null) {
      stepOnCount = 1;
      stepOnCells = new byte[maxStepOns][3];
      stepOnCells[0][1] = col;
      stepOnCells[0][0] = row;
      stepOnCells[0][2] = entry;
    } else {
      stepOnCells[stepOnCount][1] = col;
      stepOnCells[stepOnCount][0] = row;
      stepOnCells[stepOnCount][2] = entry;
      stepOnCount++;
    }
  }


  /**
   * Entries are not removed. Their value is set to -1 so stepOnCount and the positions of the other
   * entries stay unchanged. Every entry that matches both type and slot is marked.
   */
  public void cancelStepOn(byte col, byte row, byte entry) {
    if (stepOnCells == null) return;
    try {
      for (int i = 0; i < stepOnCount; i++) {
        if ((stepOnCells[i][1] == col) && (stepOnCells[i][0] == row)) {
          stepOnCells[i][2] = -1;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


    /**
     * Example: on a 208-pixel screen the fade ends once fadeProgress passes 104, after 27 paints
     * at 4 pixels each.
     */
    private void drawFade(Graphics g) {
        fadeProgress += 4;
        g.setColor(0);
        if (fading) {
            g.fillRect(0, 0, screenWidth, fadeProgress);
            g.fillRect(0, screenHeight - fadeProgress, screenWidth, fadeProgress);
            if (fadeProgress > screenHeight / 2) {
                // A finished closing fade leaves the screen black (screen 0) for whatever the
                // script does next.
                nextState = 0;
                scriptState = 1;
            }
        } else {
            g.fillRect(0, 0, screenWidth, screenHeight / 2 - fadeProgress);
            g.fillRect(0, screenHeight / 2 + fadeProgress, screenWidth, screenHeight / 2 - fadeProgress);
            if (fadeProgress > screenHeight / 2) {
                scriptState = 1;
            }
        }
    }


    /**
     * Starts a fade in script state 7; an opening fade also returns to walking and places actor 0
     * at a position loaded from a save.
     */
    public void startFade(boolean fadingFlag) {
        fadeProgress = 0;
        fading = fadingFlag;
        if (!fading) {
            // savedTileX of -1 means no saved position is pending. It is reset to -1 afterwards so
            // the actor is rebuilt only once.
            if (savedTileX >= 0) {
                try {
                    actors[0] = new Actor("npc_0");
                    actors[0].setX(savedTileX * TILE_SIZE);
                    actors[0].setY(savedTileY * TILE_SIZE);
                    actors[0].setDirection(savedDirection);
                    savedTileX = -1;
                    savedTileY = -1;
                    savedDirection = -1;
                } catch (Exception ex) {
                    // ignore
                }
            }
            nextState = 3;
        }
        scriptState = 7;
    }


    public void onGameOver() {
        showGameOver();
    }


    /**
     * clearAll removes heroes and variables, so the game can only go on from the title.
     */
    public void showGameOver() {
        clearAll();
        setText("游戏结束!");
        nextState = 13;
    }


    public void drawGameOver(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        drawPanel(g);
    }


    /**
     * expandPanel's auto-dismiss injects key 5, so the title returns on its own shortly after the
     * panel opens.
     */
    public void updateGameOver() {
        expandPanel();
        if (pressedKey == 5) {
            startTitle();
        }
        resetInput();
    }


    /**
     * Monsters go into fighter slots 2 to 5, and any id of 99 or more leaves its slot empty. Slots
     * 0 and 1 are cleared here and not refilled.
     */
    public void startFight(int monster1, int monster2, int monster3, int monster4, int winEntry, int loseEntry) {
        debugLog("sc_fight    " + monster1 + "   " + monster2 + "     " + monster3 + "   " + monster4);
        for (int i = 0; i < 6; i++) {
            fighters[i] = null;
        }

        if (monster1 < 99) fighters[2] = new Fighter(monsterNames[monster1], monster1, monsterStats[monster1]);
        if (monster2 < 99) fighters[3] = new Fighter(monsterNames[monster2], monster2, monsterStats[monster2]);
        if (monster3 < 99) fighters[4] = new Fighter(monsterNames[monster3], monster3, monsterStats[monster3]);
        if (monster4 < 99) fighters[5] = new Fighter(monsterNames[monster4], monster4, monsterStats[monster4]);

        scriptData = new byte[2];
        // The entries are narrowed to bytes, so values outside -128..127 wrap.
        scriptData[0] = (byte) winEntry;
        scriptData[1] = (byte) loseEntry;

        scriptedBattle = true;
        // prepareBattle keeps slots 2 to 5 because scriptedBattle is set, and refills slots 0 and
        // 1 from heroes.
        prepareBattle();
        // State 4 holds the script until closeBattle or a defeat jumps to an entry in scriptData.
        scriptState = 4;
    }


    /**
     * Example: 20 gives 20 paints of waiting before reading resumes.
     */
    public void setScriptWait(int v) {
        scriptWait = (byte) v;
        scriptState = 2;
    }


    /**
     * Returns unchanged for a hero slot of 2 or more, an empty slot, or a stat index of 19 or
     * more.
     */
    public void setHeroStat(byte heroIndex, byte statIndex, int value, boolean additive) {
        if (heroIndex >= 2 || heroes[heroIndex] == null || statIndex >= 19) {
            return;
        }

        switch (statIndex) {
            case 0:
                // The new stats[0] is passed on to loadHeroSprites; upgradeFighter also reads it
                // to pick the growth pattern.
                heroes[heroIndex].stats[0] = additive ? (byte) (heroes[heroIndex].stats[statIndex] + value) : value;
                heroes[heroIndex].loadHeroSprites(heroes[heroIndex].stats[0]);
                break;
            case 14: {
                int oldWeapon = heroes[heroIndex].stats[14];
                heroes[heroIndex].stats[14] = additive ? heroes[heroIndex].stats[14] + value : value;
                // Gear changes go through applyHeroGear, so the old gear's bonuses are taken off
                // before the new ones are added.
                applyHeroGear(heroIndex, oldWeapon, heroes[heroIndex].stats[14]);
                break;
            }
            case 15: {
                int oldArmor = heroes[heroIndex].stats[15];
                heroes[heroIndex].stats[15] = additive ? heroes[heroIndex].stats[15] + value : value;
                applyHeroGear(heroIndex, oldArmor, heroes[heroIndex].stats[15]);
                break;
            }
            default:
                heroes[heroIndex].stats[statIndex] = additive ? (byte) (heroes[heroIndex].stats[statIndex] + value) : value;
                break;
        }

        // init runs after every change.
        heroes[heroIndex].init();
    }


    /**
     * Columns 0, 1 and 2 of the old gear's row are taken from stats 8, 7 and 6, and the new gear's
     * row is added. The result is then clamped.
     */
    public void applyHeroGear(int heroIndex, int oldGear, int newGear) {
        Fighter hero = heroes[heroIndex];
        // Example: changing from gear 1 to gear 2 raises stats[8] by 20 - 10 = 10.
        hero.stats[8] += gearTable[newGear][0] - gearTable[oldGear][0];
        hero.stats[7] += gearTable[newGear][1] - gearTable[oldGear][1];
        hero.stats[6] += gearTable[newGear][2] - gearTable[oldGear][2];
        hero.clampStats();
    }


    /**
     * Layer 2 of mapLayers is indexed [column][row] and records occupancy. An actor keeps the value
     * it covered in coveredTile and writes LOCATION_E over it. On leaving, it puts coveredTile
     * back. The actor at actorIndex never writes LOCATION_E, so it does not block its own tile.
     */
    public void placeSprite(int spriteIndex, int entry, int imageIndex, int animType, int tileX, int tileY, int direction) {
        try {
            // A direction of 99 or more removes the sprite after restoring the tile it stood on.
            if (direction >= 99) {
                if (actors[spriteIndex] != null) {
                    int oldTileX = actors[spriteIndex].getX() / TILE_SIZE;
                    int oldTileY = actors[spriteIndex].getY() / TILE_SIZE;
                    if (oldTileX < mapCols && oldTileY < mapHeight) {
                        mapLayers[LAYER_2][oldTileX][oldTileY] = actors[spriteIndex].coveredTile;
                    }
                }
                actors[spriteIndex] = null;
                return;
            }

            // Replacing a sprite first gives back the tile its old instance covered.
            if (actors[spriteIndex] != null) {
                int oldTileX = actors[spriteIndex].getX() / TILE_SIZE;
                int oldTileY = actors[spriteIndex].getY() / TILE_SIZE;
                if (oldTileX < mapCols && oldTileY < mapHeight) {
                    mapLayers[LAYER_2][oldTileX][oldTileY] = actors[spriteIndex].coveredTile;
                }
            }

            Actor actor = null;
            if (imageIndex < 99) {
                actor = new Actor(GameUtil.loadImage("/npc_" + imageIndex + ".png"));
                actor.coveredTile = mapLayers[LAYER_2][tileX][tileY];
                if (spriteIndex != actorIndex) {
                    mapLayers[LAYER_2][tileX][tileY] = LOCATION_E;
                }
            } else if (animType < 99) {
                actor = new Actor("npc_" + animType);
                actor.coveredTile = mapLayers[LAYER_2][tileX][tileY];
                if (spriteIndex != actorIndex) {
                    mapLayers[LAYER_2][tileX][tileY] = LOCATION_E;
                }
            } else {
                // With both image numbers 99 or more, the actor has no graphics and its tile is
                // not marked.
                actor = new Actor();
            }

            actor.setX(tileX * TILE_SIZE);
            actor.setY(tileY * TILE_SIZE);
            actor.setDirection(direction);
            actor.scriptEntry = (byte) entry;
            actors[spriteIndex] = actor;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Creates a hero in an empty slot or renames an existing one; slots above 99 remove hero slot
     * minus 100.
     */
    public void setHero(int slot, String heroName) {
        try {
            if (slot > 99) {
                heroes[slot - 100] = null;
                return;
            }

            if (heroes[slot] == null) {
                heroes[slot] = new Fighter(heroName, slot);
            } else {
                heroes[slot].name = heroName;
                heroes[slot].stats[3] = (byte) slot;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Direction 0 moves up, 1 down and 3 right; any other value moves left. The destination tile
     * is reserved at once, while the actor travels there over later updates. movingActor holds the
     * index of the moving sprite.
     */
    public void moveSprite(int spriteIndex, int direction, int steps) {
        movingActor = (byte) spriteIndex;
        int tileColumn = actors[movingActor].getX() / TILE_SIZE;
        int tileRow = actors[movingActor].getY() / TILE_SIZE;
        if (tileColumn < mapCols && tileRow < mapHeight) {
            mapLayers[LAYER_2][tileColumn][tileRow] = actors[movingActor].coveredTile;
        }

        actors[movingActor].setDirection(direction);
        if (direction == DIR_DOWN) {
            targetPos = actors[movingActor].getY() + steps * TILE_SIZE;
            tileRow += steps;
        } else if (direction == DIR_UP) {
            targetPos = actors[movingActor].getY() - steps * TILE_SIZE;
            tileRow -= steps;
        } else if (direction == DIR_RIGHT) {
            targetPos = actors[movingActor].getX() + steps * TILE_SIZE;
            tileColumn += steps;
        } else {
            targetPos = actors[movingActor].getX() - steps * TILE_SIZE;
            tileColumn -= steps;
        }

        // Example: an actor at y 64 moving down 3 steps gets targetPos 112 and reserves the tile
        // three rows below.
        actors[movingActor].coveredTile = mapLayers[LAYER_2][tileColumn][tileRow];
        if (movingActor != actorIndex) {
            mapLayers[LAYER_2][tileColumn][tileRow] = LOCATION_E;
        }
        scriptState = 6;
    }


    /**
     * The new controlled actor's tile is freed so tryStep does not block its own cell, and the map
     * image is rebuilt.
     */
    public void selectSprite(int spriteIndex) {
        autoScroll = true;
        focusActor = spriteIndex;
        actorIndex = spriteIndex;
        int tileColumn = actors[spriteIndex].getX() / TILE_SIZE;
        int tileRow = actors[spriteIndex].getY() / TILE_SIZE;
        mapLayers[LAYER_2][tileColumn][tileRow] = actors[spriteIndex].coveredTile;
        needRedraw = true;
    }


    public void loadBackground(byte bgIndex) {
        backgroundImage = GameUtil.loadImage("/f_back" + bgIndex + ".png");
    }


    /**
     * The actor moves each frame until it reaches or passes targetPos, is then snapped onto it
     * exactly, and the script resumes.
     */
    public void updateMovingSprite() {
        moving = false;
        Actor actor = actors[movingActor];
        actor.phase = 2;
        actor.move(actor.direction, true);
        boolean reached = false;
        switch (actor.direction) {
            case DIR_UP:
                if (actor.getY() <= targetPos) {
                    actor.setY(targetPos);
                    reached = true;
                }
                break;
            case DIR_DOWN:
                if (actor.getY() >= targetPos) {
                    actor.setY(targetPos);
                    reached = true;
                }
                break;
            case DIR_LEFT:
                if (actor.getX() <= targetPos) {
                    actor.setX(targetPos);
                    reached = true;
                }
                break;
            case DIR_RIGHT:
                if (actor.getX() >= targetPos) {
                    actor.setX(targetPos);
                    reached = true;
                }
                break;
        }

        if (reached) {
            actor.wake();
            needRedraw = true;
            scriptState = 1;
        }
    }


    /**
     * monsterStats columns: 0 model, 1 hp, 2 level, 3 ref, 4 attack, 5 defence, 6 intellect, 7
     * element, 8 drop; index must be 0 to 3 for the four-row tables.
     */
    public void defineMonster(String name, byte index, byte model, int hp, int level, byte attack, byte defence, byte intellect, byte ref, byte element, byte drop) {
        if (monsterStats == null) {
            initMonsterTables();
        }

        monsterNames[index] = name;
        monsterStats[index][0] = model;
        monsterStats[index][1] = hp;
        monsterStats[index][2] = level;
        monsterStats[index][4] = attack;
        monsterStats[index][5] = defence;
        monsterStats[index][6] = intellect;
        monsterStats[index][3] = ref;
        monsterStats[index][7] = element;
        monsterStats[index][8] = drop;
    }


    /**
     * Four rows, which randomMonsters' roll modulo 4 relies on.
     */
    public void initMonsterTables() {
        monsterStats = new int[4][9];
        monsterNames = new String[4];
    }


    public void clearMonsterTables() {
        monsterStats = null;
        monsterNames = null;
    }


    /**
     * Example: options a|b|c with count 3 and a title give three rows and a dialog height of 23 *
     * 4 = 92 pixels.
     */
    public void startDialog(int count, String title, String options, byte[] targets) {
        choiceCount = count;
        String header = title;
        String[] rows = GameUtil.splitString(options, '|');
        scriptData = targets;
        // each menu row is 23 pixels high; a title takes one more row
        dialogHeight = header == null ? 23 * count : (23 * (count + 1));
        setMenu(header, rows);
        scriptState = 8;
    }


    /**
     * Centres the 88-pixel-wide dialog using dialogHeight.
     */
    public void paintDialog(Graphics g) {
        drawMenu(g, (screenWidth - 88) / 2, (screenHeight - dialogHeight) / 2);
    }


    /**
     * Script notice: the panel runs in script state 11 until key 5 closes it.
     */
    public void showMessage(String text) {
        setText(text);
        scriptState = 11;
    }


    /**
     * A true conditionResult makes the following commands skip. Example: with x = 2 and expected
     * 3, flag true gives 2 <= 3, so the block is skipped; flag false skips unless x equals 3. A
     * missing variable reads as -1.
     */
    public void checkVariable(String key, int expected, boolean lessOrEqual) {
        int value = getVariable(key);
        conditionResult = false;
        if (lessOrEqual) {
            conditionResult = value <= expected;
        } else {
            conditionResult = value != expected;
        }
    }


    /**
     * Layers 0 to 2 write the tile and repaint; for layers 99 and 100, x and y name a cell and
     * tileValue is the script entry.
     */
    public void setTile(byte tileValue, byte x, byte y, byte layer) {
        if (layer <= 2) {
            mapLayers[layer][x][y] = tileValue;
            needRedraw = true;
        } else if (layer == 99) {
            addStepOn(x, y, tileValue);
        } else if (layer == 100) {
            cancelStepOn(x, y, tileValue);
        }
    }


    /**
     * Example: with x = 3, an additive put of 2 stores 5 and a plain put stores 2; an additive put
     * on a missing name stores the value alone.
     */
    private void putVariable(String key, int value, boolean additive) {
        if (variables.containsKey(key)) {
            if (additive) {
                value += ((Integer) variables.get(key)).intValue();
            }
            variables.remove(key);
        }
        variables.put(key, new Integer(value));
    }


    /**
     * Returns -1 for a name never set, which checkVariable then compares.
     */
    public int getVariable(String key) {
        int value = -1;
        if (variables.containsKey(key)) {
            value = ((Integer) variables.get(key)).intValue();
        }
        return value;
    }


    /**
     * Opening with create set makes the store if it is missing, so a first run finds zero records
     * and reports no save.
     */
    public boolean hasSaveRecord() {
        boolean exists = false;
        try {
            recordStore = RecordStore.openRecordStore("princess", true);
            if (recordStore.getNumRecords() == 1) {
                exists = true;
            } else {
                exists = false;
            }
            recordStore.closeRecordStore();
        } catch (Exception ex) {
            // ignore
        }
        return exists;
    }


    /**
     * Reads the layout written by saveGame in the same order; map number, script number and
     * tileset go into fields, and continueGame enters that map afterwards.
     */
    public void loadGame() {
        try {
            recordStore = RecordStore.openRecordStore("princess", true);
            // Record 1 is the one saveGame adds to its freshly created store.
            byte[] data = recordStore.getRecord(1);
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
            mapNum = dis.readByte();
            scriptNum = dis.readByte();
            tilesetIndex = dis.readByte();
            savedTileX = dis.readByte();
            savedTileY = dis.readByte();
            savedDirection = dis.readByte();
            byte heroCount = dis.readByte();
            for (int i = 0; i < heroCount; i++) {
                String name = dis.readUTF();
                byte slot = dis.readByte();
                // Each hero is rebuilt in the slot saved from its stats[3].
                heroes[slot] = new Fighter(name, slot);
                heroes[slot].loadHeroSprites(dis.readByte());
                heroes[slot].stats[1] = dis.readInt();
                heroes[slot].stats[2] = dis.readInt();
                heroes[slot].stats[4] = dis.readInt();
                heroes[slot].stats[5] = dis.readInt();
                heroes[slot].stats[6] = dis.readInt();
                heroes[slot].stats[7] = dis.readInt();
                heroes[slot].stats[8] = dis.readInt();
                heroes[slot].stats[9] = dis.readInt();
                heroes[slot].stats[10] = dis.readInt();
                heroes[slot].stats[11] = dis.readInt();
                heroes[slot].stats[12] = dis.readInt();
                heroes[slot].stats[13] = dis.readInt();
                heroes[slot].stats[14] = dis.readInt();
                heroes[slot].stats[15] = dis.readInt();
                heroes[slot].stats[16] = dis.readInt();
                heroes[slot].clearCards();
                byte cardCount = dis.readByte();
                for (int c = 0; c < cardCount; c++) {
                    heroes[slot].addCard(dis.readByte());
                }
            }

            // The inventories are emptied and refilled through addTool and addBook, so their merge
            // and capacity rules apply again.
            resetUnits();
            byte unitCount = dis.readByte();
            for (int i = 0; i < unitCount; i++) {
                addTool(dis.readByte(), dis.readByte());
            }

            byte bookCount = dis.readByte();
            for (int i = 0; i < bookCount; i++) {
                addBook(dis.readByte(), dis.readByte());
            }

            variables = new Hashtable();
            byte cacheCount = dis.readByte();
            for (int i = 0; i < cacheCount; i++) {
                String key = dis.readUTF();
                byte value = dis.readByte();
                variables.put(key, new Integer(value));
            }

            dis.close();
            data = null;
            recordStore.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Rewrites the single save record: an existing store is deleted and recreated, so the new
     * record again gets ID 1, the one loadGame reads.
     */
    public void saveGame() {
        try {
            recordStore = RecordStore.openRecordStore("princess", true);
            if (recordStore.getNumRecords() == 1) {
                recordStore.closeRecordStore();
                RecordStore.deleteRecordStore("princess");
                recordStore = RecordStore.openRecordStore("princess", true);
            }

            hasSave = true;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeByte(mapNum);
            dos.writeByte(scriptNum);
            dos.writeByte(tilesetIndex);

            // The saved position is actors[0]'s tile, which startFade(false) restores after
            // loading; actors[0] must exist here.
            byte tileX = (byte) (actors[0].getX() / TILE_SIZE);
            byte tileY = (byte) (actors[0].getY() / TILE_SIZE);
            byte dir = actors[0].direction;
            dos.writeByte(tileX);
            dos.writeByte(tileY);
            dos.writeByte(dir);

            int heroCount = 0;
            for (int i = 0; i < 2; i++) {
                if (heroes[i] != null) {
                    heroCount++;
                }
            }

            dos.writeByte(heroCount);
            for (int i = 0; i < 2; i++) {
                if (heroes[i] != null) {
                    dos.writeUTF(heroes[i].name);
                    dos.writeByte(heroes[i].stats[3]);
                    dos.writeByte(heroes[i].stats[0]);
                    dos.writeInt(heroes[i].stats[1]);
                    dos.writeInt(heroes[i].stats[2]);
                    dos.writeInt(heroes[i].stats[4]);
                    dos.writeInt(heroes[i].stats[5]);
                    dos.writeInt(heroes[i].stats[6]);
                    dos.writeInt(heroes[i].stats[7]);
                    dos.writeInt(heroes[i].stats[8]);
                    dos.writeInt(heroes[i].stats[9]);
                    dos.writeInt(heroes[i].stats[10]);
                    dos.writeInt(heroes[i].stats[11]);
                    dos.writeInt(heroes[i].stats[12]);
                    dos.writeInt(heroes[i].stats[13]);
                    dos.writeInt(heroes[i].stats[14]);
                    dos.writeInt(heroes[i].stats[15]);
                    dos.writeInt(heroes[i].stats[16]);
                    byte cardCount = heroes[i].cardCount;
                    dos.writeByte(cardCount);
                    for (int c = 0; c < cardCount; c++) {
                        dos.writeByte(heroes[i].cards[c]);
                    }
                }
            }

            dos.writeByte(toolCount);
            for (int i = 0; i < toolCount; i++) {
                dos.writeByte(heroTools[i][0]);
                dos.writeByte(heroTools[i][1]);
            }

            dos.writeByte(heroBookCount);
            for (int i = 0; i < heroBookCount; i++) {
                dos.writeByte(heroBooks[i][0]);
                dos.writeByte(heroBooks[i][1]);
            }

            // Each variable is written as its key and one byte, so values outside -128 to 127 do
            // not survive.
            dos.writeByte((byte) variables.size());
            Enumeration keys = variables.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                int value = ((Integer) variables.get(key)).intValue();
                dos.writeUTF(key);
                dos.writeByte(value);
            }

            byte[] data = bos.toByteArray();
            // The whole save is one record, matching the single-record test in hasSaveRecord.
            recordStore.addRecord(data, 0, data.length);
            data = null;
            bos.close();
            dos.close();
            bos = null;
            dos = null;
            recordStore.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
