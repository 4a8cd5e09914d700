import com.nokia.mid.ui.FullCanvas;
import java.io.InputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {
  public int state;                   // Key code checked while a script state is updated.
  public boolean running = true;      // Enables debugLog output.
  private Image mapImage = null;
  private Graphics graphics = null;
  private byte[][][] mapLayers;
  public static final int[] colors = new int[]{0x73D954, 0x4D75DB, 0x000000, 0x86CD3E, 0x000000, 0x86CD3E};
  public int cursor;
  public byte defaultDelay = 20;      // Capacity of actionQueue.
  public byte npcCount = 0;           // Number of entries in actionQueue.
  public byte[][] eventTable;
  public byte[][] actionQueue;
  public byte[] bonusSlots = new byte[2];
  public boolean loaded = false;
  public byte selectedIndex = -1;

  private static int screenWidth;
  private static int screenHeight;
  public String[] hintLines = null;           // Info rows rendered on the hint screen.
  public String[][] attackOptions = null;
  public int comboCount = 0;              // Active entry within attackOptions.
  public byte nextState = 0;
  public byte actionType2 = 0;
  public byte attackerSlot = 0;
  public int frameCounter = 0;
  public int cameraX = 0;
  public byte anikkuSkill = 0;
  public static Actor[] actors = new Actor[16];


  public static Fighter[] heroes = new Fighter[2];


  public int currentMap;
  private int actorIndex = 0;
  public byte enemyCount = 0;         // Number of entries in heroTools.
  public byte[][] heroTools = null;   // Pairs of {id, count}.
  public byte heroBookCount = 0;      // Number of entries in enemyStats.
  public byte[][] enemyStats = null;  // Pairs of {id, count}.
  public Image iconImage = null;
  public Image normalItemBg = null;        // Background of an unselected menu row.
  public Image selectedImage = null;       // Background of the selected menu row.

  public Image iconImage2 = null;          // Background of the menu title row.
  public Image bgImage3 = null;
  public Image bgImage2 = null;
  public Image[] frameImages = new Image[4];
  public byte focusIndex = 0;
  public String[] tabNames = null;
  public int menuIndex = 0;


  public String errorText = null;
  public byte choiceIndex = -1;
  private Thread gameThread = null;

  public static Font smallFont = Font.getFont(0, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  public static Font largeFont = Font.getFont(0, Font.STYLE_PLAIN, Font.SIZE_LARGE);
  public static final int fontHeight = smallFont.getHeight();
  public static final int chineseCharWidth = smallFont.stringWidth("我");
  public GameUtil loader = new GameUtil();
  private Sprite browResource = null;
  public byte firstVisibleLine = 0;
  private byte animPhase = 0;
  private int animTick = 0;
  public int lineHeight = 40;
  private int hudTimer;                    // Current script state.
  private InputStream inputStream = null;  // Open script stream.
  private boolean conditionResult = false;
  private byte playerMp = 0;               // Number of the script file to load.
  public byte heroLevel = 0;               // Countdown used by script state 2.
  public int[][] heroStats = null;
  public String[] heroNames = null;
  private byte[] menuCodes = null;         // Script entry for each menu option.
  private int cooldown = 0;                // Number of menu options.


  /**
   * Sets the menu title and its options and selects the first option.
   * @param iTitle
   * @param iTips
   */
  public void setMenu(String iTitle, String[] iTips) {
    errorText = iTitle;
    tabNames = iTips;
    menuIndex = 0;
  }

  /**
   * The title in errorText is kept. Only the options are cleared.
   */
  public void clearMenu() {
    tabNames = null;
    menuIndex = 0;
  }


  public void drawMenu(Graphics iGraphics, int iX, int iY) {
    if (errorText != null) {
      iGraphics.setColor(0);
      iGraphics.drawImage(iconImage2, iX, iY, Graphics.LEFT | Graphics.TOP);
      // Rows are 23 pixels high, and text is centred vertically with one extra pixel. With
      // fontHeight 15 that is 1 + (8 >> 1) = 5. A title takes the first row, so the options start
      // one row lower.
      drawOutlinedString(errorText, iX + 44, iY + 1 + ((23 - fontHeight) >> 1), Graphics.HCENTER | Graphics.TOP, iGraphics, 0xFF, 0x0);
      iY += 23;
    }
    // tabNames must not be null here.
    for (int i = 0; i < tabNames.length; i++)
      if (i == menuIndex) {
        iGraphics.setColor(0xFFFFFF);
        iGraphics.drawImage(selectedImage, iX, iY + i * 23, Graphics.LEFT | Graphics.TOP);
        drawOutlinedString(tabNames[i], iX + 44, iY + 1 + i * 23 + ((23 - fontHeight) >> 1), Graphics.HCENTER | Graphics.TOP, iGraphics, 0x646464, 0xFFFFFF);
      } else {
        iGraphics.setColor(0x0);
        iGraphics.drawImage(normalItemBg, iX, iY + i * 23, Graphics.LEFT | Graphics.TOP);
        drawOutlinedString(tabNames[i], iX + 44, iY + 1 + i * 23 + ((23 - fontHeight) >> 1), Graphics.HCENTER | Graphics.TOP, iGraphics, 0x646464, 0x0);
      }

  }

  public void drawHintScreen(Graphics iGraphics) {
    iGraphics.setColor(0x0C4D2B);
    iGraphics.fillRect(0, 0, screenWidth, screenHeight);
    drawIcon(iGraphics, 5, 16, 0);
    drawIcon(iGraphics, screenWidth - 16 - 5, 16, 1);

    iGraphics.setFont(smallFont);
    iGraphics.setColor(0xFF00);
    // The title comes from the first string of the active attack option.
    iGraphics.drawString(attackOptions[comboCount][0], (screenWidth) >> 1, 18, Graphics.HCENTER | Graphics.TOP);
    for (int i = 0; i < hintLines.length; i++) {
      iGraphics.setColor(0xFFFFFF);
      // Lines start one font row below the title and are indented past one wide character.
      iGraphics.drawString(hintLines[i], (18 + chineseCharWidth), 21 + (i + 1) * fontHeight, Graphics.LEFT | Graphics.TOP);
    }


  }

  public void drawClippedImage(Graphics iGraphics, int iX, int iY, Image iImg, int iClipX, int iClipY, int iW, int iH) {//截图显示

    // Shows the iW×iH region starting at (iClipX, iClipY) of the image at (iX, iY). The clip is
    // then set to the full screen, not to whatever clip was set before.
    iGraphics.setClip(iX, iY, iW, iH);
    iGraphics.drawImage(iImg, iX - iClipX, iY - iClipY, 16 | 4);
    iGraphics.setClip(0, 0, screenWidth, screenHeight);
  }


  public void debugLog(String iStr) {
    if (running) {
      System.out.println("debug:::" + iStr);
    }
  }

  /**
   * Capacities here (7 and 14) must match the limits tested in addUnit and addItem.
   */
  public void resetUnits() {
    heroTools = null;
    heroTools = new byte[7][2];
    enemyCount = 0;
    enemyStats = null;
    enemyStats = new byte[14][2];
    heroBookCount = 0;
  }

  public void addUnit(int iID, int iCount) {
    int i = 0;
    for (; i < enemyCount; i++) {
      // Ids above 7 never merge with an existing row, so each addition of such an id takes a new
      // row.
      if ((heroTools[i][0] == iID) && (iID <= 7)) {
        // Merged counts are capped at 99. A new row stores iCount as given, cast to byte.
        if ((heroTools[i][1] + iCount) <= 99) heroTools[i][1] += iCount;
        else
          heroTools[i][1] = 99;
        break;
      }
    }
    // With all 7 rows used, a new id is silently dropped.
    if ((i == enemyCount) && (enemyCount < 7)) {
      heroTools[enemyCount][0] = (byte) iID;
      heroTools[enemyCount][1] = (byte) iCount;
      enemyCount++;
    }
  }

  public byte removeUnit(int iID, int iCount) {
    byte iNUM = 0;
    for (int i = 0; i < enemyCount; i++) {
      if ((byte) heroTools[i][0] == iID) {//找到ID
        // Compound subtraction narrows back to byte. For example, 10 - 150 becomes 116 rather than
        // -140, so the row stays.
        heroTools[i][1] -= iCount;
        iNUM = heroTools[i][1];
        // An emptied row is removed by shifting later rows up one place, which keeps rows
        // 0..enemyCount-1 contiguous. The return value is then 0. It is also 0 when the id is
        // absent.
        if (heroTools[i][1] <= 0) {
          heroTools[i][1] = 0;
          for (int j = i; j < (enemyCount - 1); j++) {
            heroTools[j][0] = heroTools[j + 1][0];
            heroTools[j][1] = heroTools[j + 1][1];
          }
          i--;
          enemyCount--;
          iNUM = 0;
        }
        break;
      }
    }
    return iNUM;
  }

  public void addItem(int iID, int iCount) {
    int i = 0;
    for (; i < heroBookCount; i++) {
      if (enemyStats[i][0] == iID) {
        if ((enemyStats[i][1] + iCount) <= 99) enemyStats[i][1] += iCount;
        else
          enemyStats[i][1] = 99;
        break;
      }
    }
    // Same as addUnit, but any id may merge and the capacity is 14 rows.
    if ((i == heroBookCount) && (heroBookCount < 14)) {
      enemyStats[heroBookCount][0] = (byte) iID;
      enemyStats[heroBookCount][1] = (byte) iCount;
      heroBookCount++;
    }
  }

  public int findItem(int iID) {
    for (int i = 0; i < heroBookCount; i++) {
      // Rows with a zero count are treated as absent. The result is a row index, not a count.
      if ((enemyStats[i][0] == iID) && enemyStats[i][1] > 0) {
        return i;
      }
    }
    return -1;
  }

  public byte removeItem(int iID, int iCount) {
    byte iNUM = 0;
    for (int i = 0; i < heroBookCount; i++) {
      if ((byte) enemyStats[i][0] == iID) {//找到ID
        enemyStats[i][1] -= iCount;
        iNUM = enemyStats[i][1];
        // Same removal and shifting rule as removeUnit, applied to enemyStats.
        if (enemyStats[i][1] <= 0) {
          enemyStats[i][1] = 0;
          for (int j = i; j < (heroBookCount - 1); j++) {
            enemyStats[j][0] = enemyStats[j + 1][0];
            enemyStats[j][1] = enemyStats[j + 1][1];
          }
          i--;
          heroBookCount--;
          iNUM = 0;
        }
        break;
      }
    }
    return iNUM;
  }

  public Fighter[] randomHeroes() {
    // The roll picks the group size: below 10 gives 2 fighters, 10–14 gives 3, 15–19 gives 4, and
    // any other value gives 1.
    int iNum = GameUtil.randomRange(0, 20);
    if (iNum < 10) iNum = 2;
    else if (iNum < 15) iNum = 3;
    else if (iNum < 20) iNum = 4;
    else iNum = 1;
    Fighter[] iHeroes = new Fighter[iNum];
    for (int i = 0; i < iHeroes.length; i++) {
      iNum = GameUtil.randomRange(0, 20);
      // The type is the roll modulo 4, so heroNames and heroStats need at least four entries.
      iNum = iNum % 4;
      iHeroes[i] = new Fighter(heroNames[iNum], iNum, heroStats[iNum]);
    }
    return iHeroes;
  }

  public byte randomHeroStat(int iID) {
    byte iNum = (byte) GameUtil.randomRange(0, 10);
    // Rolls below 5 return column 8 of the hero's stats, so rows need at least 9 columns. Other
    // rolls return -1.
    return (iNum < 5) ? (byte) heroStats[iID][8] : -1;
  }

  /**
   * Only picks the script file number. The file is opened by the next seekScript.
   */
  public void setMapNum(byte iNum) {
    this.playerMp = iNum;
    hudTimer = 1;
  }

  /**
   * Opens the current script file and jumps to the entry whose offset is
   * stored in the two-byte table at its start.
   */
  public void seekScript(byte iPointer) {
    try {
      if (this.inputStream != null) {
        this.inputStream.close();
        this.inputStream = null;
      }
      this.inputStream = this.loader.openResource("/" + playerMp + ".gs");
      // Offsets are read as a two-byte table at the start of the file, two bytes per entry. The
      // stored value is skipped from just after that entry, not from the file start. For example,
      // pointer 3 skips 6 bytes and reads bytes 6–7; a stored 40 then lands at byte 48.
      int i = 2 * iPointer;
      this.inputStream.skip(i);
      i = this.loader.readIntBytes(this.inputStream, 2);
      this.inputStream.skip(i);
      // Reading resumes only if the open and both skips succeeded. On an exception the trace is
      // printed and hudTimer keeps its earlier value.
      hudTimer = 1;
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (this.inputStream == null) {
    }


  }

  /**
   * Reads one command from the open script and executes it.
   */
  public void runScriptCommand() {
    // Commands are read only in state 1. A command that moves hudTimer elsewhere (3, 4) stops
    // further reads until something sets it back to 1.
    switch (hudTimer) {
      case 1:
        byte iCMD = this.loader.readByte(this.inputStream);
        System.out.println(new StringBuffer().append("Command::::::::::").append(iCMD).toString());
        switch (iCMD) {
          case 1:
            byte iMapID = this.loader.readByte(this.inputStream);
            byte iScID = this.loader.readByte(this.inputStream);
            byte iTID = this.loader.readByte(this.inputStream);
            System.out.println(new StringBuffer().append("LoadMap ********:mapID::").append(iMapID).toString());
            System.out.println(new StringBuffer().append("LoadMap ********::scID::").append(iScID).toString());
            System.out.println(new StringBuffer().append("LoadMap ********:tID::::").append(iTID).toString());
            // Every command reads all of its operands before testing conditionResult. This keeps
            // the stream aligned on the next command byte even when the effect is skipped. Only
            // command 8 clears the flag.
            if (!this.conditionResult) {
              hudTimer = 4;
              this.startBattle(iMapID, iScID, iTID);
            }
            break;
          case 2:
            if (!this.conditionResult) this.saveGame();
            break;
          case 3:
            // Command 3 has one operand that is read and discarded.
            this.loader.readByte(this.inputStream);
            break;
          case 4:
            if (!this.conditionResult) {
              hudTimer = 3;
              this.closeScript();
            }
            break;
          case 5:
            byte iPointer = this.loader.readByte(this.inputStream);
            if (!this.conditionResult) {
              this.seekScript(iPointer);
            }
            break;
          case 6:
            String iName = this.loader.readUtf(this.inputStream);
            byte iNumber = this.loader.readByte(this.inputStream);
            boolean iType = this.loader.readBoolean(this.inputStream);
            if (!this.conditionResult) {
              this.putVariable(iName, iNumber, iType);
            }
            break;
          case 7:
            String itName = this.loader.readUtf(this.inputStream);
            byte itNumber = this.loader.readByte(this.inputStream);
            boolean itType = this.loader.readBoolean(this.inputStream);
            if (!this.conditionResult) {
              this.checkVariable(itName, itNumber, itType);
            }
            break;
          case 8:
            this.conditionResult = false;
            break;
          case 9:
            if (!conditionResult) {
              // Before closing the script, the current actor is set to phase 1 and actor and map
              // indexes are reset. State 4 with nextState 3 then hands control onward.
              if (actors[this.actorIndex] != null) {
                actors[this.actorIndex].phase = 1;
              }
              this.closeScript();
              currentMap = 0;
              actorIndex = 0;
              hudTimer = 4;
              nextState = 3;
            }
            break;
          case 10:
            byte iHeroID = this.loader.readByte(this.inputStream);
            String iHeroName = this.loader.readUtf(this.inputStream);
            System.out.println(new StringBuffer().append("heroID:::::").append(iHeroID).toString());
            System.out.println(new StringBuffer().append("heroName:::").append(iHeroName).toString());
            if (!this.conditionResult) {
              this.setHero(iHeroID, iHeroName);
            }
            break;
          case 11:
            iHeroID = this.loader.readByte(this.inputStream);
            byte attributeID = this.loader.readByte(this.inputStream);
            int attributeValue = this.loader.readIntBytes(this.inputStream, 4);


            boolean attributeAdd = this.loader.readBoolean(this.inputStream);
            System.out.println(new StringBuffer().append("heroID:::::").append(iHeroID).toString());
            System.out.println(new StringBuffer().append("attributeID:::").append(attributeID).toString());
            System.out.println(new StringBuffer().append("attributeValue:::").append(attributeValue).toString());
            System.out.println(new StringBuffer().append("attributeAdd:::").append(attributeAdd).toString());
            if (!this.conditionResult) {
              if (iHeroID > 2)
                return;
              this.setHeroStat(iHeroID, attributeID, attributeValue, attributeAdd);
            }
            break;
          case 12:
            byte anikkuX = this.loader.readByte(this.inputStream);
            byte anikkuY = this.loader.readByte(this.inputStream);
            byte animationID = this.loader.readByte(this.inputStream);
            byte animationLoops = this.loader.readByte(this.inputStream);
            byte frameDelay = this.loader.readByte(this.inputStream);
            byte tempPlaneValue = this.loader.readByte(this.inputStream);
            byte animationDelay = this.loader.readByte(this.inputStream);
            if (!this.conditionResult) {
              this.placeSprite(anikkuX, anikkuY, animationID, animationLoops, frameDelay, tempPlaneValue, animationDelay);
            }
            break;
          case 13:
            byte numberOfIsland = this.loader.readByte(this.inputStream);
            byte islandX = this.loader.readByte(this.inputStream);
            byte islandY = this.loader.readByte(this.inputStream);
            byte mapID = this.loader.readByte(this.inputStream);
            if (!this.conditionResult) {
              this.setTile(numberOfIsland, islandX, islandY, mapID);
            }
            break;
          case 14:
            byte directionX = this.loader.readByte(this.inputStream);
            byte directionY = this.loader.readByte(this.inputStream);
            byte triggerAnikku = this.loader.readByte(this.inputStream);
            if (!this.conditionResult) {
              this.moveSprite(directionX, directionY, triggerAnikku);
            }
            break;
          case 15:
            byte charX = this.loader.readByte(this.inputStream);
            String charDlg = this.loader.readUtf(this.inputStream);
            if (!this.conditionResult) {
              this.showMessage(charDlg, charX);
            }
            break;
          case 16:
            byte willHurt = this.loader.readByte(this.inputStream);
            byte byteLen4 = this.loader.readByte(this.inputStream);
            if (!this.conditionResult) {
              // A nonzero value selects animation value-1, so 0 leaves the animation unchanged.
              // The upper bound of 16 matches the length of actors.
              if (byteLen4 != 0)
                this.browResource.setAnimation(byteLen4 - 1);
              if (willHurt < 16) {
                if (actors[willHurt] != null) {
                  actors[willHurt].countdown = byteLen4;
                }
              }
            }
            break;
          case 17:
            String monsterName = this.loader.readUtf(this.inputStream);
            byte monsterId = this.loader.readByte(this.inputStream);
            byte monsterAid = this.loader.readByte(this.inputStream);
            int monsterHp = this.loader.readIntBytes(this.inputStream, 4);
            int monsterLv = this.loader.readIntBytes(this.inputStream, 4);
            byte monsterStr = this.loader.readByte(this.inputStream);
            byte monsterVit = this.loader.readByte(this.inputStream);
            byte monsterStrLast = this.loader.readByte(this.inputStream);
            byte monsterVitLast = this.loader.readByte(this.inputStream);
            byte magicAttr = this.loader.readByte(this.inputStream);
            byte monsterItem = this.loader.readByte(this.inputStream);
            if (!this.conditionResult) {
              System.out.println(new StringBuffer().append("Script------------------:name::").append(monsterName).toString());
              System.out.println(new StringBuffer().append("Script------------------:mAID::").append(monsterAid).toString());
              System.out.println(new StringBuffer().append("Script------------------:mID::").append(monsterId).toString());
              System.out.println(new StringBuffer().append("Script------------------:mHP::").append(monsterHp).toString());
              System.out.println(new StringBuffer().append("Script------------------:mLV::").append(monsterLv).toString());
              System.out.println(new StringBuffer().append("Script------------------:mSTR::").append(monsterStr).toString());
              System.out.println(new StringBuffer().append("Script------------------:mVIT::").append(monsterVit).toString());
              System.out.println(new StringBuffer().append("Script------------------:mSTR::").append(monsterStrLast).toString());
              System.out.println(new StringBuffer().append("Script------------------:mVIT::").append(monsterVitLast).toString());
              System.out.println(new StringBuffer().append("Script------------------:magic_Atr::").append(magicAttr).toString());
              System.out.println(new StringBuffer().append("Script------------------:mItem::").append(monsterItem).toString());
              this.defineMonster(monsterName, monsterId, monsterAid, monsterHp, monsterLv, monsterStr, monsterVit, monsterStrLast, monsterVitLast, magicAttr, monsterItem);
            }
            break;
          case 18:


            byte choiceNum = this.loader.readByte(this.inputStream);
            String question18 = this.loader.readUtf(this.inputStream);
            String choice18 = this.loader.readUtf(this.inputStream);
            byte[] targets18 = new byte[choiceNum];
            // Always three option bytes are stored; only the first choiceNum are kept.
            for (int i18 = 0; i18 < 3; i18++) {
              if (i18 < choiceNum)
                targets18[i18] = this.loader.readByte(this.inputStream);
              else {
                this.loader.readByte(this.inputStream);
              }
            }
            if (!this.conditionResult) {
              this.startDialog(choiceNum, question18, choice18, targets18);
            }
            break;
          case 19:
            byte tempBGXValue = this.loader.readByte(this.inputStream);
            if (!this.conditionResult) {
              this.selectSprite(tempBGXValue);
            }
            break;
          case 20:
            byte tempBGValue = this.loader.readByte(this.inputStream);
            if (!this.conditionResult) {
              this.loadBackground(tempBGValue);
            }
            break;
          case 21:
            byte mou = this.loader.readByte(this.inputStream);
            byte sex = this.loader.readByte(this.inputStream);
            byte skill = this.loader.readByte(this.inputStream);
            byte skill2 = this.loader.readByte(this.inputStream);
            byte img = this.loader.readByte(this.inputStream);
            byte money = this.loader.readByte(this.inputStream);
            if (!this.conditionResult) {
              this.startFight(mou, sex, skill, skill2, img, money);
            }
            break;
          case 22:
            if (!this.conditionResult) {
              this.onGameOver();
            }
            break;
          case 23:
            String tempStr_value_3 = this.loader.readUtf(this.inputStream);
            if (!this.conditionResult) {
              this.showNotice(tempStr_value_3);

            }
            break;
          case 24:
            byte itemID = this.loader.readByte(this.inputStream);
            byte count = this.loader.readByte(this.inputStream);
            if (!this.conditionResult)
              this.addUnit(itemID, count);
            break;
          case 25:
            byte hero_id = this.loader.readByte(this.inputStream);
            byte bonus = this.loader.readByte(this.inputStream);
            if (!this.conditionResult) {
              heroes[hero_id].setBonus(bonus);
            }
            break;
          case 26:
            if (!this.conditionResult)
              this.startFade(false);
            break;
          case 27:
            if (!this.conditionResult) this.startFade(true);
            break;
          case 28:
            byte musicID_28 = this.loader.readByte(this.inputStream);
            if (!this.conditionResult) this.playMusic(musicID_28, true);
            break;
          case 29:
            // The operand is consumed only to keep the stream aligned.
            this.loader.readByte(this.inputStream);
            if (!this.conditionResult) {
              this.clearMusic();
            }
            break;
          case 30:
            byte stateID = this.loader.readByte(this.inputStream);
            if (!this.conditionResult) {
              this.setPendingValue(stateID);
            }
            break;
          case 31:
            byte bookID = this.loader.readByte(this.inputStream);
            byte bookCount = this.loader.readByte(this.inputStream);
            if (!this.conditionResult) this.addItem(bookID, bookCount);
            break;
          default:
            break;


        }
    }
  }

  /**
   * Errors from close are ignored. The stream is released before the gc request so its buffers can
   * be collected.
   */
  public void closeScript() {
    try {
      if (this.inputStream != null) {
        this.inputStream.close();
        this.inputStream = null;
      }


    } catch (Exception e) {

    }
    System.gc();
  }

  public void drawState(Graphics g) {
    switch (hudTimer) {
      case 2:
        // heroLevel is a byte. A start value of 0 first drops to -1 and wraps through -128 to 127,
        // so state 2 then lasts 256 calls before reading resumes.
        heroLevel--;
        if (heroLevel == 0)
          hudTimer = 1;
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


  public void updateState() {
    switch (hudTimer) {
      case 1:
      case 2:
        resetInput();
        break;
      case 5:

        // The script resumes once advanceMessage reports that nothing is left to show.
        if (!advanceMessage())
          hudTimer = 1;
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

        if (state == 5) {
				// Selecting an option jumps to its script entry. seekScript sets hudTimer back to
				// 1 on success, which ends the menu.
				seekScript(menuCodes[menuIndex]);
        } else if (state == 2) {
				// Moves up with wrap-around. With cooldown 3, index 0 becomes (0+3-1)%3 = 2.
				// cooldown must be positive here, because % by zero throws ArithmeticException.
				menuIndex = (menuIndex + cooldown - 1) % cooldown;
        } else if (state == 4) {
				menuIndex = (menuIndex + 1) % cooldown;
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
        // Key 5 closes the panel, clears its text and resumes the script.
        if (state == 5)
        {
          clearText();
          hudTimer = 1;
        }
        resetInput();
        break;
    }
  }

  /**
   * The queue is allocated on first use with defaultDelay rows, and the first entry resets
   * npcCount to 1. Rows hold {slot, type, value}. There is no bound check, so more than
   * defaultDelay entries throw ArrayIndexOutOfBoundsException.
   */
  public void addQueueEntry(byte type, byte slot, byte value) {
    if (actionQueue == null) {
      npcCount = 1;
      actionQueue = new byte[defaultDelay][3];
      actionQueue[0][1] = type;
      actionQueue[0][0] = slot;
      actionQueue[0][2] = value;
    } else {
      actionQueue[npcCount][1] = type;
      actionQueue[npcCount][0] = slot;
      actionQueue[npcCount][2] = value;
      npcCount++;
    }
  }

  /**
   * Entries are not removed. Their value is set to -1 so npcCount and the positions of the other
   * entries stay unchanged. Every entry that matches both type and slot is marked.
   */
  public void cancelQueueEntry(byte type, byte slot, byte value) {
    if (actionQueue == null) return;
    try {
      for (int i = 0; i < npcCount; i++) {
        if ((actionQueue[i][1] == type) && (actionQueue[i][0] == slot)) {
          actionQueue[i][2] = -1;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
