import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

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
   public int state;                                   // current input/action code
   public int keyArg = 0;                              // key code checked after an action is handled
   public boolean running = true;                      // game-loop active flag
   public String[] menuItems2 = null;                  // secondary menu string list
   private byte mapCols;                               // map width in tiles (first index of mapLayers)
   private byte mapHeight;                             // map height in tiles
   
   private Image mapImage = null;                      // offscreen buffer image for the map
   private Graphics graphics = null;                   // graphics object drawing into mapImage
   private boolean needRedraw = true;                  // set when the map must be redrawn
   private byte[][][] mapLayers;                       // 3-layer map data: [layer][x][y]
   public static Image tileSheet = null;               // tileset image
   public int tilesPerRow;                             // tileset columns = image width / TILE_SIZE
   public byte itemCount = 0;                          // number of entries in items
   public byte armorSlot = 0;                          // number of entries in collisionMap
   public byte defaultDelay = 20;                      // capacity of actionQueue
   public byte npcCount = 0;                           // number of entries in actionQueue
   public byte[][] items;                              // pickup cells [slot][y,x]
   public byte[][] collisionMap;                       // event-tile table [slot][y,x,id]
   public byte[][] actionQueue;                        // step-on event table [slot][y,x,id]
   public byte[] bonusSlots = new byte[2];             // last triggered cell
   public boolean loaded = false;
   public byte selectedIndex = -1;                     // event id found by tryStep
   private static int screenWidth, screenHeight;       // screen size of the device running the game
   public String[] hintLines = null;                   // wrapped lines of the current help page
   public String[][] attackOptions = (String[][]) null; // help pages
   public int comboCount = 0;                          // current help page
   public byte nextState;                              // screen drawn by paint
   public byte returnState;                            // screen to go back to after the intro
   public int activePartyIndex = 0;                    // hero shown on the hero card
   public int frameCounter = 0;
   public String dialogText = null;                    // conversation text
   public int counter = 0;
   public byte direction = 0;                          // 0-up 1-down 2-left 3-right
   public static Actor[] actors = new Actor[MAX_SQUAD_SIZE]; // all actors in the scene
   public static Fighter[] heroes = new Fighter[2];    // party heroes
   private int actorIndex = 0;                         // controlled actor
   public boolean autoPlay = true;                     // auto-move control flag
   public byte heroBookCount = 0;
   public Image bgImage = null;
   public Image bgImage2 = null;
   public Image bgImage3 = null;
   public Image cursorImage3 = null;
   public Image arrowImage = null;                     // arrow strip
   public Image angleImage = null;                     // panel corner
   public Image equipImage = null;                     // equipment strip, 26 pixels per icon
   public byte focusIndex = 0;                         // arrow focus: 0 none, 1 left arrow, 2 right arrow
   public Image hudImage = null;
   public Image bannerImage = null;
   public int footerY = 124;
   
   public int menuIndex = 0;                           // menu item cursor
   public byte idleTimer = 0;                          // save progress counter
   public static Font defaultFont = Font.getDefaultFont();
   public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   public static final int fontHeight = smallFont.getHeight();
   public GameUtil loader = new GameUtil();            // loader for images and text
   public boolean showTitle = true;
   private byte mapNum = 0;                            // name of the current map resource
   public byte equipIndex = 0;                         // number of the tileset image /m0.png ~ /m5.png
   private boolean battleFlag = false;                 // enables menu item 1
   public boolean exitRequested = false;               // set when the menu asks to exit
   private Sprite browResource = null;                 // "brow" resource
   private DirectGraphics directGraphics = null;       // used for flipped panel corners
   public boolean moving;                              // true while a step is in progress
   public boolean bossFlag = false;                    // stop walking at the end of the current step
   public byte menuState = 0;                          // frame counter of the current step
   public byte keyHeld = 0;                            // key pressed during a step, handled when it ends
   private int bufferOffset;
   private int hudTimer;
   public boolean encounterFlag = false;
   private int cooldown = 0;

   // per-frame update of the controlled actor: key handling, walking and map events
   private synchronized void updateFrame() {
      // While hudTimer is 6 the frame only discards the pending input, so no key moves or triggers
      // anything.
      if (hudTimer == 6) {
         resetInput();
         return;
      }
      Actor actor = actors[actorIndex];
      // These pre-move coordinates are where the actor is put back when tryStep refuses the step.
      int actorX = actor.getX();                       // position before the step
      int actorY = actor.getY();
      switch (state) {
         // A direction key pressed mid-step is only stored in keyHeld and taken up when the
         // current step ends. Otherwise it starts a new step at once.
         case 2:
            bossFlag = false;
            direction = DIR_UP;
            actor.phase = 2;
            // Clearing bossFlag here keeps the walk going past the end of the current step until a
            // key in keyArg sets it again.
            if (moving) {
               keyHeld = 2;
            } else {
               moving = true;
               autoPlay = false;
               actor.direction = DIR_UP;
               menuState = 0;
            }
            loaded = false;
            break;
         case 4:
            bossFlag = false;
            direction = DIR_DOWN;
            actor.phase = 2;
            if (moving) {
               keyHeld = 4;
            } else {
               moving = true;
               autoPlay = false;
               actor.direction = DIR_DOWN;
               menuState = 0;
            }
            loaded = false;
            break;
         // Key 5 acts on the tile the actor faces. It is ignored while a step is in progress.
         case 5:
            if (moving) {
               keyHeld = 5;
               break;
            }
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
            // The faced tile is clamped into the map so that facing outward at an edge checks the
            // edge tile itself instead of indexing outside mapLayers.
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
            // The event-tile table is searched first. Only when it has no entry for the tile are
            // actors standing on that tile considered.
            if (mapLayers[LAYER_2][tileX][tileY] == LOCATION_E) { // event tile ahead
               for (int k = 0; k < armorSlot; k++) {
                  if (collisionMap[k][1] == tileX && collisionMap[k][0] == tileY) {
                     resetInput();
                     seekScript(collisionMap[k][2]);
                     return;
                  }
               }
               for (int k = 0; k < MAX_SQUAD_SIZE; k++) {
                  Actor other = actors[k];
                  if (other != null && tileX == other.getX() / TILE_SIZE && tileY == other.getY() / TILE_SIZE) {
                     // An actor whose timer is 99 has no script and is skipped.
                     if (other.timer != 99) {
                        seekScript(other.timer);
                        return;
                     }
                  }
               }
            }
            break;
         case 6:
            bossFlag = false;
            direction = DIR_LEFT;
            actor.phase = 2;
            if (moving) {
               keyHeld = 6;
            } else {
               moving = true;
               autoPlay = false;
               actor.direction = DIR_LEFT;
               menuState = 0;
            }
            loaded = false;
            break;
         case 8:
            bossFlag = false;
            direction = DIR_RIGHT;
            actor.phase = 2;
            if (moving) {
               keyHeld = 8;
            } else {
               moving = true;
               autoPlay = false;
               actor.direction = DIR_RIGHT;
               menuState = 0;
            }
            loaded = false;
            break;
         // Key 9 opens the four-item menu, but only when the actor is not walking (phase 1). A
         // press during a step is kept in keyHeld.
         case 9:
            if (moving) {
               keyHeld = 9;
               break;
            }
            if (actor.phase == 1) {
               setMenu(null, new String[]{"人物属性", "物品属性", "魔法属性", "系统菜单"});
               nextState = 12;
               initPaging();
               activePartyIndex = 0;
               frameCounter = -1;
               menuIndex = 0;
               loadExtraImages();
            }
            break;
      }


      // A direction code in keyArg sets bossFlag, so the walk stops at the next step boundary. Any
      // buffered key is dropped.
      if (keyArg > 0) {
         switch (keyArg) {
            case 2:
            case 4:
            case 6:
            case 8:                           // direction keys
               bossFlag = true;
               keyHeld = 0;
         }
      }
      // Input is cleared before moving, so each key code is handled in one frame only.
      resetInput();
      actor.move(actor.direction, true);
      if (moving) {
         menuState += 1;
         // With ACTOR_WALK_RATE 4, a step lasts four frames: menuState goes 1, 2, 3, then 4 wraps
         // it to 0.
         if (menuState % ACTOR_WALK_RATE == 0) { // step finished
            menuState = 0;
            // A buffered key becomes the next frame's state, so the following step starts without
            // a new key press.
            if (keyHeld != 0) {
               bossFlag = false;
               state = keyHeld;
               keyHeld = 0;
            }
            // The walk stops only at a step boundary, so the actor always ends on a whole step. If
            // it goes on, it turns to the last pressed direction.
            if (bossFlag) {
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
      // tryStep runs only on the first frame of a step (menuState 1). A refused step is undone
      // after a single move and the actor is put back on its starting position.
      if (moving) {
         // map check on the first frame of a step
         if (menuState % ACTOR_WALK_RATE == 1) {
            switch (tryStep(actor, actorX, actorY)) {
               case 0: // event cell
                  actor.setX(actorX);
                  actor.setY(actorY);
                  moving = false;
                  actor.phase = 1;
                  seekScript(selectedIndex);
                  needRedraw = true;
                  break;
               // The item entry is already marked taken by tryStep before prepareBattle is called.
               case 1: // pickup cell
                  actor.setX(actorX);
                  actor.setY(actorY);
                  moving = false;
                  actor.phase = 1;
                  encounterFlag = false;
                  prepareBattle();
                  break;
               case 2: // blocked
                  actor.setX(actorX);
                  actor.setY(actorY);
                  moving = false;
                  actor.phase = 1;
                  menuState = 0;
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
      // The probe point is one pixel beyond the actor's leading edge for up and left, and 17
      // pixels below or right of its origin for down and right. Cells are clamped only at the
      // upper edge. At the top or left edge, Java's truncating division makes -1 / 16 equal 0.
      int flag = 0, mWidth = TILE_SIZE, mHeight = TILE_SIZE;
      int actorX = actor.getX();
      int actorY = actor.getY();
      int wallBit = 0;
      int wallBitOpp = 0;
      switch (actor.direction) { // take the next cell coordinates and the wall bits to test
         case DIR_UP:
            // Wall bits per side are 1 top, 2 left, 4 bottom and 8 right. Moving up tests the
            // target's bottom bit and the current cell's top bit. LOCATION_E (15) has all four
            // bits set, so an event tile is never entered and is only reached through key 5.
            actorY--;
            wallBitOpp = 1;
            wallBit = 4;
            break;
         case DIR_DOWN:
            actorY += mHeight + 1;
            wallBitOpp = 4;
            wallBit = 1;
            break;
         case DIR_LEFT:
            actorX--;
            wallBitOpp = 2;
            wallBit = 8;
            break;
         case DIR_RIGHT:
            actorX += mWidth + 1;
            wallBitOpp = 8;
            wallBit = 2;
            break;
      }
      int col = actorX / TILE_SIZE;
      int row = actorY / TILE_SIZE;
      int colC = col >= mapCols ? mapCols - 1 : col;
      int rowC = row >= mapHeight ? mapHeight - 1 : row;

      int tCol = backX / TILE_SIZE;
      int tRow = backY / TILE_SIZE;
      int tColC = tCol >= mapCols ? mapCols - 1 : tCol;
      int tRowC = tRow >= mapHeight ? mapHeight - 1 : tRow;
      // The step is blocked if either the target cell has a wall facing the actor or the current
      // cell has a wall facing the target.
      if ((mapLayers[LAYER_2][colC][rowC] & wallBit) == 0          // no wall between the two cells
            && (mapLayers[LAYER_2][tColC][tRowC] & wallBitOpp) == 0) {
         // Entering a pickup cell clears its entry to (-1, -1), so the same pickup cannot match
         // again.
         for (int k = 0; k < itemCount; k++) {
            if (items[k][1] == colC && items[k][0] == rowC) {
               if (bonusSlots[1] != colC || bonusSlots[0] != rowC) {
                  bonusSlots[0] = -1;
                  bonusSlots[1] = -1;
                  items[k][0] = -1;
                  items[k][1] = -1;
                  return 1;
               } else {
                  return -1;
               }
            }
         }
         // A step-on entry whose id is 0 or less never fires. The cell is kept in bonusSlots so
         // that the check against it can return -1 instead of firing again.
         for (int k = 0; k < npcCount; k++) {
            if (actionQueue[k][1] == colC && actionQueue[k][0] == rowC && actionQueue[k][2] > 0) {
               if (bonusSlots[1] != colC || bonusSlots[0] != rowC) {
                  bonusSlots[0] = (byte) colC;
                  bonusSlots[1] = (byte) rowC;
                  selectedIndex = actionQueue[k][2];
                  return 0;
               } else {

                  return -1;
               }
            }
         }
         // Any step onto a cell without an entry forgets the last triggered cell.
         bonusSlots[0] = -1;
         bonusSlots[1] = -1;
         return -1;
      } else {
         if ((mapLayers[LAYER_2][colC][rowC] & wallBit) != 0) {

         }
         if ((mapLayers[LAYER_2][tColC][tRowC] & wallBitOpp) != 0) {

         }
         return 2;
      }
   }

   // loads the "brow" resource
   public void loadBrow() {
      try {
         browResource = new Sprite("brow");
      } catch (IOException ex) {
      }
   }

   /**
    * 释放地图资源
    */
   public void releaseMap() {
      tileSheet = null;
      mapImage = null;
      graphics = null;
      mapLayers = (byte[][][]) null;
      items = (byte[][]) null;
      collisionMap = (byte[][]) null;
      actionQueue = (byte[][]) null;
   }

   // loads the tileset, the map layers and the event tables of the current map
   private void loadMap(int mapIndex) {
      // The old map data is dropped before the new one is allocated. All actor slots are emptied
      // as well.
      clearMonsterTables();
      releaseMap();
      resetState();
      int readCount;

      try {
         for (int i = 0; i < MAX_SQUAD_SIZE; i++) {
            actors[i] = (Actor) null;
         }

         if (equipIndex <= 5) {
            tileSheet = loader.loadImage("/m" + equipIndex + ".png");
         }
         // This is the number of tiles in one tileset row, used to locate a tile id. A
         // 128-pixel-wide sheet gives 8.
         tilesPerRow = tileSheet.getWidth() / TILE_SIZE; // number of tile columns
         // The map resource name is just the map number in decimal, for example "3".
         DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("" + mapNum));
         try {
            mapCols = dis.readByte();         // number of columns in the map
            mapHeight = dis.readByte();       // number of rows in the map
            // The file gives columns, then rows. The layer bytes are stored row by row but kept
            // here as [layer][col][row].
            mapLayers = new byte[MAP_LAYER_COUNT][mapCols][mapHeight];
            // a layer whose flag byte is 0 is not stored
            for (int layer = 0; layer < MAP_LAYER_COUNT; layer++) {
               if (dis.readByte() != LAYER_0) {
                  for (int row = 0; row < mapHeight; row++) {
                     for (int col = 0; col < mapCols; col++) {
                        // Layer 0 is always read before layer 2, so its values are already in
                        // place for the event-tile test. readByte is signed, so only stored values
                        // 121 to 127 pass the > 120 test.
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
            // Column 3 holds the category: 1 pickup, 2 event tile, 0 step-on. The count comes from
            // one unsigned byte.
            byte[][] rows = new byte[readCount][4];
            for (int i = 0; i < readCount; i++) {
               rows[i][0] = dis.readByte();
               rows[i][1] = dis.readByte();
               rows[i][2] = dis.readByte();
               // Ids over 99 (100 to 127 as signed bytes) are pickups. Other entries on an event
               // tile go to the event-tile table, and the rest are step-on events.
               if (rows[i][2] > 99) {
                  rows[i][3] = 1;
                  itemCount++;
               } else if (mapLayers[LAYER_2][rows[i][1]][rows[i][0]] == LOCATION_E) {
                  rows[i][3] = 2;
                  armorSlot++;
               } else {
                  rows[i][3] = 0;
                  npcCount++;
               }
            }
            dis.close();
            items = new byte[itemCount][2];
            collisionMap = new byte[armorSlot][3];
            // The step-on table always has defaultDelay rows. Only the first npcCount rows are
            // filled and searched, so a map may hold at most defaultDelay of these entries.
            actionQueue = new byte[defaultDelay][3];
            int itemIdx = 0, collIdx = 0, queueIdx = 0;
            for (int r = 0; r < readCount; r++) {
               if (rows[r][3] == 1) {
                  items[itemIdx][0] = rows[r][0];
                  items[itemIdx][1] = rows[r][1];
                  itemIdx++;
               } else if (rows[r][3] == 2) {
                  collisionMap[collIdx][0] = rows[r][0];
                  collisionMap[collIdx][1] = rows[r][1];
                  collisionMap[collIdx][2] = rows[r][2];
                  collIdx++;
               } else if (rows[r][3] == 0) {
                  actionQueue[queueIdx][0] = rows[r][0];
                  actionQueue[queueIdx][1] = rows[r][1];
                  actionQueue[queueIdx][2] = rows[r][2];
                  queueIdx++;
               }
            }
         } catch (IOException ex) {
            ex.printStackTrace();
         }

         // The offscreen buffer covers the whole map. A 20 by 15 tile map needs a 320x240 image.
         mapImage = Image.createImage(mapCols * TILE_SIZE, mapHeight * TILE_SIZE);
         graphics = mapImage.getGraphics();
         System.gc();
      }
      catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   // yes/no prompt asking whether to enable sound
   public void drawSoundPrompt(Graphics g) {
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
   public void moveMenuCursor() {
      // Four menu items wrap around. Item 1 is skipped in both directions unless battleFlag is
      // set. Going up, +3 mod 4 steps back one, so 0 becomes 3.
      switch (state) {
         case 4:
            menuIndex = (menuIndex + 1) % 4;
            if (!battleFlag && menuIndex == 1) {
               menuIndex = 2;
            }
            break;
         case 2:
            menuIndex = (menuIndex + 3) % 4;
            if (!battleFlag && menuIndex == 1) {
               menuIndex = 0;
            }
            break;
         // Keys 5 and 9 both run the selected item.
         case 5:
         case 9:
            switch (menuIndex) {
               case 0:
                  bgImage3 = null;
                  bgImage2 = null;
                  clearMusic();
                  clearMenu();
                  resetGame();

                  break;
               case 1:
                  bgImage3 = null;
                  bgImage2 = null;
                  clearMusic();
                  clearMenu();
                  restartBattle();

                  break;
               case 2:
                  initHelpScreen(6);
                  break;
               case 3:
                  clearMusic();
                  showTitle = false;
                  exitRequested = true;
                  break;
            }
      }
      resetInput();
   }

   /**
    * 翻页
    */
   public void scrollPage() {
      switch (state) {
         case 6:
            // Adding length - 1 steps back one page with wrap-around, so from page 0 of 5 it goes
            // to page 4. attackOptions must not be empty, because the modulo would divide by zero.
            comboCount = (comboCount + attackOptions.length - 1) % attackOptions.length;
            hintLines = loader.wrapText(attackOptions[comboCount][1], defaultFont,
                  screenWidth - 18, " ,.?!\n");
            break;
         case 8:
            comboCount = (comboCount + 1) % attackOptions.length;
            hintLines = loader.wrapText(attackOptions[comboCount][1], defaultFont,
                  screenWidth - 18, " ,.?!\n");
            break;
         // Code 10 leaves the intro and returns to the screen saved in returnState.
         case 10:
            nextState = returnState;
            clearIntro();
            break;
      }
      resetInput();
   }

   /**
    * 清屏
    */
   public void clearScreen(Graphics g) {
      g.setClip(0, 0, screenWidth, screenHeight);
      g.setColor(0x00ffffff);
      g.fillRect(0, 0, screenWidth, screenHeight);
   }

   /**
    * 绘制
    */
   public synchronized void paint(Graphics g) {
      // The screen is whitened and the small font set before every screen. The state overlay is
      // drawn last, on top.
      clearScreen(g);
      g.setFont(smallFont);
      switch (nextState) {
         case 0:
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            break;
         case 1:
            updateCamera();
            drawBackground(g);
            drawActors(g);
            drawConfirmDialog(g, "是否退出游戏?", true);
            break;
         case 3:
            updateCamera();
            drawBackground(g);
            drawActors(g);
            break;
         case 4:
            drawHintScreen(g);
            break;
         case 5:
            drawLoading(g);
            break;
         case 6:
            drawSplash(g);
            break;
         case 7:
            drawLoadScreen(g);
            break;
         case 9:
            updateCamera();
            drawBackground(g);
            drawActors(g);
            // idleTimer counts up during saving. At 40 or below the wait text shows, and above 40
            // the done text.
            if (idleTimer <= 40) {
               drawConfirmDialog(g, "保存中,请稍后", false);
            } else if (idleTimer > 40) {
               drawConfirmDialog(g, "保存成功!", false);
            }
            break;
         case 10:
            drawIntro(g);
            break;
         case 11:
            drawLogo(g);
            break;
         case 12:
            drawTabBar(g);
            break;
         case 13:
            paintScreen(g);
            break;
         case 14:
            drawTabBar(g);
            drawMenu(g);
            break;
         case 15:
            drawTabBar(g);
            drawHeroCard(g);
            break;
         case 16:
            drawTabBar(g);
            drawDialogBox(g);
            break;
         case 17:
            drawTabBar(g);
            drawCardScreen(g);
            break;
      }
      drawState(g);
   }

   // two stacked 60x15 boxes, each with a slash in the middle
   public void drawButton(Graphics g, int x, int y) {
      g.setColor(0x00ffffff);
      g.fillRect(x, y, 60, 15);
      g.setColor(0x0000274D);
      g.drawRect(x, y, 60, 15);
      g.setColor(0x00000000);
      // The slash is tilted, running from x+31 at the top to x+29 at the bottom of each 15-pixel
      // box.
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
      // The background is filled before the null check, so an empty party slot still shows a blank
      // card.
      g.setColor(0x0071BCEB);
      g.fillRect(0, 20, screenWidth, screenHeight - 20);
      if (heroes[activePartyIndex] == null) {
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
      // arrowImage is a strip of 8-pixel frames. Each clip window picks one frame: a clip at 14
      // with the image at 14 shows frame 0, a clip at 72 with the image at 56 shows frame 2.
      if (focusIndex <= 0) {
         // 左右各绘制一个箭头
         g.setClip(14, 37, 8, 8);
         g.drawImage(arrowImage, 14, 37, Graphics.TOP | Graphics.LEFT);
         g.setClip(72, 37, 8, 8);
         g.drawImage(arrowImage, 56, 37, Graphics.TOP | Graphics.LEFT);
      } else if (focusIndex > 0) {
         if (focusIndex == 1) {
            // Focus 1 adds frame 1 at x 10 (the image at 2 puts columns 8 to 15 in the clip)
            // beside the left arrow.
            g.setClip(10, 36, 8, 8);
            g.drawImage(arrowImage, 2, 36, Graphics.TOP | Graphics.LEFT);
            g.setClip(14, 37, 8, 8);
            g.drawImage(arrowImage, 14, 37, Graphics.TOP | Graphics.LEFT);
         }
         else if (focusIndex == 2) {
            // Focus 2 adds frame 3 at x 76 (the image at 52 puts columns 24 to 31 in the clip)
            // beside the right arrow.
            g.setClip(72, 37, 8, 8);
            g.drawImage(arrowImage, 56, 37, Graphics.TOP | Graphics.LEFT);
            g.setClip(76, 37, 8, 8);
            g.drawImage(arrowImage, 52, 37, Graphics.TOP | Graphics.LEFT);
         }
         // The focus mark is therefore shown for one paint only.
         focusIndex = 0; // 处理完焦点归零
      }

      // 人物卷轴显示图片
      g.setClip(9, 54, 75, 142);
      g.setColor(0x00ffffff);
      g.fillRect(9, 54, 75, 142);
      g.setColor(0x0000274D);
      // The border is one pixel smaller than the filled area, so it ends at x 83 and y 195. The
      // corners are placed against 84 and 196.
      g.drawRect(9, 54, 74, 141);
      g.drawImage(angleImage, 9, 54, Graphics.TOP | Graphics.LEFT); // 左上
      directGraphics = DirectUtils.getDirectGraphics(g);

      // 左下: 垂直翻转
      directGraphics.drawImage(angleImage, 9, 196 - angleImage.getHeight(), Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_VERTICAL);
      // 右上: 水平翻转
      directGraphics.drawImage(angleImage, 84 - angleImage.getWidth(), 54, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
      // 右下: 旋转180度
      directGraphics.drawImage(angleImage, 84 - angleImage.getWidth(), 196 - angleImage.getHeight(), Graphics.TOP | Graphics.LEFT, DirectGraphics.ROTATE_180);
      g.drawImage(heroes[activePartyIndex].headImage, 20, 185, Graphics.BOTTOM | Graphics.LEFT);

      g.setClip(0, 0, screenWidth, screenHeight);
      g.drawString(heroes[activePartyIndex].name, 32, 30, Graphics.TOP | Graphics.LEFT);
      drawButton(g, 100, 28);


      drawNumber(g, heroes[activePartyIndex].stats[1], 128, 31, 0, 1);
      drawNumber(g, heroes[activePartyIndex].stats[12], 132, 31, 0, 0);
      drawNumber(g, heroes[activePartyIndex].stats[2], 128, 47, 1, 1);
      drawNumber(g, heroes[activePartyIndex].stats[13], 130, 47, 1, 0);
      drawStatusPanel(g, 100, 70);
      // 各项值
      drawNumber(g, heroes[activePartyIndex].stats[16], 103, 74, 2, 0);
      drawNumber(g, heroes[activePartyIndex].stats[4] * 100, 158, 74, 2, 1);
      drawNumber(g, heroes[activePartyIndex].stats[4], 128, 90, 2, 1);
      drawNumber(g, heroes[activePartyIndex].stats[5], 158, 90, 2, 1);
      drawNumber(g, heroes[activePartyIndex].stats[6], 128, 107, 2, 1);
      drawNumber(g, heroes[activePartyIndex].stats[7], 158, 107, 2, 1);

      // equipment icons and names
      g.setClip(98, 136, 26, 26);
      // The icon strip is shifted left by 26 pixels per id, starting at id 1. Id 3 puts the image
      // at x 46, showing its third icon in the 98 to 123 clip.
      g.drawImage(equipImage, 98 - 26 * (heroes[activePartyIndex].stats[14] - 1), 136, Graphics.TOP | Graphics.LEFT);
      g.setClip(126, 136, 72, 26);
      g.setColor(0x00000000);
      // The name table is indexed by the id itself, while the icon strip uses id - 1.
      g.drawString(weaponNames[heroes[activePartyIndex].stats[14]], 126, 136, Graphics.TOP | Graphics.LEFT);
      g.setClip(98, 169, 26, 26);
      g.drawImage(equipImage, 98 - 26 * (heroes[activePartyIndex].stats[15] - 1), 169, Graphics.TOP | Graphics.LEFT);
      g.setClip(126, 169, 72, 26);
      g.setColor(0x00000000);
      g.drawString(weaponNames[heroes[activePartyIndex].stats[15]], 126, 169, Graphics.TOP | Graphics.LEFT);
   }
}
