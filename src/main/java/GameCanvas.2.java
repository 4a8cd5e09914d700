import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {
	/** 输入的按键 */
	public int keyCode;
	public int keyArg = 0;
	public boolean running = true;
	// 当前地图的宽度和高度（以16像素的图块计）
	private byte mapWidth, mapHeight;
	private Image mapImage = null;
	private Graphics mainGraphics = null;
	private boolean bufferValid = true;

	// 当前地图的三层数据
	private byte[][][] mapLayers;
	public static final int[] SPLASHCOLORS = { 7592276, 5076443, 0, 8834366, 0,
			8834366 };

	public int cursor;
	public byte armorSlot = 0;
	public byte[][] hinderMap;
	public byte[][] events;

	public byte[] bonusSlots = new byte[2];

	public boolean needRedraw = false;

	public byte selectedIndex = -1;
	// 屏幕宽度和高度
	private static int width;
	private static int height;
	public String[] gameTipsArray = null;
	public int tipsOffset = 0;

	/** 当前状态机状态 */
	public byte gameState;
	public byte combineStep = 0;
	// 1为赠送给队友，2为融合新魔法
	public byte combineMode = 0;
	public byte itemStep = 0;
	// 提示消息关闭后返回的步骤
	public byte messageReturnStep = 0;
	public int heroIndex = 0;
	public int propIndex = 0;
	public int[] selectedMagic = null;
	public int selectedMagicCount = 0;
	public String confirmText = null;
	// 视点坐标
	public int cameraX = 0;
	public int cameraY = 0;
	public int lastCameraX = 0;
	public int lastCameraY = 0;
	public byte mapFlag = 0;

	public static Actor[] actors = new Actor[16];

	// 英雄和怪物
	public static Fighter[] heroes = new Fighter[2], fighters = new Fighter[6];

	public int playerActorIndex;

	public byte heroToolCount = 0;

	public byte[][] heroTools = null;

	public byte heroBookCount = 0;

	public byte[][] heroBooks = null;

	public Image iconImage2 = null;

	public Image bgImage3 = null;

	public Image bgImage2 = null;

	public Image[] menuImages = new Image[4];

	public Image panelImage = null;

	public byte focusIndex = 0;

	public Image bannerImage = null;

	public int bannerOffset;

	public int bannerY = 124;

	public String[] tabNames = null;

	// 游戏菜单内容
	public String[] menuItems = { "\u4fdd\u5b58\u6e38\u620f", "\u8bfb\u53d6\u6e38\u620f",
			"\u6e38\u620f\u8bf4\u660e", "\u9000\u51fa\u6e38\u620f" };
	public int menuIndex = 0;
	public int cursorIndex = 0;

	public boolean logoPhase = true;
	// 选项的选择
	public byte choiceIndex = -1;

	// 停顿计时器
	public byte idleTimer = 0;

	// 字体高度
	public static final int FONT_H = smallFont.getHeight();

	public boolean showTitle = true;
	// 当前是否在游戏内退出
	public boolean exitRequested = false;

	public byte firstVisibleLine = 0;

	public byte lastVisibleLine = 0;
	public int entryCount = 0;

	public static byte battleState;

	private byte animPhase = 0;
	private int attackPhase = 0;

	public boolean animating = true;

	private int overrideMode;

	public boolean autoScroll = true;

	private int mapXSum = 0;

	// 道具对英雄属性的加成
	public static final short[][] ITEM_BONUS = { { 50, 0, 0, 0, 0 }, { 0, 100, 0, 0, 0 },
			{ 200, 200, 0, 0, 0 }, { 300, 300, 0, 0, 0 }, { 0, 0, 5, 0, 0 },
			{ 0, 0, 0, 5, 0 }, { 0, 0, 0, 0, 5 } };

	public void clearKeys() {
		keyCode = 0;
		keyArg = 0;
	}

	public void update() {
		if (gameState == 5) {
			// In state 5 the world is updated before soft keys and the state machine run.
			updateWorld();
		}
		handleSoftKeys();
		updateTimers();
		// While overrideMode is 1, the regular state machine is skipped entirely.
		if (overrideMode == 1) {
			handleOverride();
		} else {
			switch (gameState) {
			case 1:
				if (keyCode == 9) {
					resetData();
					startNewGame();
				} else if (keyCode == 10) {
					gameState = 3;
				}
				clearKeys();
				break;
			case 2:
				showTitle = false;
				exitRequested = true;
				break;
			case 3:
				playStep();
				break;
			case 4:
				updateExitMenu();
				break;
			case 6:
				updateMainMenu();
				break;
			case 7:
				updateContinue();
				break;
			case 8:
				System.out.println("QQQQQQQQQQQQ");
				updateAbout();
				break;
			case 9:
				updateTransition();
				break;
			case 10:
				updateEvent();
				break;
			case 11:
				updateDialog();
				break;
			case 12:
				handleGameMenu();
				break;
			case 13:
				updateSave();
				break;
			case 14:
				handleSystemMenu();
				clearKeys();
				break;
			case 15:
				handleAdvanceMenu();
				clearKeys();
				break;
			case 16:
				handleItemMenu();
				clearKeys();
				break;
			case 17:
				handleCombineMenu();
				clearKeys();
				break;
			default:
				break;
			}
		}
	}

	public void handleAdvanceMenu() {
		// focusIndex records which direction was pressed: 1 for previous, 2 for next.
		if (keyCode != 2 && keyCode != 6) {
			if (keyCode != 4 && keyCode != 8) {
				if (keyCode == 10) {
					gameState = 12;
				}
			} else {
				heroIndex = nextHero(heroIndex, true);
				focusIndex = 2;
			}
		} else {
			heroIndex = nextHero(heroIndex, false);
			focusIndex = 1;
		}
	}

	public void initItemList() {
		for (int i = 0; i < heroToolCount; i++) {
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
		entryCount = heroToolCount + heroBookCount;
		if (entryCount > 0) {
			// 每页最多显示7项
			lastVisibleLine = (byte) (firstVisibleLine + (entryCount <= 7 ? entryCount - 1
					: firstVisibleLine + 7 - 1));
		}
	}

	public void handleItemMenu() {
		switch (itemStep) {
		case 1:
			if (keyCode == 2) {
				cursorIndex--;
				if (cursorIndex < 0) {
					cursorIndex = 0;
					firstVisibleLine--;
					if (firstVisibleLine < 0) {
						firstVisibleLine = 0;
					}
				}
				lastVisibleLine = (byte) (firstVisibleLine + (entryCount <= 7 ? entryCount - 1 : 6));
				break;
			}
			if (keyCode == 4) {
				cursorIndex++;
				// The cursor stops at row 6. Further presses scroll the page while items remain
				// below it.
				if (cursorIndex < 6) {
					if (cursorIndex >= entryCount - 1) {
						cursorIndex = entryCount - 1;
					}
				} else if (cursorIndex >= 6) {
					cursorIndex = 6;
					if (firstVisibleLine + 7 - 1 < entryCount - 1) {
						firstVisibleLine++;
					}
				}
				lastVisibleLine = (byte) (firstVisibleLine + 7 >= entryCount ? entryCount - 1
						: firstVisibleLine + 7 - 1);
				break;
			}
			if (keyCode != 9 && keyCode != 5) {
				if (keyCode == 10) {
					gameState = 12;
				}
				break;
			}
			propIndex = firstVisibleLine + cursorIndex;
			if (propIndex < heroToolCount) {
				showMessage((byte) 2, "\u8bf7\u9009\u62e9\u8be5\u7269\u54c1\u7684\u4f7f\u7528\u5bf9\u8c61");
				itemStep = 4;
				heroIndex = 0;
				break;
			}
			if (propIndex < heroToolCount + heroBookCount) {
				// Books with id 14 or lower go on to hero selection (the message returns to step
				// 2). Ids 15 to 20 return to the list. Higher ids do nothing.
				if (heroBooks[propIndex - heroToolCount][0] <= 14) {
					showMessage((byte) 2, "\u8bf7\u9009\u62e9\u8be5\u7269\u54c1\u7684\u4f7f\u7528\u5bf9\u8c61");
					itemStep = 4;
					heroIndex = 0;
					break;
				}
				if (heroBooks[propIndex - heroToolCount][0] <= 20) {
					showMessage((byte) 1, "\u5408\u6210\u5377\u8f74\uff0c\u4e0d\u80fd\u5355\u72ec\u4f7f\u7528");
					itemStep = 4;
				}
			}
			break;
		case 2:
			if (keyCode == 2) {
				heroIndex--;
				if (heroIndex < 0) {
					heroIndex = 1;
				}
				break;
			}
			if (keyCode == 4) {
				heroIndex++;
				if (heroIndex >= 2) {
					heroIndex = 0;
				}
				break;
			}
			if (keyCode != 9 && keyCode != 5) {
				if (keyCode == 10) {
					itemStep = 1;
				}
				break;
			}
			itemStep = 3;
			confirmText = new StringBuffer().append("\u662f\u5426\u5bf9").append(heroes[heroIndex].name)
					.append("\u4f7f\u7528\u6b64\u7269\u54c1\uff1f").toString();
			break;
		case 3: {
			if (keyCode != 9 && keyCode != 5) {
				if (keyCode == 10) {
					itemStep = 2;
				}
				break;
			}
			String s = null;
			System.out.println(new StringBuffer().append("propIndex:::::::::::::::").append(propIndex)
					.toString());
			if (propIndex < heroToolCount) {
				removeTool(heroTools[propIndex][0], 1);
				applyItemBonus(heroIndex, heroTools[propIndex][0]);
				s = itemTexts[heroTools[propIndex][0]][1];
			} else if (propIndex < heroToolCount + heroBookCount) {
				if (heroes[heroIndex].isMagicFull()) {
					s = "\u9b54\u6cd5\u5df2\u6ee1";
				} else {
					// Book ids map to magic ids by subtracting 7, so book 9 teaches magic 2.
					heroes[heroIndex].learnMagic(heroBooks[propIndex - heroToolCount][0] - 7);
					s = new StringBuffer().append(heroes[heroIndex].name).append("\u4e60\u5f97")
							.append(skillTexts[heroBooks[propIndex - heroToolCount][0] - 7][0]).toString();
					removeBook(heroBooks[propIndex - heroToolCount][0], 1);
				}
			}
			showMessage((byte) 1, s);
			itemStep = 4;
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
	 * Indexes run over tools first, then books. Anything past the end returns null.
	 */
	public String getItemName(int index) {
		if (index <= heroToolCount - 1) {
			return itemTexts[heroTools[index][0]][0];
		}
		if (index >= heroToolCount && index <= heroToolCount + heroBookCount - 1) {
			return itemTexts[heroBooks[index - heroToolCount][0]][0];
		}
		return null;
	}

	// 把道具的属性加成加到英雄身上
	public void applyItemBonus(int hero, int itemId) {
		if (itemId < 0) {
			return;
		}
		// Only ids 0 to 6 have a bonus row. Other ids still trigger refreshStats.
		if (itemId < 7) {
			// ITEM_BONUS columns 0 to 4 go to stats 1, 2, 5, 6 and 7. For example, item 2 adds 200
			// to stats 1 and 2.
			heroes[hero].stats[1] += ITEM_BONUS[itemId][0];
			heroes[hero].stats[2] += ITEM_BONUS[itemId][1];
			heroes[hero].stats[5] += ITEM_BONUS[itemId][2];
			heroes[hero].stats[6] += ITEM_BONUS[itemId][3];
			heroes[hero].stats[7] += ITEM_BONUS[itemId][4];
		}
		heroes[hero].refreshStats();
	}

	public void showMessage(byte returnStep, String s) {
		this.messageReturnStep = returnStep;
		setMessage(s);
	}

	public void handleMessage() {
		updateMessage();
		if (keyCode == 5) {
			closeMessage();
			// The stored return step goes to the item or combine sub-state, depending on which
			// menu showed the message.
			if (gameState == 16) {
				itemStep = messageReturnStep;
			}
			if (gameState == 17) {
				combineStep = messageReturnStep;
			}
		}
	}

	public void handleCombineMenu() {
		switch (combineStep) {
		case 1:
			if (keyCode == 2) {
				heroIndex = nextHero(heroIndex, false);
				break;
			}
			if (keyCode == 4) {
				heroIndex = nextHero(heroIndex, true);
				break;
			}
			if (keyCode != 9 && keyCode != 5) {
				if (keyCode == 10) {
					gameState = 12;
				}
				break;
			}
			combineStep = 2;
			combineMode = 1;
			break;
		case 2:
			if (keyCode != 2 && keyCode != 4) {
				if (keyCode != 9 && keyCode != 5) {
					if (keyCode == 10) {
						combineStep = 1;
					}
					break;
				}
				if (heroes[heroIndex].magicCount <= 0) {
					showMessage((byte) 1, "\u6ca1\u6709\u4e60\u5f97\u9b54\u6cd5");
					combineStep = 5;
					break;
				}
				combineStep = 3;
				// selectedMagic holds one slot for giving or two for fusing. A value of -1 marks a
				// slot not yet chosen.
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
			// In step 2, the up and down keys only toggle between mode 1 and mode 2.
			if (combineMode == 1) {
				combineMode = 2;
				break;
			}
			if (combineMode == 2) {
				combineMode = 1;
			}
			break;
		case 3:
			if (keyCode == 2) {
				cursorIndex--;
				if (cursorIndex < 0) {
					cursorIndex = heroes[heroIndex].magicCount - 1;
				}
				break;
			}
			if (keyCode == 4) {
				cursorIndex++;
				if (cursorIndex >= heroes[heroIndex].magicCount) {
					cursorIndex = 0;
				}
				break;
			}
			if (keyCode != 9 && keyCode != 5) {
				if (keyCode == 10) {
					combineStep = 1;
					System.out.println("Cancel:::::::");
				}
				break;
			}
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
					if (selectedMagicCount == 1) {
						// After the first pick, the message returns to step 3 so the second magic
						// can be chosen.
						showMessage((byte) 3, "\u8bf7\u9009\u62e9\u53e6\u5916\u4e00\u65b0\u9b54\u6cd5");
						combineStep = 5;
					}
				}
				if (selectedMagicCount >= 2) {
					// Picking the same list index twice is rejected, and the flow returns to step
					// 1.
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
			if (keyCode != 9 && keyCode != 5) {
				if (keyCode == 10) {
					combineStep = 1;
				}
				break;
			}
			if (combineMode == 1) {
				// With exactly two heroes, (heroIndex + 1) % 2 is always the other one: 0 gives to
				// 1, 1 gives to 0.
				if (!heroes[(heroIndex + 1) % 2].isMagicFull()) {
					if (heroes[(heroIndex + 1) % 2].learnMagic(heroes[heroIndex].magics[selectedMagic[0]])) {
						if (heroes[heroIndex].forgetMagic(selectedMagic[0])) {
							showMessage((byte) 1, "\u64cd\u4f5c\u6210\u529f\uff01");
						} else {
							// If the giver cannot forget the magic, the receiver's last magic slot
							// is dropped again before reporting failure, so the magic does not end
							// up on both heroes.
							heroes[(heroIndex + 1) % 2].forgetMagic(heroes[(heroIndex + 1) % 2].magicCount - 1);
							showMessage((byte) 1, "\u64cd\u4f5c\u5931\u8d25\uff01");
						}
					} else {
						showMessage((byte) 1,
								new StringBuffer().append(heroes[(heroIndex + 1) % 2].name)
										.append("\u5df2\u7ecf\u62e5\u6709\u8be5\u9b54\u6cd5\uff01").toString());
					}
				} else {
					showMessage((byte) 1,
							new StringBuffer().append(heroes[(heroIndex + 1) % 2].name)
									.append("\u7684\u9b54\u6cd5\u4e2a\u6570\u5df2\u6ee1\uff01").toString());
				}
			} else if (combineMode == 2) {
				if (!heroes[heroIndex].isMagicFull()) {
					// Fusing needs both source magics to have attribute 4 or lower and the two
					// attributes to differ.
					if (magicAttrs[heroes[heroIndex].magics[selectedMagic[0]]][0] <= 4
							&& magicAttrs[heroes[heroIndex].magics[selectedMagic[1]]][0] <= 4) {
						if (magicAttrs[heroes[heroIndex].magics[selectedMagic[0]]][0] != magicAttrs[heroes[heroIndex].magics[selectedMagic[1]]][0]) {
							byte fused = heroes[heroIndex].fuseMagic(selectedMagic[0], selectedMagic[1]);
							// Magic ids map to book ids by adding 7, so fused magic 3 needs book
							// 10 in stock.
							int bookSlot = findBook(fused + 7);
							if (bookSlot >= 0 && heroBooks[bookSlot][1] > 0) {
								if (heroes[heroIndex].learnMagic(fused)) {
									// The book is used up only if the hero actually learns the
									// fused magic.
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
			// The selection is cleared on every outcome. Step 5 then shows the message, which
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

	public void handleSystemMenu() {
		// Keys 2 and 6 move up, keys 4 and 8 move down, both wrapping over the four menu items.
		// Keys 9 and 5 confirm, and key 10 goes back to state 12.
		if (keyCode != 2 && keyCode != 6) {
			if (keyCode != 4 && keyCode != 8) {
				if (keyCode != 9 && keyCode != 5) {
					if (keyCode == 10) {
						gameState = 12;
					}
				} else {
					switch (cursorIndex) {
					case 0:
						gameState = 9;
						break;
					case 1:
						loadGame();
						System.out.println("GS_LOAD::::::::::::::");
						break;
					case 2:
						showHelp(12);
						break;
					case 3:
						gameState = 1;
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

	public void updateTransition() {
		// After frame 40, key 5 jumps the timer to 60 to skip the rest of the transition.
		if (idleTimer > 40 && keyCode == 5) {
			idleTimer = 60;
		}
		clearKeys();
		if (idleTimer == 60) {
			idleTimer = 0;
			gameState = 3;
			return;
		}
		// The first frame starts the transition and jumps to 20. A full run therefore takes 40
		// frames before state 3.
		if (idleTimer < 20) {
			startTransition();
			idleTimer = 20;
		}
		idleTimer++;
	}

	public void handleSoftKeys() {
		// Key 12 is consumed here, so no state handler sees it.
		if (keyCode == 12) {
			if (logoPhase) {
				skipLogo();
			} else {
				openMenu();
			}
			clearKeys();
			return;
		}
		if (keyCode == 11) {
			if (animating) {
				pauseAnimation();
			} else {
				openQuickMenu();
			}
		}
	}

	public void handleGameMenu() {
		switch (keyCode) {
		case 5:
		case 9:
			switch (menuIndex) {
			case 0:
				gameState = 15;
				heroIndex = 0;
				break;
			case 1:
				gameState = 16;
				cursorIndex = 0;
				initItemList();
				itemStep = 1;
				break;
			case 2:
				gameState = 17;
				heroIndex = 0;
				combineStep = 1;
				break;
			case 3:
				gameState = 14;
				break;
			default:
				break;
			}
			break;
		case 6:
			// Adding length - 1 before the modulo keeps the result non-negative. With 4 tabs,
			// index 0 wraps to 3.
			menuIndex = (menuIndex + tabNames.length - 1) % tabNames.length;
			break;
		case 8:
			menuIndex = (menuIndex + 1) % tabNames.length;
			break;
		case 10:
			gameState = 3;
			// Marks the buffer valid before resuming play.
			bufferValid = true;
			resumeGame();
			break;
		default:
			break;
		}
		clearKeys();
	}

	public void drawPrompt(Graphics graphics, String s, boolean withButtons) {
		// The band sits just above the vertical center and is FONT_H + 6 pixels tall.
		int y = height / 2 - FONT_H;
		graphics.setColor(0);
		graphics.fillRect(0, y - 3, width, FONT_H + 6);
		graphics.setColor(16777215);
		graphics.drawLine(0, y - 2, width, y - 2);
		graphics.drawLine(0, y + FONT_H + 1, width, y + FONT_H + 1);
		// Anchor 17 is HCENTER | TOP. Anchors 68 and 72 below are BOTTOM | LEFT and BOTTOM |
		// RIGHT.
		graphics.drawString(s, width >> 1, y + 2, 17);
		if (withButtons) {
			graphics.setColor(0);
			graphics.fillRect(0, height - FONT_H - 2, width, FONT_H + 2);
			graphics.setColor(16777215);
			graphics.drawString("\u662f", 3, height - 3, 68);
			graphics.drawString("\u5426", width - 3, height - 3, 72);
		}
	}

	public void showMainMenu() {
		setMenu(null, new String[] { "\u5f00\u59cb\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f",
				"\u5e2e\u52a9\u8bf4\u660e", "\u9000\u51fa\u6e38\u620f" });
		gameState = 6;
	}

	// 以玩家为中心计算视点，地图小于屏幕时居中显示
	private synchronized void updateCamera() {
		try {
			// The previous view point is kept before it is recomputed.
			lastCameraX = cameraX;
			lastCameraY = cameraY;
			if (autoScroll) {
				// A map narrower than the screen gets a negative offset that centers it. For
				// example, a 176-px screen and an 8-tile map give (176 - 128) / 2 = 24, so cameraX
				// is -24.
				if (mapWidth * 16 <= width) {
					cameraX = -(width - mapWidth * 16) / 2;
				} else {
					if (actors[playerActorIndex].getX() >= (width >> 1) - 8) {
						// Adding 8 centers the player's 16-px tile. The result is then clamped to
						// 0 through mapWidth * 16 - width.
						cameraX = actors[playerActorIndex].getX() + 8 - (width >> 1);
					} else {
						cameraX = 0;
					}
					if (cameraX < 0) {
						cameraX = 0;
					} else if (cameraX > mapWidth * 16 - width) {
						cameraX = mapWidth * 16 - width;
					}
				}
				if (mapHeight * 16 <= height) {
					cameraY = -(height - mapHeight * 16) / 2;
				} else {
					if (actors[playerActorIndex].getY() >= (height >> 1) - 8) {
						cameraY = actors[playerActorIndex].getY() + 8 - (height >> 1);
					} else {
						cameraY = 0;
					}
					if (cameraY < 0) {
						cameraY = 0;
					} else if (cameraY > mapHeight * 16 - height) {
						cameraY = mapHeight * 16 - height;
					}
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
}
