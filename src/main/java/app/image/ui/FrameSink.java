package app.image.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import app.image.display.FrameTarget;

/**
 * The screens around a game, by number: 0 splash, 1 title, 2 main menu, 3 high scores, 4 new game,
 * 5 the game, 6 help, 7 result, 8 high scores with the new row blinking, 11 name entry, 13 pause
 * menu. The subclass draws 3, 5, 7 and 8, handles the keys of 5 and 7, and adds its soft keys and
 * banners to the frame in paintFrame.<br />
 * A game is held while the menu is disabled.
 */
public abstract class FrameSink extends Canvas
implements FrameTarget, CommandListener, RecordComparator {
	private static final long TICK = 50; // milliseconds between ticks of the screen timer
	private static final int NAME_LENGTH = 10;
	private static final String NO_NAME = "---";

	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	protected MIDlet midlet;
	protected int screen = 0;
	protected MenuList menuList;
	protected boolean gameAbandoned = false;
	protected int textColor, contentLeft, contentTop, contentWidth, lineHeight;

	private Image splashImage, titleImage, frameImage, menuImage, cursorImage, softKeyImage;
	private int splashTicks, frameX, frameY, frameWidth, frameHeight, menuX, menuY;
	private int cursorDX, cursorDY, contentHeight, scoreRows;
	private String caption;
	private int captionColor;
	private String helpTitle;
	private String[] helpPages;
	private int firstHelpPage, helpPage;
	private Timer timer = null;
	private int ticks = 0;
	private RecordStore scoreStore = null;
	private RecordComparator scoreOrder;

	public FrameSink(MIDlet midlet, Image splashImage, int splashTicks, Image titleImage,
			Image frameImage, int frameX, int frameY, int frameWidth, int frameHeight,
			Image menuImage, int menuX, int menuY, String[] menuLabels, int[][] menuItems,
			Image cursorImage, int cursorDX, int cursorDY, int contentLeft, int contentTop,
			int contentWidth, int contentHeight, int scoreRows, Image softKeyImage) {
		this.midlet = midlet;
		this.splashImage = splashImage;
		this.splashTicks = splashTicks;
		this.titleImage = titleImage;
		this.frameImage = frameImage;
		this.frameX = frameX;
		this.frameY = frameY;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		this.menuImage = menuImage;
		this.menuX = menuX;
		this.menuY = menuY;
		this.menuList = new MenuList(menuLabels, menuItems);
		this.cursorImage = cursorImage;
		this.cursorDX = cursorDX;
		this.cursorDY = cursorDY;
		this.contentLeft = contentLeft;
		this.contentTop = contentTop;
		this.contentWidth = contentWidth;
		this.contentHeight = contentHeight;
		this.scoreRows = scoreRows;
		this.softKeyImage = softKeyImage;
		this.lineHeight = font.getHeight();
	}

	public abstract void createGame();

	public abstract void handleMenuAction(int selectedIndex);

	public abstract boolean readScores();

	public abstract void paintScores(Graphics g);

	public abstract void paintResult(Graphics g);

	public abstract String getTitle(int menuIndex);

	public abstract String getName(int menuIndex);

	public abstract void setName(int charSet, String name);

	public void setCaption(String caption, int color) {
		this.caption = caption;
		this.captionColor = color;
	}

	public void setHelp(String title, String[] pages, int firstPage, int color) {
		this.helpTitle = title;
		this.helpPages = pages;
		this.firstHelpPage = firstPage;
		this.textColor = color;
	}

	/**
	 * Shows screen n after its entry step. Screen 5 while the menu is enabled is a new game, which
	 * passes through 4.
	 */
	public void setScreen(int n) {
		screen = n;
		switch (n) {
		case 5:
			if (!menuList.enabled)
				break;
			screen = 4;
			// a new game: on through 4
		case 4:
			createGame();
			menuList.setEnabled(false);
			screen = nextScreen();
			break;
		case 6:
			helpPage = firstHelpPage;
			break;
		}
		repaint();
		showNotify();
	}

	public int nextScreen() {
		if (screen == 0)
			return 1;
		if (screen == 6 && !menuList.enabled)
			return 13;
		return 2;
	}

	/**
	 * Starts the screen timer on the first show: it counts the splash and repaints the blinking
	 * row of screen 8.
	 */
	public void showNotify() {
		if (timer != null)
			return;
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				if (screen == 0 && ++ticks >= splashTicks)
					setScreen(nextScreen());
				else if (screen == 8)
					refresh();
			}
		}, TICK, TICK);
	}

	public void refresh() {
		repaint();
		serviceRepaints();
	}

	public void paint(Graphics g) {
		g.setFont(font);
		switch (screen) {
		case 0:
			g.drawImage(splashImage, frameX, frameY, 0);
			break;
		case 1:
			g.drawImage(titleImage, frameX, frameY, 0);
			g.setColor(captionColor);
			g.drawString(caption, frameX + frameWidth / 2, frameY + (frameHeight - lineHeight) / 2,
					Graphics.HCENTER | Graphics.TOP);
			break;
		case 2:
			g.drawImage(menuImage, menuX, menuY, 0);
			paintMenu(g);
			break;
		case 13:
			paintFrame(g);
			paintMenu(g);
			break;
		case 3:
		case 8:
			readScores();
			paintScores(g);
			break;
		case 6:
			paintFrame(g);
			g.setColor(textColor);
			g.setClip(contentLeft, contentTop, contentWidth, contentHeight);
			g.drawString(helpTitle, contentLeft, contentTop, Graphics.LEFT | Graphics.TOP);
			paintWrapped(g, helpPages[helpPage], contentTop + lineHeight);
			break;
		case 7:
			paintResult(g);
			break;
		case 11:
			paintFrame(g);
			g.setColor(textColor);
			g.drawString(getTitle(0), contentLeft, contentTop, Graphics.LEFT | Graphics.TOP);
			g.drawString(getName(0), contentLeft, contentTop + lineHeight, Graphics.LEFT | Graphics.TOP);
			break;
		}
	}

	private void paintMenu(Graphics g) {
		int[][] items = menuList.items;
		g.setColor(textColor);
		for (int i = 0; i < items.length; i++) {
			g.drawString(menuList.labels[i], items[i][0], items[i][1], Graphics.LEFT | Graphics.TOP);
		}
		int[] item = items[menuList.selected];
		g.drawImage(cursorImage, item[0] + cursorDX, item[1] + cursorDY, 0);
	}

	/**
	 * Draws text from y down, breaking lines at spaces so that each fits the content width.
	 */
	private void paintWrapped(Graphics g, String text, int y) {
		int start = 0;
		while (start < text.length()) {
			int end = text.length();
			while (font.substringWidth(text, start, end - start) > contentWidth) {
				int space = text.lastIndexOf(' ', end - 1);
				if (space <= start)
					break;
				end = space;
			}
			g.drawString(text.substring(start, end), contentLeft, y, Graphics.LEFT | Graphics.TOP);
			y += lineHeight;
			start = end + 1;
		}
	}

	/**
	 * Draws the frame image over the frame's rectangle and leaves the clip there.
	 */
	public void paintFrame(Graphics g) {
		g.setClip(frameX, frameY, frameWidth, frameHeight);
		g.drawImage(frameImage, frameX, frameY, 0);
	}

	/**
	 * Draws a soft key plate with its label at the bottom of the frame: side 0 is the left soft
	 * key, 1 the right.
	 */
	public void drawSoftKey(Graphics g, Image label, int side) {
		int x = frameX + side * (frameWidth - softKeyImage.getWidth());
		int y = frameY + frameHeight - softKeyImage.getHeight();
		g.drawImage(softKeyImage, x, y, 0);
		g.drawImage(label, x + (softKeyImage.getWidth() - label.getWidth()) / 2,
				y + (softKeyImage.getHeight() - label.getHeight()) / 2, 0);
	}

	public Image renderLabel(String text) {
		Image label = Image.createImage(font.stringWidth(text), font.getHeight());
		Graphics g = label.getGraphics();
		g.setFont(font);
		g.drawString(text, 0, 0, Graphics.LEFT | Graphics.TOP);
		return label;
	}

	public void keyPressed(int key) {
		int action = getGameAction(key);
		if (screen < 2) {
			setScreen(nextScreen());
		} else if (screen == 2 || screen == 13) {
			int count = menuList.items.length;
			if (action == UP || action == DOWN) {
				menuList.selected = (menuList.selected + (action == UP ? count - 1 : 1)) % count;
				repaint();
			} else if (action == FIRE || key == -6) {
				if (menuList.items[menuList.selected][2] == -2)
					setScreen(6);
				else
					handleMenuAction(menuList.selected);
			} else if (key == -7 && screen == 13) {
				handleMenuAction(2);
			}
		} else if (key == -7) {
			setScreen(nextScreen());
		} else if (screen == 6 && (action == LEFT || action == RIGHT)) {
			helpPage = Math.max(0, Math.min(helpPages.length - 1, helpPage + (action == LEFT ? -1 : 1)));
			repaint();
		} else if (screen == 11 && action == FIRE) {
			TextBox nameBox = new TextBox(getTitle(0), getName(0), NAME_LENGTH, TextField.ANY);
			nameBox.addCommand(new Command("OK", Command.OK, 1));
			nameBox.setCommandListener(this);
			Display.getDisplay(midlet).setCurrent(nameBox);
		}
	}

	/**
	 * The name entry's OK: hands the text on and shows this screen again.
	 */
	public void commandAction(Command c, Displayable d) {
		TextBox nameBox = (TextBox) d;
		setName(nameBox.getConstraints(), nameBox.getString());
		Display.getDisplay(midlet).setCurrent(this);
	}

	/**
	 * Opens the score store, kept in row order by order; a new store gets placeholder rows.
	 */
	public void openScoreStore(String name, RecordComparator order) {
		scoreOrder = order;
		if (scoreStore != null)
			return;
		try {
			scoreStore = RecordStore.openRecordStore(name, true);
			while (scoreStore.getNumRecords() < scoreRows) {
				byte[] row = scoreRow(NO_NAME, 0);
				scoreStore.addRecord(row, 0, row.length);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Puts the row in place of the last one, and returns its place from 1, or -1 where it ranks
	 * below the last row.
	 */
	public int addScore(String name, int score) {
		try {
			RecordEnumeration rows = scoreStore.enumerateRecords(null, scoreOrder, false);
			int last = 0;
			while (rows.hasNextElement())
				last = rows.nextRecordId();
			if (score <= scoreOf(scoreStore.getRecord(last)))
				return -1;
			byte[] row = scoreRow(name, score);
			scoreStore.setRecord(last, row, 0, row.length);
			rows = scoreStore.enumerateRecords(null, scoreOrder, false);
			int place = 1;
			while (rows.nextRecordId() != last)
				place++;
			return place;
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Returns {names, scores}, best first, the scores as decimal strings.
	 */
	public String[][] readScoreTable() {
		String[][] table = new String[2][scoreRows];
		try {
			RecordEnumeration rows = scoreStore.enumerateRecords(null, scoreOrder, false);
			for (int i = 0; rows.hasNextElement(); i++) {
				DataInputStream row = new DataInputStream(new ByteArrayInputStream(rows.nextRecord()));
				table[1][i] = String.valueOf(row.readInt());
				table[0][i] = row.readUTF();
			}
		} catch (Exception e) {
		}
		return table;
	}

	/**
	 * Orders score rows best first.
	 */
	public int compare(byte[] row1, byte[] row2) {
		int difference = scoreOf(row1) - scoreOf(row2);
		if (difference > 0)
			return PRECEDES;
		return difference < 0 ? FOLLOWS : EQUIVALENT;
	}

	/** A row is the score as an int, then the name. */
	private static byte[] scoreRow(String name, int score) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream row = new DataOutputStream(bytes);
		row.writeInt(score);
		row.writeUTF(name);
		return bytes.toByteArray();
	}

	private static int scoreOf(byte[] row) {
		return row[0] << 24 | (row[1] & 0xff) << 16 | (row[2] & 0xff) << 8 | row[3] & 0xff;
	}
}
