/*
 * Maps key codes to moves between screens and paints each screen from the fields of the shared
 * static game, mainly state, subState and campaignEntry. Key handlers only change those fields,
 * and the draw methods read them back. Several draw methods also clamp subState while painting, so
 * a scroll value a handler pushed out of range is pulled back on the next paint. drawMapScreen,
 * drawDetailPanel and drawInfoPanel tile the background and then pick one tab by state. startGame
 * swaps in a fresh BattleContext, loads a campaign into it and saves progress.
 */
package jallano;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static screen code for the game: key handlers change game.state, game.subState and game.campaignEntry,
 * and draw methods paint one screen each. Coordinates assume a 128x128 drawing area.
 */
public class ScreenRenderer
{
	
	
	/**
	 * Shared by every method here for its engine, battle, state, subState and campaignEntry, so it
	 * has to be assigned before any handler or draw method runs.
	 */
	static GameRunner game;
	
	/**
	 * Builds a new battle for the given campaign entry. It sets state 26 and calls refresh before
	 * the load, and switches to state 25 if load throws any Exception. saveProgress runs
	 * afterwards whether or not the load succeeded. handleLoadMenuKey passes 100 here for the
	 * load-save entry.
	 */
	static void startGame(byte campaign)
	{
		// Dropping the old context before constructing the new one leaves the old one unreachable
		// while the new one allocates, and the gc call below can then reclaim it.
		game.battle=null;
		game.battle=new BattleContext(game.engine,game);
		System.gc();
		game.state=26;
		game.refresh(10);
		try
		{
			// Only exceptions thrown here are turned into state 25; an exception from the
			// constructor above is not caught.
			game.battle.load(campaign);
		}
		catch(Exception e)
		{
			game.state=25;
		}
		try
		{
			// An IOException from the save is swallowed, so the state chosen above stands either
			// way.
			game.engine.saveProgress();
		}
		catch(IOException e2){}
	}
	
	/**
	 * Handles keys for a two-choice screen: subState 1 or 2 is the highlighted choice, and
	 * game.campaignEntry holds the campaign entry to start.
	 */
	static void handleNewGameDialogKey(int keyCode)
	{
		switch(keyCode)
		{
			// Leaving the dialog goes back to state 3 and resets campaignEntry to 0, so the
			// campaign cursor does not keep the entry that was about to start.
			case -7:
				game.state=3;
				game.subState=0;
				game.campaignEntry=0;
				break;
			case -6:
				// Only subState 1, the left choice, starts the campaign. Any other value,
				// including the 2 set when the dialog opens, behaves like the -7 key.
				if (game.subState==1)
					startGame(game.campaignEntry);
				else
				{
					game.state=3;
					game.subState=0;
					game.campaignEntry=0;
				}
				break;
			default:
				switch(keyCode)
				{
					// 52 and 54 are the Canvas codes of the 4 and 6 digit keys; they only move the
					// highlight between the two choices.
					case -4:
					case 54:
						game.subState=2;
						break;
					case -3:
					case 52:
						game.subState=1;
						break;
				}
		}
	}
	
	static void handleVictoryPanelKey(int keyCode)
	{
		switch(keyCode)
		{
			// Leaving the battle info tabs always resets subState and goes to state 50; 53 is the
			// 5 key.
			case -7:
			case -6:
			case -5:
			case 53:
				game.subState=0;
				game.state=50;
				break;
			default:
				switch(keyCode)
				{
					// The tabs run minimap (state 12), conditions (14) and story (15), so 6 moves
					// right to the story panel.
					case -4:
					case 54:
						game.subState=0;
						game.state=15;
						break;
					// The 4 key opens the minimap, which reads subState as its first visible row
					// in scroll mode.
					case -3:
					case 52:
						game.state=12;
						// The scroll position starts from unit 1's row minus 9.
						game.subState=(byte)(game.battle.units[1].y-9);
						break;
					// The 8 and 2 keys only step subState by one. Whichever draw method reads it
					// checks the range.
					case -2:
					case 56:
						game.subState=(byte)(game.subState+1);
						break;
					case -1:
					case 50:
						game.subState=(byte)(game.subState-1);
						break;
				}
		}
	}
	
	static void handleMinimapKey(int keyCode)
	{
		switch(keyCode)
		{
			// Same exit keys as the other battle info tabs; the minimap has no 4-key case because
			// it is the leftmost tab.
			case -7:
			case -6:
			case -5:
			case 53:
				game.subState=0;
				game.state=50;
				break;
			default:
				switch(keyCode)
				{
					// The 6 key moves right to the conditions tab.
					case -4:
					case 54:
						game.subState=0;
						game.state=14;
						break;
					// In scroll mode drawMinimap clamps this row to 1..height-17 on the next
					// paint.
					case -2:
					case 56:
						game.subState=(byte)(game.subState+1);
						break;
					case -1:
					case 50:
						game.subState=(byte)(game.subState-1);
						break;
				}
		}
	}
	
	static void handleStoryPanelKey(int keyCode)
	{
		switch(keyCode)
		{
			// The story panel is the rightmost tab, so only 4 moves, back to conditions (state
			// 14).
			case -7:
			case -6:
			case -5:
			case 53:
				game.subState=0;
				game.state=50;
				break;
			default:
				switch(keyCode)
				{
					// subState is reset because each tab reads it in its own way.
					case -3:
					case 52:
						game.subState=0;
						game.state=14;
						break;
					case -2:
					case 56:
						game.subState=(byte)(game.subState+1);
						break;
					case -1:
					case 50:
						game.subState=(byte)(game.subState-1);
						break;
				}
		}
	}
	
	/**
	 * game.campaignEntry is the highlighted campaign entry, from -1 (load save) up to 15.
	 */
	static void handleLoadMenuKey(int keyCode)
	{
		switch(keyCode)
		{
			// Backing out returns to the main menu (state 2) and leaves campaignEntry as it is.
			case -7:
				game.state=2;
				game.subState=0;
				break;
			case -6:
				// Entry 15 needs both unlocked[0] and unlocked[14]; if either is false the key
				// press is ignored.
				if (game.campaignEntry==15&&(!game.engine.unlocked[0]||!game.engine.unlocked[14]))break;
				// Entries 2 to 14 each need the previous flag; for example entry 5 checks
				// unlocked[4]. Entries -1, 0 and 1 never pass this check.
				if (game.campaignEntry>1&&!game.engine.unlocked[game.campaignEntry-1])break;
				// When a save exists, starting a campaign entry first opens the confirm dialog
				// (state 27) with subState 2, the choice handleNewGameDialogKey treats as going
				// back.
				if (game.campaignEntry>=0&&game.hasRecordStore("JallaNoSave"))
				{
					game.subState=2;
					game.state=27;
				}
				else startGame(game.campaignEntry>-1?game.campaignEntry:100);
				break;
			default:
				switch(keyCode)
				{
					// The 6 key switches to the equipment tab (state 21), whose 4 key leads back
					// to state 3.
					case -4:
					case 54:
						game.state=21;
						break;
					case -2:
					case 56:
						// The upper limit of 15 is applied here. The lower limit of -1 or 0 is
						// applied by drawLoadMenu when it next paints.
						game.campaignEntry=(byte)(game.campaignEntry+1);
						if (game.campaignEntry>15)
							game.campaignEntry=(byte)(game.campaignEntry-1);
						break;
					case -1:
					case 50:
						// No lower clamp here; for example, pressing up at entry 0 gives -1, which
						// drawLoadMenu lifts back to 0 when no save exists.
						game.campaignEntry=(byte)(game.campaignEntry-1);
						break;
				}
		}
	}
	
	static void handleUnitStatsKey(int keyCode)
	{
		switch(keyCode)
		{
			// Exit keys for the unit detail tabs lead to state 50 with subState reset.
			case -7:
			case -6:
			case -5:
			case 53:
				game.subState=0;
				game.state=50;
				break;
			default:
				switch(keyCode)
				{
					// The 6 key switches to the skill tab (state 18); drawDetailPanel paints it.
					case -4:
					case 54:
						game.subState=0;
						game.state=18;
						break;
					case -2:
					case 56:
						game.subState=(byte)(game.subState+1);
						break;
					case -1:
					case 50:
						game.subState=(byte)(game.subState-1);
						break;
				}
		}
	}
	
