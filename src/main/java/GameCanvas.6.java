import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {
    public int state;
    private byte delayTime;
    private Graphics graphics = null;
    private boolean needRedraw = true;
    private byte[][][] mapLayers;
    public static final int[] colors = {7592276, 5076443, 0, 8834366, 0, 8834366};
    public byte defaultDelay = 20;
    public byte[][] byteTable;
    public byte[][] byteGrid;
    public byte[] byteSlots = new byte[2];
    public boolean loaded = false;
    public byte selectedIndex = -1;
    private static int screenWidth;
    public String[][] textTable = null;
    public byte nextState;
    public byte auxState;
    public byte pageIndex = 0;
    public int conut = 0;
    public int[] valueList = null;
    public static Actor[] actors = new Actor[16];
    public static Fighter[] hero_Roles = new Fighter[2];
    public static Fighter[] fighter_Roles = new Fighter[6];
    public int tickValue;
    public byte enemesCount = 0;
    public byte[][] moves = null;
    public Image iconImage = null;
    public Image bgImg = null;
    public Image panelImage = null;
    public Image menuImage = null;
    public Image cursorImage = null;
    public byte playState = 0;
    public Image faceImage = null;
    public Image arrowImage = null;
    public int cursorByte = 0;
    public byte choiceIndex = -1;
    public GameUtil gameUtil = new GameUtil();
    public static int blinkTick = 0;
    public static byte battleState;
    private byte activeFighterId = 0;
    private byte targetId = 0;
    public int animTime = 0;
    public byte escape = -1;//0: 逃跑成功 1: 逃跑失败 -1:不显示
    /**
     * -1 until a battle ends, 0 won, 1 drop message, 2 experience message, 3 lost.
     */
    public byte battle_End = -1;
    /**
     * Slot whose reward message is shown: 2..5 for enemy drops, 0 and 1 for hero experience.
     */
    public int item_b = 3;
    public byte articleID = 0;
    public int[] damageValues = null;
    public byte hitFlag = 0;
    public byte actionType = 0;
    public int[][] hitFrame = null;
    public Sprite[] skillSprite = null;
    public int damage = 0;
    /**
     * Home position for each of the six fighter slots.
     */
    public static final int[][] characterBX = {
            {124, 132},
            {134, 94},
            {55, 98},
            {55, 130},
            {18, 110},
            {18, 139},
    };
    public byte basisT = 0;
    public byte attackCount = 4;
    public byte[] actionQueue = null;
    public byte battlePhase = 0;
    public byte eventType2 = -1;
    public boolean encounterFlag = false;
    private byte[] endScript = null;
    /**
     * One row per hitFlag value, copied into hitFrame by applyHit.
     */
    public static final short[][] pageT = {
            {50, 0, 0, 0, 0},
            {0, 100, 0, 0, 0},
            {200, 200, 0, 0, 0},
            {300, 300, 0, 0, 0},
            {0, 0, 5, 0, 0},
            {0, 0, 0, 5, 0},
            {0, 0, 0, 0, 5},
    };
    /**
     * Overlay offset from the target, indexed by the attacker's tier.
     */
    public static final int[][] characterPOS = {
            {-18, 14},
            {-18, 14},
            {-18, 14},
            {-5, -10},
            {-18, 14},
            {-18, 14},
            {-18, 14},
    };

    public void updateMenu() {
        if (state == 6) {
            cursorByte = (cursorByte + 1) % attackCount;
        } else if (state == 8) {
            // Adding attackCount before subtracting keeps the left operand non-negative, because
            // Java's % would give -1 for 0 - 1. With 4 entries, stepping back from 0 lands on 3.
            cursorByte = (cursorByte + attackCount - 1) % attackCount;
        } else if (state == 5) {
            // Entries of 10 and above are not acted on from the top menu.
            if (basisT == 0 && actionQueue[cursorByte] < 10) {
                switch (cursorByte) {
                    case 0:// 逃跑
                        // Only a roll below 1 fails the escape.
                        if (GameUtil.randomRange(0, 4) >= 1) {
                            setText("逃跑成功");
                            escape = 0;
                        } else {
                            escape = 1;
                            setText("逃跑失败");
                        }
                        battleState = 17;
                        break;

                    case 1:
                        // One entry per enemy, filled from the first column of moves. The cursor
                        // starts on the last entry.
                        attackCount = enemesCount;
                        actionQueue = new byte[attackCount];
                        for (int i = 0; i < enemesCount; i++) {
                            actionQueue[i] = moves[i][0];
                        }
                        basisT = 2;
                        cursorByte = attackCount - 1;
                        System.out.println("##########curMenuIndex:::" + cursorByte);
                        break;

                    case 2:
                        // The array is sized by countSkillsInRange, so that count must match the
                        // filter below or the fill runs past the end.
                        attackCount = (byte) countSkillsInRange(activeFighterId);
                        if (attackCount > 0) {
                            int skillNumber = 0;
                            actionQueue = new byte[attackCount];
                            for (int i = 0; i < hero_Roles[activeFighterId].skillsCount; i++) {
                                // A skill is listed when the absolute value of its enemyTable
                                // column 2 entry does not exceed attribute[2].
                                int ranking = Math.abs(enemyTable[fighter_Roles[activeFighterId].skillsCode[i]][2]);
                                if (ranking <= hero_Roles[activeFighterId].attribute[2]) {
                                    actionQueue[skillNumber] = hero_Roles[activeFighterId].skillsCode[i];
                                    skillNumber++;
                                }
                            }
                        }
                        cursorByte = attackCount - 1;
                        basisT = 1;// 技能攻击
                        break;

                    case 3:
                        battleState = 1;
                        break;

                    default:
                        break;
                }
            } else if (basisT == 1) {
                // basisT 1 confirms a skill and basisT 2 an entry from the moves list. Either way
                // the menu returns to its top level.
                applyHit(0, actionQueue[cursorByte]);
                basisT = 0;
            } else if (basisT == 2) {
                applyHit(1, actionQueue[cursorByte]);
                basisT = 0;
            }
        } else if (state == 10 && (basisT == 1 || basisT == 2)) {
            // Backing out of a sub-list rebuilds the top menu for the active hero.
            setupMenu(hero_Roles[activeFighterId]);
        }
        resetInput();
    }

    public void updateState3() {
        switch (battleState) {
            case 1: // 选择攻击目标
                if (blinkTick % 2 == 0) {
                    fighter_Roles[activeFighterId].advanceBodyFrame();
                }
                switch (state) {
                    case 2:
                        targetId = prevEnemySlot(targetId);
                        break;
                    case 4:
                        targetId = nextPlayerSlot2(targetId);
                        break;
                    case 5:
                        startAttack(true);
                        break;
                    case 6:
                        targetId = nextPlayerSlot2(targetId);
                        break;
                    case 8:
                        targetId = prevEnemySlot(targetId);
                        break;
                    case 10:
                        setupMenu(hero_Roles[activeFighterId]);
                        break;
                    default:
                        break;
                }
                break;

            case 2:
                startAttack(false);
                break;

            case 5:
                updateAttack();
                break;

            case 6:
                settleBattle();
                break;

            case 7:
                if (state == 9) {
                    closeBubble();
                    refreshScreen();
                    break;
                }
                if (state == 10) {
                    setupMenu(hero_Roles[activeFighterId]);
                }
                break;

            case 9:
                processAttack();
                break;

            case 10:
                // While a target is being chosen, actionTypes 2 and 4 move through
                // findAliveFighter and actionType 0 through enemy slots. With states 4 or 8, the
                // other action types run immediately.
                if (state != 2 && state != 6) {
                    if (state != 4 && state != 8) {
                        if (state == 5) {
                            runAction();
                        } else if (state == 10) {
                            setupMenu(hero_Roles[activeFighterId]);
                            targetId = nextPlayerSlot2(1);
                        }
                    } else if (actionType != 2 && actionType != 4) {
                        if (actionType == 0) {
                            targetId = nextPlayerSlot2(targetId);
                        } else {
                            runAction();
                        }
                    } else {
                        targetId = findAliveFighter(targetId, true);
                    }
                } else if (actionType != 2 && actionType != 4) {
                    if (actionType == 0) {
                        targetId = prevEnemySlot(targetId);
                    }
                } else {
                    targetId = findAliveFighter(targetId, false);
                }
                resetInput();
                break;

            case 11:
            // State 11 plays the caster's animation and 12 the effect on targets. Both end by
            // handing on to processAttack.
            case 12:
                updateAnimation();
                break;

            case 13: // 战斗结束
                expandPanel();
                // Each state 5 confirm advances one message of the win or loss sequence.
                if (state == 5) {
                    clearText();
                    switch (battle_End) {
                        case 0:
                            item_b = 2;
                            battle_End = 1;
                            showRewards();
                            break;

                        case 1: // 得礼品
                            System.out.println("###########articleID:::::" + articleID);
                            // articleID 0..6 adds a unit and 7..20 an item. Other values grant
                            // nothing.
                            if (articleID >= 0 && articleID <= 6) {
                                addUnit(articleID, 1);
                            } else if (articleID >= 7 && articleID <= 20) {
                                addItem(articleID, 1);
                            }
                            item_b++;
                            showRewards();
                            break;

                        case 2: // 升级
                            upgradeFighter(item_b);
                            item_b++;
                            showRewards();
                            break;

                        case 3: // 主角重生
                            needRedraw = true;
                            nextState = 3;
                            for (int i = 0; i < 2; i++) {
                                if (hero_Roles[i] != null) {
                                    // Fighters marked flagB come back with attribute[1] and
                                    // attribute[2] set to their maxima before the defeat script or
                                    // game over.
                                    if (hero_Roles[i].flagB) {
                                        hero_Roles[i].flagB = false;
                                        hero_Roles[i].attribute[1] = hero_Roles[i].attribute[12];
                                        hero_Roles[i].attribute[2] = hero_Roles[i].attribute[13];
                                    }

                                }
                            }
                            if (encounterFlag) {
                                // Scripted encounters use endScript[1] on defeat and endScript[0]
                                // when resetBattle closes the battle.
                                seekScript(endScript[1]);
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
                updateRoleInfo();
                break;

            case 15: // 菜单
                if (blinkTick % 2 == 0) {
                    fighter_Roles[activeFighterId].advanceBodyFrame();
                }
                updateMenu();
                break;

            case 16:
                switch (state) {
                    case 2:
                        activeFighterId = prevPlayerSlot(activeFighterId);
                        break;
                    case 4:
                        activeFighterId = nextPlayerSlot(activeFighterId);
                        break;
                    case 5:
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
                if (state == 5) {
                    clearText();
                    // Success leaves the battle, while failure passes the turn on through
                    // settleBattle.
                    if (escape == 0) {
                        resetBattle();
                    } else if (escape == 1) {
                        battleState = 6;
                    }
                    escape = -1;
                }
                break;

            default:
                break;
        }

        resetInput();
    }

    public byte nextPlayerSlot2(int fighterSlot) {
        while (true) {
            // Walks forward through slots 2..5 only: 5 wraps to 0, which is bumped to 2. The loop
            // only returns once one of those slots holds a fighter without flagB.
            fighterSlot = (fighterSlot + 1) % 6;
            if (fighterSlot < 2)
                fighterSlot = 2;
            if (fighter_Roles[fighterSlot] != null && !fighter_Roles[fighterSlot].flagB) {
                return (byte) fighterSlot;
            }
        }
    }

    public byte prevEnemySlot(int fighterSlot) {
        while (true) {
            // Adding 5 is one step back modulo 6, and landing on 1 jumps to 5. So a start in 2..5
            // stays in 2..5, with 2 going to 5. It returns only when such a slot holds a fighter
            // without flagB.
            fighterSlot = (fighterSlot + 5) % 6;
            if (fighterSlot == 1)
                fighterSlot = 5;
            if (fighter_Roles[fighterSlot] != null && !fighter_Roles[fighterSlot].flagB) {
                return (byte) fighterSlot;
            }
        }
    }

    public byte nextPlayerSlot(int fighterSlot) {
        while (true) {
            // From 0 this gives 1, and from 1 it gives 2, which %2 turns into 0. So it alternates
            // between slots 0 and 1 and returns only when one of them holds a fighter without
            // flagB.
            fighterSlot = (fighterSlot + 1) % 6;
            if (fighterSlot >= 2)
                fighterSlot %= 2;
            if (fighter_Roles[fighterSlot] != null && !fighter_Roles[fighterSlot].flagB) {
                return (byte) fighterSlot;
            }
        }
    }

    public byte prevPlayerSlot(int fighterSlot) {
        while (true) {
            // Any step result other than 0 becomes 1, so 1 goes to 0 and 0 goes to 1. This toggles
            // between slots 0 and 1.
            fighterSlot = (fighterSlot + 5) % 6;
            if (fighterSlot != 0) {
                fighterSlot = 1;
            }
            if (fighter_Roles[fighterSlot] != null && !fighter_Roles[fighterSlot].flagB) {
                return (byte) fighterSlot;
            }
        }
    }

    public void updateAttack() {
        Fighter attacker = fighter_Roles[activeFighterId];
        Fighter target = fighter_Roles[targetId];

        // Animations advance only on even blinkTick values, which is half the tick rate.
        if (blinkTick % 2 == 0) {
            if (!attacker.isBodyDone()) {
                attacker.advanceBodyFrame();
            }

            // Once the body animation has finished, the attacker is snapped back to its
            // characterBX home. The row comes from slotD for kind 0 and from attribute[3]
            // otherwise.
            if (attacker.isBodyDone()) {
                if (attacker.kind == 0) {
                    attacker.setPosition(characterBX[attacker.slotD][0],
                            characterBX[attacker.slotD][1]);
                } else {
                    // 敌方位置
                    attacker.setPosition(characterBX[attacker.attribute[3]][0],
                            characterBX[attacker.attribute[3]][1]);
                }
            }

            if (!target.isBodyDone()) {
                target.advanceBodyFrame();
            }

            // The overlay only steps in phases 1 and 4, the waiting phases that follow its reset.
            if ((battlePhase == 4 || battlePhase == 1) && !attacker.isOverlayDone()) {
                attacker.advanceOverlayFrame();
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
                if (attacker.isOverlayDone() && target.isBodyDone() && animTime > 8) {
                    battlePhase = 2;
                }
                break;

            case 2:
                attacker.refresh();
                target.refresh();

                // Damage lands only after both animations finish and more than 8 ticks have
                // passed. settleBattle then decides who has fallen.
                target.attribute[1] -= damage;
                battleState = 6;
                break;

            case 3:
                if (attacker.isBodyDone()) {
                    attacker.resetOverlay();
                    // The overlay sits on the target, shifted by the characterPOS row for the
                    // attacker's tier.
                    attacker.setOverlayPosition
                            (fighter_Roles[targetId].posX + characterPOS[fighter_Roles[activeFighterId].tier][0],
                                    fighter_Roles[targetId].posY + characterPOS[fighter_Roles[activeFighterId].tier][1]);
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

                target.attribute[1] -= damage;
                battleState = 6;
                break;

            default:
                break;
        }
    }

    public void updateAnimation() {
        if (blinkTick % 2 == 0) {
            Fighter fighter = null;
            if (battleState == 11) {
                // 角色的移动和攻击
                fighter = fighter_Roles[activeFighterId];
                if (!fighter.isBodyDone()) {
                    fighter.advanceBodyFrame();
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
                // damageValues holds fighter slot indexes, and empty or flagB slots are skipped.
                for (int i = 0; i < damageValues.length; i++) {
                    fighter = fighter_Roles[damageValues[i]];
                    if (fighter == null || fighter.flagB) {
                        continue;
                    }

                    fighter.advanceBodyFrame();
                    if (fighter.isBodyDone()) {
                        fighter.refresh();
                    }
                }

                if (skillSprite != null) {
                    for (int i = 0; i < skillSprite.length; i++) {
                        if (!skillSprite[i].isLastFrame()) {
                            skillSprite[i].advanceFrame();
                            System.out.println("SkillSprite[" + i + "].curFrame:::::" + skillSprite[i].frameIndex);
                        }
                    }
                }

                // skillSprite must hold at least one sprite here. The length of its first piece
                // list sets how many ticks the effect lasts before processAttack takes over in
                // state 9.
                if (animTime >= skillSprite[0].pieces[0].length) {
                    animTime = 0;
                    battleState = 9;
                }

                animTime++;
            }
        }
    }

    public void settleBattle() {
        int heroExp = 0;
        for (int i = 0; i < 6; i++) {
            if (fighter_Roles[i] != null && !fighter_Roles[i].flagB) {
                System.out.println("fighter_Roles[" + i + "].attribute[HP]:::::" + fighter_Roles[i].attribute[1]);
                if (fighter_Roles[i].attribute[1] <= 0) {
                    fighter_Roles[i].flagB = true;

                    if (i >= 2) {
                        // Four points per level the enemy has over the active fighter, floored at
                        // 1. Enemy level 7 against level 5 gives 8, shared as 4 and 3 because
                        // integer division truncates 4.8 and 3.2.
                        heroExp = (fighter_Roles[i].attribute[4]
                                - fighter_Roles[activeFighterId].attribute[4]) * 4;
                        if (heroExp <= 0) {
                            heroExp = 1;
                        }

                        // 两名英雄分得经验，各占60%和40%
                        if (!fighter_Roles[activeFighterId].flagB) {
                            fighter_Roles[activeFighterId].slotA4 += (heroExp * 60) / 100;
                        } else {
                            // A fighter already marked flagB loses its share and any experience
                            // pending from this battle.
                            fighter_Roles[activeFighterId].slotA4 = 0;
                        }

                        if (!fighter_Roles[(activeFighterId + 1) % 2].flagB) {
                            fighter_Roles[(activeFighterId + 1) % 2].slotA4 += (heroExp * 40) / 100;
                        } else {
                            fighter_Roles[(activeFighterId + 1) % 2].slotA4 = 0;
                        }
                    }
                }
            }
        }

        byte b = checkTeamState();
        // Results 0 and 3 end the battle, and 0 is treated as a win by endBattle. Any other result
        // moves on to the next turn.
        if (b == 0 || b == 3) {
            endBattle(b);
        } else {
            processTurn();
        }

    }

    public void endBattle(byte result) {
        battle_End = result;
        if (battle_End == 0) {
            playMusic(6, false);
            setText("战斗胜利");
        } else {
            playMusic(7, false);
            setText("战斗失败");
        }
        battleState = 13;
    }

    public void showRewards() {
        try {
            boolean needSend = false;

            // item_b walks enemy slots 2..5 for drops, and reaching 6 switches to the experience
            // pass over slots 0 and 1. When that pass carries item_b back to 2, battle_End is 2
            // and the battle is closed through resetBattle.
            if (item_b == 6) { // 升级
                battle_End = 2;
                item_b = 0;
            }

            if (item_b >= 2) {
                // 得礼品
                if (battle_End == 2) {
                    resetBattle();
                }
                battle_End = 1;// 得礼品

                if (fighter_Roles[item_b] != null) {
                    articleID = randomHeroStat(fighter_Roles[item_b].tier);
                    if (articleID >= 0) {
                        setText("获得" + items[articleID][0]);
                    } else {
                        needSend = true;
                    }
                } else {
                    needSend = true;
                }
            } else { // 升级
                battle_End = 2;
                if (fighter_Roles[item_b] != null) {
                    // Above level 40 the pending experience is dropped, so the message reports 0.
                    if (fighter_Roles[item_b].attribute[4] > 40)
                        fighter_Roles[item_b].slotA4 = 0;
                    String msg = fighter_Roles[item_b].name + "获得" + fighter_Roles[item_b].slotA4 +
                            "点经验";
                    // This is the same threshold upgradeFighter uses: at level 5, attribute[16]
                    // plus pending experience must reach 500.
                    if (fighter_Roles[item_b].attribute[16] + fighter_Roles[item_b].slotA4 >= fighter_Roles[item_b].attribute[4] * 100) {
                        msg += "升级";
                    }
                    setText(msg);
                } else {
                    needSend = true;
                }
            }
            // Empty slots and rolls with no drop move straight to the next index, so each confirm
            // shows the next real message.
            if (needSend) {
                item_b++;
                showRewards();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void resetBattle() {
        clearMusic();
        needRedraw = true;
        nextState = 3;
        // Slots 0 and 1 keep their heroes with pending experience cleared, and enemy slots 2..5
        // are emptied.
        for (int i = 0; i < 6; i++) {
            if (i < 2) {
                if (hero_Roles[i] != null) {
                    hero_Roles[i].slotA4 = 0;
                    if (hero_Roles[i].flagB) {
                        hero_Roles[i].flagB = false;
                        hero_Roles[i].attribute[1] = hero_Roles[i].attribute[12];
                        hero_Roles[i].attribute[2] = hero_Roles[i].attribute[13];
                    }

                }
            } else {
                fighter_Roles[i] = null;
            }
        }
        if (encounterFlag) {
            seekScript(endScript[0]);
        } else {
            // The music saved in choiceIndex is restored once, then cleared so it is not
            // restarted.
            if (choiceIndex >= 0) {
                playMusic(choiceIndex, true);
                choiceIndex = -1;
            }
        }
    }

    public void upgradeFighter(int index) {
        // Only indexes 0 and 1 can level up, so indexes 2 and above are ignored.
        if (index >= 2) {
            return;
        }
        Fighter fighter = hero_Roles[index];
        if (fighter != null) {
            // One level per call, and the surplus is carried over: 480 stored plus 30 pending at
            // level 5 leaves 10 toward the next level.
            if (fighter.attribute[16] + fighter.slotA4 >= fighter.attribute[4] * 100) {
                if (fighter.attribute[4] < 40) {
                    // Growth depends on attribute[0]. Type 0 gains more attribute[12] and
                    // attribute[5], type 1 more attribute[13] and attribute[7]. In both cases
                    // attribute[1] and attribute[2] are refilled to the new maxima.
                    if (fighter.attribute[0] == 0) {
                        fighter.attribute[16] = fighter.attribute[16] + fighter.slotA4 - fighter.attribute[4] * 100;
                        fighter.attribute[4]++;

                        System.out.println("B_upGrade::fighter[0].attribute[MHP]::::" + fighter.attribute[12]);
                        fighter.attribute[12] += 15;
                        System.out.println("A_upGrade::fighter[0].attribute[MHP]::::" + fighter.attribute[12]);

                        fighter.attribute[1] = fighter.attribute[12];

                        fighter.attribute[13] += 10;
                        fighter.attribute[2] = fighter.attribute[13];

                        fighter.attribute[5] += 2;
                        fighter.attribute[6]++;
                        fighter.attribute[7]++;
                    } else if (fighter.attribute[0] == 1) {
                        fighter.attribute[16] = fighter.attribute[16] + fighter.slotA4 - fighter.attribute[4] * 100;
                        fighter.attribute[4]++;

                        System.out.println("B_upGrade::fighter[1].attribute[MHP]::::" + fighter.attribute[12]);
                        fighter.attribute[12] += 10;
                        System.out.println("A_upGrade::fighter[1].attribute[MHP]::::" + fighter.attribute[12]);

                        fighter.attribute[1] = fighter.attribute[12];

                        fighter.attribute[13] += 15;
                        fighter.attribute[2] = fighter.attribute[13];

                        fighter.attribute[5]++;
                        fighter.attribute[6]++;
                        fighter.attribute[7] += 2;
                    }
                } else {
                    // At level 40 the stored experience is pinned at 4000 instead of growing.
                    fighter.attribute[16] = fighter.attribute[4] * 100;
                }
            } else {
                fighter.attribute[16] += fighter.slotA4;
            }

            fighter.clampStats();
        }
    }

    public void startAttack(boolean playerAttack) {
        int damageValue = 0;
        Fighter attacker = fighter_Roles[activeFighterId];
        Fighter target = fighter_Roles[targetId];

        if (playerAttack) {
            // A roll below 1 skips the attribute[5] minus defence term and deals attribute[8]
            // alone. Otherwise, for example, 12 + 3 - 10 gives 5. Damage never falls below 1.
            int r = GameUtil.randomRange(0, 4);
            if (r >= 1) {
                damageValue = attacker.attribute[5] + attacker.attribute[8] - target.attribute[6];
            } else if (r <= 0) {
                damageValue = attacker.attribute[8];
            }
            if (damageValue <= 0) {
                damageValue = 1;
            }
        } else {
            int r = GameUtil.randomRange(0, 4);
            if (r >= 1) {
                damageValue = attacker.attribute[5] + attacker.attribute[8] - target.attribute[6];
            } else if (r <= 0) {
                damageValue = attacker.attribute[8];
            }
            if (damageValue <= 0) {
                damageValue = 1;
            }
        }

        setPendingAction(true, damageValue, 0);
        // 攻击位置与被攻击者一致
        if (attacker.kind == 0) {
            attacker.setPosition(target.posX + 25, target.posY);
        } else {
            attacker.setPosition(target.posX - 25, target.posY);
        }
        attacker.playHit();
        // Kind 0 runs phases 0 to 2 of updateAttack, and all other kinds run 3 to 5.
        battlePhase = attacker.kind == 0 ? (byte) 0 : (byte) 3;
        battleState = 5; // 进入攻击状态
    }

    public void applyHit(int behaviour, int code) {
        Fighter attacker = fighter_Roles[activeFighterId];
        eventType2 = (byte) behaviour;
        hitFlag = (byte) code;
        if (behaviour == 1) {
            // pageT has seven rows, so code must be 0..6 on this path. Copying the values means
            // later writes to hitFrame leave the table unchanged.
            hitFrame = new int[1][5];
            hitFrame[0][0] = pageT[hitFlag][0];
            hitFrame[0][1] = pageT[hitFlag][1];
            hitFrame[0][2] = pageT[hitFlag][2];
            hitFrame[0][3] = pageT[hitFlag][3];
            hitFrame[0][4] = pageT[hitFlag][4];

            targetId = findAliveFighter(-1, true);
            actionType = 4;
            battleState = 10;

        } else {
            System.out.println("@@@@@curFighterID::::" + activeFighterId + "   curHitID:::::" + targetId);
            // Column 3 of enemyTable picks the flow: 1 waits for a target in battleState 10, and 2
            // runs at once. Any other value leaves battleState unchanged.
            if (enemyTable[hitFlag][3] == 1) {
                actionType = 0;
                battleState = 10;
            } else if (enemyTable[hitFlag][3] == 2) {
                actionType = 1;
                runAction();
            }
        }
    }
}
