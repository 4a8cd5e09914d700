import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {
    public int state;
    public String[] textLines = null;
    private byte mapWidth;
    private byte mapHeight;
    private Image mapImage = null;
    private Graphics graphics = null;
    private boolean needRedraw = true;
    private byte[][][] mapData;
    public static final int[] colors = {7592276, 5076443, 0, 8834366, 0, 8834366};
    public static Image tileSheet = null;
    public int tileColumns;
    public byte[][] dataGrid;
    public byte[][] dataGrid2;
    public boolean loaded = false;
    public byte selection = -1;
    private static int screenWidth;
    private static int screenHeight;
    public String[][] attackOptions = (String[][]) null;
    public int nextState = 0;
    public byte screenMode;
    public byte subState;
    public byte stepIndex = 0;
    public int frameCounter = 0;
    public int[] damageValues2 = null;
    public int cameraX = 0;
    public int cameraY = 0;
    public int scrollOffset = 0;
    /**
     * Fixed pool of 16 actor slots; empty slots stay null and are skipped when drawing.
     */
    public static Actor[] actors = new Actor[16];
    public static Fighter[] heroes = new Fighter[2];
    /**
     * Slots 0 and 1 hold the heroes and slots 2 to 5 the enemies. A fighter's stats[3] and slot
     * always hold its index here.
     */
    public static Fighter[] fighters = new Fighter[6];
    public int turnCount;
    public byte itemCount = 0;
    public Image panelImage = null;
    public Image frameImage = null;
    public Image cursorImage = null;
    public Image iconImage = null;
    public Image boxImage = null;
    public int textX;
    public int cachedWidth;
    public int keyCode;
    public int menuIndex = 0;
    public byte pendingTarget = -1;
    public byte currentTarget = -1;
    public static final int fontHeight = smallFont.getHeight();
    public GameUtil util = new GameUtil();
    public static int blinkTick = 0;
    public byte equipIndex = 0;
    private SkillSprite motionHero = null;
    private byte enemyCount;
    private byte heroCount;
    private int bufferOffset;
    private int exp;
    public static byte battleState;
    private byte activeFighterId = 0;
    private byte targetId = 0;
    private int attackPhase = 0;
    public boolean canUseSkill = false;
    public int animTime = 0;
    public int[] targetSlots = null;
    public byte selectedId = 0;
    public byte actionType = 0;
    public SkillSprite[] skillEffects = null;
    public boolean showHud = true;
    public int damage = 0;
    public byte comboTimer = 0;
    public boolean showDamage = false;
    public Image backgroundImage = null;
    public Image cardImage = null;
    public Image troughImage = null;
    public Image overlayImage = null;
    public Image[] menuIcons = null;
    /**
     * Screen position for each of the six fighter slots, indexed by stats[3].
     */
    public static final int[][] fighterSlotPos = {{124, 132}, {134, 94}, {55, 98}, {55, 130}, {18, 110}, {18, 139}};
    public byte tipAction = 0;
    public byte menuPage = 0;
    public byte menuCount = 4;
    public String[] battleMenuLabels = {"\u9003\u8dd1", "\u9053\u5177", "\u9b54\u6cd5", "\u653b\u51fb"};
    /**
     * Each entry is an action id; adding 10 marks the entry as disabled.
     */
    public byte[] menuActions = null;
    public byte battlePhase = 0;
    private int hudTimer2;
    public boolean encounterFlag = false;
    /**
     * Extra offset for the overlay drawn at the target, indexed by the active fighter's tier.
     */
    public static final int[][] fighterOffsets = {{-18, 14}, {-18, 14}, {-18, 14}, {-5, -10}, {-18, 14}, {-18, 14}, {-18, 14}};

    // Draws the actors ordered by their y position so that lower ones overlap higher ones.
    public void drawActors(Graphics g) {
        try {
            g.setColor(0);
            g.setClip(0, 0, screenWidth, screenHeight);

            int actorCount = 0;
            // Counted first so the two arrays are sized to exactly the non-null actors.
            for (int i = 0; i < 16; i++) {
                if (actors[i] != null) {
                    actorCount++;
                }
            }

            int[] yPositions = new int[actorCount];
            int[] actorIndices = new int[actorCount];
            int validCount = 0;
            for (int i2 = 0; i2 < 16; i2++) {
                if (actors[i2] != null) {
                    yPositions[validCount] = actors[i2].getY();
                    actorIndices[validCount] = i2;
                    validCount++;
                }
            }

            // Exchange sort in ascending y, so actors lower on screen are drawn later and appear
            // in front.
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
                // Anchor 32|1 is BOTTOM|HCENTER. The +8 and +16 place the sprite's bottom centre
                // on the actor's 16-pixel cell.
                actor.draw(g, actor.getX() + 8 - cameraX, actor.getY() + 16 - cameraY, 32 | 1);
                if (actor.countdown != 0) {
                    motionHero.paint(g, actor.getX() + 8 - cameraX, actor.getY() - cameraY - 6, 32 | 1);
                    // The effect sprite advances only on even blinkTick values, which is half the
                    // paint rate.
                    if (blinkTick % 2 == 0) {
                        motionHero.advanceFrame();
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
            // The map image is rebuilt only when needRedraw is set. Later frames just blit it at
            // the new camera offset.
            if (needRedraw) {
                needRedraw = false;

                // colors is indexed by equipIndex, which must stay in 0..5.
                graphics.setColor(colors[equipIndex]);
                graphics.fillRect(0, 0, mapWidth * 16, mapHeight * 16);

                // Layer 1 is drawn over layer 0. Cells holding 120 are left empty.
                for (int layer = 0; layer < 2; layer++) {
                    for (int y = 0; y < mapHeight; y++) {
                        for (int x = 0; x < mapWidth; x++) {
                            if (mapData[layer][x][y] != 120) {
                                drawClippedImage(
                                    graphics,
                                    x * 16,
                                    y * 16,
                                    tileSheet,
                                    ((mapData[layer][x][y] - 1) % tileColumns) * 16,
                                    ((mapData[layer][x][y] - 1) / tileColumns) * 16,
                                    16, 16);
                            }
                        }
                    }
                }
            }

            g.drawImage(mapImage, -cameraX, -cameraY, 16 | 4);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void prepareBattle() {
        // All battle images are loaded together, keyed on troughImage. releaseTrough clears only
        // that field, which makes the next battle reload the whole set.
        if (troughImage == null) {
            troughImage = GameUtil.loadImage("/trough.png");
            menuIcons = new Image[4];
            menuIcons[3] = GameUtil.loadImage("/f_a.png");
            menuIcons[0] = GameUtil.loadImage("/f_d.png");
            menuIcons[2] = GameUtil.loadImage("/f_s.png");
            menuIcons[1] = GameUtil.loadImage("/f_t.png");
            overlayImage = GameUtil.loadImage("/f_n.png");
        }
        if (pendingTarget >= 0) {
            currentTarget = pendingTarget;
        } else {
            currentTarget = -1;
        }
        try {
            battleState = 0;
            heroCount = 0;
            enemyCount = 0;
            for (int i = 0; i < 2; i++) {
                if (heroes[i] != null) {
                    heroCount++;
                    System.out.println("heroNumheroNum::::::" + heroCount);
                    heroes[i].slot = (byte) i;
                    fighters[i] = heroes[i];
                    fighters[i].stats[3] = (byte) i;
                }
            }
            // With encounterFlag set, the enemies already placed in slots 2 to 5 are kept.
            // Otherwise those slots are cleared and refilled from createEnemies, which must return
            // at most four fighters.
            if (encounterFlag) {
                for (int i = 2; i < 6; i++) {
                    if (fighters[i] != null) {
                        enemyCount++;
                        fighters[i].stats[3] = (byte) i;
                    }
                }
            } else {
                for (int i = 2; i < 6; i++) {
                    fighters[i] = null;
                }
                Fighter[] enemies = createEnemies();
                enemyCount = (byte) enemies.length;
                for (int i = 0; i < enemyCount; i++) {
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
                    // stats[3] must lie in 0..5 because it indexes fighterSlotPos.
                    fighter.setPosition(fighterSlotPos[fighter.stats[3]][0], fighterSlotPos[fighter.stats[3]][1]);
                    fighter.slot = (byte) fighter.stats[3];
                    fighter.initBattle();
                    fighter.flagA = false;
                }
            }
            screenMode = 7;
            // attackPhase is reset to 0 right before the test, so a battle always opens in
            // battleState 16 with a hero to act.
            attackPhase = 0;
            if (attackPhase == 0) {
                battleState = 16;
            } else if (attackPhase == 1) {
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
        int result = -1;
        int heroDown = 0;
        for (int i = 0; i < 2; i++) {
            if (fighters[i] != null && fighters[i].flagB) heroDown++;
        }
        // The enemy check runs after this one, so when both sides are down the result is 0. A side
        // with a count of 0 always matches.
        if (heroDown == heroCount) {
            result = 3;
        }

        int enemyDown = 0;
        for (int i2 = 2; i2 < 6; i2++) {
            if (fighters[i2] != null && fighters[i2].flagB) enemyDown++;
        }
        if (enemyDown == enemyCount) {
            result = 0;
        }
        return (byte) result;
    }

    public void processTurn() {
        System.out.println("curFighterID11::::" + activeFighterId);
        try {
            updateAttackTurn();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // -1 is set by updateAttackTurn once every enemy has acted.
        if (activeFighterId == -1) {
            activeFighterId = nextPlayerSlot((int) activeFighterId);
            battleState = 16;
            return;
        }

        if (activeFighterId < 2) {
            // The default target is the first living enemy in slots 2 to 5. If none is alive,
            // targetId keeps its previous value.
            for (int i = 2; i < 6; i++) {
                if (fighters[i] != null && !fighters[i].flagB) {
                    targetId = (byte) i;
                    break;
                }
            }
            if (hasSkillInRange(activeFighterId)) {
                canUseSkill = true;
            }
            else if (!hasSkillInRange(activeFighterId)) {
                // Negative MP is clamped to 0 before the menu is built.
                if (fighters[activeFighterId].stats[2] <= 0) {
                    fighters[activeFighterId].stats[2] = 0;
                }
                canUseSkill = false;
            }

            fighters[activeFighterId].playWalk();
            setupMenu(fighters[activeFighterId]);
            battleState = 15;
            return;
        }

        // An enemy picks one of the living heroes as its target.
        byte target = 0;
        if (fighters[0] != null && !fighters[0].flagB) {
            target = 5;
        }
        if (fighters[1] != null && !fighters[1].flagB) {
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

        targetId = target;
        fighters[activeFighterId].playWalk();
        battleState = 2;
    }

    public boolean hasSkillInRange(int i) {
        // A fighter with no cards or with stats[2] at 0 or below never has a usable skill.
        if (fighters[i].cardCount > 0 && fighters[i].stats[2] > 0) {
            for (int j = 0; j < fighters[i].cardCount; j++) {
                // skillTable[card][2] is compared by absolute value against stats[2], so a
                // negative entry counts like its positive value.
                if (Math.abs(skillTable[fighters[i].cards[j]][2]) <= fighters[i].stats[2]) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public int countSkillsInRange(int i) {
        int j = 0;
        // The counts come from heroes[i] but the cards come from fighters[i]. prepareBattle makes
        // both the same object for slots 0 and 1, so i must be 0 or 1.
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
     * true checks the heroes (slots 0 and 1), false checks the enemies (slots 2 to 5). Null slots
     * are ignored and downed fighters count as acted, so an empty side returns true.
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
                if (!fighters[i].flagB && !fighters[i].flagA) {
                    return false;
                }
            }
        }
        return true;
    }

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
            // Downed fighters keep flagA, so they stay counted as acted.
            if (fighters[i] != null && !fighters[i].flagB) {
                fighters[i].flagA = false;
            }
        }
    }

    public void updateAttackTurn() {
        for (int i = 0; i < 6; i++) {
            if (fighters[i] != null) {
                System.out.println("fighter_Roles[" + i + "].isAttack::::" + fighters[i].flagA);
            }
        }
        // Java keeps the sign in %, so a negative activeFighterId gives a negative startSlot.
        // processTurn replaces the -1 value before the next call.
        int startSlot = activeFighterId % 6;
        System.out.println("isWhoAttack:::::" + attackPhase);
        switch (attackPhase) {
            case 0:
                // Every hero has acted or is down, so the turn passes to the enemy side starting
                // at slot 2. The heroes' flags are cleared for their next round.
                if (allTeamActed(true)) {
                    attackPhase = 1;
                    activeFighterId = 2;
                    int i2 = activeFighterId;
                    while (i2 < 6) {
                        if (fighters[i2] == null || fighters[i2].flagB) {
                            // Post-increment: i2 takes the old value, so the scan runs one step
                            // behind activeFighterId.
                            i2 = activeFighterId++ % 6;
                            continue;
                        }
                        Fighter fighter = fighters[i2];
                        if (!fighter.flagA) {
                            activeFighterId = (byte) i2;
                            fighter.flagA = true;
                        }
                        break;
                    }
                    resetActed(true);
                    return;
                }
                else {
                    // Walks slots 0 and 1 with wrap-around, starting from the current one.
                    // allTeamActed(true) was false, so a living hero without flagA remains. The
                    // loop body never runs when startSlot is 2 or more.
                    for (int i4 = startSlot; i4 < 2; i4 = startSlot++ % 2) {
                        if (fighters[i4] != null && !fighters[i4].flagB) {
                            Fighter fighter2 = fighters[i4];
                            if (!fighter2.flagA) {
                                activeFighterId = (byte) i4;
                                fighter2.flagA = true;
                                return;
                            }
                        }
                    }
                    return;
                }
            case 1:
                if (allTeamActed(false)) {
                    // The enemy round is over. -1 tells processTurn to pick the next hero with
                    // nextPlayerSlot.
                    attackPhase = 0;
                    activeFighterId = -1;
                    resetActed(false);
                    return;
                } else {
                    for (int i5 = startSlot; i5 < 6; i5 = startSlot++ % 6) {
                        // Marks downed enemies as acted so allTeamActed can finish the round even
                        // though they never take a turn.
                        if (fighters[i5] != null && fighters[i5].flagB) {
                            fighters[i5].flagA = true;
                        }
                        if (fighters[i5] != null && !fighters[i5].flagB) {
                            Fighter fighter3 = fighters[i5];
                            if (!fighter3.flagA) {
                                activeFighterId = (byte) i5;
                                fighter3.flagA = true;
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

    public void paintGame(Graphics g) {
        clearScreen(g);
        g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i <= 5; i++) {
            if (fighters[i] != null && !fighters[i].flagB) {
                fighters[i].drawBody(g);
            }
        }

        // In phase 4 the overlay is shifted by fighterOffsets for the attacker's tier. In phase 1
        // it sits on the target unshifted.
        if (battlePhase == 4) {
            fighters[activeFighterId].drawOverlay(g, fighters[targetId].posX + fighterOffsets[fighters[activeFighterId].tier][0], fighters[targetId].posY + fighterOffsets[fighters[activeFighterId].tier][1], 20);
        }
        if (battlePhase == 1) {
            fighters[activeFighterId].drawOverlay(g, fighters[targetId].posX, fighters[targetId].posY, 20);
        }
        paintStatusBars(g);
        if (showHud) {
            paintPrompt(g);
        }
        switch (battleState) {
            case 1:
                g.setColor(65535);
                drawIcon(g, fighters[targetId].posX + 5, fighters[targetId].posY - 16, 2);
                drawNumber(g, fighters[targetId].stats[1], fighters[targetId].posX - 5, fighters[targetId].posY - 18, 0, 0);
                break;
            case 5:
                drawNumber(g, damage, fighters[targetId].posX, fighters[targetId].posY - 9 - animTime, comboTimer, 0);
                break;
            case 7:
                drawConfirmDialog(g, "\u662f\u5426\u9000\u51fa\u6e38\u620f?", true);
                break;
            case 10:
                drawIcon(g, fighters[targetId].posX + 5, fighters[targetId].posY - 16, 2);
                break;
            case 12:
                // targetSlots and skillEffects are parallel, and entry i of both belongs to the
                // same target.
                for (int i = 0; i < targetSlots.length; i++) {
                    Fighter fighterTarget = fighters[targetSlots[i]];
                    if (fighterTarget != null && !fighterTarget.flagB) {
                        if (showDamage) {
                            drawNumber(g, damage, fighterTarget.posX, fighterTarget.posY - 9 - animTime, comboTimer, 0);
                        }
                        System.out.println("(paint)---SkillSprite[" + i + "].curFrame:::::" + skillEffects[i].frameIndex + "flag =" + skillEffects[i].moving);
                        skillEffects[i].paint(g, fighterTarget.posX + 2, fighterTarget.posY + 30, 36);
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
                paintMenu(g);
                break;
            case 16:
                drawIcon(g, fighters[activeFighterId].posX + 5, fighters[activeFighterId].posY - 16, 2);
                break;
            default:
                break;
        }
    }

    public void enableHud() {
        showHud = true;
    }

    public void disableHud() {
        showHud = false;
    }

    // Draws the hint line at the top of the screen for the current battle state.
    public void paintPrompt(Graphics g) {
        String prompt = null;
        switch (battleState) {
            case 1:
                prompt = fighters[activeFighterId].name + "\u9009\u62e9\u653b\u51fb\u5bf9\u8c61";
                break;
            case 10:
                // actionType 0 or 2 shows the skill name and 4 shows the item name. Any other type
                // shows no prompt.
                if (actionType != 0 && actionType != 2) {
                    if (actionType == 4) {
                        prompt = "\u9009\u62e9" + itemTexts[selectedId][0] + "\u7684\u4f7f\u7528\u5bf9\u8c61";
                    }
                    break;
                }
                prompt = "\u9009\u62e9" + skillTexts[selectedId][0] + "\u7684\u4f7f\u7528\u5bf9\u8c61";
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
            // The black band starts at y 33 and is fontHeight+6 tall, with white lines just inside
            // its top and bottom edges.
            g.fillRect(0, 33, cachedWidth, fontHeight + 6);
            g.setColor(0xFFFFFF);
            g.drawLine(0, 34, cachedWidth, 34);
            g.drawLine(0, 33 + fontHeight + 5, cachedWidth, 33 + fontHeight + 5);
            g.setColor(0xFFFFFF);
            // Anchor 17 is TOP|HCENTER, so textX is the centre of the text.
            g.drawString(prompt, textX, 36, 17);
        }
    }

    public void showMessage(int i, String msg) {
        tipAction = (byte) i;
        setText(msg);
        battleState = 14;
    }

    public void resolveAction() {
        expandPanel();
        // The follow-up chosen by showMessage runs only when state is 5.
        if (state == 5) {
            clearText();
            switch (tipAction) {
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
        int offsetX = 0;
        int baseY = screenHeight - 20;

        if (heroes[0] != null && !heroes[0].flagB) {
            drawSlot(g, 0, 0, screenHeight, 1);
            // Rows 16 and 24 of the trough image are the empty bars. Rows 0 and 8 are the fills
            // drawn on top.
            drawClippedImage(g, offsetX + 40, baseY + 4, troughImage, 0, 16, 48, 8);
            // Bar width is current*48/max, so a value of 30 out of 120 fills 12 of 48 pixels.
            // stats[12] and stats[13] must be nonzero. A current value above max draws past 48
            // pixels, because nothing clamps it.
            drawClippedImage(g, offsetX + 40, baseY + 4, troughImage, 0, 0, heroes[0].stats[1] * 48 / heroes[0].stats[12], 8);
            drawClippedImage(g, offsetX + 40, baseY + 12, troughImage, 0, 24, 48, 8);
            drawClippedImage(g, offsetX + 40, baseY + 12, troughImage, 0, 8, heroes[0].stats[2] * 48 / heroes[0].stats[13], 8);
            drawNumber(g, heroes[0].stats[1], offsetX + 40, baseY - 10, 0, 0);
            drawNumber(g, heroes[0].stats[2], offsetX + 88, baseY - 10, 1, 1);
            g.setColor(0xFF0000);
        }

        int halfWidth = screenWidth >> 1;
        if (heroes[1] != null && !heroes[1].flagB) {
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
    public void setupMenu(Fighter fighter) {
        menuActions = new byte[4];
        // The last entry is always enabled. Entries 0 to 2 get their id plus 10 when unavailable,
        // and entry 0 is disabled whenever encounterFlag is set.
        menuActions[3] = 3;
        int aliveAllies = 0;
        for (int i = 0; i < 2; i++) {
            if (fighters[i] != null && !fighters[i].flagB) {
                aliveAllies++;
            }
        }
        if (fighter.cardCount > 0 && canUseSkill) {
            menuActions[2] = 2;
        } else {
            menuActions[2] = 12;
        }
        if (itemCount > 0) {
            menuActions[1] = 1;
        }
        else {
            menuActions[1] = 11;
        }
        if (!encounterFlag) {
            menuActions[0] = 0;
        } else {
            menuActions[0] = 10;
        }
        // The cursor starts on entry 3, which is drawn leftmost.
        menuIndex = 3;
        menuCount = 4;
        menuPage = 0;
        battleState = 15;
    }

    public void paintMenu(Graphics g) {
        for (int i = 0; i < menuCount; i++) {
            // Anchor 24 is TOP|RIGHT. Slots run from the right edge leftward in 22-pixel steps, so
            // a higher index sits further left.
            g.drawImage(cardImage, screenWidth - 7 - i * 22, 2, 24);
        }
        if (menuPage == 0) {
            for (int i = 0; i < 4; i++) {
                g.drawImage(menuIcons[i], screenWidth - 9 - i * 22, 4, 24);
                if (menuActions[i] >= 10) {
                    g.drawImage(overlayImage, screenWidth - 9 - i * 22, 4, 24);
                }
            }
        } else if (menuPage == 1) {
            for (int i = 0; i < menuCount; i++) {
                drawItemIcon(g, menuActions[i], screenWidth - 25 - i * 22, 4);
            }
        } else if (menuPage == 2) {
            for (int i = 0; i < menuCount; i++) {
                drawStatusIcon(g, menuActions[i], screenWidth - 25 - i * 22, 4);
            }
        }
        // The cursor's x follows menuIndex with the same 22-pixel step as the slots.
        g.drawImage(cursorImage, screenWidth - menuIndex * 22, 17, 24);
    }
}
