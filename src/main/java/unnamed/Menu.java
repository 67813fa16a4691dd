/*
 * Runs a hierarchical menu screen. loadMenu parses a '#'- and ';'-separated string into MenuEntry
 * objects indexed by entry id, and each menu's rangeData lists the child entries shown as rows.
 * handleKeys turns key presses into cursor moves, value changes or a call to selectItem.
 * selectItem either pushes the current menu onto a five-slot history and opens a submenu, or steps
 * a setting. goBack pops that history. refresh must run after currentItem changes: it lays out the
 * children and recounts rows so that computeFocus and paint agree on the flat row numbering.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Menu {
	/**
	 * paint draws only while this is set. handleKeys sets it on any handled key, and list-mode
	 * paint clears it after one frame.
	 */
	public boolean visible = true;

	private int itemCount;
	/**
	 * Indexed by entry id. loadMenu keeps the first entry parsed for each id and drops later
	 * duplicates.
	 */
	public MenuEntry[] items;
	private MenuEntry currentItem;
	/**
	 * Set by refresh from rangeData.base: 214 for base 1, 180 for base 2, otherwise 176.
	 */
	public int wrapWidth;
	public MainCanvas canvas;
	public int scrollPos;
	/**
	 * Flat row number across all children, with a multiline entry counting one row per sub-item.
	 * In text mode it is the first visible line instead.
	 */
	public int cursor;

	/**
	 * Rows counted by countRows, or the line count of the single text entry in text mode.
	 */
	private int rowCount;
	private int listSize;
	/**
	 * Sum of child line counts; selectItem does nothing while it is zero.
	 */
	private int totalHeight;
	public int[] itemIndices;
	/**
	 * focusIndex is the position in itemIndices of the focused entry. scrollTop is the sub-item
	 * within a multiline entry, or the top line in text mode.
	 */
	public int focusIndex;
	public int scrollTop;
	/**
	 * The three history arrays run in parallel, five slots deep, and historyDepth is the next
	 * slot.
	 */
	public int[] historyIds;
	public int[] historyCursors;
	public int[] historyScrolls;
	public int historyDepth;
	private int fontHeight;
	private boolean textMode;
	private FontManager fonts;
	public static Image upImage;
	public static Image downImage;
	public static Image barImage;
	public static Image inactiveImage;
	public static int barTravel;
	public static int barStart;
	public boolean disposed;

	public Menu(String s, MainCanvas mainCanvas) {
		scrollPos = 0;
		cursor = 0;
		historyIds = new int[5];
		historyCursors = new int[5];
		historyScrolls = new int[5];
		historyDepth = 0;
		textMode = false;
		disposed = false;
		canvas = mainCanvas;
		fontHeight = 0;
		fonts = FontManager.getInstance();
		// loadMenu runs before the images load and, with historyDepth still 0, opens menu 0.
		loadMenu();
		try {
			upImage = Image.createImage("/up.png");
			downImage = Image.createImage("/down.png");
			barImage = Image.createImage("/bar.png");
			inactiveImage = Image.createImage("/inactive.png");
			// A 20 px bar gives barTravel 212 and barStart 30. The bar is drawn centred (anchor
			// 3), so barStart is its centre at the top position.
			barTravel = 232 - barImage.getHeight();
			barStart = 20 + (barImage.getHeight() >> 1);
		} catch (Exception ignored) {
		}
	}

	private void loadMenu() {
		String s = Strings.menuData;
		try {
			// The first '#' field holds the entry count. The fields from index 1 up to, but not
			// including, the last field are entries, and any without a ';' are skipped.
			String data[] = Util.split(s, '#');
			String val[] = Util.split(data[0], ';');
			itemCount = Integer.parseInt(val[0]);
			items = new MenuEntry[itemCount];
			for (int l = 1; l < data.length - 1; l++) {
				String line;
				if ((line = data[l]) == null || line.indexOf(';', 0) == -1)
					continue;
				MenuEntry entry;
				int j;
				if (items[j = (entry = new MenuEntry(line, this)).id] == null)
					items[j] = entry;
			}

		} catch (Exception exception) {
			// A parse failure stops the loop and leaves later ids null.
			Util.logError(exception, "Menu Error");
		}
		// On a reload from setLanguage with history present, the previous menu is restored and its
		// focused item selected again instead of opening the root.
		if (historyDepth == 0) {
			openMenu(0);
			return;
		} else {
			goBack();
			selectItem();
			return;
		}
	}

	private void release() {
		items = null;
		// selectItem checks disposed after dispatching a command and stops touching items when it
		// is set.
		disposed = true;
	}

	public final void paint(Graphics g) {
		int currY = 0;
		// fontHeight is refreshed even when drawing is skipped, because scrollBy reads it.
		fontHeight = fonts.lineHeight(1);
		if (!visible)
			return;
		g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		if (textMode) {
			g.drawImage(canvas.computerImage, 0, 0, 20);
			// Visible rows are 250/(fontHeight-1). Short text is centred in 252 px: with
			// fontHeight 18 and 5 rows, 250/17 = 14 visible rows and the offset is (252-90)/2 =
			// 81. Overflowing text starts at offset 2.
			int yOffset = rowCount > 250 / (fontHeight - 1) ? 2 : (252 - fontHeight * rowCount) / 2;
			// Only the first child is drawn, with scrollTop as its third argument; scrollBy keeps
			// scrollTop in range.
			items[itemIndices[0]].paint(g, 10 + yOffset + fontHeight * scrollPos, scrollTop, fontHeight, 0x666668);
			// Entry 58 gets both custom soft keys and never shows the scrollbar.
			if (currentItem.id == 58)
				canvas.timetableScreen.drawSoftKeys(g, Strings.softKeyTextLeft, Strings.softKeyTextRight);
			else
				canvas.timetableScreen.drawSoftKeys(g, null, Strings.softKeyRight);
			if (currentItem.id != 58 && rowCount > 250 / (fontHeight - 1)) {
				g.drawImage(upImage, 0xe1, 20, 33);
				g.drawImage(downImage, 0xe1, 252, 17);
				// The bar moves over barTravel pixels in proportion to scrollTop over the largest
				// scroll, rowCount minus visible rows; it shows only when the rows overflow one
				// screen.
				g.drawImage(barImage, 0xe1, barStart + (scrollTop * barTravel) / (rowCount - 250 / (fontHeight - 1)), 3);
			}
			return;
		}
		// The base picks the header layout. Base 0 starts the list below the logo plus 15% of the
		// screen height: with a 40 px logo and a 320 px screen, 40+48 = 88. Without a logo it
		// starts at 10%. Bases 1 and 2 start 50 px below the logo, and base 2 also clips to a
		// 224x252 box.
		if (currentItem.rangeData.base == 0) {
			g.drawImage(canvas.computerImage, 0, 0, 20);
			if (canvas.riverLogoImage != null) {
				currY = canvas.riverLogoImage.getHeight() + 15 * MainCanvas.screenHeight / 100;
				g.drawImage(canvas.riverLogoImage, MainCanvas.screenWidth >> 1, (5 * MainCanvas.screenHeight) / 100, 17);
			} else {
				currY = 10 * MainCanvas.screenHeight / 100;
			}
		} else if (currentItem.rangeData.base == 1) {
			g.drawImage(canvas.computerImage, 0, 0, 20);
			if (canvas.riverLogoImage != null)
				g.drawImage(canvas.riverLogoImage, MainCanvas.screenWidth >> 1, (5 * MainCanvas.screenHeight) / 100, 17);
			currY = canvas.riverLogoImage != null ? 50 + canvas.riverLogoImage.getHeight() : 50;
		} else {
			g.drawImage(canvas.computerImage, 0, 0, 20);
			if (canvas.riverLogoImage != null)
				g.drawImage(canvas.riverLogoImage, MainCanvas.screenWidth >> 1, (5 * MainCanvas.screenHeight) / 100, 17);
			g.setClip(7, 10, 224, 252);
			currY = canvas.riverLogoImage != null ? 50 + canvas.riverLogoImage.getHeight() : 50;
		}
		// k numbers rows the same way as countRows and computeFocus, so k == cursor picks the
		// highlighted font and colour.
		int k = 0;
		for (int i = 0; i < listSize; i++)
			if (!items[itemIndices[i]].multiline) {
				int centerX;
				int lines;
				if (k == cursor) {
					fonts.setFont(FontManager.fontFor("FONT_HIGHLIGHTED"));
					centerX = 120 - (fonts.textWidth(items[itemIndices[i]].text.length()) >> 1);
					lines = items[itemIndices[i]].paint(g, currY, 0, fontHeight, 0xcc6b88);
				} else {
					fonts.setFont(FontManager.fontFor("FONT_NORMAL"));
					centerX = 120 - (fonts.textWidth(items[itemIndices[i]].text.length()) >> 1);
					lines = items[itemIndices[i]].paint(g, currY, 0, fontHeight, 0x666668);
				}
				// Disabled entries 13 and 51 are covered with whole tiles of the inactive image:
				// text 100 px wide with 16 px tiles gets 6 tiles, covering 96 px.
				if (items[itemIndices[i]].colorIndex == -1 && (items[itemIndices[i]].id == 13 || items[itemIndices[i]].id == 51)) {
					int textWidth = fonts.textWidth(items[itemIndices[i]].text.length());
					for (int tile = 0; tile < textWidth / inactiveImage.getWidth(); tile++)
						g.drawImage(inactiveImage, centerX + tile * inactiveImage.getWidth(), currY + 1, 0);

				}
				// Advances by the number of lines the entry actually wrapped to.
				currY += fonts.lineHeight(1) * lines;
				k++;
			} else
				for (int j = 0; j < items[itemIndices[i]].itemCount; j++) {
					int lines;
					if (k == cursor) {
						fonts.setFont(FontManager.fontFor("FONT_HIGHLIGHTED"));
						lines = items[itemIndices[i]].paint(g, currY, j, fontHeight, 0xcc6b88);
					} else {
						fonts.setFont(FontManager.fontFor("FONT_NORMAL"));
						lines = items[itemIndices[i]].paint(g, currY, j, fontHeight, 0x666668);
					}
					currY += fonts.lineHeight(1) * lines;
					k++;
				}

		// The root menu gets only the left key. A focused choice entry (type 2 or 12) gets the
		// change key. Others get both keys, except with langOption 1 or in menu 62, where none are
		// drawn.
		if (currentItem.id == 0)
			canvas.timetableScreen.drawSoftKeys(g, Strings.softKeyLeft, null);
		else if (items[itemIndices[focusIndex]].type == 2 || items[itemIndices[focusIndex]].type == 12)
			canvas.timetableScreen.drawSoftKeys(g, Strings.softKeyChange, Strings.softKeyRight);
		else if (canvas.langOption != 1 && currentItem.id != 62)
			canvas.timetableScreen.drawSoftKeys(g, Strings.softKeyLeft, Strings.softKeyRight);
		visible = false;
		g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
	}

	public final void handleKeys() {
		int key = canvas.currentKey;
		// Held keys and key code 0 are ignored.
		if (canvas.keyHeld || key == 0)
			return;
		visible = true;
		// Key -7 goes back only when langOption is 0 and the menu is not 62.
		if (key == -7) {
			if (canvas.langOption == 0 && currentItem.id != 62) {
				canvas.releaseInput();
				goBack();
			}
			return;
		}
		// Text mode only scrolls: up or 2 moves up; down, fire, 8 or 5 moves down.
		if (textMode) {
			if (key == -1 || key == Canvas.KEY_NUM2)
				scrollBy(-1);
			if (key == -2 || key == -5 || key == Canvas.KEY_NUM8 || key == Canvas.KEY_NUM5)
				scrollBy(1);
			return;
		}
		canvas.releaseInput();
		switch (key) {
		case Canvas.KEY_NUM4:
		case Canvas.KEY_NUM6:
		case -4:
		case -3:
			// Only choice entries react. Key -3 or 4 steps the value down, any other key here
			// steps it up, and refresh then relays out the new label.
			if (items[itemIndices[focusIndex]].type == 2 || items[itemIndices[focusIndex]].type == 12) {
				if (key == -3 || key == Canvas.KEY_NUM4)
					applyValue(itemIndices[focusIndex], -1);
				else
					applyValue(itemIndices[focusIndex], 1);
				refresh();
			}
			break;

		case Canvas.KEY_NUM2:
		case -1:
			// Repeats the move past disabled rows (colorIndex -1); moveCursor wraps at both ends.
			do
				moveCursor(-1);
			while (items[itemIndices[focusIndex]].colorIndex == -1);
			break;

		case -2:
		case Canvas.KEY_NUM8:
			do
				moveCursor(1);
			while (items[itemIndices[focusIndex]].colorIndex == -1);
			break;

		case Canvas.KEY_NUM5:
		case -5:
		case -6:
			selectItem();
			break;
		}
	}

	private void moveCursor(int i) {
		cursor += i;
		// Wraps around: moving up from row 0 lands on rowCount-1, and moving past the end returns
		// to 0.
		if (cursor < 0)
			cursor = rowCount - 1;
		if (cursor >= rowCount)
			cursor = 0;
		computeFocus(cursor);
	}

	private void scrollBy(int i) {
		cursor += i;
		// With rowCount 30 and 14 visible rows, the cursor is clamped to 0..16. The lower clamp
		// comes last, so text shorter than one screen always stays at 0.
		int visibleRows = 250 / (fontHeight - 1);
		if (cursor > rowCount - visibleRows)
			cursor = rowCount - visibleRows;
		if (cursor < 0)
			cursor = 0;
		scrollTop = cursor;
	}

	private void computeFocus(int i) {
		// Walks i rows from the top. A single-line entry takes one row, and a multiline entry
		// takes itemCount rows counted in scrollTop. For children [single, multiline of 3,
		// single], i = 3 gives focusIndex 1 with scrollTop 2, and i = 4 gives focusIndex 2 with
		// scrollTop 0.
		focusIndex = 0;
		scrollTop = 0;
		for (int j = 0; j < i; j++)
			if (!items[itemIndices[focusIndex]].multiline || scrollTop >= items[itemIndices[focusIndex]].itemCount - 1) {
				focusIndex++;
				scrollTop = 0;
			} else {
				scrollTop++;
			}

	}

	public final void openMenu(int i) {
		MenuEntry entry = items[i];
		// The entry's command runs before it becomes current. openMenu neither records history nor
		// changes textMode.
		dispatchCommand(i);
		currentItem = entry;
		refresh();
		selectFirstEnabled();
	}

	private void selectItem() {
		try {
			if (totalHeight == 0)
				return;
			// Selecting anything in menu 40 plays sound 0 when sound is on.
			if (currentItem.id == 40 && canvas.soundPlayer != null && MainCanvas.soundMode == 1)
				canvas.soundPlayer.play(0);
			int i = itemIndices[focusIndex];
			MenuEntry entry;
			int j = (entry = items[i]).type;
			if (entry.colorIndex == -1)
				return;
			dispatchCommand(i);
			// Set only after release ran, so the menu is abandoned without opening anything.
			if (disposed) {
				disposed = false;
				return;
			}
			// Types 0 and 10 open submenus. Depth stops at 4, so deeper menus keep overwriting
			// slot 4.
			if (j == 0 || j == 10) {
				historyIds[historyDepth] = currentItem.id;
				historyCursors[historyDepth] = cursor;
				historyScrolls[historyDepth] = scrollTop;
				if (historyDepth < historyIds.length - 1)
					historyDepth++;
				currentItem = entry;
				updateTextMode();
				refresh();
				selectFirstEnabled();
			}
			// Selecting a choice entry steps its value forward, like the right key.
			if (j == 2 || j == 12) {
				applyValue(itemIndices[focusIndex], 1);
				refresh();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			System.out.println("BLAD W WYBIERZ BIEZACY ELEMENT");
		}
	}

	public final void refresh() {
		switch (currentItem.rangeData.base) {
		case 1:
			wrapWidth = 214;
			break;

		case 2:
			wrapWidth = 180;
			break;

		default:
			wrapWidth = 176;
			break;
		}
		// Enabled states are updated before layout. Callers set textMode first, because countRows
		// reads it.
		updateItemStates(currentItem.id);
		int indices[] = currentItem.rangeData.values;
		// For each child: type 3 gets a suffixed label, type 2 gets its stored value and options,
		// and multiline entries reload their sub-items. Each is then laid out at wrapWidth.
		for (int i = currentItem.rangeData.size - 1; i >= 0; i--) {
			MenuEntry entry;
			if ((entry = items[indices[i]]).type == 3)
				setItemText(indices[i]);
			if (entry.type == 2) {
				entry.choiceData.selected = getValue(indices[i]);
				refreshItemValue(indices[i]);
			}
			if (entry.multiline) {
				loadItemOptions(indices[i]);
				if (entry.type == 12) {
					entry.selections = getItemValues(indices[i]);
					refreshItemValue(indices[i]);
				}
			}
			entry.layout(wrapWidth, Fonts.defaultFont);
		}

		countRows();
	}

	// Returns to the previous menu from the history, or leaves the menu screen when there is none.
	private void goBack() {
		// Menus 40 and 50 never pop history. The children are reset before leaving, and only the
		// cursor is restored; scrollTop is recomputed from it by computeFocus.
		if (historyDepth != 0 && currentItem.id != 40 && currentItem.id != 50) {
			for (int i = 0; i < listSize; i++)
				items[itemIndices[i]].reset();
			historyDepth--;
			int id = historyIds[historyDepth];
			currentItem = items[id];
			updateTextMode();
			refresh();
			cursor = historyCursors[historyDepth];
			computeFocus(cursor);
			return;
		}
		// Outside the root, command 41 returns the canvas to its previous screen.
		if (currentItem.id != 0) {
			if (canvas.soundPlayer != null && MainCanvas.soundMode == 1)
				canvas.soundPlayer.play(0);
			dispatchCommand(41);
		}
	}

	private void setItemText(int i) {
		MenuEntry entry = items[i];
		String suffix = "";
		try {
			// Only entries 30, 35 and 36 get a suffix. Other entries keep their text as the label,
			// and a null text gives the suffix alone.
			switch (i) {
			case 30:
				suffix = Strings.item30Suffix;
				break;

			case 35:
				suffix = Strings.item35Suffix;
				break;

			case 36:
				suffix = Strings.item36Suffix;
				break;
			}
		} catch (Exception exception) {
			Util.logError(exception, "UTF");
		}
		if (entry.text != null)
			entry.label = (new StringBuffer()).append(entry.text).append(suffix).toString();
		else
			entry.label = suffix;
	}

	private void loadItemOptions(int i) {
		// Only entries 14 and 15 fill sub-items, from save slots and save labels, and itemCount
		// follows the array length.
		switch (i) {
		case 14:
			items[i].items = Mission.getSaveSlots();
			break;

		default:
			return;

		case 15:
			items[i].items = Mission.getSaveLabels();
			break;
		}
		items[i].itemCount = items[i].items.length;
	}

	public final void updateItemStates(int i) {
		// A colorIndex of -1 disables an entry: the cursor skips it and selectItem ignores it.
		// Each case adjusts the entries of the menu whose id is passed. In menu 1, entry 13 is
		// enabled only when saveExists is 1.
		switch (i) {
		case 1:
			if (canvas == null || items == null)
				break;
			if (canvas.saveExists == 1)
				items[13].colorIndex = 1;
			else
				items[13].colorIndex = -1;
			break;

		case 24:
			items[17].colorIndex = -1;
			break;

		case 40:
			break;

		case 3:
			items[27].text = canvas.scores.tableText();
			items[27].colorIndex = -1;
			break;

		case 46:
			items[47].colorIndex = -1;
			break;

		case 50:
		case 51:
			if (Mission.passed)
				items[51].colorIndex = 1;
			else
				items[51].colorIndex = -1;
			break;

		case 62:
			items[63].colorIndex = -1;
			break;

		case 66:
			items[67].colorIndex = -1;
			break;

		case 70:
			items[71].colorIndex = -1;
			break;
		}
	}

	private void applyValue(int i, int j) {
		// The entry returns its new selection, which is written to the setting it controls.
		int value = items[i].changeSelection(0, j, scrollTop);
		switch (i) {
		case 11:
			canvas.difficulty = value;
			break;

		case 21:
			canvas.selectedMission = value;
			break;

		case 25:
			ByteUtils.mode = value;
			// A mode change swaps the options and label of entry 26.
			refreshItemValue(26);
			break;

		case 26:
			if (ByteUtils.mode == 0)
				ByteUtils.shownMission = value;
			else
				ByteUtils.shownDifficulty = value;
			break;

		case 38:
			MainCanvas.soundMode = value;
			canvas.soundPlayer.updateMusic();
			break;

		case 39:
			MainCanvas.volume = value;
			// Volume is on a 0 to 5 style scale times 20, so 5 gives 100.
			canvas.soundPlayer.setVolume(value * 20);
			break;
		}
	}

	private int getValue(int i) {
		switch (i) {
		case 11:
			return canvas.difficulty;

		case 21:
			return canvas.selectedMission;

		case 25:
			return ByteUtils.mode;

		case 26:
			// Entry 26 edits shownMission or shownDifficulty depending on the current mode, matching
			// applyValue.
			return ByteUtils.mode == 0 ? ByteUtils.shownMission : ByteUtils.shownDifficulty;

		case 38:
			return MainCanvas.soundMode;

		case 39:
			return MainCanvas.volume;

		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 22:
		case 23:
		case 24:
		case 27:
		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
		case 37:
		default:
			// -1 marks entries that hold no setting.
			return -1;
		}
	}

	private static int[] getItemValues(int i) {
		return null;
	}

	private void updateTextMode() {
		// Menus 6, 7, 31, 32 and 58 show their first child as scrolling text rather than a list.
		switch (currentItem.id) {
		default:
			textMode = false;
			break;

		case 6:
		case 7:
		case 31:
		case 32:
		case 58:
			textMode = true;
			break;
		}
	}

	private void setLanguage(byte language) {
		// The Mission screen is rebuilt and the menu reparsed, which replaces the items array, so
		// strings in the new language are used.
		Strings.setLanguage(language);
		canvas.timetableScreen = null;
		canvas.timetableScreen = new Mission(canvas);
		loadMenu();
		if (canvas.langOption == 1)
			canvas.menuScreen.openMenu(46);
		else
			goBack();
	}

	private void dispatchCommand(int i) {
		// Keyed by entry id; ids without a case do nothing.
		switch (i) {
		case 13:
			canvas.timetableScreen.loadProgress(0, true);
			goBack();
			break;

		case 14:
			// The slot is scrollTop, which is the focused sub-item of multiline entry 14. Saving
			// in case 15 uses scrollTop + 1.
			canvas.timetableScreen.loadProgress(scrollTop, true);
			canvas.releaseInput();
			canvas.sleep(300);
			goBack();
			break;

		case 15:
			canvas.timetableScreen.saveProgress(scrollTop + 1);
			goBack();
			break;

		case 19:
			// Falls through to goBack after clearing scores.
			canvas.scores.clear();
		case 17:
		case 18:
			goBack();
			break;

		case 43:
		case 53:
			canvas.timetableScreen.continueMission();
			canvas.releaseInput();
			canvas.sleep(300);
			break;

		case 10:
			// With an existing save, menu 70 opens first; otherwise a new game starts directly.
			if (canvas.saveExists == 1)
				openMenu(70);
			else
				canvas.startNewGame();
			break;

		case 69:
			canvas.resetRequested = true;
			openMenu(0);
			break;

		case 73:
			canvas.startNewGame();
			break;

		case 65:
			// Sets disposed, which selectItem sees after this returns, then sets state 30 and ends
			// the application.
			release();
			MainCanvas.state = 30;
			canvas.midlet.destroyApp(false);
			canvas.midlet.notifyDestroyed();
			break;

		case 51:
			canvas.timetableScreen.saveProgress(0);
			canvas.timetableScreen.nextMission();
			break;

		case 33:
			canvas.startTutorial();
			break;

		case 20:
			canvas.startMap(canvas.selectedMission, false, canvas.difficulty, 2, 0);
			break;

		case 45:
			openMenu(66);
			break;

		case 8:
			canvas.menuScreen.openMenu(62);
			break;

		case 54:
			openMenu(66);
			break;

		case 64:
			canvas.menuScreen.openMenu(0);
			break;

		case 72:
			canvas.menuScreen.openMenu(0);
			break;

		case 41:
			canvas.setScreen(MainCanvas.previousState);
			break;

		case 48:
			MainCanvas.soundMode = 0;
			canvas.langOption = 0;
			openMenu(0);
			break;

		case 49:
			MainCanvas.soundMode = 1;
			canvas.soundPlayer.play(0);
			canvas.langOption = 0;
			openMenu(0);
			break;

		// Entries 56 to 61 select language numbers 1 to 6.
		case 56:
			canvas.midlet.langSelected = 1;
			setLanguage(canvas.midlet.langSelected);
			break;

		case 57:
			canvas.midlet.langSelected = 2;
			setLanguage(canvas.midlet.langSelected);
			break;

		case 58:
			canvas.midlet.langSelected = 3;
			setLanguage(canvas.midlet.langSelected);
			break;

		case 59:
			canvas.midlet.langSelected = 4;
			setLanguage(canvas.midlet.langSelected);
			break;

		case 60:
			canvas.midlet.langSelected = 5;
			setLanguage(canvas.midlet.langSelected);
			break;

		case 61:
			canvas.midlet.langSelected = 6;
			setLanguage(canvas.midlet.langSelected);
			break;

		case 68:
			openMenu(40);
			break;

		case 2:
			canvas.timetableScreen.loadProgress(0, false);
			break;
		}
	}

	public final void selectFirstEnabled() {
		// Starts at row 0 and advances until the focused entry is not disabled.
		cursor = 0;
		computeFocus(cursor);
		while (items[itemIndices[focusIndex]].colorIndex == -1)
			computeFocus(++cursor);

	}

	private void countRows() {
		rowCount = 0;
		totalHeight = 0;
		itemIndices = currentItem.rangeData.values;
		listSize = currentItem.rangeData.size;
		if (textMode) {
			// In text mode the row count is the first child's line count, taken from its first
			// layout.
			rowCount = items[itemIndices[0]].lineCounts[0];
			totalHeight = rowCount;
			return;
		}
		for (int i = 0; i < listSize; i++) {
			MenuEntry entry;
			if (!(entry = items[itemIndices[i]]).multiline) {
				rowCount++;
				totalHeight += entry.lineCounts[0];
			} else {
				rowCount += entry.itemCount;
				for (int j = 0; j < entry.itemCount; j++)
					totalHeight += entry.lineCounts[j];
			}
		}
	}

	private void refreshItemValue(int i) {
		switch (i) {
		case 21:
			// The choice list takes the mission labels, with optionCount limited to missionCount.
			items[i].choiceData.options = canvas.timetableScreen.missionLabels;
			items[i].choiceData.optionCount = MainCanvas.missionCount;
			break;

		case 26:
			// Mode 0 shows mission labels and mode 1 shows difficulty names, matching how
			// applyValue stores entry 26.
			if (ByteUtils.mode == 0) {
				items[26].text = (new StringBuffer()).append(Strings.modeZeroLabel).append(":").toString();
				items[i].choiceData.options = canvas.timetableScreen.missionLabels;
			} else {
				items[26].text = (new StringBuffer()).append(Strings.modeOneLabel).append(":").toString();
				items[i].choiceData.options = Strings.difficultyNames;
			}
			items[i].choiceData.optionCount = items[i].choiceData.options.length;
			break;
		}
	}

}