	static void handleSkillPanelKey(int keyCode)
	{
		switch(keyCode)
		{
			// Same exit keys as the stats tab.
			case -7:
			case -6:
			case -5:
			case 53:
				game.subState=0;
				game.state=50;
				break;
			default:
				switch(keyCode)
				{
					// The 4 key returns to the stats tab (state 16).
					case -3:
					case 52:
						game.subState=0;
						game.state=16;
						break;
					case -2:
					case 56:
						game.subState=(byte)(game.subState+1);
						break;
					case -1:
					case 50:
						game.subState=(byte)(game.subState-1);
						break;
				}
		}
	}
	
	static void handleAboutPanelKey(int keyCode)
	{
		switch(keyCode)
		{
			// The help tabs exit to the main menu (state 2), not to the battle.
			case -7:
			case -6:
			case -5:
			case 53:
				game.subState=0;
				game.state=2;
				break;
			default:
				switch(keyCode)
				{
					// The help tabs run intro (22), controls (23) and about (24); from about, 4
					// moves left to controls.
					case -3:
					case 52:
						game.subState=0;
						game.state=23;
						break;
					case -2:
					case 56:
						game.subState=(byte)(game.subState+1);
						break;
					case -1:
					case 50:
						game.subState=(byte)(game.subState-1);
						break;
				}
		}
	}
	
	static void handleIntroTextKey(int keyCode)
	{
		switch(keyCode)
		{
			// Same exits as the other help tabs.
			case -7:
			case -6:
			case -5:
			case 53:
				game.subState=0;
				game.state=2;
				break;
			default:
				switch(keyCode)
				{
					// The 6 key moves from the intro to the controls tab.
					case -4:
					case 54:
						game.subState=0;
						game.state=23;
						break;
					case -2:
					case 56:
						game.subState=(byte)(game.subState+1);
						break;
					case -1:
					case 50:
						game.subState=(byte)(game.subState-1);
						break;
				}
		}
	}
	
	static void handleControlsHelpKey(int keyCode)
	{
		switch (keyCode)
		{
			// Exit keys return at once, so none of the checks below run for them.
			case -7:
			case -6:
			case -5:
			case 53:
				game.subState = 0;
				game.state = 2;
				return;
		}
		// The controls tab is in the middle, so 6 goes to about (24) and 4 goes to intro (22),
		// each with subState reset to 1-based scrolling.
		if (keyCode == -4 || keyCode == 54)
		{
			game.subState = 0;
			game.state = 24;
		}
		else if (keyCode == -3 || keyCode == 52)
		{
			game.subState = 0;
			game.state = 22;
		}
		else if (keyCode == -2 || keyCode == 56)
		{
			// The byte increment needs no cast. drawInfoPanel and drawControlsHelp keep the result
			// in range.
			game.subState++;
			return;
		}
		else if (keyCode == -1 || keyCode == 50)
		{
			game.subState--;
			return;
		}
	}
	
	static void handleMainMenuKey(int keyCode)
	{
		// On the main menu, subState 0..2 is the highlighted item, and a value 4 lower (-4..-2)
		// shows the completion view with the item remembered.
		switch (keyCode)
		{
			case -7:
			case -4:
			case -3:
			case 52:
			case 54:
				// Toggling by 4 keeps the item; for example, item 1 becomes -3 and returns to 1 on
				// the next press.
				if (game.subState >= 0)
				{
					game.subState -= 4;
				}
				else
				{
					game.subState += 4;
				}
				return;
			case -6:
			case -5:
			case 53:
				// Item 0 opens the campaign list with campaignEntry -1, the load-save row.
				// drawLoadMenu raises it to 0 when no save exists.
				if (game.subState == 0)
				{
					game.subState = -1;
					game.campaignEntry = -1;
					game.state = 3;
					game.refresh(GameRunner.sleepMs);
				}
				else if (game.subState == 1)
				{
					// Item 1 opens the intro help tab at its first line; drawInfoPanel needs
					// subState to be at least 1.
					game.subState = 1;
					game.state = 22;
					game.refresh(GameRunner.sleepMs);
				}
				else if (game.subState == 2)
				{
					// Item 2 ends the MIDlet through the platform's notifyDestroyed call.
					game.midlet.notifyDestroyed();
				}
				else
				{
					// In the completion view, select only switches back to the menu with the same
					// item highlighted.
					game.subState += 4;
				}
				return;
			case -2:
			case 56:
				// Up and down are ignored in the completion view, and in the menu they wrap over
				// 0..2.
				if (game.subState < 0)
				{
					return;
				}
				game.subState++;
				if (game.subState > 2)
				{
					game.subState = 0;
					return;
				}
				return;
			case -1:
			case 50:
				if (game.subState < 0)
				{
					return;
				}
				game.subState--;
				if (game.subState < 0)
				{
					game.subState = 2;
					return;
				}
				return;
		}
	}
	
	static void handleEquipmentKey(int keyCode)
	{
		switch(keyCode)
		{
			// From equipment, -7 returns to the main menu.
			case -7:
				game.state=2;
				game.subState=0;
				break;
			// The 4 key returns to the campaign list without touching campaignEntry, so the cursor
			// stays where it was.
			case -3:
			case 52:
				game.state=3;
				break;
		}
	}
	
	/**
	 * Draws the two-choice confirm box, 120x72 and centred on (64,64), so its left edge is 4 and
	 * its top 28. The buttons sit at x 16 and x 76, y 76, each 36x16.
	 */
	static void drawNewGameDialog(Graphics graphics)
	{
		int height=72;
		int width=120;
		// Nine rows of fifteen 8-pixel tiles exactly cover the 120x72 box.
		for (byte row=0;row<9;row++)
		{
			for (byte col=0;col<15;col++)
				graphics.drawImage(game.engine.tileImage,col*8+64-width/2,row*8+64-height/2,20);
		}
		graphics.setColor(0,0,255);
		graphics.drawRect(64-width/2,64-height/2,width,height);
		graphics.drawRect(64-width/2+12,64-height/2+48,36,16);
		graphics.drawRect(64-width/2+12+60,64-height/2+48,36,16);
		// Anchor 20 is TOP|LEFT, so the icon's corner is at (8,44).
		graphics.drawImage(game.engine.itemIcons[5],64-width/2+4,64-height/2+16,20);
		graphics.setColor(64,0,192);
		// The leading 4 rather than 64 removes one 60-pixel step, so subState 1 fills from x 17
		// inside the left button and subState 2 from x 77 inside the right button.
		graphics.fillRect(4-width/2+12+game.subState*60+1,64-height/2+48+1,35,15);
		graphics.setColor(255,255,0);
		graphics.setFont(GameScreen.font);
		graphics.drawString("开始新的战役将",64-width/2+24,64-height/2+10,20);
		graphics.drawString("清除已有存档",64-width/2+24,64-height/2+10+14,20);
		graphics.setColor(255,255,255);
		// Anchor 17 is TOP|HCENTER, so the labels are centred at x 34 and x 94, the middle of the
		// buttons at 16..52 and 76..112.
		graphics.drawString("继续",64-width/2+24+6,64-height/2+48+3,17);
		graphics.drawString("返回",64-width/2+24+6+60,64-height/2+48+3,17);
	}
	
