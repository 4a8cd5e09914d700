import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends FullCanvas implements Runnable {
    public int state;
    public int keyArg = 0;
    public boolean running = true;
    public String[] textLines = null;

    private Graphics graphics = null;

    private static int screenWidth;
    private static int screenHeight;

    private boolean needRedraw = true;

    private byte mapCols;
    private byte mapHeight;
    private byte[][][] mapLayers;
    public static Image tileSheet = null;
    public byte frameDelay = 20;

    public byte[][] collisionMap;
    public byte[][] actionQueue;
    public boolean busy = false;
    public byte selection = -1;
    public String[][] textTable = null;
    public byte nextState;
    public byte subState = 0;
    public int counter = 0;
    public byte menuIndex = 0;
    public static Actor[] actors = new Actor[16];
    public static Fighter[] heroes = new Fighter[2];
    public static Fighter[] fighters = new Fighter[6];
    public int focusSprite;
    private int actorIndex = 0;
    public byte enemyCount = 0;
    public byte[][] heroTools = null;
    public byte heroBookCount = 0;
    public byte[][] enemyStats = null;
    public Image panelImage = null;
    public byte pageIndex = 0;
    public Image overlayImage = null;
    public byte cursor = -1;

    private Thread gameThread = null;
    public static Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);

    public GameUtil loader = new GameUtil();
    private byte playerHp = 0;
    private byte extraState = 0;
    public byte equipIndex = 0;
    private boolean battleFlag = false;
    private Scene scene = null;
    public boolean moving;
    private int viewOffset = 0;
    public Image backgroundImage = null;
    public int panelY = 40;
    private int hudTimer;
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

    private byte[] fightArgs = null;
    private int dialogKind = 0;
    private int dialogHeight = 0;

    public RecordStore recordStore = null;
    public Hashtable cache = new Hashtable();

    public byte npcTileX = -1;
    public byte npcTileY = -1;
    public byte npcDirection = -1;

    /**
     * Each call grows the bars by 4 px. When fading, they close in from the top and bottom edges;
     * otherwise they open outward from the middle. Both branches finish once fadeProgress passes
     * half the height: for a 208 px screen that is 108, after 27 calls.
     */
    private void drawFade(Graphics g) {
        fadeProgress += 4;
        g.setColor(0);
        if (fading) {
            g.fillRect(0, 0, screenWidth, fadeProgress);
            g.fillRect(0, screenHeight - fadeProgress, screenWidth, fadeProgress);
            if (fadeProgress > screenHeight / 2) {
                nextState = 0;
                hudTimer = 1;
            }
        } else {
            g.fillRect(0, 0, screenWidth, screenHeight / 2 - fadeProgress);
            g.fillRect(0, screenHeight / 2 + fadeProgress, screenWidth, screenHeight / 2 - fadeProgress);
            if (fadeProgress > screenHeight / 2) {
                hudTimer = 1;
            }
        }
    }

    /**
     * A false flag opens the screen. Before it does, any position loaded from a save is turned
     * back into actors[0].
     */
    public void startFade(boolean fadingFlag) {
        fadeProgress = 0;
        fading = fadingFlag;
        if (!fading) {
            // npcTileX of -1 means no saved position is pending. It is reset to -1 afterwards so
            // the actor is rebuilt only once.
            if (npcTileX >= 0) {
                try {
                    actors[0] = new Actor("npc_0");
                    // Positions are kept in pixels, and one tile is 16 px.
                    actors[0].setX(npcTileX * 16);
                    actors[0].setY(npcTileY * 16);
                    actors[0].setDirection(npcDirection);
                    npcTileX = -1;
                    npcTileY = -1;
                    npcDirection = -1;
                } catch (Exception ex) {
                    // ignore
                }
            }
            nextState = 3;
        }
        hudTimer = 7;
    }

    public void onGameOver() {
        showGameOver();
    }

    public void showGameOver() {
        clearAll();
        showText("游戏结束!");
        nextState = 13;
    }

    public void paintScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        drawPanel(g);
    }

    public void tick() {
        expandPanel();
        if (state == 5) {
            startTitle();
        }
        resetInput();
    }

    /**
     * Heroes go into fighter slots 2 to 5, and any id of 99 or more leaves its slot empty. Slots 0
     * and 1 are cleared here and not refilled.
     */
    public void startFight(int hero1, int hero2, int hero3, int hero4, int x, int y) {
        debugLog("sc_fight    " + hero1 + "   " + hero2 + "     " + hero3 + "   " + hero4);
        for (int i = 0; i < 6; i++) {
            fighters[i] = null;
        }

        if (hero1 < 99) fighters[2] = new Fighter(heroNames[hero1], hero1, heroStats[hero1]);
        if (hero2 < 99) fighters[3] = new Fighter(heroNames[hero2], hero2, heroStats[hero2]);
        if (hero3 < 99) fighters[4] = new Fighter(heroNames[hero3], hero3, heroStats[hero3]);
        if (hero4 < 99) fighters[5] = new Fighter(heroNames[hero4], hero4, heroStats[hero4]);

        fightArgs = new byte[2];
        // The coordinates are narrowed to bytes, so values outside -128..127 wrap.
        fightArgs[0] = (byte) x;
        fightArgs[1] = (byte) y;

        encounterFlag = true;
        prepareBattle();
        hudTimer = 4;
    }

    public void setPendingValue(int v) {
        heroLevel = (byte) v;
        hudTimer = 2;
    }

    /**
     * Only heroes 0 and 1 and stats below 19 are accepted; anything else is ignored. The additive
     * path for stats other than 14 and 15 wraps at byte range. init() runs last so that derived
     * values follow the changed stat.
     */
    public void setHeroStat(byte heroIndex, byte statIndex, int value, boolean additive) {
        if (heroIndex >= 2 || heroes[heroIndex] == null || statIndex >= 19) {
            return;
        }

        switch (statIndex) {
            case 0:
                heroes[heroIndex].stats[0] = additive ? (byte) (heroes[heroIndex].stats[statIndex] + value) : value;
                // Stat 0 selects the sprite set, so the images are reloaded to match.
                heroes[heroIndex].loadHeroSprites(heroes[heroIndex].stats[0]);
                break;
            case 14: {
                int oldWeapon = heroes[heroIndex].stats[14];
                heroes[heroIndex].stats[14] = additive ? heroes[heroIndex].stats[14] + value : value;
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

        heroes[heroIndex].init();
    }

    /**
     * Columns 0, 1 and 2 of the new gear's row are added to stats 8, 7 and 6. The result is then
     * clamped.
     */
    public void applyHeroGear(int heroIndex, int oldGear, int newGear) {
        Fighter hero = heroes[heroIndex];
        hero.stats[8] += itemTable[newGear][0];
        hero.stats[7] += itemTable[newGear][1];
        hero.stats[6] += itemTable[newGear][2];
        hero.clampStats();
    }

    /**
     * Layer 2 of mapLayers is indexed [column][row] and records occupancy. An actor keeps the
     * value it covered in flagB and writes 15 over it. On leaving, it puts flagB back. The actor
     * at actorIndex never writes 15, so it does not block its own tile.
     */
    public void placeSprite(int spriteIndex, int direction, int imageIndex, int animType, int tileX, int tileY, int mode) {
        try {
            // A mode of 99 or more removes the sprite after restoring the tile it stood on.
            if (mode >= 99) {
                if (actors[spriteIndex] != null) {
                    int oldTileX = actors[spriteIndex].getX() / 16;
                    int oldTileY = actors[spriteIndex].getY() / 16;
                    if (oldTileX < mapCols && oldTileY < mapHeight) {
                        mapLayers[2][oldTileX][oldTileY] = actors[spriteIndex].flagB;
                    }
                }
                actors[spriteIndex] = null;
                return;
            }

            if (actors[spriteIndex] != null) {
                int oldTileX = actors[spriteIndex].getX() / 16;
                int oldTileY = actors[spriteIndex].getY() / 16;
                if (oldTileX < mapCols && oldTileY < mapHeight) {
                    mapLayers[2][oldTileX][oldTileY] = actors[spriteIndex].flagB;
                }
            }

            Actor actor = null;
            // An image index below 99 loads a still image. Otherwise an animType below 99 loads an
            // animated set, and if both are 99 or more the actor has no graphics.
            if (imageIndex < 99) {
                actor = new Actor(GameUtil.loadImage("/npc_" + imageIndex + ".png"));
                actor.flagB = mapLayers[2][tileX][tileY];
                if (spriteIndex != actorIndex) {
                    mapLayers[2][tileX][tileY] = 15;
                }
            } else if (animType < 99) {
                actor = new Actor("npc_" + animType);
                actor.flagB = mapLayers[2][tileX][tileY];
                if (spriteIndex != actorIndex) {
                    mapLayers[2][tileX][tileY] = 15;
                }
            } else {
                actor = new Actor();
            }

            actor.setX(tileX * 16);
            actor.setY(tileY * 16);
            actor.setDirection(mode);
            actor.timer = (byte) direction;
            actors[spriteIndex] = actor;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setHero(int slot, String portraitName) {
        try {
            // Slots above 99 clear hero slot - 100, so 101 clears heroes[1].
            if (slot > 99) {
                heroes[slot - 100] = null;
                return;
            }

            if (heroes[slot] == null) {
                heroes[slot] = new Fighter(portraitName, slot);
            } else {
                heroes[slot].name = portraitName;
                heroes[slot].stats[3] = (byte) slot;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Direction 0 moves up, 1 down and 3 right; any other value moves left. The destination tile
     * is reserved at once, while the actor travels there over later updates. enemyLevel holds the
     * index of the moving sprite.
     */
    public void moveSprite(int spriteIndex, int direction, int steps) {
        enemyLevel = (byte) spriteIndex;
        int tileColumn = actors[enemyLevel].getX() / 16;
        int tileRow = actors[enemyLevel].getY() / 16;
        if (tileColumn < mapCols && tileRow < mapHeight) {
            mapLayers[2][tileColumn][tileRow] = actors[enemyLevel].flagB;
        }

        actors[enemyLevel].setDirection(direction);
        if (direction == 1) {
            // targetPos is a pixel coordinate on the axis of travel: moving 2 steps down from y=32
            // gives 64.
            targetPos = actors[enemyLevel].getY() + steps * 16;
            tileRow += steps;
        } else if (direction == 0) {
            targetPos = actors[enemyLevel].getY() - steps * 16;
            tileRow -= steps;
        } else if (direction == 3) {
            targetPos = actors[enemyLevel].getX() + steps * 16;
            tileColumn += steps;
        } else {
            targetPos = actors[enemyLevel].getX() - steps * 16;
            tileColumn -= steps;
        }

        actors[enemyLevel].flagB = mapLayers[2][tileColumn][tileRow];
        if (enemyLevel != actorIndex) {
            mapLayers[2][tileColumn][tileRow] = 15;
        }
        hudTimer = 6;
    }

    /**
     * The selected sprite becomes the focus and the actorIndex exemption, so it frees the tile it
     * was blocking.
     */
    public void selectSprite(int spriteIndex) {
        autoScroll = true;
        focusSprite = spriteIndex;
        actorIndex = spriteIndex;
        int tileColumn = actors[spriteIndex].getX() / 16;
        int tileRow = actors[spriteIndex].getY() / 16;
        mapLayers[2][tileColumn][tileRow] = actors[spriteIndex].flagB;
        needRedraw = true;
    }

    public void loadBackground(byte bgIndex) {
        backgroundImage = GameUtil.loadImage("/f_back" + bgIndex + ".png");
    }

    /**
     * The actor may step past targetPos. It is snapped back onto it so that it stays on the 16 px
     * grid.
     */
    public void updateMovingSprite() {
        moving = false;
        Actor actor = actors[enemyLevel];
        actor.phase = 2;
        actor.move(actor.direction, true);
        boolean reached = false;
        switch (actor.direction) {
            case 0:
                if (actor.getY() <= targetPos) {
                    actor.setY(targetPos);
                    reached = true;
                }
                break;
            case 1:
                if (actor.getY() >= targetPos) {
                    actor.setY(targetPos);
                    reached = true;
                }
                break;
            case 2:
                if (actor.getX() <= targetPos) {
                    actor.setX(targetPos);
                    reached = true;
                }
                break;
            case 3:
                if (actor.getX() >= targetPos) {
                    actor.setX(targetPos);
                    reached = true;
                }
                break;
        }

        if (reached) {
            actor.wake();
            needRedraw = true;
            hudTimer = 1;
        }
    }

    /**
     * Entries 0 to 3 only. The tables are created on first use.
     */
    public void defineMonster(String name, byte index, byte level, int hp, int power, byte icon, byte hpMax, byte mpMax, byte portrait, byte statA, byte statB) {
        if (heroStats == null) {
            initMonsterTables();
        }

        heroNames[index] = name;
        heroStats[index][0] = level;
        heroStats[index][1] = hp;
        heroStats[index][2] = power;
        heroStats[index][4] = icon;
        heroStats[index][5] = hpMax;
        heroStats[index][6] = mpMax;
        heroStats[index][3] = portrait;
        heroStats[index][7] = statA;
        heroStats[index][8] = statB;
    }

    public void initMonsterTables() {
        heroStats = new int[4][9];
        heroNames = new String[4];
    }

    public void clearMonsterTables() {
        heroStats = null;
        heroNames = null;
    }

    public void startDialog(int kind, String title, String options, byte[] args) {
        dialogKind = kind;
        String header = title;
        String[] rows = GameUtil.split(options, '|');
        fightArgs = args;
        // each menu row is 23 pixels high; a title takes one more row
        dialogHeight = header == null ? 23 * kind : (23 * (kind + 1));
        setMenu(header, rows);
        hudTimer = 8;
    }

    public void paintDialog(Graphics g) {
        // This centres a box 88 px wide.
        drawMenu(g, (screenWidth - 88) / 2, (screenHeight - dialogHeight) / 2);
    }

    public void showMessage(String text) {
        showText(text);
        hudTimer = 11;
    }

    /**
     * When lessOrEqual is false, the test is inequality rather than greater-than. A missing key
     * compares as -1.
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
     * Layers 0 to 2 are written directly. 99 adds a queue entry and 100 cancels one. Any other
     * layer value does nothing.
     */
    public void setTile(byte tileValue, byte x, byte y, byte layer) {
        if (layer <= 2) {
            mapLayers[layer][x][y] = tileValue;
            needRedraw = true;
        } else if (layer == 99) {
            addQueueEntry(x, y, tileValue);
        } else if (layer == 100) {
            cancelQueueEntry(x, y, tileValue);
        }
    }

    /**
     * On an additive write to a missing key, the value itself is stored rather than being added to
     * -1.
     */
    private void putVariable(String key, int value, boolean additive) {
        if (cache.containsKey(key)) {
            if (additive) {
                value += ((Integer) cache.get(key)).intValue();
            }
            cache.remove(key);
        }
        cache.put(key, new Integer(value));
    }

    /**
     * -1 means absent, so a stored -1 looks the same as a missing key.
     */
    public int getVariable(String key) {
        int value = -1;
        if (cache.containsKey(key)) {
            value = ((Integer) cache.get(key)).intValue();
        }
        return value;
    }

    /**
     * Opening with create=true makes an empty store if none exists. A save counts only when there
     * is exactly one record, and any failure reports none.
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
     * The read order must match saveGame field for field. An exception stops the load and leaves
     * whatever was already read in place.
     */
    public void loadGame() {
        try {
            recordStore = RecordStore.openRecordStore("princess", true);
            byte[] data = recordStore.getRecord(1);
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
            playerHp = dis.readByte();
            playerMp = dis.readByte();
            equipIndex = dis.readByte();
            // The saved player tile and direction are only held here. startFade(false) turns them
            // back into actors[0].
            npcTileX = dis.readByte();
            npcTileY = dis.readByte();
            npcDirection = dis.readByte();
            byte heroCount = dis.readByte();
            for (int i = 0; i < heroCount; i++) {
                String name = dis.readUTF();
                byte slot = dis.readByte();
                // The slot byte saved from stats[3] chooses the array slot. A value other than 0
                // or 1 throws and ends the load.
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

            resetUnits();
            byte unitCount = dis.readByte();
            for (int i = 0; i < unitCount; i++) {
                addUnit(dis.readByte(), dis.readByte());
            }

            byte itemCount = dis.readByte();
            for (int i = 0; i < itemCount; i++) {
                addItem(dis.readByte(), dis.readByte());
            }

            // The old variables are discarded entirely, not merged with the loaded ones.
            cache = new Hashtable();
            byte cacheCount = dis.readByte();
            for (int i = 0; i < cacheCount; i++) {
                String key = dis.readUTF();
                byte value = dis.readByte();
                cache.put(key, new Integer(value));
            }

            dis.close();
            data = null;
            recordStore.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The store is deleted and recreated so that the single record written below gets id 1 again,
     * which is what loadGame and hasSaveRecord expect.
     */
    public void saveGame() {
        try {
            recordStore = RecordStore.openRecordStore("princess", true);
            if (recordStore.getNumRecords() == 1) {
                recordStore.closeRecordStore();
                RecordStore.deleteRecordStore("princess");
                recordStore = RecordStore.openRecordStore("princess", true);
            }

            battleFlag = true;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeByte(playerHp);
            dos.writeByte(playerMp);
            dos.writeByte(equipIndex);

            // Only the tile of actors[0] is saved, not its pixel offset within the tile.
            byte tileX = (byte) (actors[0].getX() / 16);
            byte tileY = (byte) (actors[0].getY() / 16);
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
                    // The slot is written before the sprite index because loadGame needs the slot
                    // first to create the hero.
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

            dos.writeByte(enemyCount);
            for (int i = 0; i < enemyCount; i++) {
                dos.writeByte(heroTools[i][0]);
                dos.writeByte(heroTools[i][1]);
            }

            dos.writeByte(heroBookCount);
            for (int i = 0; i < heroBookCount; i++) {
                dos.writeByte(enemyStats[i][0]);
                dos.writeByte(enemyStats[i][1]);
            }

            // Both the count and each value are written as single bytes. More than 127 variables,
            // or values outside -128..127, come back changed after loading.
            dos.writeByte((byte) cache.size());
            Enumeration keys = cache.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                int value = ((Integer) cache.get(key)).intValue();
                dos.writeUTF(key);
                dos.writeByte(value);
            }

            byte[] data = bos.toByteArray();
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
