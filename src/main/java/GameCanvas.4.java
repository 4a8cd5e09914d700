import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {
    public int state;
    public int keyArg = 0;
    private Graphics graphics = null;
    private byte[][][] mapLayers;
    public static Image tileSheet = null;
    public int cursor;
    public byte[][] collisionMap;
    public byte[][] actionQueue;
    public boolean loaded = false;
    public byte selectedIndex = -1;
    private static int screenWidth;
    private static int screenHeight;
    public String[][] attackOptions = (String[][]) null;
    public byte nextState;
    public byte dialogState = 0;
    public byte actionType2 = 0;
    public byte eventType = 0;
    public byte attackerSlot = 0;
    public int activePartyIndex = 0;
    public int frameCounter = 0;
    public int[] damageValues2 = null;

    public String dialogText = null;
    public int bgmIndex = 0;
    public static Actor[] actors = new Actor[16];
    public static Fighter[] heroes = new Fighter[2];
    public int currentMap;
    public byte enemyCount = 0;
    public byte[][] heroTools = (byte[][]) null;
    public byte heroBookCount = 0;
    public byte[][] enemyStats = (byte[][]) null;

    public Image digitSprites = null;
    public Image introImage1 = null;
    public Image introImage2 = null;

    public Image iconImage = null;
    public Image bgImage3 = null;

    public Image cursorImage2 = null;

    public Image handImage = null;
    public Image cursorImage = null;
    public Image bgImage2 = null;
    public Image cursorImage3 = null;

    public Image angleImage = null;

    public byte focusIndex = 0;

    public Image statusIcons = null;
    public Image hudImage = null;
    public Image bannerImage = null;

    public int halfHeight;
    public int textX;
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
    public boolean logoPhase = true;
    public byte idleTimer = 0;
    public static Font defaultFont = Font.getDefaultFont();
    public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    /**
     * Measured once from the small font; message and description line spacing are derived from
     * this height.
     */
    public static final int fontHeight = smallFont.getHeight();
    /**
     * Width of one CJK glyph, used to place the loading label by character count.
     */
    public static final int chineseCharWidth = smallFont.stringWidth("我");

    public GameUtil loader = new GameUtil();

    public static int blinkTick = 0;
    public byte firstVisibleLine = 0;
    public byte lastVisibleLine = 0;
    public int entryCount = 0;
    public String loadingText = "";
    private byte animPhase = 0;
    private int hudTimer;

    public void drawDialogBox(Graphics graphics) {
        graphics.setClip(0, 20, screenWidth, screenHeight - 20);
        graphics.setColor(0x71BCEB);
        graphics.fillRect(0, 20, screenWidth, screenHeight - 20);
        drawButtonGroup(graphics, 114, 65);
        drawButtonGroup(graphics, 114, 157);

        drawListBox(graphics, 1, 22);
        if (entryCount <= 0) return;
        drawPortraits(graphics);
        int left = 6;
        int top = 24;
        int rowHeight = 20;

        // Rows below enemyCount come from heroTools and the next heroBookCount rows from
        // enemyStats. Column 0 indexes itemTexts and column 1 is the count. Screen position and
        // cursor match both use row minus firstVisibleLine, so cursorIndex is relative to the
        // first visible row.
        for (int row = firstVisibleLine; row <= lastVisibleLine; row++) {
            byte count = 0;
            if (row < enemyCount) count = heroTools[row][1];
            else if (row < enemyCount + heroBookCount) count = enemyStats[row - enemyCount][1];
            // Rows with no count are skipped but keep their slot, leaving a blank line.
            if (count <= 0) continue;
            if (row - firstVisibleLine == cursorIndex) {
                // State 12 hides the description here and, via the early return below, the
                // overlays.
                if (nextState != 12) {
                    String[] lines = null;
                    // Only reached for a row with a positive count, which means one of these
                    // branches set lines. The text is wrapped to 98 pixels and drawn in the
                    // 44-pixel box under the list.
                    if (row < enemyCount) lines = loader.wrapText(itemTexts[heroTools[row][0]][1], defaultFont, 98, " .?!\n");
                    else if (row < enemyCount + heroBookCount) lines = loader.wrapText(itemTexts[enemyStats[row - enemyCount][0]][1], defaultFont, 98, " .?!\n");
                    graphics.setClip(2, 168, 110, 40);
                    graphics.setColor(0, 0, 0);
                    for (int line = 0; line < lines.length; line++) graphics.drawString(lines[line], 8, 168 + line * (fontHeight - 3), Graphics.TOP | Graphics.LEFT);
                    // Set after the description so the selected row's name is drawn red.
                    graphics.setColor(0xFF0000);
                }
            }
            else graphics.setColor(0x000000);
            graphics.setClip(left + 2, top + rowHeight * (row - firstVisibleLine), 110, 20);
            graphics.drawString(new StringBuffer().append(itemName(row)).append("(").append(count).append(")").toString(), left + 2, top + rowHeight * (row - firstVisibleLine), Graphics.TOP | Graphics.LEFT);
        }
        drawSlotGrid(graphics);
        if (nextState == 12) return;

        if (eventType == 2) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            if (activePartyIndex == 0) graphics.drawImage(cursorImage2, 148, 46, Graphics.TOP | Graphics.LEFT);
            else if (activePartyIndex == 1) graphics.drawImage(cursorImage2, 148, 140, Graphics.TOP | Graphics.LEFT);
        }
        if (eventType == 3) drawBanner(graphics, dialogText);
        if (eventType == 4) drawPanel(graphics);
    }

    public void drawCardScreen(Graphics graphics) {
        graphics.setClip(0, 20, screenWidth, screenHeight - 20);
        graphics.setColor(0x71BCEB);
        graphics.fillRect(0, 20, screenWidth, screenHeight - 20);

        drawButtonGroup(graphics, 114, 65);
        drawButtonGroup(graphics, 114, 157);

        drawListBox(graphics, 1, 22);

        if (heroes[activePartyIndex] == null) return;

        drawPortraits(graphics);
        drawSlotGrid(graphics);

        int left = 4;
        int top = 24;
        int rowHeight = 17;

        if (nextState == 12) return;
        drawPartyList(graphics, activePartyIndex);

        if (dialogState == 1) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            if (activePartyIndex == 0) graphics.drawImage(cursorImage2, 148, 46, Graphics.TOP | Graphics.LEFT);
            else if (activePartyIndex == 1) graphics.drawImage(cursorImage2, 148, 140, Graphics.TOP | Graphics.LEFT);
        }
        if (dialogState == 2) {
            int stringWidth = defaultFont.stringWidth("赠送");
            int height = largeFont.getHeight();
            // The popup is the text width plus 16 pixels wide and two large-font lines tall,
            // centred on the screen.
            graphics.setClip(((screenWidth - stringWidth) >> 1) - 8, (screenHeight >> 1) - height, stringWidth + 16, height + height);
            graphics.setColor(0, 0, 0);
            graphics.fillRect(((screenWidth - stringWidth) >> 1) - 8, (screenHeight >> 1) - height, stringWidth + 16, height + height);
            graphics.setClip(0, 0, screenWidth, screenHeight);

            // actionType2 1 highlights the first option and 2 the second. Any other value draws
            // only the black box.
            if (actionType2 == 1) {
                graphics.setColor(0xff0000);
                graphics.drawString("赠送", ((screenWidth - stringWidth) >> 1) + 3, ((screenHeight >> 1) - height) + 2, Graphics.TOP | Graphics.LEFT);
                graphics.setColor(0xffffff);
                graphics.drawString("融合", ((screenWidth - stringWidth) >> 1) + 3, (screenHeight >> 1) + 2, Graphics.TOP | Graphics.LEFT);
            }
            else if (actionType2 == 2) {
                graphics.setColor(0xffffff);
                graphics.drawString("赠送", ((screenWidth - stringWidth) >> 1) + 3, ((screenHeight >> 1) - height) + 2, Graphics.TOP | Graphics.LEFT);
                graphics.setColor(0xff0000);
                graphics.drawString("融合", ((screenWidth - stringWidth) >> 1) + 3, (screenHeight >> 1) + 2, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (dialogState == 4) drawBanner(graphics, dialogText);
        if (dialogState == 5) drawPanel(graphics);
    }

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
    };

    public void drawListBox(Graphics graphics, int x, int y) {
        int width = 110;
        int rowHeight = 20;
        graphics.setColor(0xffffff);
        // Seven 20-pixel rows take 140 pixels. With y=22 the description box spans 162 to 206,
        // which the 168 text clip in the list screens falls within.
        graphics.fillRect(x, y, width, rowHeight * 7);
        graphics.setColor(0x274D);
        for (int row = 0; row < 7; row++) graphics.drawRect(x, y + rowHeight * row, width, rowHeight);

        graphics.setColor(0xffe500);
        graphics.fillRect(x, y + 7 * rowHeight, width, 44);
        graphics.setColor(0x274D);
        graphics.drawRect(x, y + 7 * rowHeight, width, 44);
    };

    public void drawPartyList(Graphics graphics, int index) {
        if (heroes[index] == null) return;

        int left = 6;
        int top = 24;
        int rowHeight = 20;

        if (heroes[index].cardCount <= 0) return;
        for (int row = 0; row < heroes[index].cardCount; row++) {
            if(damageValues2 != null) {
                // damageValues2 holds one or two marked row indices, and negative entries mean
                // unused. Marked rows are green. The cursor row gets its description and red. When
                // the array is null, every row is black and no description is shown.
                if (((damageValues2[0] >= 0) && (damageValues2[0] == row)) || ((damageValues2.length == 2) && (damageValues2[1] >= 0) && (damageValues2[1] == row))) {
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

    public void drawSlotGrid(Graphics graphics) {
        // Nothing is drawn unless both heroes exist, since every line reads both stat arrays.
        if ((heroes[0] == null) || (heroes[1] == null)) return;

        // Values sit inside the button group at (114, 65). Right-aligned ending at 140 and
        // left-aligned from 148 places each pair either side of the slash near x 144.
        // Right-aligned ends at 132, 152 and 172 fall just inside the three 20-pixel cells ending
        // at 134, 154 and 174.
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
    };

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

    public void drawPortraits(Graphics graphics) {
        if (heroes[0] != null) {
            graphics.setClip(128, 26, 40, 40);
            graphics.drawImage(cursorImage, 128, 26, Graphics.TOP | Graphics.LEFT);
        }
        if (heroes[1] != null) {
            graphics.setClip(128, 116, 40, 40);
            // Drawn 40 pixels left of the clip, so the second 40x40 frame of the sheet shows for
            // the second hero.
            graphics.drawImage(cursorImage, 88, 116, Graphics.TOP | Graphics.LEFT);
        }
    };

    public void drawMenu(Graphics graphics) {
        graphics.setClip(0, 20, screenWidth, screenHeight - 20);
        graphics.setColor(0x71BCEB);
        graphics.fillRect(0, 20, screenWidth, screenHeight - 20);

        int width = 92;
        int rowHeight = 17;

        for (int index = 0; index < menuItems.length; index++) {
            // State 12 draws every row unhighlighted. State 14 highlights the cursor row. Other
            // states leave the colour from earlier drawing.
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
            // Every row is offset by the width of the first item, which centres the rows only
            // while all items are that same width.
            graphics.drawString(menuItems[index], (screenWidth - smallFont.stringWidth("保存游戏")) >> 1, 71 + index * rowHeight, Graphics.TOP | Graphics.LEFT);
        }
    };

    public void drawTabBar(Graphics graphics) {
        // Four equal tabs across the screen, e.g. a 176-pixel-wide screen gives 44-pixel tabs.
        int tabWidth = screenWidth >> 2;
        int tabHeight = 20;
        int width = cursorImage3.getWidth();
        // The tab icon sheet stacks one icon per tab vertically, each a quarter of the sheet's
        // height.
        int iconHeight = cursorImage3.getHeight() >> 2;

        graphics.setClip(0, 0, screenWidth, screenHeight);
        for (int tab = 0; tab < tabNames.length; tab++) {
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
            // Shifting the sheet up by tab * iconHeight lets the clip show only this tab's icon.
            graphics.drawImage(cursorImage3, (tabWidth * tab) + 7, 3 - (tab * iconHeight), Graphics.TOP | Graphics.LEFT);
        }

        // The selected tab also picks which screen fills the area below the bar.
        switch (menuIndex) {
            case 0:
                drawHeroCard(graphics);
                break;
            case 1:
                drawDialogBox(graphics);
                break;
            case 2:
                drawCardScreen(graphics);
                break;
            case 3:
                drawMenu(graphics);
                break;
            default:
                break;
        }
    }

    public void drawIntro(Graphics graphics) {
        // idleTimer counts frames: under 30 shows the first image, under 60 the second, and at
        // exactly 60 the confirm dialog.
        if (idleTimer < 30) {
            graphics.drawImage(introImage1, screenWidth >> 1, screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
        }
        else if (idleTimer < 60){
            graphics.drawImage(introImage2, screenWidth >> 1, screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
        }
        else if (idleTimer == 60) {
            drawConfirmDialog(graphics);
        }
    }

    public void updateLogo() {
        // The count stops at 60 and waits for state 9 or 10 to choose logoPhase. That also keeps
        // the byte counter from overflowing.
        if (idleTimer == 60) {
            if (state == 9) {
                logoPhase = true;
                startTitle();
            }
            else if (state == 10){
                logoPhase = false;
                startTitle();
            }
        }
        else
            idleTimer++;
        resetInput();
    }

    public void startTitle() {
        // The logo loads only once, while the second image reloads on every call. The intro images
        // are dropped once the title is set up.
        if (bgImage3 == null) bgImage3 = GameUtil.loadImage("/logo.png");
        bgImage2 = GameUtil.loadImage("/softstar.png");
        playMusic(1, true);
        nextState = 11;
        introImage1 = null;
        introImage2 = null;
    }

    public void drawLogo(Graphics graphics) {
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.drawImage(bgImage3, screenWidth >> 1, screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
        graphics.setColor(0xffff00);
    }

    public void returnToMenu() {
        // Only leaves for the main menu when state is above 0. Input is reset either way.
        if (state > 0) showMainMenu();
        resetInput();
    }

    public void drawSplash(Graphics graphics) {
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.drawImage(bgImage3, screenWidth >> 1, screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
        // Centres a title menu block 88 wide and 92 tall.
        drawTitleMenu(graphics, (screenWidth - 88) >> 1, (screenHeight - 92) >> 1);
        graphics.drawImage(bgImage2, screenWidth >> 1, screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
    }

    public void drawIcon(Graphics graphics, int x, int y, int dir) {
        // nudge the icon in its direction every fourth tick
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
        // The hand sheet is a row of 16x16 frames, one per direction, so dir also selects the
        // frame.
        drawClippedImage(graphics, x, y, handImage, dir * 16, 0, 16, 16);
    }

    // align 0 draws left to right from x, align 1 draws right-aligned ending at x
    public final void drawNumber(Graphics graphics, int value, int x, int y, int style, int align) {
        if (value == 0) {
            if (align == 0)
                drawDigit(graphics, 0, x, y, style);
            else if (align == 1)
                drawDigit(graphics, 0, x - 6, y, style);
            return;
        }
        if (align == 0) {
            // The digit count picks the starting divisor, e.g. 345 has 3 digits, so the divisor is
            // 100 and the loop draws 3, 4, 5 while the divisor falls 100, 10, 1.
            int length = (new StringBuffer().append("").append(value)).toString().length();

            int divisor = 1;
            for (int k = 1; k < length; k++) divisor *= 10;

            int index = 0;

            // Styles 1 and 2 draw a prefix glyph (cell 10 or 11) first and shift the digits one
            // 6-pixel cell right.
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
            // Draws from the lowest digit leftward, so 345 at x=140 puts 5 at 134, 4 at 128 and 3
            // at 122.
            int pos = 0;
            for (; value > 0; value /= 10) {
                drawDigit(graphics, value % 10, x - (pos + 1) * 6, y, style);
                pos++;
            }
        }
    }

    private void drawDigit(Graphics graphics, int digit, int x, int y, int style) {
        // The digit sheet is a grid of 6x9 cells: the column is the glyph and the row is the
        // style, e.g. digit 7 in style 2 is read from (42, 18).
        drawClippedImage(graphics, x, y, digitSprites, digit * 6, style * 9, 6, 9);
    }

    public void drawStatusIcon(Graphics graphics, int icon, int x, int y) {
        drawClippedImage(graphics, x, y, statusIcons, icon * 16, 0, 16, 16);
    }

    public void drawItemIcon(Graphics graphics, int icon, int x, int y) {
        drawClippedImage(graphics, x, y, hudImage, icon * 16, 0, 16, 16);
    }

    public void drawPanel(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0x000000);
        // The band is 2 * enemyX + 5 pixels tall, centred on halfHeight, so it grows as
        // expandPanel raises enemyX.
        graphics.fillRect(0, halfHeight - enemyX - 2, cachedWidth, 2 * enemyX + 5);
        graphics.setColor(0xffffff);
        graphics.drawLine(0, halfHeight - enemyX, cachedWidth, halfHeight - enemyX);
        graphics.drawLine(0, halfHeight + enemyX, cachedWidth, halfHeight + enemyX);

        // The title appears only once the panel is fully open.
        if (enemyX == enemyY && panelTitle != null) {
            graphics.setColor(0xffffff);
            graphics.drawString(panelTitle, textX, halfHeight - fontHeight / 2, Graphics.TOP | Graphics.HCENTER);
        }
    }

    public void expandPanel() {
        // Opens 2 pixels per call and is clamped to enemyY, so an odd gap overshoots once and is
        // pulled back. Once open, idleTimer rises every fifth blinkTick and at 3 the state moves
        // to 5, so idleTimer must start below 3.
        if (enemyX >= enemyY) {
            enemyX = enemyY;
            if (blinkTick % 5 == 0) idleTimer++;
            if (idleTimer == 3) state = 5;
        }
        else {
            // Input is discarded while the panel is still opening.
            resetInput();
            enemyX += 2;
        }
    }

    public void setMessage(String text, int portrait) {
        try {
            mapIndex = (byte) portrait;

            // Portraits 0 to 5 leave room for the face, with text at x 48 and 124 pixels wide. Any
            // other value uses text at x 8 and 164 pixels wide.
            if ((mapIndex >= 0) && (mapIndex <= 5)) {
                messageX = 48;
                footerY = 124;
            }
            else {
                messageX = 8;
                footerY = 164;
            }

            textLines = loader.wrapText(text, defaultFont, footerY, " ,.?!\n");

            // When the actor's y minus bgmIndex is in the lower half of the screen, the box goes
            // to the top (y 2). Otherwise it sits on the bottom edge.
            if(actors[currentMap].getY() - bgmIndex > screenHeight / 2) levelCounter = 2;
            else levelCounter = screenHeight - iconImage.getHeight() + 2;

            lineTotal = textLines.length;
            lineOffset = 0;

            // 99 is the no-message value that clearMessage also sets.
            if (mapIndex == 99) nextState = 0;
            hudTimer = 5;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void drawMessage(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.drawImage(iconImage, screenWidth, levelCounter, Graphics.TOP | Graphics.RIGHT);
        graphics.setClip(0, levelCounter, 40, 40);
        // The portrait sheet is a row of 40x40 faces, and shifting left by 40 * mapIndex shows
        // face mapIndex under the clip.
        graphics.drawImage(cursorImage, -40 * mapIndex, levelCounter, Graphics.TOP | Graphics.LEFT);

        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0x000000);

        // Two lines are shown per page.
        for (int i = 0; i < 2; i++) {
            if (i + lineOffset < lineTotal)
                graphics.drawString(textLines[lineOffset + i], messageX, levelCounter + 7 + (fontHeight + 1) * i, (Graphics.TOP | Graphics.LEFT));
        }
    }

    public void clearMessage() {
        lineTotal = 0;
        lineOffset = 0;
        textLines = null;
        mapIndex = 99;
    }

    public boolean advanceMessage() {
        if ((state == 5) || (state == 4)) {
            // Pages advance by two only in states 4 and 5. With 5 lines the offsets go 0, 2, 4,
            // then the message is cleared and false is returned. Every other case returns true.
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
        // Starts three glyph widths left of centre so the label stays put as the trailing dots
        // change.
        graphics.drawString(loadingText, (screenWidth >> 1) - chineseCharWidth * 3, screenHeight >> 1, Graphics.TOP | Graphics.LEFT);
    }

    public void animateLoading() {
        // The first matching test wins, so 12 shows no dots even though it is divisible by 3 and
        // 2. The final test is true for every value, making it the fallback.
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
}