	/**
	 * Draws the middle help tab, eight fixed lines with five shown at a time. subState is the
	 * 1-based first visible line, already raised to at least 1 by drawInfoPanel.
	 */
	static void drawControlsHelp(Graphics graphics,BattleContext battle)
	{
		// The outline lifts the middle tab (x 30..62) to y 0 while the side tabs start at y 4. The
		// white fills blank the strip above the side tabs and the area right of x 92.
		graphics.setColor(0,0,255);
		graphics.drawLine(0,4,0,127);
		graphics.drawLine(0,127,127,127);
		graphics.drawLine(0,4,30,4);
		graphics.drawLine(30,0,62,0);
		graphics.drawLine(62,4,90,4);
		graphics.drawLine(0,20,30,20);
		graphics.drawLine(62,20,127,20);
		graphics.drawLine(30,0,30,20);
		graphics.drawLine(62,0,62,20);
		graphics.drawLine(92,4,92,20);
		graphics.drawLine(127,20,127,127);
		graphics.setColor(255,255,255);
		graphics.fillRect(0,0,30,4);
		graphics.fillRect(63,0,66,4);
		graphics.fillRect(93,0,35,20);
		graphics.setColor(192,192,192);
		graphics.drawString("简介",4,6,20);
		graphics.drawString("关于",66,6,20);
		graphics.setColor(255,255,0);
		graphics.drawString("操作",36,5,20);
		String[] strings={"方向键：","控制选择光标移动","左键：","选中人物，弹出菜","单，执行动作","右键：","取消操作，查看信","息，退出战役"};
		int lineCount=strings.length;
		if (game.subState+5>lineCount+1)
			game.subState=(byte)(game.subState-1);
		graphics.setColor(255,255,255);
		// Rows are 17 pixels apart, so five lines land at y 35, 52, 69, 86 and 103.
		for (byte line=game.subState;line<game.subState+5;line++)
			graphics.drawString(strings[line-1],17,35+17*(line-game.subState),20);
		graphics.setColor(255,255,255);
		graphics.fillRect(120,30,4,90);
		graphics.setColor(0,0,0);
		graphics.drawRect(120,30,4,90);
		graphics.setColor(128,128,128);
		// The thumb is 450/8 = 56 pixels (5 of 8 lines of a 90-pixel track). At subState 4 it
		// starts at 31 + 90*3/8 = 64 and ends at 120, the bottom of the track.
		graphics.fillRect(121,31+90*(game.subState-1)/lineCount,3,450/lineCount);
		strings=null;
	}
	
	/**
	 * Tiles a 16x16 grid of 8-pixel tiles to cover the 128x128 area, then draws the battle info
	 * tab chosen by state. Any state other than 12, 14 or 15 leaves only the background.
	 */
	static void drawMapScreen(Graphics graphics, BattleContext battleContext, int state)
	{
		for (byte row = 0; row < 16; row++)
		{
			for (byte col = 0; col < 16; col++)
				graphics.drawImage(battleContext.engine.tileImage, col * 8, row * 8, 20);

		}

		graphics.setFont(GameScreen.font);
		switch (state)
		{
			case 12:
				drawMinimap(graphics, battleContext);
				break;
			case 14:
				drawVictoryPanel(graphics, battleContext);
				break;
			case 15:
				drawStoryPanel(graphics, battleContext);
				break;
		}

	}
	
	
	/**
	 * Victory and defeat texts come from battleContext.condition(2) and condition(3). Each is
	 * drawn as a single line with no wrapping, so long text runs past the 100-pixel frame.
	 */
	static void drawVictoryPanel(Graphics graphics, BattleContext battleContext)
	{
		graphics.setColor(0, 0, 255);
		graphics.drawLine(0, 4, 0, 127);
		graphics.drawLine(0, 127, 127, 127);
		graphics.drawLine(0, 4, 30, 4);
		graphics.drawLine(30, 0, 62, 0);
		graphics.drawLine(62, 4, 90, 4);
		graphics.drawLine(0, 20, 30, 20);
		graphics.drawLine(62, 20, 127, 20);
		graphics.drawLine(30, 0, 30, 20);
		graphics.drawLine(62, 0, 62, 20);
		graphics.drawLine(92, 4, 92, 20);
		graphics.drawLine(127, 20, 127, 127);
		graphics.setColor(255, 255, 255);
		graphics.fillRect(0, 0, 30, 4);
		graphics.fillRect(63, 0, 66, 4);
		graphics.fillRect(93, 0, 35, 20);
		graphics.setColor(192, 192, 192);
		graphics.drawString("地图", 4, 6, 20);
		graphics.drawString("剧情", 66, 6, 20);
		graphics.setColor(255, 255, 0);
		graphics.drawString("胜负", 36, 5, 20);
		graphics.setColor(0, 0, 255);
		graphics.drawRect(14, 30, 100, 90);
		// These are fetched on every paint; nothing here caches them.
		String victory = battleContext.condition(2);
		String defeat = battleContext.condition(3);
		graphics.setColor(255, 0, 0);
		graphics.drawString("胜利条件", 17, 35, 20);
		graphics.setColor(192, 192, 0);
		graphics.drawString("失败条件", 17, 86, 20);
		graphics.setColor(255, 255, 255);
		graphics.drawString(victory, 17, 52, 20);
		graphics.drawString(defeat, 17, 103, 20);
	}

