/*
 * Runs a whole game on one full-screen MIDP canvas laid out for a 176 by 220 screen. A thread
 * started by the constructor requests a repaint about every 40 ms, and paint both draws and
 * advances the screen chosen by state: logo, main menu, staged loading, scenes, map, power bar,
 * pause menu, status pages and ending. keyPressed and keyReleased mostly change shared fields such
 * as state, talkstep, place, busy, dialogOpen and choiceOpen, which the next paint reads, so most
 * timed work (dialog paging, fades, loading, power charging) happens inside drawing methods. Stats
 * and the values xjxatt, zhou and yi decide which greetings and choice lists appear and which
 * ending is shown. A 17-byte RecordStore record saves and restores them.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import src.GameMidlet;

public final class GameCanvas extends Canvas implements Runnable {
	/**
	 * Small proportional font that paint sets at the start of each frame; its metrics, read once
	 * in the constructor, size all text layout.
	 */
	public static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
			Font.SIZE_SMALL);
	/**
	 * Width of one CJK character and the line height, in pixels. Centered text starts at (176 -
	 * n*charWidth)/2 for n characters, so 4 characters at 12 px start at x 64.
	 */
	public static byte charWidth;
	public static byte charHeight;
	/**
	 * Current location, 1 to 5, which picks the scene image (club, baoling, moive, bath, home),
	 * the NPC and the reachable spots. Map keys change it, and FIRE on the map enters it.
	 */
	public byte place;
	public Image sceneImage;
	/**
	 * Choice entries indexed by subCursor. Entries 0 to 3 cost only 20 Strength, while 4 to 9 also
	 * cost money (20, 25, 35, 35, 40 and 80). The four-entry list shows only 0 to 3.
	 */
	public String[] menuItems = { "聊娱乐新闻", "闲聊", "聊古诗", "聊星座", "送香水", "送名画",
			"送毛绒玩具", "送音乐盒", "送电影票", "送胸花" };
	// 0 loading, 1 scene, 2 status, 3 map, 4 power bar, 5 pause menu, 6 logo,
	// 7 ending, 8 main menu
	public byte state;
	/**
	 * Frame counter shared by two timed sequences: the logo screen (0 to 80) and the staged load
	 * in state 0 (0 to 3). Each ends by setting it back to 0, so the other starts from zero.
	 */
	public byte loadingstep;
	public byte frameCounter;
	/**
	 * Scroll offset of the intro and about sub-screens, held within 0 to 8 by DOWN and UP. It
	 * keeps its value between visits.
	 */
	public byte scrollStep;
	public byte day;
	/**
	 * Frames of the current fade in drawTransition, 0 to 32. The black bars are fadeCount pixels
	 * wide, so at 22 they cover the whole screen.
	 */
	public byte fadeCount;
	/**
	 * Power bar fill in pixels, drawn from x 40. Its bands below 20, 40 and 60 and the rest pick
	 * both the result picture and the money reward.
	 */
	public byte powerCharge;
	/**
	 * Frames left for the stat icons drawn by drawEffect. It only counts down while paint calls
	 * drawEffect, which is when the scene is not busy, and it stops at 1.
	 */
	public byte effectTimer;
	/**
	 * Hero position. On the map it marks the chosen place, and in a scene it marks the current
	 * spot. Dialog boxes are drawn just above it.
	 */
	public short PlayerX;
	public short PlayerY;
	/**
	 * Facing set by the arrow keys: 0 down, 1 up, 2 right, 3 left. drawHero keeps heroFrame inside
	 * the three-frame range of this direction.
	 */
	public byte walkmode;
	public byte heroFrame;
	public byte heroFrameTicks;
	/**
	 * True while showDialog text is on screen. drawDialog clears it after the last page, and paint
	 * hides the choice list while it is set.
	 */
	public boolean dialogOpen;
	public boolean rightKeyHeld;
	public boolean inMenu;
	/**
	 * Set by drawDialog when an NPC greeting ends and the stats pass that place's lower test.
	 * While it is true, UP and DOWN move subCursor, the -6 key applies the entry, -7 closes the
	 * list, and LEFT, RIGHT and FIRE do nothing.
	 */
	public boolean choiceOpen;
	/**
	 * True while a fade runs. keyPressed ignores every key while it is set, and paint in states 1
	 * and 3 calls drawTransition, which clears it when the fade ends.
	 */
	public boolean busy;
	// true when the girl from the bowling alley is at the cinema instead
	public boolean atCinema;
	/**
	 * Set once the charged bar is released. It switches the power bar from charging to showing
	 * resultImage until the -7 key collects the reward.
	 */
	public boolean resultShown;
	/**
	 * Pause-menu return target: resumeToMap gives state 3, otherwise resumeToScene gives state 1,
	 * and with both false the power bar (state 4). saveGame stores 3 when resumeToMap is set and 1
	 * otherwise.
	 */
	public boolean resumeToMap;
	public boolean resumeToScene;
	/**
	 * Which stat icons drawEffect shows around the hero. Left follows talkstep 3 and 4 actions,
	 * right follows 5 and 6, and up follows 5 and the power bar reward. drawEffect clears all
	 * three when effectTimer runs down.
	 */
	public boolean effectLeft;
	public boolean effectUp;
	public boolean effectRight;
	/**
	 * Set by each key press that keyPressed accepts, and cleared by keyReleased or by drawDialog,
	 * which turns one page per flag it consumes. Any accepted key, not only FIRE, can turn a page.
	 */
	public boolean pageTurnPending;
	public Random random;
	/**
	 * Spot or step of the hero inside a scene; it decides what FIRE does and where the arrow keys
	 * lead. 0 lasts only until the opening dialog ends; 1, 3, 4, 5, 6, 7 and 10 are action spots,
	 * 2 is the exit, 8 means arriving from the map, and 9 is beside the NPC. drawTransition swaps
	 * 2 and 8 when a fade finishes.
	 */
	public byte talkstep;
	public String dialogText;
	/**
	 * Number of '~' marks in dialogText. Pages 1 to dialogPages-1 hold text, so "~a~b~" has 3
	 * marks and 2 visible pages.
	 */
	public byte dialogPages;
	/**
	 * Index of the '~' after which the shown text begins. drawDialog raises it by one per consumed
	 * key press.
	 */
	public byte dialogPage;
	/**
	 * Main menu entry, 0 to 5, with wrap-around. It also picks which 38-px-wide label cell of
	 * menuLetterImage is drawn.
	 */
	public byte menuCursor;
	/**
	 * Cursor whose meaning depends on state: pause entry 0 to 4, status page 0 to 3, choice entry
	 * 0 to 9, or, in the main menu, the open sub-screen (2 sound, 3 intro, 4 about). Many
	 * transitions set it back to 0 so one use does not carry into the next.
	 */
	public byte subCursor;
	/**
	 * Stats shown out of 100. Increases are capped at 100 by the ternaries in keyPressed, and
	 * health and Strength are spent by actions and choices, which check them first.
	 */
	public byte knowledge;
	public byte Strength;
	public byte charm;
	public byte health;
	/**
	 * Money. Each action and gift checks it before subtracting, so it does not drop below 0. The
	 * power bar reward is its only source apart from the starting 200.
	 */
	public int money;
	/**
	 * Raised by choices at the bowling alley or cinema (xjxatt), the pool (zhou) and the club
	 * (yi). Reaching 100 ends the game at once, and the ending screen tests them in that order.
	 */
	public byte xjxatt;
	public byte zhou;
	public byte yi;
	public Thread thread;
	public long time;
	public GameMidlet midlet;
	/**
	 * Text of status page 1, 2 or 3. It is rebuilt on each LEFT or RIGHT from a fixed description
	 * plus the matching value, and drawStatus cuts it into lines.
	 */
	public StringBuffer profileText;
	public Image mapImage;
	public Image menuImage;
	public Image titleImage;
	public Image menuLetterImage;
	public Image arrowImage;
	public Image systemImage;
	public Image heroImage;
	public Image tabImage;
	public Image headImage;
	public Image iconImage;
	public Image npcImage;
	public Image gameBackImage;
	public Image resultImage;
	/**
	 * Resource stream the Player reads. It is kept so stopPlayer can close it along with the
	 * player.
	 */
	public InputStream musicStream;
	public Player player = null;

	/**
	 * Measures one character for all later layout, starts on the logo screen (state 6) and starts
	 * the frame thread. The Random seeded here only decides, on each entry to the bowling alley,
	 * where its NPC appears.
	 */
	public GameCanvas(final GameMidlet midlet) {
		this.setFullScreenMode(true);
		random = new Random(System.currentTimeMillis());
		charWidth = (byte) GameCanvas.font.stringWidth("爱");
		charHeight = (byte) GameCanvas.font.getHeight();
		profileText = new StringBuffer();
		this.state = 6;
		this.midlet = midlet;
		this.thread = new Thread(this);
		this.thread.start();
	}

	/**
	 * Sets the starting values and queues the opening dialog: home (place 5) on the sleep spot, 90
	 * days and 200 money. talkstep is left unchanged because every path back to the main menu sets
	 * it to 0, and at 0 the end of this dialog leads into the sleep prompt.
	 */
	private void newGame() {
		pageTurnPending = true;
		showDialog("~暑假开始喽！~今年暑假我~可要努力啦！~首先！~我要学游泳，~要我钟情的南子~教我！嘿嘿。。。~我还得整整那个~高傲的楚文君，~以为家庭好人漂亮~就不理我。哼！~有机会让她~看看我的厉害。~看来我这个暑假~还挺忙的。~元健！加油啊！！~");
		health = 5;
		Strength = 100;
		charm = 2;
		knowledge = 3;
		place = 5;
		subCursor = 0;
		menuCursor = 0;
		money = 200;
		state = 1;
		day = 90;
		walkmode = 0;
		PlayerX = 113;
		PlayerY = 80;
		yi = 0;
		zhou = 0;
		xjxatt = 0;
	}

	/**
	 * Clears the whole screen to black and centers a four-character label with the same centering
	 * rule used across the file.
	 */
	private static void drawLoading(final Graphics g) {
		g.setColor(0x000000);
		g.setClip(0, 0, 176, 220);
		g.fillRect(0, 0, 176, 220);
		g.setColor(0xffffff);
		g.drawString("装载中...",
				(176 - 4 * GameCanvas.charWidth) / 2, 110,
				Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Continues from the save when loadGame succeeds, and otherwise starts a fresh game.
	 */
	private void loadOrNewGame() {
		if (!loadGame()) {
			newGame();
		}
	}

	/**
	 * Draws the screen for state and also performs per-frame work such as staged loading, the logo
	 * countdown, dialog paging, fades and power charging. Drawing methods can therefore change
	 * state, and the next frame then draws a different screen.
	 */
	public final void paint(final Graphics g) {
		g.setFont(GameCanvas.font);
		switch (state) {
		case 0:
			drawLoading(g);
			// The load is spread over four frames, one step per paint, so the loading label stays
			// visible during each heavy image decode. Step 0 drops the menu images and runs the
			// collector to free memory first.
			if (loadingstep == 0) {
				powerCharge = 0;
				menuImage = null;
				menuLetterImage = null;
				System.gc();
			} else if (loadingstep == 1) {
				systemImage = loadImage("system");
				heroImage = loadImage("hero");
				mapImage = loadImage("map");
				gameBackImage = loadImage("game_back");
			} else if (loadingstep == 2 && tabImage == null) {
				tabImage = loadImage("kuang");
				headImage = loadImage("person_head");
				iconImage = loadImage("icon");
				npcImage = loadImage("npc");
				resultImage = loadImage("1");
			}
			// Steps 0 to 2 end the frame here. The fourth frame sets up the game and leaves
			// loadingstep at 0 for the next use.
			if (loadingstep < 3) {
				loadingstep++;
				return;
			}
			// GameMidlet.initialized is set true by main-menu entry 1 and false by entry 0. With true, a
			// missing or unreadable save still falls back to newGame.
			if (GameMidlet.initialized) {
				loadOrNewGame();
				if (GameMidlet.soundOn) {
					this.startPlay();
				}
			} else {
				newGame();
				if (GameMidlet.soundOn) {
					this.startPlay();
				}
			}
			// The old scene image is released before the new one is decoded, so at most one is
			// held at a time. The image follows place as set by newGame or restored by loadGame.
			sceneImage = null;
			System.gc();
			switch (place) {
			case 1:
				sceneImage = loadImage("club");
				break;
			case 2:
				sceneImage = loadImage("baoling");
				break;
			case 3:
				sceneImage = loadImage("moive");
				break;
			case 4:
				sceneImage = loadImage("bath");
				break;
			case 5:
				sceneImage = loadImage("home");
				break;
			}
			loadingstep = 0;
			break;
		// Draw order matters: scene, hero, header, NPC, effect icons, choice list, dialog, and
		// finally the fade, which covers everything beneath it.
		case 1:
			g.drawImage(sceneImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			drawHero(g);
			drawHeader(g);
			drawNpc(g, place);
			// Effect icons are skipped during a fade, so their countdown pauses until the fade
			// ends and the icons appear after it.
			if (effectTimer > 0 && !busy) {
				drawEffect(g);
			}
			if (talkstep == 9 && !dialogOpen && choiceOpen) {
				drawChoiceList(g);
			}
			if (dialogOpen) {
				drawDialog(g);
			}
			if (busy) {
				drawTransition(g);
			}
			break;
		case 2:
			drawBorder(g);
			drawStatus(g);
			break;
		case 3:
			// The map shows the background, the hero as the place marker and a menu label. The -6
			// key opens the pause menu from here.
			g.drawImage(mapImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			drawHero(g);
			g.setColor(0x0000ff);
			g.setClip(0, 219 - GameCanvas.charHeight,
					2 * GameCanvas.charWidth, GameCanvas.charHeight);
			g.drawString("菜单", 0, 219, Graphics.BOTTOM | Graphics.LEFT);
			if (dialogOpen) {
				drawDialog(g);
			}
			if (busy) {
				drawTransition(g);
			}
			break;
		case 4:
			drawPowerBar(g);
			break;
		case 5:
			drawBorder(g);
			// Pause menu: systemImage holds the five entries, the sound state is written next to
			// the sound entry, and the arrow follows subCursor.
			g.drawImage(systemImage, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
			g.setColor(0xffffff);
			g.drawString(GameMidlet.soundOn ? "开" : "关", 102, 120,
					Graphics.TOP | Graphics.LEFT);
			// The arrow steps 22 px per entry, subCursor 0 to 4: status, resume, save and resume,
			// toggle of GameMidlet.soundOn, and quit to menu.
			g.drawImage(arrowImage, 88 - systemImage.getWidth() / 2 - 16,
					50 + subCursor * 22, Graphics.TOP | Graphics.LEFT);
			g.drawString("确定", 1, 219, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString("返回", 175, 219, Graphics.BOTTOM | Graphics.RIGHT);
			break;
		case 6:
			// The logo runs for 80 frames, about 3.2 s at 40 ms per frame. The title image is
			// swapped at frames 30 and 60, and the menu background is decoded early at frame 0.
			if (loadingstep < 80) {
				if (loadingstep == 0) {
					titleImage = loadImage("yidong");
					menuImage = loadImage("menu");
				}
				if (loadingstep == 30) {
					titleImage = null;
					titleImage = loadImage("sp");
				}
				if (loadingstep == 60) {
					titleImage = null;
					titleImage = loadImage("sp");
				}
				loadingstep++;
				g.drawImage(titleImage, 88, 110, Graphics.HCENTER | Graphics.VCENTER);
				return;
			}
			// After the logo, the arrow and menu label images are loaded, the title is dropped,
			// and control passes to the main menu with frameCounter reset.
			if (loadingstep >= 80) {
				arrowImage = loadImage("arrow");
				menuLetterImage = loadImage("menu_letter");
				titleImage = null;
				System.gc();
				loadingstep = 0;
				frameCounter = 0;
				inMenu = true;
				state = 8;
			}
			break;
		case 7:
			drawBorder(g);
			g.setColor(0xffffff);
			// Tested in the order xjxatt, zhou, yi, with the first value at 100 or above chosen.
			// The line is centered as 9 characters, so with charWidth 12 it starts at x 34.
			if (xjxatt >= 100) {
				g.drawString("楚文君成了我的女朋友",
						(176 - GameCanvas.charWidth * 9) / 2, 110,
						Graphics.TOP | Graphics.LEFT);
			} else if (zhou >= 100) {
				g.drawString("南子成了我的女朋友",
						(176 - GameCanvas.charWidth * 9) / 2, 110,
						Graphics.TOP | Graphics.LEFT);
			} else if (yi >= 100) {
				g.drawString("尹妍涵成了我的女朋友",
						(176 - GameCanvas.charWidth * 9) / 2, 110,
						Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawString("计划失败了",
						(176 - GameCanvas.charWidth * 5) / 2, 110,
						Graphics.TOP | Graphics.LEFT);
			}
			g.drawString("菜单", 1, 219, Graphics.BOTTOM | Graphics.LEFT);
			break;
		case 8:
			// Main menu: the background, a right arrow, the same arrow mirrored by
			// drawFlippedImage on the left, and the label cell for menuCursor. Entry 2, for
			// example, takes the cell at x 76 of menuLetterImage.
			if (inMenu) {
				g.drawImage(menuImage, 0, 0, 0);
				g.drawImage(arrowImage, 141, 142, Graphics.TOP | Graphics.LEFT);
				drawFlippedImage(g, 79, 142, arrowImage, 1);
				drawImageRegion(g, menuLetterImage, 99, 145, menuCursor * 38, 0, 38, 17);
				return;
			}
			// Sub-screens of the main menu, selected by subCursor 2 to 4; any of -6, -7 or FIRE
			// returns to the entry list.
			switch (subCursor) {
			case 2:
				drawBorder(g);
				g.setColor(0xffffff);
				g.drawString("音乐：开", (176 - 4 * GameCanvas.charWidth) / 2, 85,
						Graphics.TOP | Graphics.LEFT);
				g.drawString("音乐：关", (176 - 4 * GameCanvas.charWidth) / 2, 110,
						Graphics.TOP | Graphics.LEFT);
				// The arrow sits beside the row of the current sound setting, vertically centered
				// on the 85 or 110 text row. UP or DOWN flips the setting.
				if (GameMidlet.soundOn) {
					g.drawImage(arrowImage,
							(176 - 4 * GameCanvas.charWidth) / 2
									- arrowImage.getWidth() - 10,
							85 - (arrowImage.getHeight() - GameCanvas.charHeight) / 2,
							Graphics.TOP | Graphics.LEFT);
				} else {
					g.drawImage(arrowImage,
							(176 - 4 * GameCanvas.charWidth) / 2
									- arrowImage.getWidth() - 10,
							110 - (arrowImage.getHeight() - GameCanvas.charHeight) / 2,
							Graphics.TOP | Graphics.LEFT);
				}
				g.setColor(0xffffff);
				g.drawString("确定", 1, 219, Graphics.BOTTOM | Graphics.LEFT);
				g.drawString("返回", 175, 219, Graphics.BOTTOM | Graphics.RIGHT);
				break;
			case 3:
				drawBorder(g);
				g.setColor(0xffffff);
				g.setClip(0, 0, 176, 190);
				// Each step of scrollStep lifts the text 18 px. Lines after the ninth appear only
				// once scrollStep passes their index, so they enter at the bottom of the 190-px
				// clip.
				g.drawString("游戏简介:", (176 - 5 * GameCanvas.charWidth) / 2,
						7 - scrollStep * 18, 0);
				g.drawString("元健是志高大学的三年", (176 - 10 * GameCanvas.charWidth) / 2,
						25 - scrollStep * 18, 0);
				g.drawString("级学生。在放暑假的时", (176 - 10 * GameCanvas.charWidth) / 2,
						43 - scrollStep * 18, 0);
				g.drawString("候，他报名参加了游泳", (176 - 10 * GameCanvas.charWidth) / 2,
						61 - scrollStep * 18, 0);
				g.drawString("队的学习，因为他喜欢", (176 - 10 * GameCanvas.charWidth) / 2,
						79 - scrollStep * 18, 0);
				g.drawString("游泳队的南子。元健的", (176 - 10 * GameCanvas.charWidth) / 2,
						97 - scrollStep * 18, 0);
				g.drawString("妹妹的同学叫尹妍涵，", (176 - 10 * GameCanvas.charWidth) / 2,
						115 - scrollStep * 18, 0);
				g.drawString("她很喜欢元健，经常来", (176 - 10 * GameCanvas.charWidth) / 2,
						133 - scrollStep * 18, 0);
				g.drawString("元健家玩儿。玩家要扮", (176 - 10 * GameCanvas.charWidth) / 2,
						151 - scrollStep * 18, 0);
				if (scrollStep > 0) {
					g.drawString("演元健在暑假的这段时", (176 - 10 * GameCanvas.charWidth) / 2,
							169 - scrollStep * 18, 0);
				}
				if (scrollStep > 1) {
					g.drawString("间内游戏，当中会与南", (176 - 10 * GameCanvas.charWidth) / 2,
							187 - scrollStep * 18, 0);
				}
				if (scrollStep > 2) {
					g.drawString("子，尹妍涵，发生……", (176 - 10 * GameCanvas.charWidth) / 2,
							205 - scrollStep * 18, 0);
				}
				if (scrollStep > 3) {
					g.drawString("游戏类型：养成类游戏", (176 - 10 * GameCanvas.charWidth) / 2,
							223 - scrollStep * 18, 0);
				}
				if (scrollStep > 4) {
					g.drawString("按键帮助:左软键确定", (176 - 10 * GameCanvas.charWidth) / 2,
							241 - scrollStep * 18, 0);
				}
				if (scrollStep > 5) {
					g.drawString("右软键返回/取消.", (176 - 8 * GameCanvas.charWidth) / 2,
							259 - scrollStep * 18, 0);
				}
				if (scrollStep > 6) {
					g.drawString("应用中左软键调出菜单", (176 - 10 * GameCanvas.charWidth) / 2,
							277 - scrollStep * 18, 0);
				}
				if (scrollStep > 7) {
					g.drawString("中键:确定/继续对话", (176 - 9 * GameCanvas.charWidth) / 2,
							295 - scrollStep * 18, 0);
				}
				g.setClip(0, 200, 176, 20);
				g.setColor(2682347);
				// The down marker shows while scrollStep is below 8, and the up marker once the
				// text has scrolled.
				if (scrollStep < 8) {
					g.drawLine(82, 200, 84, 212);
					g.drawLine(86, 200, 84, 212);
					g.drawLine(82, 200, 86, 200);
				}
				if (scrollStep > 0) {
					g.drawLine(89, 212, 93, 212);
					g.drawLine(89, 212, 91, 200);
					g.drawLine(91, 200, 93, 212);
				}
				g.setColor(0xffffff);
				g.drawString("确定", 1, 219, Graphics.BOTTOM | Graphics.LEFT);
				g.drawString("返回", 175, 219, Graphics.BOTTOM | Graphics.RIGHT);
				break;
			// Same scrolling idea as the intro, but 19 px per step inside a 197-px clip. The
			// soft-key labels are drawn before the clip narrows so they stay visible.
			case 4:
				drawBorder(g);
				g.setColor(0xffffff);
				g.drawString("确定", 1, 220, Graphics.BOTTOM | Graphics.LEFT);
				g.drawString("返回", 175, 220, Graphics.BOTTOM | Graphics.RIGHT);
				g.setClip(0, 0, 176, 197);
				g.drawString("关于:", (176 - 5 * GameCanvas.charWidth) / 2,
						2 - scrollStep * 19, 0);
				g.drawString("内容提供:示例软件工", (176 - 10 * GameCanvas.charWidth) / 2,
						17 - scrollStep * 19 + 2, 0);
				g.drawString("作室", (176 - 10 * GameCanvas.charWidth) / 2,
						32 - scrollStep * 19 + 2, 0);
				g.drawString("客户服务电话:", (176 - 10 * GameCanvas.charWidth) / 2,
						47 - scrollStep * 19 + 2, 0);
				g.drawString("000-12345678", (176 - 10 * GameCanvas.charWidth) / 2,
						62 - scrollStep * 19 + 2, 0);
				g.drawString("客服联系人手机:", (176 - 10 * GameCanvas.charWidth) / 2,
						77 - scrollStep * 19 + 2, 0);
				g.drawString("10000000000，", (176 - 10 * GameCanvas.charWidth) / 2,
						92 - scrollStep * 19 + 2, 0);
				g.drawString("客服联系人邮件：", (176 - 10 * GameCanvas.charWidth) / 2,
						107 - scrollStep * 19 + 2, 0);
				g.drawString("contact@game", (176 - 10 * GameCanvas.charWidth) / 2,
						122 - scrollStep * 19 + 2, 0);
				if (scrollStep > 0) {
					g.drawString("-studio.example", (176 - 10 * GameCanvas.charWidth) / 2,
							137 - scrollStep * 19 + 2, 0);
				}
				if (scrollStep > 1) {
					g.drawString("公司网址:", (176 - 10 * GameCanvas.charWidth) / 2,
							152 - scrollStep * 19 + 2, 0);
				}
				if (scrollStep > 2) {
					g.drawString("http://www.game", (176 - 10 * GameCanvas.charWidth) / 2,
							167 - scrollStep * 19 + 2, 0);
				}
				if (scrollStep > 3) {
					g.drawString("-studio.example", (176 - 10 * GameCanvas.charWidth) / 2,
							182 - scrollStep * 19 + 2, 0);
				}
				g.setClip(0, 200, 176, 20);
				g.setColor(2682347);
				if (scrollStep < 6) {
					g.drawLine(82, 200, 84, 212);
					g.drawLine(86, 200, 84, 212);
					g.drawLine(82, 200, 86, 200);
				}
				if (scrollStep > 0) {
					g.drawLine(89, 212, 93, 212);
					g.drawLine(89, 212, 91, 200);
					g.drawLine(91, 200, 93, 212);
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Endless frame loop. It times each repaint request and sleeps for the rest of a 40 ms frame,
	 * so timers counted in frames, such as the 40-frame icons and the 80-frame logo, last that
	 * many times 40 ms.
	 */
	public final void run() {
		while (true) {
			// frameCounter cycles from 0 to 7. The header and effect icons switch rows on
			// frameCounter < 4, so they blink four frames each way.
			this.frameCounter = (byte) (this.frameCounter < 7 ? this.frameCounter + 1 : 0);
			this.time = System.currentTimeMillis();
			this.repaint();
			this.time = System.currentTimeMillis() - time;
			if (this.time < 40L) {
				GameCanvas.sleep(40 - (int) this.time);
			}
		}
	}

	/**
	 * Wraps Thread.sleep so an interruption only prints a message and the frame loop continues.
	 */
	private static void sleep(final int time) {
		try {
			Thread.sleep(time);
		} catch (final Exception ex) {
			System.out.println("sleep Thread is Error.");
		}
	}

	/**
	 * Draws the current place's choice list with the entry at subCursor in red. The upper stat
	 * test picks the ten-entry list and the lower one the four-entry list; UP and DOWN wrap
	 * subCursor with the same tests, so the cursor range matches the list shown. At the bowling
	 * alley and the cinema the list appears only on the side atCinema picks.
	 */
	private final void drawChoiceList(final Graphics g) {
		switch (place) {
		case 1:
			if (knowledge > 40 && charm > 60) {
				// Ten rows 17 px apart from y 2 use 172 px of the 176-px-high box. The box is 6
				// characters wide so the longest entries fit with a margin.
				drawTalkBox(g, 25, 0, 6 * GameCanvas.charWidth, 176);
				for (int i = 0; i < 10; i++) {
					if (subCursor == i) {
						g.setColor(0xff0000);
					}
					g.drawString(menuItems[i], 30, 17 * i + 2,
							Graphics.TOP | Graphics.LEFT);
					g.setColor(0xffffff);
				}
			} else if (knowledge > 19 && charm > 34) {
				// Four rows from y 20 inside a box that starts at y 15 and is 85 px high.
				drawTalkBox(g, 25, 15, 4 * GameCanvas.charWidth, 85);
				for (int i = 0; i < 4; i++) {
					if (subCursor == i) {
						g.setColor(0xff0000);
					}
					g.drawString(menuItems[i], 30, 17 * i + 20,
							Graphics.TOP | Graphics.LEFT);
					g.setColor(0xffffff);
				}
			}
			break;
		case 2:
			if (!atCinema) {
				if (health > 42 && knowledge > 70) {
					drawTalkBox(g, 25, 0, 6 * GameCanvas.charWidth, 176);
					for (int i = 0; i < 10; i++) {
						if (subCursor == i) {
							g.setColor(0xff0000);
						}
						g.drawString(menuItems[i], 30, 17 * i + 2,
								Graphics.TOP | Graphics.LEFT);
						g.setColor(0xffffff);
					}
				} else if (health > 18 && charm > 40) {
					drawTalkBox(g, 25, 15, 4 * GameCanvas.charWidth, 85);
					for (int i = 0; i < 4; i++) {
						if (subCursor == i) {
							g.setColor(0xff0000);
						}
						g.drawString(menuItems[i], 30, 17 * i + 20,
								Graphics.TOP | Graphics.LEFT);
						g.setColor(0xffffff);
					}
				}
			}
			break;
		case 3:
			if (atCinema) {
				if (health > 42 && knowledge > 70) {
					drawTalkBox(g, 25, 0, 6 * GameCanvas.charWidth, 176);
					for (int i = 0; i < 10; i++) {
						if (subCursor == i) {
							g.setColor(0xff0000);
						}
						g.drawString(menuItems[i], 30, 17 * i + 2,
								Graphics.TOP | Graphics.LEFT);
						g.setColor(0xffffff);
					}
				} else if (health > 18 && charm > 40) {
					drawTalkBox(g, 25, 15, 4 * GameCanvas.charWidth, 85);
					for (int i = 0; i < 4; i++) {
						if (subCursor == i) {
							g.setColor(0xff0000);
						}
						g.drawString(menuItems[i], 30, 17 * i + 20,
								Graphics.TOP | Graphics.LEFT);
						g.setColor(0xffffff);
					}
				}
			}
			break;
		case 4:
			if (health > 65 && charm > 45) {
				drawTalkBox(g, 25, 0, 6 * GameCanvas.charWidth, 176);
				for (int i = 0; i < 10; i++) {
					if (subCursor == i) {
						g.setColor(0xff0000);
					}
					g.drawString(menuItems[i], 30, 17 * i + 2,
							Graphics.TOP | Graphics.LEFT);
					g.setColor(0xffffff);
				}
			} else if (health > 38 && charm > 22) {
				drawTalkBox(g, 25, 15, 4 * GameCanvas.charWidth, 85);
				for (int i = 0; i < 4; i++) {
					if (subCursor == i) {
						g.setColor(0xff0000);
					}
					g.drawString(menuItems[i], 30, 17 * i + 20,
							Graphics.TOP | Graphics.LEFT);
					g.setColor(0xffffff);
				}
			}
			break;
		default:
			break;
		}
		// Black patches under both bottom corners keep the cancel and select labels readable over
		// the scene image.
		g.setClip(0, 220 - GameCanvas.charHeight - 1, 176,
				GameCanvas.charHeight + 3);
		g.setColor(0x000000);
		g.fillRect(176 - 2 * GameCanvas.charWidth - 1,
				220 - GameCanvas.charHeight - 1,
				2 * GameCanvas.charWidth + 1,
				GameCanvas.charHeight + 3);
		g.fillRect(0, 220 - GameCanvas.charHeight - 1,
				2 * GameCanvas.charWidth + 1,
				GameCanvas.charHeight + 3);
		g.setColor(0xffffff);
		g.drawString("取消", 175, 219, Graphics.BOTTOM | Graphics.RIGHT);
		g.drawString("选择", 0, 219, Graphics.BOTTOM | Graphics.LEFT);
	}

	/**
	 * Runs the bowling mini-game one frame at a time. While the -7 key is held the charge grows,
	 * and after release the band powerCharge fell in chooses the result picture.
	 */
	private final void drawPowerBar(final Graphics g) {
		g.drawImage(gameBackImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, 176, 220);
		// rightKeyHeld follows the right soft key: it is set on press (-7) and cleared on release,
		// so the bar charges while the key is held.
		if (rightKeyHeld) {
			// the power bar grows faster the fuller it gets
			if (powerCharge < 88) {
				// Traced from 0: 3, 6, 9, 12, 17, 22, 27, 32, 37, 42, 49, 56, 63, 70, 77, 84, 91,
				// and 1 on the next frame. Holding too long therefore starts the bar over.
				if (powerCharge < 10) {
					powerCharge += 3;
				} else if (powerCharge < 40) {
					powerCharge += 5;
				} else {
					powerCharge += 7;
				}
			} else {
				powerCharge = 1;
			}
		} else if (powerCharge > 1) {
			// A charge of 0 or 1 means nothing was charged or the bar had just wrapped, so release
			// does nothing and charging can resume. Above 1, the picture is reloaded each frame
			// until the reward is collected.
			resultShown = true;
			resultImage = null;
			System.gc();
			// Bands: below 20 gives picture 1, below 40 picture 2, below 60 picture 3, otherwise
			// picture 4. keyPressed uses the same bands to pay 10, 20, 30 or 40.
			if (powerCharge < 20) {
				resultImage = loadImage("1");
			} else if (powerCharge < 40) {
				resultImage = loadImage("2");
			} else if (powerCharge < 60) {
				resultImage = loadImage("3");
			} else {
				resultImage = loadImage("4");
			}
		}
		// Charging view: the bar grows rightward from x 40 and is 22 px tall, with a label in the
		// lower right.
		if (!resultShown) {
			g.setColor(10291213);
			g.fillRect(40, 197, powerCharge, 22);
			g.setColor(0xff0000);
			g.setClip(176 - 2 * GameCanvas.charWidth,
					219 - GameCanvas.charHeight,
					2 * GameCanvas.charWidth, GameCanvas.charHeight);
			g.drawString("蓄力", 176 - 2 * GameCanvas.charWidth,
					219 - GameCanvas.charHeight, Graphics.TOP | Graphics.LEFT);
		} else {
			// Result view: the picture is clipped to the upper 120 px and the lower-right label
			// becomes an exit label.
			g.setClip(0, 0, 176, 120);
			g.drawImage(resultImage, 0, 12, 0);
			g.setColor(0xffffff);
			g.setClip(176 - 2 * GameCanvas.charWidth,
					219 - GameCanvas.charHeight,
					2 * GameCanvas.charWidth, GameCanvas.charHeight);
			g.drawString("退出", 176 - 2 * GameCanvas.charWidth,
					219 - GameCanvas.charHeight, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Draws the place's NPC as one 23 by 53 cell of npcImage. The bowling alley and the cinema
	 * share cell 0 and show it only on the side atCinema picks; home has no NPC.
	 */
	private final void drawNpc(final Graphics g, final byte place) {
		switch (place) {
		case 1:
			drawImageRegion(g, npcImage, 90, 75, 23 * 1, 0, 23, 53);
			break;
		case 2:
			if (!atCinema) {
				drawImageRegion(g, npcImage, 19, 75, 23 * 0, 0, 23, 53);
			}
			break;
		case 3:
			if (atCinema) {
				drawImageRegion(g, npcImage, 117, 167, 23 * 0, 0, 23, 53);
			}
			break;
		case 4:
			drawImageRegion(g, npcImage, 56, 53, 23 * 2, 0, 23, 53);
			break;
		default:
			break;
		}
	}

	/**
	 * Loads /res/<name>.png. On any failure it prints the name and the exception and returns null.
	 */
	private static Image loadImage(final String name) {
		Image image = null;
		try {
			image = Image.createImage("/res/" + name + ".png");
		} catch (final Exception ex) {
			System.out.println("load Image Error. names:" + name);
			System.out.println(ex);
		}
		return image;
	}

	/**
	 * Four tabs, with the selected one lowered 5 px. Page 0 shows the four stats. Pages 1 to 3
	 * show profileText as a two-character name followed by ten-character lines.
	 */
	private void drawStatus(final Graphics g) {
		drawBorder(g);
		// Each tab is drawn side by side, with the selected tab and its head lowered 5 px. Heads
		// are 22-px cells of headImage, one per tab, placed 44 px apart.
		for (byte i = 0; i < 4; i++) {
			g.drawImage(tabImage, i * tabImage.getWidth(), i == subCursor ? 5 : 0,
					Graphics.TOP | Graphics.LEFT);
			drawImageRegion(g, headImage, 11 + 44 * i,
					i == subCursor ? 5 + 14 : 0 + 14, 22 * i, 0, 22, 22);
		}
		g.setColor(0x000000);
		g.setClip(0, 0, 176, 220);
		// Page 0 lists the four stats. Pages 1 to 3 cut profileText at fixed offsets, with the
		// last line taking whatever length remains.
		switch (subCursor) {
		case 0:
			g.drawSubstring("元健", 0, 2,
					(176 - 2 * GameCanvas.charWidth) / 2, 65,
					Graphics.TOP | Graphics.LEFT);
			g.drawString("知识:" + knowledge + "/100", 2, 85,
					Graphics.TOP | Graphics.LEFT);
			g.drawString("魅力:" + charm + "/100", 88, 85,
					Graphics.TOP | Graphics.LEFT);
			g.drawString("健康:" + health + "/100", 2, 105,
					Graphics.TOP | Graphics.LEFT);
			g.drawString("体力:" + Strength + "/100", 88, 105,
					Graphics.TOP | Graphics.LEFT);
			g.setColor(0xffffff);
			g.drawString("返回", 175, 219, Graphics.BOTTOM | Graphics.RIGHT);
			break;
		case 1:
			g.drawSubstring(profileText.toString(), 0, 2,
					(176 - 2 * GameCanvas.charWidth) / 2, 65,
					Graphics.TOP | Graphics.LEFT);
			g.drawSubstring(profileText.toString(), 0 + 2, 10,
					(176 - 10 * GameCanvas.charWidth) / 2, 65 + 17,
					Graphics.TOP | Graphics.LEFT);
			g.drawSubstring(profileText.toString(), 10 + 2, 10,
					(176 - 10 * GameCanvas.charWidth) / 2, 65 + 34,
					Graphics.TOP | Graphics.LEFT);
			g.drawSubstring(profileText.toString(), 20 + 2, 10,
					(176 - 10 * GameCanvas.charWidth) / 2, 65 + 52,
					Graphics.TOP | Graphics.LEFT);
			g.drawSubstring(profileText.toString(), 30 + 2, profileText.length() - 32,
					(176 - 10 * GameCanvas.charWidth) / 2, 65 + 69,
					Graphics.TOP | Graphics.LEFT);
			g.setColor(0xffffff);
			g.drawString("返回", 175, 219, Graphics.BOTTOM | Graphics.RIGHT);
			break;
		case 2:
		case 3:
			g.drawSubstring(profileText.toString(), 0, 2,
					(176 - 2 * GameCanvas.charWidth) / 2, 65,
					Graphics.TOP | Graphics.LEFT);
			g.drawSubstring(profileText.toString(), 0 + 2, 10,
					(176 - 10 * GameCanvas.charWidth) / 2, 65 + 17,
					Graphics.TOP | Graphics.LEFT);
			g.drawSubstring(profileText.toString(), 10 + 2, 10,
					(176 - 10 * GameCanvas.charWidth) / 2, 65 + 34,
					Graphics.TOP | Graphics.LEFT);
			g.drawSubstring(profileText.toString(), 20 + 2, 10,
					(176 - 10 * GameCanvas.charWidth) / 2, 65 + 52,
					Graphics.TOP | Graphics.LEFT);
			g.drawSubstring(profileText.toString(), 30 + 2, 10,
					(176 - 10 * GameCanvas.charWidth) / 2, 65 + 69,
					Graphics.TOP | Graphics.LEFT);
			g.drawSubstring(profileText.toString(), 40 + 2, profileText.length() - 42,
					(176 - 10 * GameCanvas.charWidth) / 2, 65 + 86,
					Graphics.TOP | Graphics.LEFT);
			g.setColor(0xffffff);
			g.drawString("返回", 175, 219, Graphics.BOTTOM | Graphics.RIGHT);
			break;
		default:
			g.setColor(0xffffff);
			g.drawString("返回", 175, 219, Graphics.BOTTOM | Graphics.RIGHT);
			break;
		}
	}

	/**
	 * Handles the -6 soft key first, then -7, then getGameAction(key), in that order. It returns
	 * at once during loading (state 0) or while a fade is running.
	 */
	public final void keyPressed(final int key) {
		if (state == 0 || busy) {
			return;
		}
		pageTurnPending = true;
		if (key == -6) {
			switch (state) {
			case 1:
				// Each entry costs 20 Strength. Talk entries 0 to 3 need more than 20, while gift
				// entries 4 to 9 need at least 20 and more money than their price. The list stays
				// open behind the reply dialog, so several choices can be made in a row.
				if (choiceOpen) {
					switch (place) {
					case 1:
						switch (subCursor) {
						case 0:
							if (Strength > 20) {
								Strength -= 20;
								yi += 3;
								// Reaching 100 ends the game at once: state 7 with the flow flags
								// cleared, so the ending screen has no pending dialog, list or
								// fade. For example, yi at 97 plus 3 from entry 0 gives 100 and
								// the ending.
								if (yi >= 100) {
									state = 7;
									busy = resumeToMap = resumeToScene = dialogOpen = choiceOpen = false;
									this.repaint();
									return;
								}
								showDialog("~尹妍涵：~还有这样的事儿？~真好玩儿。~");
							} else {
								showDialog("~体力值不足！~");
							}
							break;
						case 1:
							if (Strength > 20) {
								Strength -= 20;
								yi += 2;
								if (yi >= 100) {
									state = 7;
									busy = resumeToMap = resumeToScene = dialogOpen = choiceOpen = false;
									this.repaint();
									return;
								}
								showDialog("~尹妍涵：~我想回家了。~");
							} else {
								showDialog("~体力值不足！~");
							}
							break;
						case 2:
							if (Strength > 20) {
								Strength -= 20;
								yi++;
								if (yi >= 100) {
									state = 7;
									busy = resumeToMap = resumeToScene = dialogOpen = choiceOpen = false;
									this.repaint();
									return;
								}
								showDialog("~尹妍涵：~你说什么呢？~");
							} else {
								showDialog("~体力值不足！~");
							}
							break;
						case 3:
							if (Strength > 20) {
								Strength -= 20;
								yi += 4;
								if (yi >= 100) {
									state = 7;
									busy = resumeToMap = resumeToScene = dialogOpen = choiceOpen = false;
									this.repaint();
									return;
								}
								showDialog("~尹妍涵：~和你聊天真有意思。~");
							} else {
								showDialog("~体力值不足！~");
							}
							break;
						case 4:
							if (Strength < 20) {
								showDialog("~体力值不足！~");
								return;
							}
							if (money > 20) {
								Strength -= 20;
								money -= 20;
								yi += 4;
								if (yi >= 100) {
									state = 7;
									busy = resumeToMap = resumeToScene = dialogOpen = choiceOpen = false;
									this.repaint();
									return;
								}
								showDialog("~尹妍涵：~这个也不错，~我喜欢，谢谢。~");
							} else {
								showDialog("~您的金钱不足！~");
							}
							break;
						case 5:
							if (Strength < 20) {
								showDialog("~体力值不足！~");
								return;
							}
							if (money > 25) {
								Strength -= 20;
								money -= 25;
								yi++;
								if (yi >= 100) {
									state = 7;
									busy = resumeToMap = resumeToScene = dialogOpen = choiceOpen = false;
									this.repaint();
									return;
								}
								showDialog("~尹妍涵：~给我这个有什么用？~我不喜欢。~");
							} else {
								showDialog("~您的金钱不足！~");
							}
							break;
						case 6:
							if (Strength < 20) {
								showDialog("~体力值不足！~");
								return;
							}
							if (money > 35) {
								Strength -= 20;
								money -= 35;
								yi += 3;
								if (yi >= 100) {
									state = 7;
									busy = resumeToMap = resumeToScene = dialogOpen = choiceOpen = false;
									this.repaint();
									return;
								}
								showDialog("~尹妍涵：~你送给其他女孩子~也是这个吗？~");
							} else {
								showDialog("~您的金钱不足！~");
							}
							break;
						case 7:
							if (Strength < 20) {
								showDialog("~体力值不足！~");
								return;
							}
							if (money > 35) {
								Strength -= 20;
								money -= 35;
								yi += 5;
								if (yi >= 100) {
									state = 7;
									busy = resumeToMap = resumeToScene = dialogOpen = choiceOpen = false;
									this.repaint();
									return;
								}
								showDialog("~尹妍涵：~我早想要这个了，~没想到你这么细心。~");
							} else {
								showDialog("~您的金钱不足！~");
							}
							break;
						case 8:
							if (Strength < 20) {
								showDialog("~体力值不足！~");
								return;
							}
							if (money > 40) {
								Strength -= 20;
								money -= 40;
								yi += 2;
								if (yi >= 100) {
									state = 7;
									busy = resumeToMap = resumeToScene = dialogOpen = choiceOpen = false;
									this.repaint();
									return;
								}
								showDialog("~尹妍涵：~你送给其他女孩子~也是这个吗？~");
							} else {
								showDialog("~您的金钱不足！~");
							}
							break;
						case 9:
							if (Strength < 20) {
								showDialog("~体力值不足！~");
								return;
							}
							if (money > 80) {
								Strength -= 20;
								money -= 80;
								yi += 5;
								if (yi >= 100) {
									state = 7;
									busy = resumeToMap = resumeToScene = dialogOpen = choiceOpen = false;
									this.repaint();
									return;
								}
								showDialog("~尹妍涵：~我早想要这个了，~没想到你这么细心。~");
							} else {
								showDialog("~您的金钱不足！~");
							}
							break;
						// A cursor outside 0 to 9 leaves everything unchanged.
						default:
							return;
						}
						break;
					case 2:
					case 3:
						// the same girl is met at the bowling alley or at the cinema
						if ((place == 2 && !atCinema) || (place == 3 && atCinema)) {
							switch (subCursor) {
							case 0:
								if (Strength > 20) {
									Strength -= 20;
									xjxatt++;
									if (xjxatt >= 100) {
										state = 7;
										busy = resumeToMap = resumeToScene = dialogOpen = choiceOpen = false;
										this.repaint();
										return;
									}
									showDialog("~楚文君：~你说什么呢？~");
								} else {
									showDialog("~体力值不足！~");
								}
								break;
							case 1:
								if (Strength > 20) {
									Strength -= 20;
									xjxatt += 2;
									if (xjxatt >= 100) {
										state = 7;
										busy = resumeToMap = resumeToScene = dialogOpen = choiceOpen = false;
										this.repaint();
										return;
									}
									showDialog("~楚文君：~我想回家了。~");
								} else {
									showDialog("~体力值不足！~");
								}
								break;
							case 2:
								if (Strength > 20) {
									Strength -= 20;
									xjxatt += 4;
									if (xjxatt >= 100) {
										state = 7;
										busy = resumeToMap = resumeToScene = dialogOpen = choiceOpen = false;
										this.repaint();
										return;
									}
									showDialog("~楚文君：~和你聊天真有意思。~");
								} else {
									showDialog("~体力值不足！~");
								}
								break;
							case 3:
								if (Strength > 20) {
									Strength -= 20;
									xjxatt++;
									if (xjxatt >= 100) {
										state = 7;
										busy = resumeToMap = resumeToScene = dialogOpen = choiceOpen = false;
										this.repaint();
										return;
									}
									showDialog("~楚文君：~你说什么呢？~");
								} else {
									showDialog("~体力值不足！~");
								}
								break;
							case 4:
								if (Strength < 20) {
									showDialog("~体力值不足！~");
									return;
								}
								if (money > 20) {
									Strength -= 20;
									money -= 20;
									xjxatt += 2;
									if (xjxatt >= 100) {
										state = 7;
										busy = resumeToMap = resumeToScene = dialogOpen = choiceOpen = false;
										this.repaint();
										return;
									}
									showDialog("~楚文君：~你送给其他女孩子~也是这个吗？~");
								} else {
									showDialog("~您的金钱不足！~");
								}
								break;
							case 5:
								if (Strength < 20) {
									showDialog("~体力值不足！~");
									return;
								}
								if (money > 25) {
									Strength -= 20;
									money -= 25;
									xjxatt += 5;
									if (xjxatt >= 100) {
										state = 7;
										busy = resumeToMap = resumeToScene = dialogOpen = choiceOpen = false;
										this.repaint();
										return;
									}
									showDialog("~楚文君：~我早想要这个了，~没想到你这么细心。~");
								} else {
									showDialog("~您的金钱不足！~");
								}
								break;
							case 6:
								if (Strength < 20) {
									showDialog("~体力值不足！~");
									return;
								}
								if (money > 35) {
									Strength -= 20;
									money -= 35;
									xjxatt++;
									if (xjxatt >= 100) {
										state = 7;
										busy = resumeToMap = resumeToScene = dialogOpen = choiceOpen = false;
										this.repaint();
										return;
									}
									showDialog("~楚文君：~给我这个有什么用？~我不喜欢。~");
								} else {
									showDialog("~您的金钱不足！~");
								}
								break;
							case 7:
								if (Strength < 20) {
									showDialog("~体力值不足！~");
									return;
								}
								if (money > 35) {
									Strength -= 20;
									money -= 35;
									xjxatt += 3;
									if (xjxatt >= 100) {
										state = 7;
										busy = resumeToMap = resumeToScene = dialogOpen = choiceOpen = false;
										this.repaint();
										return;
									}
									showDialog("~楚文君：~你送给其他女孩子~也是这个吗？~");
								} else {
									showDialog("~您的金钱不足！~");
								}
								break;
							case 8:
								if (Strength < 20) {
									showDialog("~体力值不足！~");
									return;
								}
								if (money > 40) {
									Strength -= 20;
									money -= 40;
									xjxatt += 4;
									if (xjxatt >= 100) {
										state = 7;
										busy = resumeToMap = resumeToScene = dialogOpen = choiceOpen = false;
										this.repaint();
										return;
									}
									showDialog("~楚文君：~这个也不错，~我喜欢，谢谢。~");
								} else {
									showDialog("~您的金钱不足！~");
								}
								break;
							case 9:
								if (Strength < 20) {
									showDialog("~体力值不足！~");
									return;
								}
								if (money > 80) {
									Strength -= 20;
									money -= 80;
									xjxatt += 4;
									if (xjxatt >= 100) {
										state = 7;
										busy = resumeToMap = resumeToScene = dialogOpen = choiceOpen = false;
										this.repaint();
										return;
									}
									showDialog("~楚文君：~这个也不错，~我喜欢，谢谢。~");
								} else {
									showDialog("~您的金钱不足！~");
								}
								break;
							default:
								return;
							}
						}
						break;
					case 4:
						switch (subCursor) {
						case 0:
							if (Strength > 20) {
								Strength -= 20;
								zhou += 2;
								if (zhou >= 100) {
									state = 7;
									busy = resumeToMap = resumeToScene = dialogOpen = choiceOpen = false;
									this.repaint();
									return;
								}
								showDialog("~南子：~我想回家了。~");
							} else {
								showDialog("~体力值不足！~");
							}
							break;
						case 1:
							if (Strength > 20) {
								Strength -= 20;
								zhou += 4;
								if (zhou >= 100) {
									state = 7;
									busy = resumeToMap = resumeToScene = dialogOpen = choiceOpen = false;
									this.repaint();
									return;
								}
								showDialog("~南子：~和你聊天真有意思。~");
							} else {
								showDialog("~体力值不足！~");
							}
							break;
						case 2:
							if (Strength > 20) {
								Strength -= 20;
								zhou++;
								if (zhou >= 100) {
									state = 7;
									busy = resumeToMap = resumeToScene = dialogOpen = choiceOpen = false;
									this.repaint();
									return;
								}
								showDialog("~南子：~你说什么呢？~");
							} else {
								showDialog("~体力值不足！~");
							}
							break;
						case 3:
							if (Strength > 20) {
								Strength -= 20;
								zhou += 3;
								if (zhou >= 100) {
									state = 7;
									busy = resumeToMap = resumeToScene = dialogOpen = choiceOpen = false;
									this.repaint();
									return;
								}
								showDialog("~南子：~还有这样的事儿？~真好玩儿。~");
							} else {
								showDialog("~体力值不足！~");
							}
							break;
						case 4:
							if (Strength < 20) {
								showDialog("~体力值不足！~");
								return;
							}
							if (money > 20) {
								Strength -= 20;
								money -= 20;
								zhou += 3;
								if (zhou >= 100) {
									state = 7;
									busy = resumeToMap = resumeToScene = dialogOpen = choiceOpen = false;
									this.repaint();
									return;
								}
								showDialog("~南子：~你送给其他女孩子~也是这个吗？~");
							} else {
								showDialog("~您的金钱不足！~");
							}
							break;
						case 5:
							if (Strength < 20) {
								showDialog("~体力值不足！~");
								return;
							}
							if (money > 25) {
								Strength -= 20;
								money -= 25;
								zhou += 3;
								if (zhou >= 100) {
									state = 7;
									busy = resumeToMap = resumeToScene = dialogOpen = choiceOpen = false;
									this.repaint();
									return;
								}
								showDialog("~南子：~你送给其他女孩子~也是这个吗？~");
							} else {
								showDialog("~您的金钱不足！~");
							}
							break;
						case 6:
							if (Strength < 20) {
								showDialog("~体力值不足！~");
								return;
							}
							if (money > 35) {
								Strength -= 20;
								money -= 35;
								zhou += 5;
								if (zhou >= 100) {
									state = 7;
									busy = resumeToMap = resumeToScene = dialogOpen = choiceOpen = false;
									this.repaint();
									return;
								}
								showDialog("~南子：~我早想要这个了，~没想到你这么细心。~");
							} else {
								showDialog("~您的金钱不足！~");
							}
							break;
						case 7:
							if (Strength < 20) {
								showDialog("~体力值不足！~");
								return;
							}
							if (money > 35) {
								Strength -= 20;
								money -= 35;
								zhou++;
								if (zhou >= 100) {
									state = 7;
									busy = resumeToMap = resumeToScene = dialogOpen = choiceOpen = false;
									this.repaint();
									return;
								}
								showDialog("~南子：~给我这个有什么用？~我不喜欢。~");
							} else {
								showDialog("~您的金钱不足！~");
							}
							break;
						case 8:
							if (Strength < 20) {
								showDialog("~体力值不足！~");
								return;
							}
							if (money > 40) {
								Strength -= 20;
								money -= 40;
								zhou += 4;
								if (zhou >= 100) {
									state = 7;
									busy = resumeToMap = resumeToScene = dialogOpen = choiceOpen = false;
									this.repaint();
									return;
								}
								showDialog("~南子：~这个也不错，~我喜欢，谢谢。~");
							} else {
								showDialog("~您的金钱不足！~");
							}
							break;
						case 9:
							if (Strength < 20) {
								showDialog("~体力值不足！~");
								return;
							}
							if (money > 80) {
								Strength -= 20;
								money -= 80;
								zhou += 2;
								if (zhou >= 100) {
									state = 7;
									busy = resumeToMap = resumeToScene = dialogOpen = choiceOpen = false;
									this.repaint();
									return;
								}
								showDialog("~南子：~你送给其他女孩子~也是这个吗？~");
							} else {
								showDialog("~您的金钱不足！~");
							}
							break;
						default:
							return;
						}
						break;
					default:
						break;
					}
					return;
				}
				// Outside the list, -6 pauses, and resumeToScene makes the pause menu return to the
				// scene. While a dialog is open, the key only advances it.
				if (!dialogOpen) {
					if (GameMidlet.soundOn) {
						this.stopPlayer();
					}
					resumeToMap = false;
					resumeToScene = true;
					state = 5;
				}
				break;
			// On the map, -6 pauses with resumeToMap set. The music is stopped so the pause menu
			// can restart it on resume.
			case 3:
				if (GameMidlet.soundOn) {
					this.stopPlayer();
				}
				// resumeToMap makes the pause menu return to the map.
				subCursor = 0;
				resumeToMap = true;
				resumeToScene = false;
				state = 5;
				break;
			// Pausing from the power bar clears both resume flags, and that combination returns to
			// state 4.
			case 4:
				if (GameMidlet.soundOn) {
					this.stopPlayer();
				}
				resumeToMap = false;
				resumeToScene = false;
				state = 5;
				break;
			// Same actions as the FIRE handling of the pause menu further down; the two copies
			// have to be changed together.
			case 5:
				switch (subCursor) {
				case 0:
					// subCursor is 0 here, which is also status page 0.
					state = 2;
					break;
				case 1:
					if (GameMidlet.soundOn) {
						this.startPlay();
					}
					if (resumeToMap) {
						state = 3;
					} else if (resumeToScene) {
						state = 1;
					} else {
						state = 4;
					}
					break;
				case 2:
					if (GameMidlet.soundOn) {
						this.startPlay();
					}
					// Music restarts before the save. The record stores resumeToMap, so a later
					// continue reopens the map or a scene.
					saveGame();
					subCursor = 0;
					if (resumeToMap) {
						state = 3;
					} else if (resumeToScene) {
						state = 1;
					} else {
						state = 4;
					}
					break;
				case 3:
					// Toggling only flips the flag; the music is stopped on entering the pause
					// menu, so leaving through resume starts it again only if the flag is now on.
					GameMidlet.soundOn = !GameMidlet.soundOn;
					break;
				// Quitting drops the play images and reloads the menu ones. The other game images
				// stay loaded, which is why the loading step for tabImage checks for null. talkstep
				// 0 lets a new game's opening dialog end in the sleep prompt.
				case 4:
					if (GameMidlet.soundOn) {
						this.stopPlayer();
					}
					systemImage = null;
					heroImage = null;
					mapImage = null;
					gameBackImage = null;
					sceneImage = null;
					System.gc();
					talkstep = 0;
					busy = resumeToMap = resumeToScene = false;
					menuImage = loadImage("menu");
					menuLetterImage = loadImage("menu_letter");
					state = 8;
					menuCursor = 0;
					subCursor = 0;
					inMenu = true;
					break;
				default:
					break;
				}
				break;
			// On the ending screen, -6 returns to the main menu the same way FIRE does.
			case 7:
				if (GameMidlet.soundOn) {
					this.stopPlayer();
				}
				systemImage = null;
				heroImage = null;
				mapImage = null;
				gameBackImage = null;
				sceneImage = null;
				System.gc();
				talkstep = 0;
				resumeToMap = resumeToScene = dialogOpen = false;
				subCursor = 0;
				menuImage = loadImage("menu");
				menuLetterImage = loadImage("menu_letter");
				state = 8;
				menuCursor = 0;
				inMenu = true;
				break;
			case 8:
				// Entry 0 starts a new game and entry 1 continues, both through the staged load in
				// state 0, which reads GameMidlet.initialized. Entries 2 to 4 open a sub-screen,
				// and entry 5 asks the midlet to close.
				if (inMenu) {
					switch (menuCursor) {
					case 0:
						state = 0;
						GameMidlet.initialized = false;
						break;
					case 1:
						state = 0;
						menuCursor = 0;
						GameMidlet.initialized = true;
						break;
					case 2:
						inMenu = false;
						subCursor = 2;
						break;
					case 3:
						inMenu = false;
						subCursor = 3;
						break;
					case 4:
						inMenu = false;
						subCursor = 4;
						break;
					case 5:
						midlet.destroyApp(true);
						break;
					default:
						break;
					}
				} else {
					switch (subCursor) {
					case 2:
					case 3:
					case 4:
						inMenu = true;
						menuCursor = 0;
						subCursor = 0;
						break;
					default:
						break;
					}
				}
				break;
			default:
				break;
			}
		}
		if (key == -7) {
			rightKeyHeld = true;
			switch (state) {
			case 1:
				if (choiceOpen) {
					choiceOpen = false;
					subCursor = 0;
				}
				break;
			// Leaving the status pages returns to the pause menu at entry 0.
			case 2:
				subCursor = 0;
				state = 5;
				break;
			// A second right soft key press on the result picture collects the money and returns
			// to the scene. powerCharge 0 makes the next round start from an empty bar.
			case 4:
				if (resultShown) {
					// For example, powerCharge 42 falls in the third band and adds 30 money.
					if (powerCharge < 20) {
						this.money += 10;
					} else if (powerCharge < 40) {
						this.money += 20;
					} else if (powerCharge < 60) {
						this.money += 30;
					} else {
						this.money += 40;
					}
					effectUp = true;
					effectTimer = 40;
					resultShown = false;
					powerCharge = 0;
					state = 1;
					return;
				}
				break;
			// On the pause menu, -7 resumes without saving, like entry 1.
			case 5:
				if (GameMidlet.soundOn) {
					this.startPlay();
				}
				subCursor = 0;
				if (resumeToMap) {
					state = 3;
				} else if (resumeToScene) {
					state = 1;
				} else {
					state = 4;
				}
				break;
			case 8:
				switch (subCursor) {
				case 2:
				case 3:
				case 4:
					inMenu = true;
					menuCursor = 0;
					subCursor = 0;
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
		// The same key's game action is processed after the soft-key checks. Each branch returns
		// at its end, so at most one action runs.
		switch (this.getGameAction(key)) {
		case Canvas.UP:
			switch (state) {
			case 1:
				if (choiceOpen) {
					switch (place) {
					case 1:
						if (knowledge > 40 && charm > 60) {
							// Moves up with wrap-around: to 9 on the ten-entry list, to 3 on the
							// four-entry one. The conditions mirror drawChoiceList.
							subCursor = subCursor < 1 ? (byte) 9 : (byte) (subCursor - 1);
						} else if (knowledge > 19 && charm > 34) {
							subCursor = subCursor < 1 ? (byte) 3 : (byte) (subCursor - 1);
						}
						break;
					case 2:
						if (!atCinema) {
							if (health > 42 && knowledge > 70) {
								subCursor = subCursor < 1 ? (byte) 9 : (byte) (subCursor - 1);
							} else if (health > 18 && charm > 40) {
								subCursor = subCursor < 1 ? (byte) 3 : (byte) (subCursor - 1);
							}
						}
						break;
					case 3:
						if (atCinema) {
							if (health > 42 && knowledge > 70) {
								subCursor = subCursor < 1 ? (byte) 9 : (byte) (subCursor - 1);
							} else if (health > 18 && charm > 40) {
								subCursor = subCursor < 1 ? (byte) 3 : (byte) (subCursor - 1);
							}
						}
						break;
					case 4:
						if (health > 65 && charm > 45) {
							subCursor = subCursor < 1 ? (byte) 9 : (byte) (subCursor - 1);
						} else if (health > 38 && charm > 22) {
							subCursor = subCursor < 1 ? (byte) 3 : (byte) (subCursor - 1);
						}
						break;
					default:
						break;
					}
					return;
				}
				// Outside the list, UP turns the hero to face up and, depending on place and
				// talkstep, jumps to another spot and shows its prompt. From other spots the hero
				// only turns.
				walkmode = 1;
				heroFrame = 3;
				switch (place) {
				// Club spots: exit talkstep 2 at (151,70), NPC 9 at (105,70), and action 6 at
				// (103,40). UP goes 9 to 6, DOWN 6 to 9, LEFT 2 to 9, and RIGHT 9 to 2.
				case 1:
					if (talkstep == 9) {
						PlayerX = 103;
						PlayerY = 40;
						talkstep = 6;
						showDialog("~会友？~");
					}
					break;
				// Bowling spots: exit 2 at (100,165), lane 7 at (111,63), and NPC 9 at (33,85). UP
				// from the exit reaches the NPC when it is here and the lane when it is not; LEFT,
				// RIGHT and DOWN link lane, NPC and exit accordingly.
				case 2:
					if (talkstep == 2) {
						if (!atCinema) {
							PlayerX = 33;
							PlayerY = 85;
							talkstep = 9;
							if (health > 42 && knowledge > 70) {
								showDialog("~楚文君：~我常来这地方，~以后陪我一起来吧。~");
							} else if (health > 18 && knowledge > 40) {
								showDialog("~楚文君：~我爸妈是大学教授，~你要想学什么我~可以让我爸妈教你，~你一定没问题的。~");
							} else {
								showDialog("~楚文君：~你。。。~你叫元健吧？~咱们好像是同学，~你学习好像不太好。~");
							}
						} else {
							PlayerX = 111;
							PlayerY = 63;
							talkstep = 7;
							showDialog("~打保龄球?~");
						}
					}
					break;
				// Cinema spots: exit 2 at (151,130), action 4 at (94,82), and NPC 9 at (92,166).
				// UP goes 2 to 4 and 9 to 2; DOWN goes 4 to 2, and 2 to 9 only when atCinema.
				case 3:
					switch (talkstep) {
					case 2:
						PlayerX = 94;
						PlayerY = 82;
						talkstep = 4;
						showDialog("~看电影？~");
						break;
					case 9:
						PlayerX = 151;
						PlayerY = 130;
						talkstep = 2;
						showDialog("~离开？~");
						break;
					default:
						break;
					}
					break;
				// Pool spots: exit 2 at (47,17), action 5 at (22,100), and NPC 9 at (73,60). UP
				// goes 5 to 9 and 9 to 2; DOWN goes 2 to 9 and 9 to 5.
				case 4:
					switch (talkstep) {
					case 5:
						PlayerX = 73;
						PlayerY = 60;
						talkstep = 9;
						if (health > 65 && charm > 45) {
							showDialog("~南子：~我听说你是想接近~我才来的游泳队的，~是吗？~你可真傻。~");
						} else if (health > 38 && charm > 22) {
							showDialog("~南子：~还真有你的！~速度比赛拿了个~第一，继续努力。~");
						} else {
							showDialog("~南子：~你是游泳队新生，~先到游泳池边上~练习划水。~");
						}
						break;
					case 9:
						PlayerX = 47;
						PlayerY = 17;
						talkstep = 2;
						showDialog("~离开？~");
						break;
					default:
						break;
					}
					break;
				// Home spots: 1 at (78,105), exit 2 at (1,145), 3 at (50,50), and 10 at (113,80).
				// UP goes 1 to 10 and 2 to 3, RIGHT goes 2 to 1 and 3 to 10, LEFT goes 1 to 2 and
				// 10 to 3, and DOWN goes 3 to 2 and 10 to 1.
				case 5:
					switch (talkstep) {
					case 1:
						PlayerX = 113;
						PlayerY = 80;
						talkstep = 10;
						showDialog("~睡觉？~");
						break;
					case 2:
						PlayerX = 50;
						PlayerY = 50;
						talkstep = 3;
						showDialog("~上网？~");
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
				break;
			// Map moves follow fixed links: UP 3 to 2, 4 to 1, 5 to 3; LEFT 2 or 3 to 1, 5 to 4;
			// RIGHT 1 to 3, 4 to 5; DOWN 1 or 3 to 4, 2 to 3. Each shows the place name and moves
			// the marker to the same map position drawTransition uses for that place.
			case 3:
				walkmode = 1;
				heroFrame = 3;
				switch (place) {
				case 3:
					place = 2;
					showDialog("~保龄球馆~");
					PlayerX = 145;
					PlayerY = 18;
					break;
				case 4:
					place = 1;
					showDialog("~俱乐部会所~");
					PlayerX = 29;
					PlayerY = 18;
					break;
				case 5:
					place = 3;
					showDialog("~电影院~");
					PlayerX = 108;
					PlayerY = 65;
					break;
				default:
					break;
				}
				break;
			// Pause entries wrap: UP from 0 goes to 4.
			case 5:
				subCursor--;
				if (subCursor < 0) {
					subCursor = 4;
				}
				break;
			// In the sound sub-screen, UP and DOWN both simply flip GameMidlet.soundOn. In the
			// text sub-screens they scroll.
			case 8:
				if (!inMenu) {
					if (subCursor == 2) {
						GameMidlet.soundOn = !GameMidlet.soundOn;
					} else if (subCursor == 3 || subCursor == 4) {
						scrollStep--;
						if (scrollStep < 0) {
							scrollStep = 0;
						}
					}
				}
				break;
			default:
				break;
			}
			return;
		case Canvas.LEFT:
			// LEFT and RIGHT are ignored in every state while the choice list is open.
			if (choiceOpen) {
				return;
			}
			switch (state) {
			case 1:
				walkmode = 3;
				heroFrame = 9;
				// subCursor is cleared so the next choice list opens on its first entry.
				subCursor = 0;
				switch (place) {
				case 1:
					if (talkstep == 2) {
						PlayerX = 105;
						PlayerY = 70;
						talkstep = 9;
						if (knowledge > 40 && charm > 60) {
							showDialog("~尹妍涵：~元健。~你今天来晚了，~我以为你不来呢！~真讨厌，~以后不许迟到了，~要不然人家~不理你了。~");
						} else if (knowledge > 19 && charm > 34) {
							showDialog("~尹妍涵：~元健哥哥，~你把他们都说傻了，~有女孩儿想认识你。~不许理她！~");
						} else {
							showDialog("~尹妍涵：~元健哥哥，~你也来这里玩啊，~不过你好像和这里~有点不搭调呦。~");
						}
					}
					return;
				case 2:
					if (talkstep == 7) {
						if (!atCinema) {
							PlayerX = 33;
							PlayerY = 85;
							talkstep = 9;
							if (health > 42 && knowledge > 70) {
								showDialog("~楚文君：~我常来这地方，~以后陪我一起来吧。~");
							} else if (health > 18 && knowledge > 40) {
								showDialog("~楚文君：~我爸妈是大学教授，~你要想学什么我~可以让我爸妈教你，~你一定没问题的。~");
							} else {
								showDialog("~楚文君：~你。。。~你叫元健吧？~咱们好像是同学，~你学习好像不太好。~");
							}
						}
					}
					break;
				case 5:
					switch (talkstep) {
					case 1:
						PlayerX = 1;
						PlayerY = 145;
						talkstep = 2;
						showDialog("~离开？~");
						break;
					case 10:
						PlayerX = 50;
						PlayerY = 50;
						talkstep = 3;
						showDialog("~上网？~");
						break;
					default:
						break;
					}
					break;
				default:
					return;
				}
				break;
			case 2:
				// Status pages 0 to 3 wrap around. Pages 1 to 3 rebuild profileText from the
				// profile text and the current value, and drawStatus splits that into lines.
				subCursor = subCursor < 1 ? (byte) 3 : (byte) (subCursor - 1);
				switch (subCursor) {
				case 1:
					profileText.delete(0, profileText.length());
					profileText.append("楚文君元健的同学，家庭背景很好，在班里显得很高傲。看上去很难相处。对元健好感度：" + xjxatt);
					break;
				case 2:
					profileText.delete(0, profileText.length());
					profileText.append("尹妍涵可爱的学妹，元健妹妹的同学，经常来他家里玩儿，虽然上大一了，可还很爱玩儿。对元健好感度：" + yi);
					break;
				case 3:
					profileText.delete(0, profileText.length());
					profileText.append("南子运动型，志高大学游泳队的队长，标准的活力型女孩儿，元健因为想接近她而参加了游泳队。对元健好感度：" + zhou);
					break;
				default:
					break;
				}
				break;
			case 3:
				walkmode = 3;
				heroFrame = 9;
				switch (place) {
				case 2:
				case 3:
					place = 1;
					showDialog("~俱乐部会所~");
					PlayerX = 29;
					PlayerY = 18;
					break;
				case 5:
					place = 4;
					showDialog("~游泳池~");
					PlayerX = 15;
					PlayerY = 115;
					break;
				default:
					break;
				}
				break;
			case 8:
				if (inMenu) {
					menuCursor--;
					if (menuCursor < 0) {
						menuCursor = 5;
					}
				}
				break;
			default:
				break;
			}
			return;
		case Canvas.RIGHT:
			if (choiceOpen) {
				return;
			}
			switch (state) {
			case 1:
				walkmode = 2;
				heroFrame = 6;
				subCursor = 0;
				switch (place) {
				case 1:
					if (talkstep == 9) {
						PlayerX = 151;
						PlayerY = 70;
						talkstep = 2;
						showDialog("~离开?~");
					}
					return;
				case 2:
					if (talkstep == 9) {
						if (!atCinema) {
							PlayerX = 111;
							PlayerY = 63;
							talkstep = 7;
							showDialog("~打保龄球?~");
						}
					}
					break;
				case 5:
					switch (talkstep) {
					case 2:
						PlayerX = 78;
						PlayerY = 105;
						talkstep = 1;
						showDialog("~吃饭？~");
						break;
					case 3:
						PlayerX = 113;
						PlayerY = 80;
						talkstep = 10;
						showDialog("~睡觉？~");
						break;
					default:
						break;
					}
					break;
				default:
					return;
				}
				break;
			case 2:
				// Status pages wrap forward: page 3 goes to 0.
				subCursor = subCursor > 2 ? (byte) 0 : (byte) (subCursor + 1);
				switch (subCursor) {
				case 1:
					profileText.delete(0, profileText.length());
					profileText.append("楚文君元健的同学，家庭背景很好，在班里显得很高傲。看上去很难相处。对元健好感度：" + xjxatt);
					break;
				case 2:
					profileText.delete(0, profileText.length());
					profileText.append("尹妍涵可爱的学妹，元健妹妹的同学，经常来他家里玩儿，虽然上大一了，可还很爱玩儿。对元健好感度：" + yi);
					break;
				case 3:
					profileText.delete(0, profileText.length());
					profileText.append("南子运动型，志高大学游泳队的队长，标准的活力型女孩儿，元健因为想接近她而参加了游泳队。对元健好感度：" + zhou);
					break;
				default:
					break;
				}
				break;
			case 3:
				walkmode = 2;
				heroFrame = 6;
				switch (place) {
				case 1:
					place = 3;
					showDialog("~电影院~");
					PlayerX = 108;
					PlayerY = 65;
					break;
				case 4:
					place = 5;
					showDialog("~家~");
					PlayerX = 132;
					PlayerY = 133;
					break;
				default:
					break;
				}
				break;
			case 8:
				if (inMenu) {
					menuCursor++;
					if (menuCursor > 5) {
						menuCursor = 0;
					}
				}
				break;
			default:
				break;
			}
			return;
		case Canvas.DOWN:
			switch (state) {
			case 1:
				if (choiceOpen) {
					switch (place) {
					case 1:
						if (knowledge > 40 && charm > 60) {
							subCursor = subCursor > 8 ? (byte) 0 : (byte) (subCursor + 1);
						} else if (knowledge > 19 && charm > 34) {
							subCursor = subCursor > 2 ? (byte) 0 : (byte) (subCursor + 1);
						}
						break;
					case 2:
						if (!atCinema) {
							if (health > 42 && knowledge > 70) {
								subCursor = subCursor > 8 ? (byte) 0 : (byte) (subCursor + 1);
							} else if (health > 18 && charm > 40) {
								subCursor = subCursor > 2 ? (byte) 0 : (byte) (subCursor + 1);
							}
						}
						break;
					case 3:
						if (atCinema) {
							if (health > 42 && knowledge > 70) {
								subCursor = subCursor > 8 ? (byte) 0 : (byte) (subCursor + 1);
							} else if (health > 18 && charm > 40) {
								subCursor = subCursor > 2 ? (byte) 0 : (byte) (subCursor + 1);
							}
						}
						break;
					case 4:
						if (health > 65 && charm > 45) {
							subCursor = subCursor > 8 ? (byte) 0 : (byte) (subCursor + 1);
						} else if (health > 38 && charm > 22) {
							subCursor = subCursor > 2 ? (byte) 0 : (byte) (subCursor + 1);
						}
						break;
					default:
						break;
					}
					return;
				}
				walkmode = 0;
				heroFrame = 0;
				switch (place) {
				case 1:
					if (talkstep == 6) {
						PlayerX = 105;
						PlayerY = 70;
						talkstep = 9;
						if (knowledge > 40 && charm > 60) {
							showDialog("~尹妍涵：~元健。~你今天来晚了，~我以为你不来呢！~真讨厌，~以后不许迟到了，~要不然人家~不理你了。~");
						} else if (knowledge > 19 && charm > 34) {
							showDialog("~尹妍涵：~元健哥哥，~你把他们都说傻了，~有女孩儿想认识你。~不许理她！~");
						} else {
							showDialog("~尹妍涵：~元健哥哥，~你也来这里玩啊，~不过你好像和这里~有点不搭调呦。~");
						}
					}
					break;
				case 2:
					switch (talkstep) {
					case 7:
						if (!atCinema) {
							return;
						}
						// fall through
					case 9:
						PlayerX = 100;
						PlayerY = 165;
						talkstep = 2;
						showDialog("~离开？~");
						return;
					default:
						return;
					}
				case 3:
					switch (talkstep) {
					case 2:
						if (atCinema) {
							PlayerX = 92;
							PlayerY = 166;
							talkstep = 9;
							if (health > 42 && knowledge > 70) {
								showDialog("~楚文君：~我常来这地方，~以后陪我一起来吧。~");
							} else if (health > 18 && knowledge > 40) {
								showDialog("~楚文君：~我爸妈是大学教授，~你要想学什么我~可以让我爸妈教你，~你一定没问题的。~");
							} else {
								showDialog("~楚文君：~你。。。~你叫元健吧？~咱们好像是同学，~你学习好像不太好。~");
							}
						}
						return;
					case 4:
						PlayerX = 151;
						PlayerY = 130;
						talkstep = 2;
						showDialog("~离开？~");
						return;
					default:
						return;
					}
				case 4:
					switch (talkstep) {
					case 2:
						PlayerX = 73;
						PlayerY = 60;
						talkstep = 9;
						if (health > 65 && charm > 45) {
							showDialog("~南子：~我听说你是想接近~我才来的游泳队的，~是吗？~你可真傻。~");
						} else if (health > 38 && charm > 22) {
							showDialog("~南子：~还真有你的！~速度比赛拿了个~第一，继续努力。~");
						} else {
							showDialog("~南子：~你是游泳队新生，~先到游泳池边上~练习划水。~");
						}
						return;
					case 9:
						PlayerX = 22;
						PlayerY = 100;
						talkstep = 5;
						showDialog("~游泳？~");
						return;
					default:
						return;
					}
				case 5:
					switch (talkstep) {
					case 3:
						PlayerX = 1;
						PlayerY = 145;
						talkstep = 2;
						showDialog("~离开？~");
						return;
					case 10:
						PlayerX = 78;
						PlayerY = 105;
						talkstep = 1;
						showDialog("~吃饭？~");
						return;
					default:
						return;
					}
				default:
					break;
				}
				return;
			case 3:
				walkmode = 0;
				heroFrame = 0;
				switch (place) {
				case 1:
				case 3:
					place = 4;
					showDialog("~游泳池~");
					PlayerX = 15;
					PlayerY = 115;
					break;
				case 2:
					place = 3;
					showDialog("~电影院~");
					PlayerX = 108;
					PlayerY = 65;
					break;
				default:
					break;
				}
				// DOWN on the map also steps subCursor through 0 to 4. FIRE sets it back to 0 when
				// a place is entered.
				subCursor++;
				subCursor = subCursor > 4 ? (byte) 0 : subCursor;
				return;
			case 5:
				subCursor++;
				subCursor = subCursor > 4 ? (byte) 0 : subCursor;
				return;
			case 8:
				if (!inMenu) {
					if (subCursor == 2) {
						GameMidlet.soundOn = !GameMidlet.soundOn;
					} else if (subCursor == 3 || subCursor == 4) {
						// scrollStep stays within 0 to 8; the intro's last line appears at 8.
						scrollStep++;
						if (scrollStep > 8) {
							scrollStep = 8;
						}
					}
				}
				return;
			default:
				return;
			}
		case Canvas.FIRE:
			switch (state) {
			case 1:
				if (choiceOpen) {
					return;
				}
				// FIRE acts on the spot the hero stands on. Most actions set busy, which runs a
				// 32-frame fade of about 1.3 s and blocks input until it ends.
				switch (talkstep) {
				case 1:
					// Costs 10 money and restores 30 Strength, capped at 100: 75 becomes 100 and
					// 50 becomes 80. Short of money, only the message is shown.
					if (money >= 10) {
						busy = true;
						money -= 10;
						Strength = (byte) (Strength > 70 ? 100 : Strength + 30);
						return;
					}
					showDialog("~您的金钱不足！~");
					break;
				// Leaving starts a fade, and at its 30th frame drawTransition switches to the map.
				case 2:
					busy = true;
					return;
				case 3:
					if (health < 1) {
						showDialog("~您的健康值不足！~");
						return;
					}
					if (money < 10) {
						showDialog("~您的金钱不足！~");
						return;
					}
					// Needs health of at least 1, 10 money and Strength above 10. Gives knowledge
					// +3 for 10 money, 10 Strength and 1 health, capped so 96 becomes 99 and 98
					// becomes 100.
					if (Strength > 10) {
						busy = true;
						knowledge = (byte) (knowledge > 97 ? 100 : knowledge + 3);
						effectTimer = 40;
						effectLeft = true;
						health--;
						Strength -= 10;
						money -= 10;
						if (knowledge < 100) {
							showDialog("~知识提升了3点！~");
						} else {
							showDialog("~知识已满！~");
						}
					} else {
						showDialog("~体力值不足！~");
					}
					break;
				case 4:
					if (health < 1) {
						showDialog("~您的健康值不足！~");
						return;
					}
					if (money < 30) {
						showDialog("~您的金钱不足！~");
						return;
					}
					// Same pattern as talkstep 3, but gives +5 for 30 money, 30 Strength and 1
					// health: 95 becomes 100 and 96 stays at 100.
					if (Strength > 30) {
						busy = true;
						knowledge = (byte) (knowledge > 95 ? 100 : knowledge + 5);
						effectTimer = 40;
						effectLeft = true;
						health--;
						Strength -= 30;
						money -= 30;
						if (knowledge < 100) {
							showDialog("~知识提升了5点！~");
						} else {
							showDialog("~知识已满！~");
						}
					} else {
						showDialog("~体力值不足！~");
					}
					break;
				case 5:
					if (money < 15) {
						showDialog("~您的金钱不足！~");
						return;
					}
					// Needs 15 money and Strength above 40. Gives charm +1 and health +4, each
					// capped at 100, and the message reports each stat as raised or full.
					if (Strength > 40) {
						busy = true;
						charm = (byte) (charm > 99 ? 100 : charm + 1);
						health = (byte) (health > 96 ? 100 : health + 4);
						effectTimer = 40;
						effectUp = true;
						effectRight = true;
						money -= 15;
						Strength -= 40;
						if (health < 100) {
							if (charm < 100) {
								showDialog("~健康提升了4点！~魅力提升了1点！~");
							} else {
								showDialog("~健康提升了4点！~魅力已满！~");
							}
						} else if (charm < 100) {
							showDialog("~健康已满！~魅力提升了1点！~");
						} else {
							showDialog("~健康已满！~魅力已满！~");
						}
					} else {
						showDialog("~体力值不足！~");
					}
					break;
				case 6:
					if (money < 40) {
						showDialog("~您的金钱不足！~");
						return;
					}
					// Needs 40 money and Strength above 30, and gives charm +6 capped at 100: 94
					// becomes 100.
					if (Strength > 30) {
						busy = true;
						charm = (byte) (charm > 94 ? 100 : charm + 6);
						effectTimer = 40;
						effectRight = true;
						Strength -= 30;
						money -= 40;
						if (charm < 100) {
							showDialog("~魅力提升了6点！~");
						} else {
							showDialog("~魅力已满！~");
						}
					} else {
						showDialog("~体力值不足！~");
					}
					break;
				case 7:
					// Costs 30 Strength and gives health +2. busy is what opens the power bar,
					// because drawTransition switches to state 4 at fade frame 30 when talkstep is
					// 7.
					if (Strength > 30) {
						busy = true;
						health = (byte) (health > 98 ? 100 : health + 2);
						Strength -= 30;
						if (health < 100) {
							showDialog("~健康提升了2点！~");
						} else {
							showDialog("~健康已满！~");
						}
					} else {
						showDialog("~体力值不足！~");
					}
					break;
				// Refills Strength and spends a day. With day starting at 90, the 91st sleep finds
				// day at 0 and shows the ending.
				case 10:
					busy = true;
					Strength = 100;
					if (day > 0) {
						day--;
						return;
					}
					state = 7;
					busy = resumeToMap = resumeToScene = dialogOpen = choiceOpen = false;
					this.repaint();
					return;
				default:
					break;
				}
				break;
			// Entering a place: the scene image is decoded now, while the fade hides the map. The
			// map was reached with talkstep 8, so the fade then switches to state 1 and places the
			// hero at the exit spot.
			case 3:
				busy = true;
				sceneImage = null;
				System.gc();
				switch (place) {
				case 1:
					sceneImage = loadImage("club");
					break;
				case 2:
					sceneImage = loadImage("baoling");
					break;
				case 3:
					sceneImage = loadImage("moive");
					break;
				case 4:
					sceneImage = loadImage("bath");
					break;
				case 5:
					sceneImage = loadImage("home");
					break;
				default:
					break;
				}
				subCursor = 0;
				return;
			// Pause-menu entries, the same as the -6 handling above.
			case 5:
				switch (subCursor) {
				case 0:
					state = 2;
					break;
				case 1:
					if (GameMidlet.soundOn) {
						this.startPlay();
					}
					if (resumeToMap) {
						state = 3;
					} else if (resumeToScene) {
						state = 1;
					} else {
						state = 4;
					}
					break;
				case 2:
					if (GameMidlet.soundOn) {
						this.startPlay();
					}
					saveGame();
					subCursor = 0;
					if (resumeToMap) {
						state = 3;
					} else if (resumeToScene) {
						state = 1;
					} else {
						state = 4;
					}
					break;
				case 3:
					GameMidlet.soundOn = !GameMidlet.soundOn;
					break;
				case 4:
					if (GameMidlet.soundOn) {
						this.stopPlayer();
					}
					systemImage = null;
					heroImage = null;
					mapImage = null;
					gameBackImage = null;
					sceneImage = null;
					System.gc();
					talkstep = 0;
					busy = resumeToMap = resumeToScene = false;
					menuImage = loadImage("menu");
					menuLetterImage = loadImage("menu_letter");
					state = 8;
					menuCursor = 0;
					subCursor = 0;
					inMenu = true;
					break;
				default:
					break;
				}
				return;
			// FIRE on the ending screen frees the play images and returns to the main menu like
			// -6.
			case 7:
				if (GameMidlet.soundOn) {
					this.stopPlayer();
				}
				systemImage = null;
				heroImage = null;
				mapImage = null;
				gameBackImage = null;
				sceneImage = null;
				System.gc();
				talkstep = 0;
				resumeToMap = resumeToScene = false;
				menuImage = loadImage("menu");
				menuLetterImage = loadImage("menu_letter");
				state = 8;
				menuCursor = 0;
				inMenu = true;
				return;
			case 8:
				if (inMenu) {
					switch (menuCursor) {
					case 0:
						state = 0;
						GameMidlet.initialized = false;
						break;
					case 1:
						state = 0;
						menuCursor = 0;
						GameMidlet.initialized = true;
						break;
					case 2:
						inMenu = false;
						subCursor = 2;
						break;
					case 3:
						inMenu = false;
						subCursor = 3;
						break;
					case 4:
						inMenu = false;
						subCursor = 4;
						break;
					case 5:
						midlet.destroyApp(true);
						break;
					default:
						break;
					}
					return;
				}
				switch (subCursor) {
				case 2:
				case 3:
				case 4:
					inMenu = true;
					menuCursor = 0;
					subCursor = 0;
					break;
				default:
					break;
				}
				return;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Clears pageTurnPending on every release, so a page turns only when a frame is drawn between
	 * press and release. Releasing -7 stops the power bar from charging.
	 */
	public final void keyReleased(final int key) {
		pageTurnPending = false;
		if (key == -6) {
			return;
		}
		if (key == -7) {
			rightKeyHeld = false;
			return;
		}
		this.getGameAction(key);
	}

	/**
	 * Steps the walk animation every third call (heroFrameTicks 0 to 2) and draws one 22-px frame
	 * of the hero strip at the hero position.
	 */
	private void drawHero(final Graphics g) {
		heroFrameTicks++;
		if (heroFrameTicks > 2) {
			heroFrame++;
			heroFrameTicks = 0;
		}

		// each direction uses three frames of the hero strip
		switch (walkmode) {
		// walkmode 0 (DOWN) loops frames 0 to 2, 1 (UP) frames 3 to 5, 2 (RIGHT) frames 6 to 8,
		// and 3 (LEFT) frames 9 to 11. The keys set heroFrame to the first frame of the range.
		case 0:
			if (heroFrame > 2) {
				heroFrame = 0;
			}
			break;
		case 1:
			if (heroFrame > 5) {
				heroFrame = 3;
			}
			break;
		case 2:
			if (heroFrame > 8) {
				heroFrame = 6;
			}
			break;
		case 3:
			if (heroFrame > 11) {
				heroFrame = 9;
			}
			break;
		default:
			break;
		}
		g.setClip(PlayerX, PlayerY, 22 + 3, 53);
		// Hero frames are 25 px apart (22 wide plus a 3-px gap) in one strip. Under a 25-px clip,
		// drawing the strip at PlayerX - heroFrame*25 shows frame heroFrame; frame 4 is drawn at
		// PlayerX - 100.
		g.drawImage(heroImage, PlayerX - heroFrame * (22 + 3), PlayerY,
				Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Reads the 17-byte record written by saveGame from record 1, including state, so continuing
	 * opens the map (3) or a scene (1). Returns false when the store is empty or any read fails,
	 * and the caller then starts a new game.
	 */
	private boolean loadGame() {
		try {
			final RecordStore store = RecordStore.openRecordStore("jqjrGame", true);
			if (store.getNumRecords() == 0) {
				store.closeRecordStore();
				return false;
			}
			final byte[] data = store.getRecord(1);
			this.place = data[0];
			// Values are rebuilt as hundreds*100 + rest, so bytes 2 and 50 give 250, and bytes 1
			// and 32 give PlayerX 132.
			this.money = data[1] * 100 + data[2];
			this.health = data[3];
			this.Strength = data[4];
			this.charm = data[5];
			this.knowledge = data[6];
			this.talkstep = data[7];
			// state is restored directly, so the map or scene opens with the saved talkstep and
			// position.
			this.state = data[8];
			this.day = data[9];
			xjxatt = data[10];
			zhou = data[11];
			yi = data[12];
			PlayerX = (short) (data[13] * 100 + data[14]);
			PlayerY = (short) (data[15] * 100 + data[16]);
			store.closeRecordStore();
			return true;
		} catch (final Exception ex) {
			System.out.println("load save is Error:");
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Writes the game into record 1 of the store, adding it the first time. In a new store the
	 * first added record gets id 1, which is the id setRecord and loadGame use.
	 */
	private void saveGame() {
		final byte[] data = new byte[16 + 1];
		try {
			final RecordStore store = RecordStore.openRecordStore("jqjrGame", true);
			data[0] = this.place;
			// Money and positions are split into hundreds and remainder in signed bytes: money 250
			// becomes 2 and 50. Values up to 12799 round-trip, since the hundreds byte holds at
			// most 127.
			data[1] = (byte) (money / 100);
			data[2] = (byte) (money % 100);
			data[3] = health;
			data[4] = Strength;
			data[5] = charm;
			data[6] = knowledge;
			data[7] = this.talkstep;
			// state to resume in: 3 is the map, 1 a scene
			data[8] = resumeToMap ? (byte) 3 : 1;
			data[9] = day;
			data[10] = xjxatt;
			data[11] = zhou;
			data[12] = yi;
			data[13] = (byte) (PlayerX / 100);
			data[14] = (byte) (PlayerX % 100);
			data[15] = (byte) (PlayerY / 100);
			data[16] = (byte) (PlayerY % 100);
			// The record is added once and overwritten from then on, so the store holds a single
			// save.
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (final Exception ex) {
			System.out.println("write save is Error:");
			ex.printStackTrace();
		}
	}

	/**
	 * Full-screen background for menus, status pages and the ending, with outlines around both
	 * soft-key labels in the bottom corners.
	 */
	private static void drawBorder(final Graphics g) {
		g.setFont(GameCanvas.font);
		g.setClip(0, 0, 176, 220);
		g.setColor(13397810);
		g.fillRect(0, 0, 176, 220);
		g.setColor(0x000000);
		g.drawRect(0, 0, 176 - 1, 220 - 1);
		g.setColor(0xffffff);
		g.drawRect(0, 220 - GameCanvas.charHeight - 2,
				2 * GameCanvas.charWidth + 2, GameCanvas.charHeight + 1);
		g.drawRect(176 - (2 * GameCanvas.charWidth + 3),
				220 - GameCanvas.charHeight - 2,
				2 * GameCanvas.charWidth + 2, GameCanvas.charHeight + 1);
	}

	/**
	 * Runs one fade frame while busy: eight black bars 22 px apart grow one pixel per frame and
	 * cover the screen at 22. At frame 30 the switch happens behind the cover: talkstep 2 opens
	 * the map with its marker, 8 opens the scene at its exit spot, and 7 opens the power bar at
	 * once. After frame 32, busy clears and talkstep 2 and 8 swap, so the next fade goes the other
	 * way.
	 */
	private void drawTransition(final Graphics g) {
		if (fadeCount < 32) {
			busy = true;
			fadeCount++;
			// Frame 30 is reached once per fade, so each switch and each placement happens only
			// once.
			if (fadeCount == 30) {
				if (talkstep == 2) {
					state = 3;
					this.repaint();
					switch (place) {
					case 1:
						PlayerX = 29;
						PlayerY = 18;
						break;
					case 2:
						PlayerX = 145;
						PlayerY = 18;
						break;
					case 3:
						PlayerX = 108;
						PlayerY = 65;
						break;
					case 4:
						PlayerX = 15;
						PlayerY = 115;
						break;
					case 5:
						PlayerX = 132;
						PlayerY = 133;
						break;
					default:
						break;
					}
				} else if (talkstep == 8) {
					state = 1;
					this.repaint();
					switch (place) {
					case 1:
						PlayerX = 151;
						PlayerY = 70;
						break;
					case 2:
						// (nextInt() >>> 1) % 2 is 0 or 1, so every entry to the bowling alley
						// decides atCinema at random. The result holds until the next entry.
						switch ((random.nextInt() >>> 1) % 2) {
						case 0:
							atCinema = true;
							break;
						case 1:
							atCinema = false;
							break;
						default:
							break;
						}
						PlayerX = 100;
						PlayerY = 165;
						break;
					case 3:
						PlayerX = 151;
						PlayerY = 130;
						break;
					case 4:
						PlayerX = 47;
						PlayerY = 17;
						break;
					case 5:
						PlayerX = 1;
						PlayerY = 145;
						break;
					default:
						break;
					}
				} else if (talkstep == 7) {
					state = 4;
					this.repaint();
					busy = false;
					fadeCount = 0;
					return;
				}
			}
		} else {
			// Other talksteps, the action spots, only wait out the fade and keep their spot.
			// Drawing continues below with fadeCount 0, so nothing is covered.
			busy = false;
			fadeCount = 0;
			if (talkstep == 2) {
				talkstep = 8;
				return;
			}
			if (talkstep == 8) {
				talkstep = 2;
				return;
			}
		}

		g.setClip(0, 0, 176, 220);
		g.setColor(0x000000);
		// With fadeCount at 22 the bars span 0 to 176, and larger values keep the screen black.
		for (int i = 0; i < 8; i++) {
			g.fillRect(i * 22, 0, fadeCount, 220);
		}
	}

	/**
	 * Top bar: money on the left beside a blinking icon, and the days left on the right, in boxes
	 * 17 px tall with text centered vertically.
	 */
	private void drawHeader(final Graphics g) {
		g.setClip(0, 0, 176, 18);
		g.setColor(0x000000);
		g.fillRect(0, 0, 50, 18 - 1);
		g.fillRect(176 - 1 - 4 * GameCanvas.charWidth, 0,
				4 * GameCanvas.charWidth, 18 - 1);
		g.setColor(0x0000ff);
		g.drawRect(0, 0, 50, 18 - 1);
		g.drawRect(176 - 1 - 4 * GameCanvas.charWidth, 0,
				4 * GameCanvas.charWidth, 18 - 1);
		g.setColor(0xffffff);
		g.drawString("剩余日" + day, 176 - 4 * GameCanvas.charWidth - 1,
				(17 - GameCanvas.charHeight) / 2, Graphics.TOP | Graphics.LEFT);
		g.drawString(Integer.toString(money), 11,
				(17 - GameCanvas.charHeight) / 2, Graphics.TOP | Graphics.LEFT);
		// The icon alternates between the two rows of the iconImage column at x 30, four frames
		// each.
		if (frameCounter < 4) {
			drawImageRegion(g, iconImage, 1, 3, 30, 0, 10, 10);
		} else {
			drawImageRegion(g, iconImage, 1, 3, 30, 10, 10, 10);
		}
	}

	/**
	 * Counts effectTimer down once per drawn frame. At 1 it clears all three flags, so the icons
	 * disappear and the timer stays at 1 until an action sets it to 40 again.
	 */
	private void drawEffect(final Graphics g) {
		if (effectTimer > 1) {
			effectTimer--;
		} else {
			effectLeft = false;
			effectRight = false;
			effectUp = false;
		}
		if (effectLeft) {
			if (frameCounter < 4) {
				drawImageRegion(g, iconImage, PlayerX - 5, PlayerY, 20, 0, 10, 10);
			} else {
				drawImageRegion(g, iconImage, PlayerX - 5, PlayerY, 20, 10, 10, 10);
			}
		}
		if (effectRight) {
			if (frameCounter < 4) {
				drawImageRegion(g, iconImage, PlayerX + 5, PlayerY, 0, 0, 10, 10);
			} else {
				drawImageRegion(g, iconImage, PlayerX + 5, PlayerY, 0, 10, 10, 10);
			}
		}
		if (effectUp) {
			if (frameCounter < 4) {
				drawImageRegion(g, iconImage, PlayerX + 15, PlayerY, 10, 0, 10, 10);
			} else {
				drawImageRegion(g, iconImage, PlayerX + 15, PlayerY, 10, 10, 10, 10);
			}
		}
	}

	/**
	 * Fills a box and draws two nested outlines in different colors inside a clip of the box. The
	 * fill starts one pixel up and to the left, so its edge lies under the outline.
	 */
	private static void drawTalkBox(final Graphics g, final int x, final int y,
			final int w, final int h) {
		g.setClip(x, y, w, h);
		g.setColor(1414381);
		g.fillRect(x - 1, y - 1, w, h);
		g.setColor(11119272);
		g.drawLine(x, y, x + w, y);
		g.drawLine(x, y, x, y + h);
		g.drawLine(x + w - 1, y, x + w - 1, y + h);
		g.drawLine(x, y + h - 1, x + w, y + h - 1);
		g.setColor(15987954);
		g.drawLine(x + 1, y + 1, x + w - 1, y + 1);
		g.drawLine(x + 1, y + 1, x + 1, y + h - 1);
		g.drawLine(x + w - 2, y + 1, x + w - 2, y + h - 2);
		g.drawLine(x + 1, y + h - 2, x + w - 2, y + h - 2);
	}

	// pages of the text are separated by '~'
	private void showDialog(final String msg) {
		// Opens a dialog at page 0. The number of '~' marks sets how far drawDialog pages, so
		// "~a~b~" gives 3 and shows pages 1 and 2.
		dialogText = msg;
		dialogPages = 0;
		dialogPage = 0;
		for (int i = 0; i < dialogText.length(); i++) {
			final char c = dialogText.charAt(i);
			if (c == '~')
				dialogPages++;
		}
		dialogOpen = true;
	}

	/**
	 * Turns at most one page per frame when pageTurnPending is set, then draws the text between
	 * the dialogPage-th '~' and the next one in a one-line box above the hero. The box moves left
	 * if it would pass x 176: a 6-character line at PlayerX 151 with charWidth 12 starts at
	 * 176-72-6 = 98.
	 */
	private void drawDialog(final Graphics g) {
		g.setFont(GameCanvas.font);
		StringBuffer line = new StringBuffer();
		byte counts = 0;
		if (pageTurnPending) {
			pageTurnPending = false;
			dialogPage++;
			// After the last page the dialog closes, and what follows depends on talkstep. At 0,
			// the opening text, it leads into the sleep prompt. At 9, an NPC greeting, it opens
			// the choice list if the place's lower stat test passes, the same test drawChoiceList
			// uses for the short list.
			if (dialogPage >= dialogPages) {
				dialogOpen = false;
				dialogPage = 0;
				if (talkstep == 0) {
					talkstep = 10;
					showDialog("~睡觉？~");
					return;
				}
				// Below the lower test the greeting ends without a list, and the hero has to walk
				// off and come back after raising stats.
				if (talkstep == 9) {
					switch (place) {
					case 1:
						if (knowledge > 19 && charm > 34) {
							choiceOpen = true;
						}
						break;
					case 2:
						if (!atCinema && health > 18 && charm > 40) {
							choiceOpen = true;
						}
						break;
					case 3:
						if (atCinema && health > 18 && charm > 40) {
							choiceOpen = true;
						}
						break;
					case 4:
						if (health > 38 && charm > 22) {
							choiceOpen = true;
						}
						break;
					default:
						break;
					}
				}
				return;
			}
		}
		// Scans for the '~' that starts the current page, copies characters up to the next '~'
		// into line, and stops the scan once it is drawn.
		for (int i = 0; i < dialogText.length(); i++) {
			final char c = dialogText.charAt(i);
			// counts rises before the comparison, so page 0 never matches and draws nothing. The
			// key press that opens a dialog also sets pageTurnPending, which normally moves it
			// straight to page 1. newGame sets pageTurnPending so its opening text skips that
			// empty page too.
			if (c == '~')
				counts++;
			if (counts == dialogPage) {
				counts = 0;
				for (int j = i + 1; j < dialogText.length(); j++) {
					final char content = dialogText.charAt(j);
					if (content == '~') {
						drawTalkBox(
								g,
								PlayerX + line.length() * GameCanvas.charWidth + 4 > 176
										? 176 - line.length() * GameCanvas.charWidth - 6
										: PlayerX,
								PlayerY - GameCanvas.charHeight + 4,
								line.length() * GameCanvas.charWidth + 6,
								GameCanvas.charHeight + 2);
						g.setColor(0xffffff);
						g.drawString(
								line.toString(),
								PlayerX + line.length() * GameCanvas.charWidth + 4 > 176
										? 176 - line.length() * GameCanvas.charWidth - 4
										: PlayerX + 3,
								PlayerY - GameCanvas.charHeight + 5,
								Graphics.TOP | Graphics.LEFT);
						i = dialogText.length();
						break;
					} else
						line.append(content);
				}
			}
		}
	}

	/**
	 * Nothing is resumed on show; the game stays in the pause menu that hideNotify opened.
	 */
	public final void showNotify() {
	}

	/**
	 * When the canvas is hidden during play (states 1 to 4), stops the music, closes dialogs and
	 * the choice list, and opens the pause menu at entry 0. The resume flags are set to return to
	 * the screen the game was on: the map, the power bar, or a scene.
	 */
	public final void hideNotify() {
		if (GameMidlet.instance != null
				&& (state == 1 || state == 3 || state == 2 || state == 4)) {
			if (GameMidlet.soundOn) {
				this.stopPlayer();
			}
			busy = false;
			if (state == 4) {
				resumeToMap = false;
				resumeToScene = false;
			} else if (state == 3) {
				resumeToMap = true;
			} else {
				// In a scene, a map flag left by an earlier pause on the map would win over
				// resumeToScene.
				if (state == 1) {
					resumeToMap = false;
				}
				resumeToScene = true;
			}
			// The opening dialog is closed here, so talkstep moves to 10, the sleep spot the new
			// game places the hero on, as it would have at the dialog's end.
			if (talkstep == 0) {
				talkstep = 10;
			}
			dialogOpen = false;
			choiceOpen = false;
			state = 5;
			subCursor = 0;
		}
	}

	/**
	 * Draws the w by h cell that starts at (cellX, cellY) in image at screen position (x, y).
	 */
	private static final void drawImageRegion(final Graphics g, final Image image,
			final int x, final int y, final int cellX, final int cellY, final int w,
			final int h) {
		final int clipWidth = g.getClipWidth();
		final int clipHeight = g.getClipHeight();
		g.setClip(x, y, w, h);
		// Shifting the image by (cellX, cellY) puts the wanted cell at (x, y). The clip set above
		// cuts away the rest of the strip.
		g.drawImage(image, x - cellX, y - cellY, 0);
		// Like drawFlippedImage, this restores a clip starting at 0,0 with the old width and
		// height.
		g.setClip(0, 0, clipWidth, clipHeight);
	}

	// mode 1 mirrors the image horizontally, mode 2 vertically, one line at a time
	private static final void drawFlippedImage(final Graphics g, final int x,
			final int y, final Image image, final int mode) {
		final int clipWidth = g.getClipWidth();
		final int clipHeight = g.getClipHeight();
		final int width = image.getWidth();
		final int height = image.getHeight();
		if (mode == 0) {
			g.drawImage(image, x, y, 0);
		}
		// Mode 1 draws one-pixel columns: screen column x+i takes image column width-1-i, because
		// the image is placed at x - width + 2i + 1. With width 10 and i 0, it is placed at x-9,
		// so column 9 lands at x.
		if (mode == 1) {
			for (int i = 0; i < width; i++) {
				g.setClip(x + i, y, 1, height);
				g.drawImage(image, x - width + i * 2 + 1, y, 0);
			}
		} else if (mode == 2) {
			for (int i = 0; i < height; i++) {
				g.setClip(x, y + i, width, 1);
				g.drawImage(image, x, y - height + i * 2 + 1, 0);
			}
		}
		g.setClip(0, 0, clipWidth, clipHeight);
	}

	/**
	 * Opens the MIDI resource and starts a Player with loop count -1, which repeats until stopped.
	 * Each call creates a new stream and Player, and any failure leaves the game silent.
	 */
	private void startPlay() {
		try {
			musicStream = this.getClass().getResourceAsStream("/res/1.mid");
			player = Manager.createPlayer(musicStream, "audio/midi");
			player.setLoopCount(-1);
			player.start();
		} catch (final MediaException ex) {
			System.out.println(ex);
		} catch (final Exception ex) {
			// music is optional; other failures are ignored
		}
	}

	/**
	 * Stops and releases the music. It is called on pause, on quit and on hide when
	 * GameMidlet.soundOn is set.
	 */
	private void stopPlayer() {
		try {
			// Acts only when a player was started. The player and its stream are closed and both
			// references dropped, so startPlay builds a fresh one.
			if (player != null && musicStream != null) {
				player.stop();
				player.close();
				musicStream.close();
				player = null;
				musicStream = null;
				System.gc();
			}
		} catch (final MediaException ex) {
			System.out.println(ex);
		} catch (final IOException ex) {
			System.out.println(ex);
		}
	}
}
