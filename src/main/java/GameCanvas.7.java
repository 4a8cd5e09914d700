import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {

	public int state;

	private Image mapImage = null;

	private Graphics graphics = null;

	private byte[][][] mapLayers;
	public static Image tileSheet = null;

	public byte[][] actionQueue;

	public byte[] bonusSlots = new byte[2];

	public boolean loaded = false;
	private static int screenWidth;
	private static int screenHeight;

	public String[] hintLines = null;
	public String[][] attackOptions = (String[][]) null;
	public int comboCount = 0;

	public byte nextState;
	public byte helpMode;
	public int frameCounter = 0;
	public String messageText = null;

	public int counter = 0;

	public static Actor[] actors = new Actor[16];

	public static Fighter[] heroes = new Fighter[2];
	public static Fighter[] fighters = new Fighter[6];

	public int currentMap;

	public byte pendingState = 0;

	public Image backImage = null;
	public Image cursorImage = null;
	public Image iconImage = null;
	public Image overlayImage = null;

	public byte menuMode = 0;

	public int halfHeight;
	public int textX;
	public int lineHeight;
	public int cachedWidth;
	public int enemyX;
	public int enemyY;
	public String panelTitle;
	public byte idleTimer = 0;

	public static Font defaultFont = Font.getDefaultFont();
	public static final int fontHeight = GameCanvas.smallFont.getHeight();
	public GameUtil loader = new GameUtil();

	private byte attackPower;

	public static byte battleState;

	private byte activeFighterId = 0;

	private byte animPhase = 0;

	public boolean busy = false;
	public int animTime = 0;
	public int[] damageValues = (int[]) null;
	public byte hitFlag = 0;
	public byte actionType = 0;

	public int[][] hitFrame = (int[][]) null;
	public Sprite[] skillEffects = (Sprite[]) null;
	public int damage = 0;

	public byte comboTimer = 0;
	public boolean gameOver = false;
	public byte eventType2 = -1;

	public int dropCount = 0;
	public int dropValue = 0;

	public String hintText = "";

	public boolean canAttack = true;

	public byte[][] dropTable = (byte[][]) null;

	public int slotWidth = 40;
	public int slotHeight = 40;

	public static final short[][] skillBonuses = { { 50, 0, 0, 0, 0 },
			{ 0, 100, 0, 0, 0 }, { 200, 200, 0, 0, 0 }, { 300, 300, 0, 0, 0 },
			{ 0, 0, 5, 0, 0 }, { 0, 0, 0, 5, 0 }, { 0, 0, 0, 0, 5 } };
	public static final String[] skillKeys = { "sk_0", "sk_1", "sk_2", "sk_3",
			"sk_4", "sk_5", "sk_6", "sk_7", "sk_8", "sk_9", "sk_10", "sk_11",
			"sk_12", "sk_13" };

	// 克制关系
	public static final short[][] damageFactors = { { 100, 100, 150, 50, 100, 75, 75,
			150, 75, 75 }, { 100, 100, 50, 150, 100, 150, 150, 75, 150, 75 },
			{ 50, 150, 100, 100, 150, 150, 75, 150, 75, 150 },
			{ 150, 50, 100, 100, 150, 75, 150, 75, 150, 150 }, };

	public void runAction() {
		switch (actionType) {
		case 0:
			// 对敌单体
			this.damageValues = new int[1];
			this.damageValues[0] = fighters[this.animPhase].stats[3];
			fighters[this.animPhase].playDeath();
			fighters[this.activeFighterId].playAttack();
			try {

				this.skillEffects = new Sprite[1];
				this.skillEffects[0] = new Sprite(skillKeys[this.hitFlag]);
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
			// Enemies sit in fighters[2] to fighters[5], so attackPower must stay at or below 4. A
			// target whose flagB is set is skipped and gets no entry and no sprite.
			for (int i = 0; i < this.attackPower; ++i) {

				if (!fighters[2 + i].flagB) {

					chars += (char) fighters[2 + i].stats[3];
					fighters[2 + i].playDeath();
				}
			}
			this.damageValues = new int[chars.length()];
			this.skillEffects = new Sprite[chars.length()];
			for (int i = 0; i < this.damageValues.length; ++i) {
				// Each target's stats[3] was stored as one char and is read back through a byte
				// cast, so only values from 0 to 127 come back unchanged; larger values come back
				// negative.
				this.damageValues[i] = (byte) chars.charAt(i);
			}
			chars = null;
			try {
				for (int i = 0; i < this.skillEffects.length; ++i) {
					this.skillEffects[i] = new Sprite(skillKeys[this.hitFlag]);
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
			this.damageValues = new int[1];
			this.damageValues[0] = fighters[this.animPhase].stats[3];

			try {
				this.skillEffects = new Sprite[1];
				this.skillEffects[0] = new Sprite("sk_14");
				this.skillEffects[0].setAnimation(0);
				this.skillEffects[0].moving = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
			showMessage(0, skillTexts[this.hitFlag][0]);
			break;
		case 3:
			// 对己全体
			String chars1 = "";
			// The own side is fighters[0] and fighters[1]. Empty or flagB entries get no value and
			// no effect sprite.
			for (int i = 0; i < 2; ++i) {

				if (fighters[i] != null && !fighters[i].flagB)
					chars1 += (char) fighters[i].stats[3];
			}
			this.damageValues = new int[chars1.length()];
			this.skillEffects = new Sprite[chars1.length()];
			for (int i = 0; i < this.damageValues.length; ++i) {
				this.damageValues[i] = (byte) chars1.charAt(i);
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
			showMessage(0, skillTexts[this.hitFlag][0]);
			break;
		case 4:
			// 使用物品
			showMessage(1, "使用了" + itemTexts[this.hitFlag][0]);
			// This returns before setPendingAction, so item use starts no pending action and makes
			// no playVictory call.
			return;
		default:
			break;
		}

		setPendingAction(true,
				calcDamage((int) this.activeFighterId, (int) this.hitFlag,
						(int) this.animPhase), 0);
		fighters[this.activeFighterId].playVictory();

	}

	/**
	 * Steps through the two hero slots from start, forward or backward, and returns the first one
	 * present without flagB. With no such hero it stops after four probes and returns start. A
	 * start of 2 or more is returned without any probe.
	 */
	public byte findAliveFighter(int start, boolean direction) {
		byte limit = (byte) start;

		int c = 0;
		while (start < 2) {
			if (direction) {
				start = (start + 1) % 2;
			} else {
				// Adding 2 before subtracting 1 keeps the modulo off negative numbers, so 0 steps
				// back to 1.
				start = (start + 2 - 1) % 2;
			}

			if (heroes[start] != null && !heroes[start].flagB) {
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
	 * Example: an attacker stats[7] of 20 gives 10, plus a skill value of 30, minus a stats[7] of
	 * 10, gives 30. A factor of 150 then makes 45. The result can be zero or negative;
	 * applyEffects raises it to 1 before applying it.
	 */
	public int calcDamage(int attackerIdx, int skillId, int targetIdx) {
		int attack = fighters[attackerIdx].stats[7] >> 1;
		attack += enemyTable[skillId][1]
				- fighters[this.animPhase].stats[7];
		// The row is the target's stats[18] minus one (1 to 4 allowed) and the column is
		// enemyTable[skillId][0] minus one (1 to 10 allowed). Entries are percentages, so 100
		// leaves the value unchanged.
		int factor = damageFactors[fighters[targetIdx].stats[18] - 1][enemyTable[skillId][0] - 1];
		return attack * factor / 100;
	}

	public void applyEffects() {
		try {
			// hitFrame is allocated here so that the switch below runs for this event.
			if (this.eventType2 == 0) {
				this.modifyAttribute(fighters[this.activeFighterId], 2,
						enemyTable[this.hitFlag][2]);
				this.hitFrame = new int[1][2];
			}
			if (this.hitFrame != null) {
				switch (this.actionType) {
				case 0:
					this.hitFrame[0][0] = 1;
					int attack = calcDamage((int) this.activeFighterId,
							(int) this.hitFlag, (int) this.animPhase);
					// At least 1 point is always taken, even when the factor or defence drives the
					// result to zero or below.
					if (attack <= 0)
					{
						attack = 1;
					}
					this.hitFrame[0][1] = -attack;
					fighters[this.animPhase].stats[1] += this.hitFrame[0][1];
					this.modifyAttribute(fighters[this.activeFighterId], 2,
							enemyTable[this.hitFlag][2]);
					break;
				case 1: {
					this.hitFrame = new int[1][2];
					this.hitFrame[0][0] = 1;
					for (int i = 2; i < 6; ++i) {
						if (fighters[i] != null && !fighters[i].flagB) {
							attack = calcDamage(this.activeFighterId,
									this.hitFlag, i);
							if (attack <= 0) {
								attack = 1;
							}
							// hitFrame is shared by all targets, so after the loop it holds only
							// the last target's damage. Each hit adds enemyTable[hitFlag][2] to
							// the attacker's stat 2 again.
							this.hitFrame[0][1] = -attack;
							fighters[i].stats[1] += this.hitFrame[0][1];
							this.modifyAttribute(
									fighters[this.activeFighterId], 2,
									enemyTable[this.hitFlag][2]);
						}
					}
				}
					break;
				case 2:
					for (int i = 0; i < this.hitFrame.length; ++i) {
						this.modifyAttribute(fighters[this.animPhase],
								this.hitFrame[i][0], this.hitFrame[i][1]);
					}
					break;
				case 3: {
					for (int i = 0; i < 2; ++i) {
						if (fighters[i] != null && !fighters[i].flagB) {
							for (int j = 0; j < this.hitFrame.length; ++j) {
								this.modifyAttribute(fighters[i],
										this.hitFrame[j][0],
										this.hitFrame[j][1]);
							}
						}
					}
				}
					break;
				case 4: {
					// This needs a hitFrame row of five values, as built by the item menu.
					modifyAttribute(fighters[this.animPhase], 1,
							this.hitFrame[0][0]);
					modifyAttribute(fighters[this.animPhase], 2,
							this.hitFrame[0][1]);
					modifyAttribute(fighters[this.animPhase], 5,
							this.hitFrame[0][2]);
					modifyAttribute(fighters[this.animPhase], 6,
							this.hitFrame[0][3]);
					modifyAttribute(fighters[this.animPhase], 7,
							this.hitFrame[0][4]);
					removeUnit(this.hitFlag, 1);
				}
					break;
				}
			}
			// Clearing the action state lets the next turn start fresh, and battleState returns to
			// 6.
			this.hitFrame = (int[][]) null;
			this.eventType2 = -1;
			this.actionType = -1;
			this.skillEffects = (Sprite[]) null;
			this.busy = false;
			battleState = 6;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setPendingAction(boolean busy, int duration, int id) {
		this.gameOver = busy;
		// The value is stored as a magnitude, so -45 and 45 both give 45. animTime restarts at 0
		// for the new action.
		this.damage = (duration > 0) ? duration : -duration;
		this.comboTimer = (byte) id;
		this.animTime =0;
	}

	public void setText(String title) {
		this.panelTitle = title;
		this.enemyX = 0;
		this.idleTimer = 0;
	}

	public void clearText() {
		this.panelTitle = null;
		this.enemyX = 0;
		this.idleTimer = 0;
	}

	public void computeLayout() {
		this.textX = this.screenWidth >> 1;
		this.halfHeight = this.screenHeight >> 1;
		this.lineHeight = fontHeight * 2;
		// Example: a font height of 12 gives lineHeight 24 and enemyY 10.
		this.enemyY = this.lineHeight / 2 - 2;
		this.enemyX = 0;
		this.cachedWidth = this.screenWidth;
	}

	public void initHelpScreen(int menuIndex) {
		this.helpMode = (byte) menuIndex;
		this.attackOptions = new String[5][2];
		this.attackOptions[0][0] = "游戏简介";
		this.attackOptions[0][1] = "架空的幻想大陆世界，王子殿下在前来完婚的时候竟然被魔女劫走！美丽的公主洛兰要如何上演一出公主救王子的好戏呢？传统的回合制战斗方式，新颖的魔法交换和融合系统，又能成";
		this.attackOptions[1][0] = "游戏简介";
		this.attackOptions[1][1] = "为公主怎样的助力？请来与她一同冒险吧!";
		this.attackOptions[2][0] = "按键说明";
		this.attackOptions[2][1] = "方向键：角色行走/切换菜单\n左软键：菜单/确认\n右软键：返回\n中心键：确认/触发事件\n*号键：声音开关\n井号键：战斗提示开关";
		this.attackOptions[3][0] = "关于游戏";
		this.attackOptions[3][1] = "策划：青木\n程序：阿白\n美术：阿花\n音乐：MARCO\n测试：老王、KEVIN、阿宝";
		this.attackOptions[4][0] = "客服信息";
		this.attackOptions[4][1] = "发行商：示例科技有限公司\n开发商：星光软件\n客服电话：\n010-00000000-0000\nservice@publisher.example";
		// Only the first page is wrapped here, to the screen width minus a 9-pixel margin on each
		// side, so a 176-pixel screen gives 158.
		this.hintLines = loader.wrapText(this.attackOptions[0][1], defaultFont,
				this.screenWidth - (9 << 1), ",.?!\n");
		this.comboCount = 0;
		this.nextState = 4;
	}

	public void clearIntro() {
		this.comboCount = 0;
		this.hintLines = (String[]) null;
	}

	public void updateInfoText(int category, int type, int num) {
		this.hintText = "";

		switch (category) {
		case 0: {
			if (type == 0) {
				hintText = "";
			} else {
				if (itemTable[type][0] != 0) {
					this.hintText = hintText + " 伤害 " + itemTable[type][0];
				}

				if (itemTable[type][1] != 0) {
					this.hintText = hintText + " 智力 " + itemTable[type][1];
				}

				if (itemTable[type][2] != 0) {
					this.hintText = hintText + " 体力 " + itemTable[type][2];
				}
			}
		}
			break;
		case 1:
			// Skill id 14 marks an empty skill slot.
			if (type == 14) {
				this.hintText = "未装备";
				break;
			}
			this.hintText = skillTexts[type][0];
			// enemyTable[type][3] of zero or less means own side and above zero means enemy side.
			// A value of 1 adds single target and 2 adds all targets.
			if (enemyTable[type][3] <= 0)
				this.hintText += " 对己 ";
			else if (enemyTable[type][3] > 0)
				this.hintText += " 对敌 ";

			if (enemyTable[type][3] == 1)
				this.hintText += " 单体 ";
			else if (enemyTable[type][3] == 2)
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

			if (skillBonuses[type][0] != 0) {
				this.hintText += " 生命 " + skillBonuses[type][0];
			}
			if (skillBonuses[type][1] != 0) {
				this.hintText += " 魔法 " + skillBonuses[type][1];
			}
			if (skillBonuses[type][2] != 0) {
				this.hintText += " 力量 " + skillBonuses[type][2];
			}

			if (skillBonuses[type][3] != 0) {
				this.hintText += " 体力 " + skillBonuses[type][3];
			}

			if (skillBonuses[type][4] != 0) {
				this.hintText += " 智力 " + skillBonuses[type][4];
			}

			break;
		}
	}

	public void drawSlot(Graphics graphics, int side, int x, int y, int roleID) {
		if (this.cursorImage == null) {
			return;
		}
		// cursorImage is two slots wide. side picks the left or right half by shifting the image
		// left by slotWidth. roleID picks the top frame, anchored at y, or the bottom frame, whose
		// bottom edge sits on y. The clip shows only one slotWidth by slotHeight frame.
		if (side == 0) {
			if (roleID == 0) {
				graphics.setClip(x, y, slotWidth, this.slotHeight);
				graphics.drawImage(this.cursorImage, x, y,
						graphics.LEFT | graphics.TOP);
			} else if (roleID == 1) {
				graphics.setClip(x, y - this.slotHeight, slotWidth,
						this.slotHeight);
				graphics.drawImage(this.cursorImage, x, y,
						graphics.LEFT | graphics.BOTTOM);
			}
		} else if (side == 1) {
			if (roleID == 0) {
				graphics.setClip(x, y, slotWidth, this.slotHeight);
				graphics.drawImage(this.cursorImage, x - slotWidth, y,
						graphics.LEFT | graphics.TOP);
			} else if (roleID == 1) {
				graphics.setClip(x, y - this.slotHeight, slotWidth,
						this.slotHeight);
				graphics.drawImage(this.cursorImage, x - slotWidth, y,
						graphics.LEFT | graphics.BOTTOM);
			}
		}
	}

	public void handleMenuInput() {
		switch (this.state) {
		case 2:
			if (this.dropCount <= 2) {
				// Moves one column left among 0, 1 and 2 with wrapping, and steps once more if
				// that column's hero slot is empty. Columns 3 and 4 choose heroes[0] or heroes[1]
				// as the item target.
				this.dropCount = (this.dropCount + 2) % 3;
				if ((this.dropCount == 0 || this.dropCount == 1)
						&& heroes[this.dropCount] == null) {
					this.dropCount = (this.dropCount + 2) % 3;
				}
				this.dropValue = 0;
				if (this.dropCount != 2) {
					this.updateInfoText(1, this.dropTable[this.dropCount][this.dropValue], 0);
				} else {
					byte count = this.removeUnit(this.dropTable[this.dropCount][this.dropValue],
							0);
					this.updateInfoText(2, this.dropTable[this.dropCount][this.dropValue],
							(int) count);
				}
			} else if (this.dropCount == 3 && heroes[1] != null
					&& !heroes[1].flagB) {
				this.dropCount = 4;
			} else if (this.dropCount == 4 && heroes[0] != null
					&& !heroes[0].flagB) {
				this.dropCount = 3;
			}

			break;
		case 4:
			if (this.dropCount <= 2) {
				// Same as the left move but stepping right, so 2 wraps to 0.
				this.dropCount = (this.dropCount + 1) % 3;
				if ((this.dropCount == 0 || this.dropCount == 1)
						&& heroes[this.dropCount] == null) {
					this.dropCount = (this.dropCount + 1) % 3;
				}
				this.dropValue = 0;
				if (this.dropCount != 2) {
					this.updateInfoText(1, this.dropTable[this.dropCount][this.dropValue], 0);
				} else {

					byte count = this.removeUnit(this.dropTable[this.dropCount][this.dropValue],
							0);
					this.updateInfoText(2, this.dropTable[this.dropCount][this.dropValue],
							(int) count);
				}
			} else if (this.dropCount == 3 && heroes[1] != null
					&& !heroes[1].flagB) {
				this.dropCount = 4;
			} else if (this.dropCount == 4 && heroes[0] != null
					&& !heroes[0].flagB) {
				this.dropCount = 3;
			}

			break;
		case 5:
			// Only item ids below 7 can be used, because 7 marks an empty item slot. The target
			// defaults to heroes[0] if it is present without flagB, otherwise heroes[1].
			if (this.dropCount == 2 && this.canAttack && this.dropTable[2][this.dropValue] < 7) {
				if (heroes[0] != null && !heroes[0].flagB) {
					this.dropCount = 3;
				} else {
					this.dropCount = 4;
				}
			} else if (this.dropCount == 3 || this.dropCount == 4) {
				byte itemId = this.dropTable[2][this.dropValue];

				// The five bonus columns go to stats 1, 2, 5, 6 and 7 in that order. actionType 4
				// in applyEffects uses the same mapping.
				this.hitFrame = new int[1][5];
				this.hitFrame[0][0] = skillBonuses[itemId][0];
				this.hitFrame[0][1] = skillBonuses[itemId][1];
				this.hitFrame[0][2] = skillBonuses[itemId][2];

				this.hitFrame[0][3] = skillBonuses[itemId][3];

				this.hitFrame[0][4] = skillBonuses[itemId][4];

				this.modifyAttribute(heroes[this.dropCount - 3], 1, this.hitFrame[0][0]);
				this.modifyAttribute(heroes[this.dropCount - 3], 2, this.hitFrame[0][1]);
				this.modifyAttribute(heroes[this.dropCount - 3], 5, this.hitFrame[0][2]);

				this.modifyAttribute(heroes[this.dropCount - 3], 6, this.hitFrame[0][3]);

				this.modifyAttribute(heroes[this.dropCount - 3], 7, this.hitFrame[0][4]);
				this.hitFrame = (int[][]) null;
				// When the count reaches zero, the slot is set to 7 so it shows as empty.
				if (this.removeUnit(itemId, 1) == 0) {
					this.dropTable[2][this.dropValue] = 7;
				}
				// 显示物品栏中当前物品的数量
				byte count = this.removeUnit(this.dropTable[2][this.dropValue],
						0);
				this.dropCount = 2;
				this.updateInfoText(2, this.dropTable[this.dropCount][this.dropValue],
						(int) count);
			}
			break;
		case 6:
			if (this.dropCount == 0) {
				// Skill columns hold 5 slots and the item column holds 8. Adding the size minus
				// one steps back without going negative.
				this.dropValue = (this.dropValue + 5 - 1) % 5;
				this.updateInfoText(1, this.dropTable[this.dropCount][this.dropValue], 0);
			} else if (this.dropCount == 1) {
				this.dropValue = (this.dropValue + 5 - 1) % 5;
				this.updateInfoText(1, this.dropTable[this.dropCount][this.dropValue], 0);
			} else if (this.dropCount == 2) {
				this.dropValue = (this.dropValue + 8 - 1) % 8;

				byte count = this.removeUnit(this.dropTable[this.dropCount][this.dropValue],
						0);
				this.updateInfoText(2, this.dropTable[this.dropCount][this.dropValue],
						(int) count);
			}

			break;
		case 8:
			if (this.dropCount == 0) {
				this.dropValue = (this.dropValue + 1) % 5;
				this.updateInfoText(1, this.dropTable[this.dropCount][this.dropValue], 0);
			} else if (this.dropCount == 1) {
				this.dropValue = (this.dropValue + 1) % 5;
				this.updateInfoText(1, this.dropTable[this.dropCount][this.dropValue], 0);
			} else if (this.dropCount == 2) {
				this.dropValue = (this.dropValue + 1) % 8;

				byte count = this.removeUnit(this.dropTable[this.dropCount][this.dropValue],
						0);
				this.updateInfoText(2, this.dropTable[this.dropCount][this.dropValue],
						(int) count);
			}

			break;

		case 10:
			if (this.dropCount == 3) {
				this.dropCount = 2;
			} else if (this.dropCount == 4) {
				this.dropCount = 2;
			} else if (this.canAttack) {
				this.nextState = 12;
			} else {
				this.nextState = 7;
			}
			break;
		}

		this.resetInput();
	}

	public void drawOutlinedString(String text, int x, int y, int anchor,
			Graphics graphics, int outlineColor, int textColor) {

		// The text is drawn last, on top of four copies shifted one pixel each way, which gives a
		// one-pixel outline. Drawing in the reverse order would hide the text.
		graphics.setColor(outlineColor);
		graphics.drawString(text, x + 1, y, anchor);
		graphics.drawString(text, x - 1, y, anchor);
		graphics.drawString(text, x, y + 1, anchor);
		graphics.drawString(text, x, y - 1, anchor);
		graphics.setColor(textColor);
		graphics.drawString(text, x, y, anchor);
	}

}