	/**
	 * Colours each map cell by unit side first (1 red, 3 orange, 2 blue), then by terrain codes,
	 * then by ground type. A map of 45 cells or fewer on each side fits whole; a larger one falls
	 * back to 5-pixel cells and 18 scrolled rows.
	 */
	static void drawMinimap(Graphics graphics, BattleContext battleContext)
	{
		graphics.setColor(0, 0, 255);
		graphics.drawLine(0, 0, 0, 127);
		graphics.drawLine(0, 127, 127, 127);
		graphics.drawLine(0, 0, 32, 0);
		graphics.drawLine(32, 4, 122, 4);
		graphics.drawLine(32, 20, 127, 20);
		graphics.drawLine(32, 0, 32, 20);
		graphics.drawLine(62, 4, 62, 20);
		graphics.drawLine(122, 4, 122, 20);
		graphics.drawLine(127, 20, 127, 127);
		graphics.setColor(255, 255, 255);
		graphics.fillRect(33, 0, 95, 4);
		graphics.fillRect(93, 0, 35, 20);
		graphics.setColor(192, 192, 192);
		graphics.drawString("胜负", 36, 6, 20);
		graphics.drawString("剧情", 66, 6, 20);
		graphics.setColor(255, 255, 0);
		graphics.drawString("地图", 5, 5, 20);
		// largest cell size that fits the whole map into 90 pixels
		byte cell = (byte) (90 / battleContext.width <= 90 / battleContext.height ? 90 / battleContext.width : 90 / battleContext.height);
		// A cell size above 1 needs both sides to be at most 45, since 90/46 is 1.
		if (cell > 1)
		{
			byte mapHeight = (byte) (cell * battleContext.height);
			byte mapWidth = (byte) (cell * battleContext.width);
			// The map is centred on (64,74). For example, a 15x20 map gives cell 4, a 60x80 image,
			// left 34 and top 34.
			byte left = (byte) (64 - mapWidth / 2);
			byte top = (byte) (74 - mapHeight / 2);
			graphics.setColor(0, 0, 255);
			graphics.drawRect(left - 3, top - 3, mapWidth + 5, mapHeight + 5);
			// Map arrays are indexed from 1 in both directions, hence the offsets of x-1 and y-1
			// when placing cells.
			for (byte x = 1; x < battleContext.width + 1; x++)
			{
				for (byte y = 1; y < battleContext.height + 1; y++)
				{
					// unitIndex must hold a valid index into units for every cell. A cell without
					// a unit must point to an entry whose side is not 1, 2 or 3 for its terrain
					// colour to show.
					if (battleContext.units[battleContext.unitIndex[x][y]].side == 1)
						graphics.setColor(255, 0, 0);
					else if (battleContext.units[battleContext.unitIndex[x][y]].side == 3)
						graphics.setColor(255, 128, 0);
					else if (battleContext.units[battleContext.unitIndex[x][y]].side == 2)
						graphics.setColor(0, 0, 255);
					else if (battleContext.terrain[x][y] >= 96 && battleContext.terrain[x][y] <= 107
							|| battleContext.terrain[x][y] == 92 || battleContext.terrain[x][y] == 93)
						graphics.setColor(117, 76, 36);
					else if (battleContext.terrain[x][y] == 86 || battleContext.terrain[x][y] == 87
							|| battleContext.terrain[x][y] == 88 || battleContext.terrain[x][y] == 89
							|| battleContext.terrain[x][y] == 91 || battleContext.terrain[x][y] == 95)
						graphics.setColor(255, 204, 204);
					else if (battleContext.terrain[x][y] == 84 || battleContext.terrain[x][y] == 85)
						graphics.setColor(161, 119, 5);
					else if (battleContext.terrain[x][y] == 94)
						graphics.setColor(242, 101, 34);
					else if (battleContext.ground[x][y] == 0)
						graphics.setColor(255, 200, 100);
					else if (battleContext.ground[x][y] == 1)
						graphics.setColor(227, 223, 183);
					else if (battleContext.ground[x][y] == 2)
						graphics.setColor(161, 191, 66);
					else if (battleContext.ground[x][y] == 3)
						graphics.setColor(255, 204, 153);
					else if (battleContext.ground[x][y] == 4)
						graphics.setColor(204, 255, 255);
					else if (battleContext.ground[x][y] == 5)
						graphics.setColor(70, 148, 42);
					else if (battleContext.ground[x][y] == 6)
						graphics.setColor(204, 163, 51);
					else if (battleContext.ground[x][y] == 7)
						graphics.setColor(102, 204, 204);
					else if (battleContext.ground[x][y] == 9)
						graphics.setColor(0, 153, 255);
					else if (battleContext.ground[x][y] == 10)
						graphics.setColor(0, 153, 255);
					else if (battleContext.ground[x][y] == 11)
						graphics.setColor(51, 0, 0);
					graphics.fillRect(left + (x - 1) * cell, top + (y - 1) * cell, cell, cell);
				}
			}
			graphics.setColor(255, 255, 255);
			// The -1 makes the outline span exactly 6 cells from the view's top-left cell at
			// viewX, viewY.
			graphics.drawRect(left + (battleContext.viewX - 1) * cell, top + (battleContext.viewY - 1) * cell, 6 * cell - 1, 6 * cell - 1);
			return;
		}
		// map too large: draw 18 rows at 5 pixels and scroll vertically
		if (game.subState <= 0)
			game.subState = 1;
		// With the line above, this keeps the first row within 1..height-17. For example, height
		// 30 allows rows up to 13, showing rows 13..30. Unlike the text panels, this sets the
		// limit directly instead of stepping back one.
		if (game.subState + 18 > battleContext.height + 1)
			game.subState = (byte) (battleContext.height - 17);
		// 18 rows of 5 pixels fill the 90-pixel box. All columns are drawn; only rows scroll.
		int cellSize = 5;
		int mapHeight = cellSize * battleContext.height;
		byte mapWidth = (byte) (cellSize * battleContext.width);
		byte left = (byte) (64 - mapWidth / 2);
		int top = 29;
		graphics.setColor(0, 0, 255);
		// The frame height is fixed at 95 (90 plus 5) because only 18 rows are ever drawn in this
		// mode.
		graphics.drawRect(left - 3, top - 3, mapWidth + 5, 95);
		for (byte x = 1; x < battleContext.width + 1; x++)
		{
			for (byte y = game.subState; y < game.subState + 18; y++)
			{
				if (battleContext.units[battleContext.unitIndex[x][y]].side == 1)
					graphics.setColor(255, 0, 0);
				else if (battleContext.units[battleContext.unitIndex[x][y]].side == 3)
					graphics.setColor(255, 128, 0);
				else if (battleContext.units[battleContext.unitIndex[x][y]].side == 2)
					graphics.setColor(0, 0, 255);
				else if (battleContext.terrain[x][y] >= 96 && battleContext.terrain[x][y] <= 107
						|| battleContext.terrain[x][y] == 92 || battleContext.terrain[x][y] == 93)
					graphics.setColor(117, 76, 36);
				else if (battleContext.terrain[x][y] == 86 || battleContext.terrain[x][y] == 87
						|| battleContext.terrain[x][y] == 88 || battleContext.terrain[x][y] == 89
						|| battleContext.terrain[x][y] == 91 || battleContext.terrain[x][y] == 95)
					graphics.setColor(255, 204, 204);
				else if (battleContext.terrain[x][y] == 84 || battleContext.terrain[x][y] == 85)
					graphics.setColor(161, 119, 5);
				else if (battleContext.terrain[x][y] == 94)
					graphics.setColor(242, 101, 34);
				else if (battleContext.ground[x][y] == 0)
					graphics.setColor(255, 200, 100);
				else if (battleContext.ground[x][y] == 1)
					graphics.setColor(227, 223, 183);
				else if (battleContext.ground[x][y] == 2)
					graphics.setColor(161, 191, 66);
				else if (battleContext.ground[x][y] == 3)
					graphics.setColor(255, 204, 153);
				else if (battleContext.ground[x][y] == 4)
					graphics.setColor(204, 255, 255);
				else if (battleContext.ground[x][y] == 5)
					graphics.setColor(70, 148, 42);
				else if (battleContext.ground[x][y] == 6)
					graphics.setColor(204, 163, 51);
				else if (battleContext.ground[x][y] == 7)
					graphics.setColor(102, 204, 204);
				else if (battleContext.ground[x][y] == 9)
					graphics.setColor(0, 153, 255);
				else if (battleContext.ground[x][y] == 10)
					graphics.setColor(0, 153, 255);
				else if (battleContext.ground[x][y] == 11)
					graphics.setColor(51, 0, 0);
				// Rows are placed relative to the first visible row, so row subState is drawn at y
				// 29.
				graphics.fillRect(left + (x - 1) * cellSize, top + (y - game.subState) * cellSize, cellSize, cellSize);
			}
		}
		graphics.setColor(255, 255, 255);
		graphics.fillRect(118, 30, 4, 90);
		graphics.setColor(0, 0, 0);
		graphics.drawRect(118, 30, 4, 90);
		graphics.setColor(128, 128, 128);
		// 1620 is 90*18, so the thumb is 90*18/height pixels tall. For height 30 that is 54, and
		// at subState 13 it starts at 31 + 450*12/150 = 67.
		graphics.fillRect(119, 31 + 90 * cellSize * (game.subState - 1) / mapHeight, 3, 1620 * cellSize / mapHeight);
	}
	
	/**
	 * Draws the story text from battleContext.condition(4), wrapped into 8-character lines. Five
	 * or fewer lines are drawn unscrolled; longer text scrolls five lines at a time.
	 */
	static void drawStoryPanel(Graphics graphics, BattleContext battleContext)
	{
		graphics.setColor(0, 0, 255);
		graphics.drawLine(0, 4, 0, 127);
		graphics.drawLine(0, 127, 127, 127);
		graphics.drawLine(0, 4, 60, 4);
		graphics.drawLine(0, 20, 60, 20);
		graphics.drawLine(60, 0, 92, 0);
		graphics.drawLine(92, 20, 127, 20);
		graphics.drawLine(30, 4, 30, 20);
		graphics.drawLine(60, 0, 60, 20);
		graphics.drawLine(92, 0, 92, 20);
		graphics.drawLine(127, 20, 127, 127);
		graphics.setColor(255, 255, 255);
		graphics.fillRect(0, 0, 60, 4);
		graphics.fillRect(93, 0, 35, 20);
		graphics.setColor(192, 192, 192);
		graphics.drawString("地图", 4, 6, 20);
		graphics.drawString("胜负", 34, 6, 20);
		graphics.setColor(255, 255, 0);
		graphics.drawString("剧情", 66, 5, 20);
		graphics.setColor(0, 0, 255);
		graphics.drawRect(14, 30, 100, 90);
		graphics.setColor(255, 255, 255);
		String text = battleContext.condition(4);

		// split the text into lines of eight characters
		byte lineCount = (byte) ((text.length() - 1) / 8 + 1);
		// For example, 20 characters give (19/8)+1 = 3 lines, split as 8, 8 and 4.
		String[] strings = new String[lineCount];
		byte index = -1;
		byte chunk;
		// Each pass takes up to 8 characters and drops them from text, until text is empty.
		for (; text.length() > 0; text = text.substring(chunk))
		{
			// The last chunk takes whatever is left, so every character lands in exactly one line.
			chunk = (byte) (text.length() >= 8 ? 8 : text.length());
			index++;
			strings[index] = text.substring(0, chunk);
		}

		// Five lines at 17-pixel spacing fit the frame, so no scrollbar is drawn below 6 lines.
		if (lineCount < 6)
		{
			for (byte line = 0; line < lineCount; line++)
				graphics.drawString(strings[line], 17, 35 + 17 * line, 20);

		}
		else
		{
			// subState is 1-based here. The checks keep the five-line window within
			// 1..lineCount-4.
			if (game.subState <= 0)
				game.subState = 1;
			if (game.subState + 5 > lineCount + 1)
				game.subState = (byte) (game.subState - 1);
			for (byte line = game.subState; line < game.subState + 5; line++)
				graphics.drawString(strings[line - 1], 17, 35 + 17 * (line - game.subState), 20);

			graphics.setColor(255, 255, 255);
			graphics.fillRect(120, 30, 4, 90);
			graphics.setColor(0, 0, 0);
			graphics.drawRect(120, 30, 4, 90);
			graphics.setColor(128, 128, 128);
			// The thumb height is 450/lineCount, five lines' share of the 90-pixel track.
			graphics.fillRect(121, 31 + 90 * (game.subState - 1) / lineCount, 3, 450 / lineCount);
		}
		strings = null;
	}
	
