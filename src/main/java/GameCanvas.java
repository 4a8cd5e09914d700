import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends FullCanvas implements Runnable {
    public int state;
    public int keyArg = 0;
    public boolean running = true;
    public String[] menuItems2 = null;
    private byte mapCols;
    private byte mapHeight;
    private Image mapImage = null;
    private Graphics graphics = null;
    private boolean needRedraw = true;
    private byte[][][] mapLayers;
    /**
     * Six entries; startBattle limits equipIndex to this length.
     */
    public static final int[] colors = {7592276, 5076443, 0, 8834366, 0, 8834366};
    public static Image tileSheet = null;
    public int zoomLevel;
    public byte itemCount = 0;
    public byte armorSlot = 0;
    public byte defaultDelay = 20;
    public byte npcCount = 0;
    public byte[][] items;
    public byte[][] collisionMap;
    public byte[][] actionQueue;
    public byte[] bonusSlots = new byte[2];
    public boolean loaded = false;
    public byte selectedIndex = -1;
    private static int screenWidth;
    private static int screenHeight;
    public String[] hintLines = null;
    public String[][] attackOptions = null;
    public int comboCount = 0;
    public byte nextState;
    public byte pendingMenu;
    public byte dialogState = 0;
    public byte actionType2 = 0;
    public byte eventType = 0;
    public byte cooldown = 0;
    public int animTimer = 0;
    public int frameCounter = 0;
    public int[] damageValues2 = null;
    public int selectedCount = 0;
    public String dialogText = null;
    public int cameraX = 0;
    public int bgmIndex = 0;
    public int counter = 0;
    public int lastScrollY = 0;
    public byte direction = 0;
    public byte flashTimer = 0;
    public static Actor[] actors = new Actor[16];
    public static Fighter[] heroes = new Fighter[2];
    public static Fighter[] fighters = new Fighter[6];
    public int currentMap;
    private int actorIndex = 0;
    public boolean autoPlay = true;
    public byte enemyCount = 0;
    public byte[][] heroTools = null;
    public byte heroBookCount = 0;
    public byte[][] enemyStats = null;
    public Image digitSprites = null;
    public Image introImage1 = null;
    public Image introImage2 = null;
    public Image bgImage = null;
    public Image iconImage = null;
    public Image normalItemBg = null;
    public Image selectedImage = null;
    public Image iconImage2 = null;
    public Image itemBackImage = null;
    public Image bgImage3 = null;
    public Image cursorImage2 = null;
    public Image handImage = null;
    public Image cursorImage = null;
    public Image bgImage2 = null;
    public Image[] frameImages = new Image[4];
    public Image barImage = null;
    public Image cursorImage3 = null;
    public Image arrowImage = null;
    public Image angleImage = null;
    public Image equipImage = null;
    public byte focusIndex = 0;
    public Image statusIcons = null;
    public Image hudImage = null;
    public Image bannerImage = null;
    public int halfHeight;
    public int textX;
    public int doubleLineHeight;
    public int cachedWidth;
    public int enemyX;
    public int enemyY;
    public String panelTitle;
    public String[] textLines;
    public int lineTotal;
    public int lineOffset;
    public int levelCounter = 0;
    public int messageX = 0;
    public int footerY = 124;
    public byte mapIndex = 0;
    public String[] tabNames = null;
    public String[] menuItems = {"保存游戏", "读取游戏", "游戏说明", "退出游戏"};
    public int menuIndex = 0;
    public int cursorIndex = 0;
    public String errorText = null;
    public boolean musicOn = true;
    public byte musicTrack = -1;
    public byte choiceIndex = -1;
    public byte idleTimer = 0;
    private Thread gameThread = null;
    public static Font defaultFont = Font.getDefaultFont();
    public static Font smallFont = Font.getFont(0, 0, 8);
    public static Font largeFont = Font.getFont(0, 0, 16);
    /**
     * Static fields initialize in textual order, so smallFont must stay declared above fontHeight
     * and chineseCharWidth, or it would still be null when they are computed.
     */
    public static final int fontHeight = smallFont.getHeight();
    public static final int chineseCharWidth = smallFont.stringWidth("我");
    public GameUtil loader = new GameUtil();
    public int fps = 0;
    public static int blinkTick = 0;
    public boolean showTitle = true;
    private byte playerHp = 0;
    private byte playerClass = 0;
    public byte equipIndex = 0;
    private boolean battleFlag = false;
    public boolean exitRequested = false;
    private Sprite browResource = null;
    private DirectGraphics directGraphics = null;
    public byte cheatState = 0;
    public byte firstVisibleLine = 0;
    public byte lastVisibleLine = 0;
    public int entryCount = 0;
    public boolean moving;
    public boolean bossFlag = false;
    public byte menuState = 0;
    public byte keyHeld = 0;
    public String loadingText = "";
    private byte attackPower;
    private byte defensePower;
    private int bufferOffset;
    private int exp;
    public static byte battleState;
    private byte activeFighterId = 0;
    private byte animPhase = 0;
    private int attackPhase = 0;
    public boolean busy = false;
    public int animTime = 0;
    public byte cursorRow = -1;
    public byte battleResult = -1;
    public int rewardIndex = 3;
    public byte articleId = 0;
    public int[] damageValues = null;
    public byte hitFlag = 0;
    public byte actionType = 0;
    public int[][] hitFrame = null;
    public Sprite[] skillEffects = null;
    public boolean animating = true;
    public int damage = 0;
    public byte bonusType = 0;
    public boolean gameOver = false;
    public byte animSpeed = 4;
    public Image backgroundImage = null;
    public Image cardImage = null;
    public Image skillIconImage = null;
    public Image overlayImage = null;
    public Image[] fontImages = null;
    /**
     * One position pair per fighters slot.
     */
    public static final int[][] fighterSlotPos = new int[][]{{124, 132}, {134, 94}, {55, 98}, {55, 130}, {18, 110}, {18, 139}};
    public byte bonusLevel = 0;
    public byte comboTimer = 0;
    public byte menuCount = 4;
    /**
     * Label order fixes each action's menu position; menuCount holds how many there are.
     */
    public String[] battleMenuLabels = new String[]{"逃跑", "道具", "魔法", "攻击"};
    public byte[] menuActions = null;
    public byte battlePhase = 0;
    public byte eventType2 = -1;
    public int stepCount = 0;
    public int dropValue = 0;
    public int timeLeft = 0;
    public String hintText = "";
    public boolean canAttack = true;
    public byte[][] dropTable = null;
    public int slotWidth = 40;
    public int lineHeight = 40;
    public byte wrapFlag = 0;
    private int hudTimer;
    private InputStream inputStream = null;
    private boolean conditionResult = false;
    private byte playerMp = 0;
    public boolean fading = false;
    public int fadeProgress = 0;
    public boolean encounterFlag = false;
    public byte heroLevel = 0;
    public byte enemyLevel = 0;
    public int targetPos = 0;
    public boolean autoScroll = true;
    public int[][] heroStats = null;
    public String[] heroNames = null;
    private byte[] scriptData = null;
    private int cooldown2 = 0;
    private int dialogHeight = 0;
    public RecordStore recordStore = null;
    public Hashtable cache = new Hashtable();
    public byte npcTileX = -1;
    public byte npcTileY = -1;
    public byte npcDirection = -1;
    public String[] weaponNames = new String[]{"无", "水纹剑", "雷光刃", "红莲刃", "橡木杖", "圣泉杖", "黑翼心", "皮甲", "锁子甲", "钢铁铠", "布袍", "法衣", "黑天鹅"};
    /**
     * There are thirteen rows, one per weaponNames entry; row 0 goes with "无" and is all zero.
     */
    public static final byte[][] itemTable = new byte[][]{{0, 0, 0, 0}, {10, 0, 0, 0}, {20, 0, 0, 0}, {30, 0, 0, 0}, {0, 10, 0, 1}, {0, 20, 0, 1}, {0, 30, 0, 1}, {0, 0, 10, 0}, {0, 0, 15, 0}, {0, 0, 20, 0}, {0, 0, 10, 1}, {0, 0, 15, 1}, {0, 0, 20, 1}};
    /**
     * Entries 7 to 20 are scrolls that teach skillTexts 0 to 13 in the same order, so scroll i
     * teaches skill i - 7. skillKeys follows the same order.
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
     * There is one row per consumable at the head of itemTexts. Column 0 is life restored, column
     * 1 magic, and columns 2 to 4 are permanent stat gains, so row 2 (200, 200) matches the text
     * of 圣灵药.
     */
    public static final short[][] skillBonuses = new short[][]{{50, 0, 0, 0, 0}, {0, 100, 0, 0, 0}, {200, 200, 0, 0, 0}, {300, 300, 0, 0, 0}, {0, 0, 5, 0, 0}, {0, 0, 0, 5, 0}, {0, 0, 0, 0, 5}};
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
    public static final String[] skillKeys = new String[]{"sk_0", "sk_1", "sk_2", "sk_3", "sk_4", "sk_5", "sk_6", "sk_7", "sk_8", "sk_9", "sk_10", "sk_11", "sk_12", "sk_13"};
    public static final byte[][] enemyTable = new byte[][]{{1, 10, -8, 1, 7}, {1, 40, -30, 1, 8}, {2, 30, -22, 1, 9}, {2, 50, -35, 1, 10}, {3, 40, -25, 1, 11}, {3, 60, -45, 1, 12}, {4, 25, -15, 1, 13}, {4, 70, -50, 1, 14}, {5, 80, -60, 2, 15}, {6, 80, -60, 2, 16}, {7, 80, -60, 2, 17}, {8, 80, -60, 2, 18}, {9, 85, -70, 2, 19}, {10, 90, -80, 2, 20}};
    public static final short[][] damageFactors = new short[][]{{100, 100, 150, 50, 100, 75, 75, 150, 75, 75}, {100, 100, 50, 150, 100, 150, 150, 75, 150, 75}, {50, 150, 100, 100, 150, 150, 75, 150, 75, 150}, {150, 50, 100, 100, 150, 75, 150, 75, 150, 150}};
    public String[] musicFiles;
    public static final int[][] fighterOffsets = new int[][]{{-18, 14}, {-18, 14}, {-18, 14}, {-5, -10}, {-18, 14}, {-18, 14}, {-18, 14}};

    /**
     * Puts the fields back to new-game values, with both bonusSlots at -1 rather than 0, and
     * rereads battleFlag from hasSaveRecord.
     */
    public void resetState() {
        this.bonusSlots[0] = -1;
        this.bonusSlots[1] = -1;
        this.direction = 0;
        this.flashTimer = 0;
        this.itemCount = 0;
        this.armorSlot = 0;
        this.npcCount = 0;
        this.items = null;
        this.collisionMap = null;
        this.actionQueue = null;
        this.bonusSlots[0] = -1;
        this.bonusSlots[0] = -1;
        this.cameraX = 0;
        this.bgmIndex = 0;
        this.counter = 0;
        this.lastScrollY = 0;
        this.actorIndex = 0;
        this.currentMap = 0;
        this.needRedraw = true;
        this.state = 0;
        this.battleFlag = this.hasSaveRecord();
    }

    public GameCanvas() {
        // Indexed by the track number given to playMusic.
        this.musicFiles = new String[]{"/0.mid", "/1.mid", "/2.mid", "/3.mid", "/4.mid", "/5.mid", "/6.mid", "/7.mid", "/8.mid", "/9.mid"};
        this.heroTools = new byte[7][2];
        this.resetState();
        // Screen size is fixed at 176 x 208 instead of being taken from the canvas, and is
        // assigned before computeLayout is called.
        screenWidth = 176;
        screenHeight = 208;
        this.computeLayout();
        this.loadImages();
        this.loadBrow();
        this.nextState = 10;
        // The thread starts last, so run sees the images, the layout and nextState 10 already set.
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    public void loadImages() {
        this.introImage1 = this.loader.loadImage("/MoInternet.png");
        this.introImage2 = this.loader.loadImage("/MoSoftStar.png");
        this.digitSprites = this.loader.loadImage("/number.png");
        this.iconImage = this.loader.loadImage("/talk.png");
        this.normalItemBg = this.loader.loadImage("/select.png");
        this.selectedImage = this.loader.loadImage("/selected.png");
        this.iconImage2 = this.loader.loadImage("/title.png");
        this.statusIcons = this.loader.loadImage("/tool.png");
        this.hudImage = this.loader.loadImage("/skill.png");
        this.cardImage = this.loader.loadImage("/card.png");
        this.bannerImage = this.loader.loadImage("/empty.png");
        this.cursorImage2 = this.loader.loadImage("/f_h.png");
        this.handImage = this.loader.loadImage("/hand.png");
        this.cursorImage = this.loader.loadImage("/head.png");
        // Loads frame0.png to frame3.png; the count follows frameImages.length.
        for (int i = 0; i < this.frameImages.length; ++i) {
            this.frameImages[i] = this.loader.loadImage("/frame" + i + ".png");
        }
    }

    public void loadExtraImages() {
        // Each field is cleared before its reload, so it no longer holds the old image while the
        // new one loads.
        this.cursorImage3 = null;
        this.cursorImage3 = this.loader.loadImage("/word.png");
        this.arrowImage = null;
        this.arrowImage = this.loader.loadImage("/arrow.png");
        this.equipImage = null;
        this.equipImage = this.loader.loadImage("/equip.png");
        this.angleImage = null;
        this.angleImage = this.loader.loadImage("/angle.png");
    }

    /**
     * Negative track numbers are ignored, and n must be below musicFiles.length (10). The track is
     * recorded even when music is off, so resumeMusic can start it later.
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
     * Keeps musicTrack so resumeMusic can restart the same track. clearMusic does the opposite: it
     * forgets the track but leaves musicOn unchanged.
     */
    public void stopMusic() {
        this.loader.stopMusic();
        this.musicOn = false;
    }

    public void resumeMusic() {
        this.musicOn = true;
        if (this.musicTrack >= 0) {
            this.playMusic(this.musicTrack, true);
        }
    }

    public void clearMusic() {
        this.musicTrack = -1;
        this.loader.stopMusic();
    }

    public void resetGame() {
        this.clearCaches();
        this.conditionResult = false;
        this.setMapNum((byte)99);
        this.seekScript((byte)0);
    }

    /**
     * Empties every static unit array before resetUnits, and puts nextState and the static
     * battleState back to 0.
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
        this.resetUnits();
        this.playerHp = 100;
        this.playerMp = 100;
        this.equipIndex = 0;
        this.npcTileX = -1;
        this.npcTileY = -1;
        this.npcDirection = -1;
        this.currentMap = 0;
        this.actorIndex = 0;
        this.autoPlay = true;
        this.nextState = 0;
        GameCanvas.battleState = 0;
    }

    /**
     * playerHp and playerMp hold the two numbers passed in, which go on to loadMap and setMapNum.
     * The previous playerHp is kept in playerClass. Both are cast to byte, so values above 127
     * wrap negative.
     */
    public void startBattle(final int n, final int n2, int equipIndex) {
        this.nextState = 5;
        this.playerClass = this.playerHp;
        this.playerHp = (byte)n;
        this.playerMp = (byte)n2;
        // equipIndex values at or above colors.length (6) fall back to 0; negative values pass
        // through unchanged.
        if (equipIndex < GameCanvas.colors.length) {
            this.equipIndex = (byte)equipIndex;
        }
        else {
            this.equipIndex = 0;
        }
        this.loadMap(this.playerHp);
        this.conditionResult = false;
        this.setMapNum(this.playerMp);
        this.seekScript((byte)0);
    }

    public void restartBattle() {
        // clearCaches must run before loadGame, or its defaults (playerHp and playerMp 100,
        // equipIndex 0) would overwrite the loaded values. startBattle then uses whatever is
        // current after loading.
        this.clearCaches();
        this.loadGame();
        this.startBattle(this.playerHp, this.playerMp, this.equipIndex);
    }

    public void clearAll() {
        // The bounds 2, 16 and 6 equal the lengths of heroes, actors and fighters and must change
        // with them.
        for (int i = 0; i < 2; ++i) {
            GameCanvas.heroes[i] = null;
        }
        for (int j = 0; j < 16; ++j) {
            GameCanvas.actors[j] = null;
        }
        for (int k = 0; k < 6; ++k) {
            GameCanvas.fighters[k] = null;
        }
        // The old table is replaced rather than cleared, so any holder of the previous cache keeps
        // its entries.
        this.cache = null;
        this.cache = new Hashtable();
        this.releaseResources();
    }

    /**
     * Stops playback without touching musicOn or musicTrack, so showNotify can resume the same
     * track. Clearing showTitle also halts the run loop's update and paint.
     */
    public void hideNotify() {
        this.showTitle = false;
        this.loader.stopMusic();
    }

    public void showNotify() {
        this.showTitle = true;
        if (this.musicOn) {
            this.resumeMusic();
        }
    }

    @Override
    public void run() {
        while (true) {
            if (this.showTitle) {
                // blinkTick runs from 1 to 2400 and then wraps back to 1.
                if (GameCanvas.blinkTick == 2400) {
                    GameCanvas.blinkTick = 0;
                }
                GameCanvas.blinkTick++;
                final long currentTimeMillis = System.currentTimeMillis();
                this.updateState2();
                this.repaint();
                this.serviceRepaints();
                // Each frame is padded to at least 60 ms. Work taking 25 ms sleeps 35 ms, and work
                // taking 80 ms does not sleep at all.
                final int n = (int)(System.currentTimeMillis() - currentTimeMillis);
                try {
                    if (n < 60) {
                        Thread.sleep(60 - n);
                    }
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // fps is measured over the whole frame including the sleep. A padded 60 ms frame
                // gives 1000 / 60 = 16, and an 80 ms frame gives 12.
                this.fps = (int)(1000L / (System.currentTimeMillis() - currentTimeMillis));
                continue;
            }
            // While the canvas is hidden the loop does no update or paint and only polls
            // exitRequested. Exit is never checked while showTitle is true.
            if (!this.exitRequested) {
                continue;
            }
            Main.instance.exitApp();
            return;
        }
    }

    public void keyPressed(final int n) {
        this.keyHeld = 0;
        // While hudTimer is 1 no key is mapped, so state keeps its previous value and the cheat
        // check below still runs on it.
        if (this.hudTimer != 1) {
            // Arrow and soft keys on this canvas arrive as negative codes, digits as character
            // codes 48 to 57. Taking the absolute value lets both share one switch, so up arrow
            // (-1) and '2' (50) both give state 2, with directions laid out as on a keypad: 2, 8,
            // 4, 6 and 5.
            final int abs = Math.abs(n);
            switch (abs) {
                case 1:
                case 50: {
                    this.state = 2;
                    break;
                }
                case 2:
                case 56: {
                    this.state = 4;
                    break;
                }
                case 3:
                case 52: {
                    this.state = 6;
                    break;
                }
                case 4:
                case 54: {
                    this.state = 8;
                    break;
                }
                case 5:
                case 53: {
                    this.state = 5;
                    break;
                }
                case 6: {
                    this.state = 9;
                    break;
                }
                case 7: {
                    this.state = 10;
                    break;
                }
                case 35: {
                    this.state = 11;
                    break;
                }
                case 42: {
                    this.state = 12;
                    break;
                }
                // Digits without a direction keep their raw code as the state, which the cheat
                // check below compares against 48, 55 and 57.
                case 48:
                case 49:
                case 51:
                case 55:
                case 57: {
                    this.state = abs;
                    break;
                }
            }
        }
        if (this.state >= 0) {
            if (this.running) {
                // in battle, 0 followed by 9 or 7 triggers a cheat
                if (this.nextState == 7 && GameCanvas.battleState == 15) {
                    // A 0 press arms cheatState. It stays armed after a 9 or 7, so each further 9
                    // or 7 applies again, and any other key disarms it.
                    if (this.state == 48) {
                        this.cheatState = 48;
                    }
                    else if (this.state == 57) {
                        if (this.cheatState == 48) {
                            for (int i = 0; i < 2; ++i) {
                                if (GameCanvas.heroes[i] != null) {
                                    // Copies stats[12] into stats[1] for every hero slot that is
                                    // filled.
                                    GameCanvas.heroes[i].stats[1] = GameCanvas.heroes[i].stats[12];
                                }
                            }
                        }
                        else {
                            this.cheatState = 0;
                        }
                    }
                    else if (this.state == 55) {
                        if (this.cheatState == 48) {
                            // Only fighter slots 2 to 5 are touched; slots 0 and 1 are left as
                            // they are.
                            for (int j = 2; j < 6; ++j) {
                                if (GameCanvas.fighters[j] != null) {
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
                if (this.nextState == 7 && this.state == 57) {}
            }
        }
    }

    public void keyReleased(int n) {
        // Releases are ignored while hudTimer is 1 or 6.
        if (this.hudTimer != 1 && this.hudTimer != 6) {
            // Unlike keyPressed, only direction keys are folded to 2, 4, 6 and 8 here. Every other
            // key, including 5 and the soft keys, is stored as its absolute code, so '5' arrives
            // as 53.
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
            // keyArg only follows releases while nextState is 3.
            if (this.nextState == 3) {
                this.keyArg = key;
            }
        }
    }

}