	/**
	 * Lists the campaign entries in a four-row window around campaignEntry and reuses subState as
	 * the window's first entry. Rows are greyed by the same unlock rules handleLoadMenuKey uses to
	 * refuse a start.
	 */
	static void drawLoadMenu(Graphics graphics, BattleContext battle)
	{
		// lastEntry is 16 when a save exists, which adds the load-save row -1 to the list.
		int lastEntry = 15;
		if (game.hasRecordStore("JallaNoSave"))
			lastEntry = 16;
		// Names are indexed by entry+1: entry -1 reads strings[0] and entry 15 reads strings[16].
		String[] strings = { "读取存档", "桃园三结义", "黄巾之乱", "温酒斩华雄",
				"三英战吕布", "救徐州", "小沛之战", "威震河北", "千里走单骑", "古城会", "计袭樊城", "博望坡", "战长沙",
				"攻拔襄阳", "水淹七军", "走麦城", "宛洛攻略战" };
		if (!game.engine.unlocked[0])
		{
			// Until unlocked[0] is set, entry 15's name is replaced by the placeholder string.
			strings[16] = "？？？？？";
		}
		for (byte row = 0; row < 16; row++)
		{
			for (byte col = 0; col < 16; col++)
				graphics.drawImage(game.engine.tileImage, col * 8, row * 8, 20);
		}
		graphics.setFont(GameScreen.font);
		graphics.setColor(0, 0, 255);
		graphics.drawLine(0, 0, 0, 127);
		graphics.drawLine(0, 127, 127, 127);
		graphics.drawLine(0, 0, 62, 0);
		graphics.drawLine(62, 3, 122, 3);
		graphics.drawLine(62, 20, 127, 20);
		graphics.drawLine(62, 0, 62, 20);
		graphics.drawLine(122, 3, 122, 20);
		graphics.drawLine(127, 20, 127, 127);
		graphics.setColor(255, 255, 255);
		graphics.fillRect(63, 0, 65, 3);
		graphics.fillRect(123, 0, 5, 20);
		graphics.setColor(192, 192, 192);
		graphics.drawString("装备查看", 70, 6, 20);
		graphics.setColor(255, 255, 0);
		graphics.drawString("选择战役", 9, 5, 20);
		// entry -1 (load save) is only selectable when a save exists
		if (lastEntry == 15)
		{
			if (game.campaignEntry <= -1)
				game.campaignEntry = 0;
		}
		else if (game.campaignEntry < -1)
			game.campaignEntry = -1;
		if (game.campaignEntry > lastEntry)
			game.campaignEntry--;
		// The window starts one entry above the cursor; for example, campaignEntry 7 shows entries
		// 6..9 with the cursor on the second row.
		game.subState = (byte) (game.campaignEntry - 1);
		// The window cannot start above the first listed entry: 0 without a save, -1 with one.
		if (lastEntry == 15)
		{
			if (game.subState < 0)
				game.subState = 0;
		}
		else if (game.subState < -1)
			game.subState = -1;
		// The window stops at 12..15. For example, campaignEntry 15 gives 14, which becomes 12, so
		// the cursor sits on the fourth row.
		if (game.subState + 3 > 15)
			game.subState = 12;
		// This is only assigned in the cursor row, so it always matches the entry under the
		// cursor.
		boolean available = false;
		for (byte entry = game.subState; entry < game.subState + 4; entry++)
			if (game.campaignEntry == entry)
			{
				// Availability follows the same rules handleLoadMenuKey uses to refuse a start.
				if (entry > 1 && entry != 15)
					available = game.engine.unlocked[entry - 1];
				else if (entry <= 1)
					available = true;
				else if (entry == 15)
					available = game.engine.unlocked[0] && game.engine.unlocked[14];
				if (available)
				{
					graphics.setColor(255, 0, 0);
					// Available entries under the cursor get a red copy one pixel down-right, then
					// yellow text on top as a shadow.
					graphics.drawString(strings[entry + 1], 60, 33 + (entry - game.subState) * 22, 17);
					graphics.setColor(255, 255, 0);
					graphics.drawString(strings[entry + 1], 59, 32 + (entry - game.subState) * 22, 17);
				}
				else
				{
					graphics.setColor(160, 160, 160);
					graphics.drawString(strings[entry + 1], 59, 32 + (entry - game.subState) * 22, 17);
				}
				// The small arrow marks at x 8..11 and 103..106 use the colour last set: yellow
				// when available, grey when not.
				byte cursorY = (byte) (32 + (game.campaignEntry - game.subState) * 22);
				graphics.drawLine(8, cursorY + 4, 8, cursorY + 7);
				graphics.drawLine(9, cursorY + 4, 9, cursorY + 7);
				graphics.drawLine(10, cursorY + 5, 10, cursorY + 6);
				graphics.drawLine(11, cursorY + 5, 11, cursorY + 6);
				graphics.drawLine(106, cursorY + 4, 106, cursorY + 7);
				graphics.drawLine(105, cursorY + 4, 105, cursorY + 7);
				graphics.drawLine(104, cursorY + 5, 104, cursorY + 6);
				graphics.drawLine(103, cursorY + 5, 103, cursorY + 6);
			}
			else
			{
				graphics.setFont(GameScreen.font);
				// For entry 15, this branch together with the unlocked[14] check below gives the
				// same two-flag rule as the cursor row.
				if (entry == 15 && !game.engine.unlocked[0])
				{
					graphics.setColor(160, 160, 160);
					graphics.drawString("？？？？？", 59, 32 + (entry - game.subState) * 22, 17);
				}
				else
				{
					if (entry <= 1)
					{
						graphics.setColor(255, 255, 255);
					}
					else if (game.engine.unlocked[entry - 1])
					{
						graphics.setColor(255, 255, 255);
					}
					else graphics.setColor(160, 160, 160);
					graphics.drawString(strings[entry + 1], 59, 32 + (entry - game.subState) * 22, 17);
				}
			}

		graphics.setColor(255, 255, 255);
		graphics.fillRect(115, 30, 4, 80);
		graphics.setColor(0, 0, 0);
		graphics.drawRect(115, 30, 4, 80);
		graphics.setColor(128, 128, 128);
		// Without a save, 16 entries share the 80-pixel track, so the thumb is 20 pixels and
		// starts at 31 + 5*subState. With a save, 17 entries give 18 pixels, and subState is
		// shifted by one because it can be -1.
		if (lastEntry == 15)
			graphics.fillRect(116, 31 + 80 * game.subState / (lastEntry + 1), 3, 320 / (lastEntry + 1));

		else
			graphics.fillRect(116, 31 + 80 * (game.subState + 1) / (lastEntry + 1), 3, 320 / (lastEntry + 1));
		strings = null;
	}
	
	/**
	 * Draws a centred message box over the tiled background. Anchor 17 centres both lines on x 64.
	 */
	static void drawLoadError(Graphics graphics,BattleContext battle)
	{
		for (byte row=0;row<16;row++)
		{
			for (byte col=0;col<16;col++)
				graphics.drawImage(battle.engine.tileImage,col*8,row*8,20);
		}
		graphics.setFont(GameScreen.font);
		graphics.setColor(255,255,255);
		graphics.fillRect(24,35,80,60);
		graphics.setColor(0,0,255);
		graphics.drawRect(24,35,80,60);
		graphics.setColor(0,0,0);
		graphics.drawString("资源载入失败",64,48,17);
		graphics.drawString("按任意键继续",64,70,17);
	}

	/**
	 * Same layout as the error box but shorter and with one line.
	 */
	static void drawLoading(Graphics graphics,BattleContext battle)
	{
		for (byte row=0;row<16;row++)
		{
			for (byte col=0;col<16;col++)
				graphics.drawImage(battle.engine.tileImage,col*8,row*8,20);
		}
		graphics.setFont(GameScreen.font);
		graphics.setColor(255,255,255);
		graphics.fillRect(24,45,80,40);
		graphics.setColor(0,0,255);
		graphics.drawRect(24,45,80,40);
		graphics.setColor(0,0,0);
		graphics.drawString("载入中请稍候",64,58,17);
	}
	
	
		
		/**
		 * Tiles the background, then draws the stats tab for state 16 or the skill tab for state
		 * 18; any other state shows only the background.
		 */
		static void drawDetailPanel(Graphics graphics, BattleContext battleContext, int state)
		{
			for (byte row = 0; row < 16; row++)
			{
				for (byte col = 0; col < 16; col++)
					graphics.drawImage(battleContext.engine.tileImage, col * 8, row * 8, 20);

			}

			graphics.setFont(GameScreen.font);
			switch (state)
			{
				case 16:
					drawUnitStats(graphics, battleContext);
					break;
				case 18:
					drawSkillPanel(graphics, battleContext);
					break;
				default:
					break;
			}
		}
	
		/**
		 * Shows the selected unit (units[selected]) as rows, four at a time. Each row string
		 * starts with a two-character label, which substring(0,2) and substring(2) split apart.
		 * Row 1 draws the portrait, and rows 3 and 4 draw bars.
		 */
		static void drawUnitStats(Graphics graphics, BattleContext battleContext)
		{
			graphics.setColor(0, 0, 255);
			graphics.drawLine(0, 0, 0, 127);
			graphics.drawLine(0, 127, 127, 127);
			graphics.drawLine(0, 0, 32, 0);
			graphics.drawLine(32, 4, 62, 4);
			graphics.drawLine(32, 20, 127, 20);
			graphics.drawLine(32, 0, 32, 20);
			graphics.drawLine(62, 4, 62, 20);
			graphics.drawLine(127, 20, 127, 127);
			graphics.setColor(255, 255, 255);
			graphics.fillRect(33, 0, 95, 4);
			graphics.fillRect(63, 0, 65, 20);
			graphics.setColor(192, 192, 192);
			graphics.drawString("技能", 36, 6, 20);
			graphics.setColor(255, 255, 0);
			graphics.drawString("属性", 5, 5, 20);
			graphics.setColor(0, 0, 255);
			graphics.drawRect(19, 30, 90, 88);
			graphics.drawLine(19, 52, 109, 52);
			graphics.drawLine(19, 74, 109, 74);
			graphics.drawLine(19, 96, 109, 96);
			graphics.drawLine(54, 30, 54, 118);
			graphics.setColor(255, 255, 255);
			// Units of kind 1 get a tenth row with the engine's experience value, which is not
			// stored per unit.
			int rowCount = 9;
			if (battleContext.units[battleContext.selected].kind == 1)
				rowCount = 10;
			String[] strings = new String[rowCount];
			strings[0] = "姓名";
			strings[1] = "兵种"
					+ battleContext.engine.unitTypes[battleContext.units[battleContext.selected].type.id]
							.getText();
			// Troops and strategy are stored as "current&maximum" and parsed back when drawn as
			// bars.
			strings[2] = "兵力"
					+ String.valueOf(battleContext.units[battleContext.selected].troops)
					+ "&"
					+ String.valueOf(battleContext.units[battleContext.selected].maxTroops);
			strings[3] = "谋略"
					+ String.valueOf(battleContext.units[battleContext.selected].strategy)
					+ "&"
					+ String.valueOf(battleContext.units[battleContext.selected].maxStrategy);
			String sideName;
			if (battleContext.units[battleContext.selected].side == 1)
				sideName = "己军";
			else if (battleContext.units[battleContext.selected].side == 2)
				sideName = "敌军";
			else sideName = "友军";
			strings[4] = "所属" + sideName;
			strings[5] = "等级" + String.valueOf(battleContext.units[battleContext.selected].level);
			strings[6] = "武力" + String.valueOf(battleContext.units[battleContext.selected].type.attack);
			strings[7] = "统御" + String.valueOf(battleContext.units[battleContext.selected].type.command);
			strings[8] = "智力" + String.valueOf(battleContext.units[battleContext.selected].type.intelligence);
			if (battleContext.units[battleContext.selected].kind == 1)
				strings[9] = "经验" + String.valueOf(battleContext.engine.experience);

			// Rows are 1-based. With 9 rows the first visible row is held to 1..6 (rows 6..9).
			if (game.subState <= 0)
				game.subState = 1;
			if (game.subState + 4 > rowCount + 1)
				game.subState = (byte) (game.subState - 1);
			for (byte row = game.subState; row < game.subState + 4; row++)
			{
				graphics.setColor(255, 255, 255);
				// Rows 3 and 4 are strings[2] and strings[3], the troops and strategy pairs.
				if (row != 3 && row != 4)
				{
					graphics.drawString(strings[row - 1].substring(0, 2), 25, 35 + (row - game.subState) * 22, 20);
					// Row 1's value is not text; the portrait takes the value column instead.
					if (row - 1 != 0)
						graphics.drawString(strings[row - 1].substring(2), 60, 35 + (row - game.subState) * 22, 20);
					else battleContext.units[battleContext.selected].drawPortrait(60,
							35 + (row - game.subState) * 22, graphics, false);
				}
				else
				{
					// troops and strategy rows are drawn as a bar: "current&maximum"
					graphics.drawString(strings[row - 1].substring(0, 2), 25, 35 + (row - game.subState) * 22, 20);
					String value = strings[row - 1].substring(2);
					// The value is split at "&"; for example, "30&60" gives current 30 and maximum
					// 60.
					int current = Integer.valueOf(value.substring(0, value.indexOf("&")));
					int maximum = Integer.valueOf(value.substring(value.indexOf("&") + 1));
					graphics.setColor(0, 0, 0);
					graphics.fillRect(59, 35 + (row - game.subState) * 22, 47, 14);
					if (row == 3)
						graphics.setColor(255, 64, 64);
					else graphics.setColor(64, 64, 255);
					// The bar fills in proportion to current/maximum; 30 of 60 gives 47*30/60 = 23
					// pixels.
					graphics.fillRect(59, 35 + (row - game.subState) * 22, 47 * current / maximum, 14);
					graphics.setColor(255, 255, 255);
					graphics.drawString(String.valueOf(current) + "/" + String.valueOf(maximum),
							83, 37 + (row - game.subState) * 22, 17);
				}
			}

			graphics.setColor(255, 255, 255);
			graphics.fillRect(120, 30, 4, 88);
			graphics.setColor(0, 0, 0);
			graphics.drawRect(120, 30, 4, 88);
			graphics.setColor(128, 128, 128);
			// The thumb is 352/rowCount, four rows' share of 88 pixels: 39 for 9 rows and 35 for
			// 10.
			graphics.fillRect(121, 31 + 88 * (game.subState - 1) / rowCount, 3, 352 / rowCount);
			strings = null;
		}	
		
		
			/**
			 * Lists the selected unit's skills under a header row. Skill ids come from
			 * skills[1..skillCount], and each id indexes engine.unitTypes for the name and cost.
			 */
			static void drawSkillPanel(Graphics graphics, BattleContext battleContext)
			{
				graphics.setColor(0, 0, 255);
				graphics.drawLine(0, 4, 0, 127);
				graphics.drawLine(0, 127, 127, 127);
				graphics.drawLine(0, 4, 30, 4);
				graphics.drawLine(0, 20, 30, 20);
				graphics.drawLine(30, 0, 62, 0);
				graphics.drawLine(62, 20, 127, 20);
				graphics.drawLine(30, 0, 30, 20);
				graphics.drawLine(62, 0, 62, 20);
				graphics.drawLine(127, 20, 127, 127);
				graphics.setColor(255, 255, 255);
				graphics.fillRect(0, 0, 30, 4);
				graphics.fillRect(63, 0, 66, 4);
				graphics.fillRect(63, 0, 65, 20);
				graphics.setColor(192, 192, 192);
				graphics.drawString("属性", 4, 6, 20);
				graphics.setColor(255, 255, 0);
				graphics.drawString("技能", 36, 5, 20);
				byte skillCount = battleContext.units[battleContext.selected].skillCount;
				// A unit with no skills gets a single greyed "none" line and no table.
				if (skillCount == 0)
				{
					graphics.setColor(192, 192, 192);
					graphics.drawString("无", 19, 35, 20);
					return;
				}
				graphics.setColor(0, 0, 255);
				graphics.drawRect(14, 30, 100, 22);
				graphics.drawLine(69, 30, 69, 52);
				graphics.setColor(192, 192, 192);
				graphics.drawString("技能名称", 19, 35, 20);
				graphics.drawString("耗谋略", 74, 35, 20);
				// Up to three skill rows fit under the header at y 52, 74 and 96, so no scrolling
				// is needed.
				if (skillCount < 4)
				{
					for (byte skill = 0; skill < skillCount; skill++)
					{
						graphics.setColor(0, 0, 255);
						graphics.drawRect(14, 30 + 22 * (skill + 1), 100, 22);
						graphics.drawLine(69, 30 + 22 * (skill + 1), 69, 30 + 22 * (skill + 1) + 22);
						graphics.setColor(255, 255, 255);
						// skills[skill + 1] is read because skills is used from index 1, as in the
						// scrolling branch below.
						graphics.drawString(battleContext.engine.unitTypes[battleContext.units[battleContext.selected].skills[skill + 1]].getText(),
								19, 35 + 22 * (skill + 1), 20);
						graphics.drawString(String.valueOf(battleContext.engine.unitTypes[battleContext.units[battleContext.selected].skills[skill + 1]].cost),
								74, 35 + 22 * (skill + 1), 20);
					}
					return;
				}
				// From four skills up, three rows scroll. subState is the first visible skill,
				// held to 1..skillCount-2.
				if (game.subState <= 0)
					game.subState = 1;
				if (game.subState + 3 > skillCount + 1)
					game.subState = (byte) (game.subState - 1);
				for (byte skill = game.subState; skill < game.subState + 3; skill++)
				{
					graphics.setColor(0, 0, 255);
					graphics.drawRect(14, 30 + 22 * (skill - game.subState + 1), 100, 22);
					graphics.drawLine(69, 30 + 22 * (skill - game.subState + 1), 69,
							30 + 22 * (skill - game.subState + 1) + 22);
					graphics.setColor(255, 255, 255);
					graphics.drawString(battleContext.engine.unitTypes[battleContext.units[battleContext.selected].skills[skill]].getText(),
							19, 35 + 22 * (skill - game.subState + 1), 20);
					graphics.drawString(String.valueOf(battleContext.engine.unitTypes[battleContext.units[battleContext.selected].skills[skill]].cost),
							74, 35 + 22 * (skill - game.subState + 1), 20);
				}

				graphics.setColor(255, 255, 255);
				graphics.fillRect(120, 30, 4, 88);
				graphics.setColor(0, 0, 0);
				graphics.drawRect(120, 30, 4, 88);
				graphics.setColor(128, 128, 128);
				// The thumb is 264/skillCount, three rows' share of 88 pixels.
				graphics.fillRect(121, 31 + 88 * (game.subState - 1) / skillCount, 3, 264 / skillCount);
			}
	
			/**
			 * Tiles the background, raises subState to at least 1, then draws the help tab chosen
			 * by state (22, 23 or 24). drawIntroText and drawControlsHelp rely on that lower clamp
			 * because they check only the upper limit.
			 */
			static void drawInfoPanel(Graphics graphics, BattleContext battleContext, int state)
			{
				for (byte row = 0; row < 16; row++)
				{
					for (byte col = 0; col < 16; col++)
						graphics.drawImage(game.engine.tileImage, col * 8, row * 8, 20);
				}
				graphics.setFont(GameScreen.font);
				if (game.subState <= 0)
					game.subState = 1;
				switch (state)
				{
					case 22:
						drawIntroText(graphics, battleContext);
						break;
					case 23:
						drawControlsHelp(graphics, battleContext);
						break;
					case 24:
						drawAboutPanel(graphics, battleContext);
						break;
				}
				// The text frame is drawn after the tab, so it sits on top of any text it
				// overlaps.
				graphics.setColor(0, 0, 255);
				graphics.drawRect(14, 30, 100, 90);
			}
		
		/**
		 * Draws the right help tab: nine fixed text lines, scrolled five at a time like the other
		 * help tabs.
		 */
		static void drawAboutPanel(Graphics graphics, BattleContext battleContext)
		{
			graphics.setColor(0, 0, 255);
			graphics.drawLine(0, 4, 0, 127);
			graphics.drawLine(0, 127, 127, 127);
			graphics.drawLine(0, 4, 60, 4);
			graphics.drawLine(0, 20, 60, 20);
			graphics.drawLine(60, 0, 92, 0);
			graphics.drawLine(92, 20, 127, 20);
			graphics.drawLine(30, 4, 30, 20);
			graphics.drawLine(60, 0, 60, 20);
			graphics.drawLine(92, 0, 92, 20);
			graphics.drawLine(127, 20, 127, 127);
			graphics.setColor(255, 255, 255);
			graphics.fillRect(0, 0, 60, 4);
			graphics.fillRect(93, 0, 35, 20);
			graphics.setColor(192, 192, 192);
			graphics.drawString("简介", 4, 6, 20);
			graphics.drawString("操作", 34, 6, 20);
			graphics.setColor(255, 255, 0);
			graphics.drawString("关于", 66, 5, 20);
			String[] strings = { "示例网-中国手机", "娱乐第一门户", "www.studio", ".example",
					"客服电话:000-", "00000000", "service@", "studio.example", "内容提供:示例网" };
			int lineCount = strings.length;
			if (game.subState <= 0)
				game.subState = 1;
			// With 9 lines the first visible line tops out at 5.
			if (game.subState + 5 > lineCount + 1)
				game.subState = (byte) (game.subState - 1);
			graphics.setColor(255, 255, 255);
			for (byte line = game.subState; line < game.subState + 5; line++)
			{
				graphics.drawString(strings[line - 1], 17, 35 + 17 * (line - game.subState), 20);
			}

			graphics.setColor(255, 255, 255);
			graphics.fillRect(120, 30, 4, 90);
			graphics.setColor(0, 0, 0);
			graphics.drawRect(120, 30, 4, 90);
			graphics.setColor(128, 128, 128);
			// The thumb is 450/9 = 50 pixels tall.
			graphics.fillRect(121, 31 + 90 * (game.subState - 1) / lineCount, 3, 450 / lineCount);
			strings = null;
		}

		/**
		 * Wraps a fixed description into 8-character lines and shows five at a time from subState.
		 */
		static void drawIntroText(Graphics graphics, BattleContext battleContext)
		{
			String text = "本游戏是一款回合制的战棋游戏。玩家以关羽的身份回到三国时代，经历金戈铁马，卅年鏖战的战争场面，体会挽狂澜于即倒，扶大厦于将倾的英雄气概。在游戏中，完成战役、触发剧情、获得宝物均将增长完成度。当完成度达到一定数量时，玩家甚至有机会重新书写属于自己的历史。";
			graphics.setColor(0, 0, 255);
			graphics.drawLine(0, 0, 0, 127);
			graphics.drawLine(0, 127, 127, 127);
			graphics.drawLine(0, 0, 32, 0);
			graphics.drawLine(32, 4, 122, 4);
			graphics.drawLine(32, 20, 127, 20);
			graphics.drawLine(32, 0, 32, 20);
			graphics.drawLine(62, 4, 62, 20);
			graphics.drawLine(122, 4, 122, 20);
			graphics.drawLine(127, 20, 127, 127);
			graphics.setColor(255, 255, 255);
			graphics.fillRect(33, 0, 95, 4);
			graphics.fillRect(93, 0, 35, 20);
			graphics.setColor(192, 192, 192);
			graphics.drawString("操作", 36, 6, 20);
			graphics.drawString("关于", 66, 6, 20);
			graphics.setColor(255, 255, 0);
			graphics.drawString("简介", 5, 5, 20);
			graphics.setColor(255, 255, 255);
			// split the text into lines of eight characters
			byte lineCount = (byte) ((text.length() - 1) / 8 + 1);
			String[] strings = new String[lineCount];
			byte index = -1;
			byte chunk;
			// The same splitting as drawStoryPanel: each pass takes at most 8 characters from the
			// front.
			for (; text.length() > 0; text = text.substring(chunk))
			{
				chunk = (byte) (text.length() >= 8 ? 8 : text.length());
				index++;
				strings[index] = text.substring(0, chunk);
			}

			// Only the upper limit is checked here; drawInfoPanel has already raised subState to
			// at least 1.
			if (game.subState + 5 > lineCount + 1)
				game.subState = (byte) (game.subState - 1);
			for (byte line = game.subState; line < game.subState + 5; line++)
				graphics.drawString(strings[line - 1], 17, 35 + 17 * (line - game.subState), 20);

			graphics.setColor(255, 255, 255);
			graphics.fillRect(120, 30, 4, 90);
			graphics.setColor(0, 0, 0);
			graphics.drawRect(120, 30, 4, 90);
			graphics.setColor(128, 128, 128);
			graphics.fillRect(121, 31 + 90 * (game.subState - 1) / lineCount, 3, 450 / lineCount);

			strings = null;
			text = null;
		}

		/**
		 * Loads three images from the JAR on every paint; Image.createImage throws if a resource
		 * is missing, and callers must handle that. A negative subState switches from the item
		 * list to the completion view.
		 */
		static void drawMainMenu(Graphics graphics, BattleContext battleContext)
			throws Exception
		{
			// The cached image is dropped and gc is requested before the new images are created.
			if (game.engine.cachedImage != null)
				game.engine.cachedImage = null;
			System.gc();
			byte completion = game.engine.getCompletion();
			String[] strings = { "进入游戏", "帮助说明", "退出游戏" };
			Image image = Image.createImage("/image/mainmenu.png");
			graphics.setFont(GameScreen.font);
			graphics.setColor(204, 0, 0);
			graphics.fillRect(0, 0, 128, 128);
			graphics.drawImage(image, 0, 0, 20);
			Image pixelImage = Image.createImage("/image/ratepixel.png");
			// One marker pixel is drawn per 2% of completion, upward from y 114; for example, 60%
			// draws 30 pixels, from y 114 up to 85.
			for (byte pixel = 0; pixel < completion / 2; pixel++)
				graphics.drawImage(pixelImage, 25, 114 - pixel, 20);

			graphics.drawImage(Image.createImage("/image/rate.png"), 23, 56, 20);
			if (game.subState >= 0)
			{
				for (byte item = 0; item < 3; item++)
					if (item == game.subState)
					{
						graphics.setColor(153, 153, 153);
						// The highlighted item gets a grey shadow offset by 2 pixels, a yellow
						// outline, a red fill and text raised by one pixel. Items sit 22 pixels
						// apart from y 60.
						graphics.fillRoundRect(49, 60 + item * 22 + 2, 53, 17, 6, 6);
						graphics.setColor(255, 255, 153);
						graphics.drawRoundRect(46, 60 + item * 22 - 1, 53, 17, 6, 6);
						graphics.setColor(183, 7, 7);
						graphics.fillRoundRect(47, 60 + item * 22, 52, 16, 6, 6);
						graphics.setColor(255, 255, 153);
						graphics.drawString(strings[item], 49, 63 + item * 22 - 1, 20);
					}
					else
					{
						graphics.setColor(255, 204, 0);
						graphics.drawString(strings[item], 50, 63 + item * 22, 20);
						graphics.drawRoundRect(47, 60 + item * 22, 53, 17, 6, 6);
					}

			}
			else
			{
				// The three short lines form a small pointer beside the top of the completion bar,
				// at y 114 - completion/2.
				graphics.setColor(255, 204, 0);
				graphics.drawLine(35, 114 - completion / 2 - 2, 35, 114 - completion / 2 + 2);
				graphics.drawLine(34, 114 - completion / 2 - 1, 34, 114 - completion / 2 + 1);
				graphics.drawLine(33, 114 - completion / 2, 33, 114 - completion / 2);
				graphics.drawString("游戏完成度", 80, 68, 17);
				graphics.drawString(String.valueOf(completion) + "%", 80, 85, 17);
				// Anchor 40 is BOTTOM|RIGHT, which pins the notice to the corner at (125,125).
				graphics.drawString("©示例网", 125, 125, 40);
			}
			graphics.setColor(255, 204, 0);
			graphics.drawString("演", 7, 64, 20);
			graphics.drawString("示", 7, 84, 20);
			graphics.drawString("版", 7, 104, 20);
			image = null;
			strings = null;
		}
	
	/**
	 * Lists five items, each shown with its name and its own icon (itemIcons[1..5]) once its flag
	 * (unlocked[95..99]) is set. A locked item shows itemIcons[0] and a line in place of its name.
	 */
	static void drawEquipment(Graphics graphics, BattleContext battleContext)
	{
		for (byte row = 0; row < 16; row++)
		{
			for (byte col = 0; col < 16; col++)
				graphics.drawImage(game.engine.tileImage, col * 8, row * 8, 20);

		}

		graphics.setFont(GameScreen.font);
		graphics.setColor(0, 0, 255);
		graphics.drawLine(0, 3, 0, 127);
		graphics.drawLine(0, 127, 127, 127);
		graphics.drawLine(0, 3, 60, 3);
		graphics.drawLine(0, 20, 60, 20);
		graphics.drawLine(60, 0, 122, 0);
		graphics.drawLine(60, 0, 60, 20);
		graphics.drawLine(122, 0, 122, 20);
		graphics.drawLine(123, 20, 127, 20);
		graphics.drawLine(127, 20, 127, 127);
		graphics.setColor(255, 255, 255);
		graphics.fillRect(0, 0, 60, 3);
		graphics.fillRect(123, 0, 5, 20);
		graphics.setColor(192, 192, 192);
		graphics.drawString("选择战役", 9, 6, 20);
		graphics.setColor(255, 255, 0);
		graphics.drawString("装备查看", 69, 5, 20);
		String[] strings=
			{ "青龙偃月刀","赤兔马","春秋左氏传","锦蟒袍",
				"兵法二十四编"};
		for (byte item = 0; item < 5; item++)
		{
			// Item i reads flag i+95, so the first item uses unlocked[95] and the last
			// unlocked[99].
			if (game.engine.unlocked[item + 95])
			{
				graphics.setColor(255, 255, 255);
				graphics.drawImage(game.engine.itemIcons[item + 1], 17, 25 + 20 * item, 20);
				graphics.drawString(strings[item], 40, 27 + 20 * item, 20);
			}
			else
			{
				graphics.setColor(192, 192, 192);
				graphics.drawImage(game.engine.itemIcons[0], 17, 25 + 20 * item, 20);
				graphics.drawLine(40, 25 + 20 * item + 9, 100, 25 + 20 * item + 9);
			}
			graphics.setColor(0, 0, 255);
			graphics.drawRect(15, 24 + 20 * item, 18, 18);
		}
		strings = null;
	}
	
	/**
	 * Advances a ten-step progress screen by one step per paint; subState counts the steps. Steps
	 * 1..5 show the logo image and 6..10 the main menu image, and Image.createImage can throw here
	 * as well.
	 */
	static void drawSplash(Graphics graphics,BattleContext battle)
		throws Exception
	{
		graphics.setFont(GameScreen.font);
		graphics.setColor(255,255,255);
		graphics.fillRect(0,0,128,128);
		game.subState++;
		// Once at 10 the value stays at 10: the next increment gives 11, which is set back.
		if (game.subState>=11)
			game.subState=10;
		if (game.subState<6)
			graphics.drawImage(Image.createImage("/image/logo.png"),4,30,20);
			
		else if (game.subState<11)
		{
			Image image=Image.createImage("/image/mainmenu.png");
			graphics.setColor(204,0,0);
			graphics.fillRect(0,0,128,128);
				graphics.drawImage(image,0,0,20);
		}
		if (game.subState<6)
		{
			graphics.setColor(0,0,255);
			graphics.drawRoundRect(13,110,103,7,3,3);
			// Appending "0%" to the step gives the percentage, so step 3 shows "30%" at x 30,
			// moving right as it grows.
			graphics.drawString(String.valueOf(game.subState)+"0%",game.subState*10,98,20);
		}
		else
		{
			graphics.setColor(255,204,0);
			graphics.drawRoundRect(13,110,103,7,3,3);
			graphics.drawString(String.valueOf(game.subState)+"0%",game.subState*10,98,20);
		}
		// Each step adds a 9-pixel segment 10 pixels further right; ten steps fill x 15..114
		// inside the 103-pixel frame starting at x 13.
		for (int segment=0;segment<game.subState;segment++)
			graphics.fillRect(15+segment*10,112,9,4);
	}
	
}
