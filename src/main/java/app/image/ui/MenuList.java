package app.image.ui;

/**
 * The menu of the main and pause screens: its labels, its items {x, y, code} and the cursor.
 * It is disabled while a game is held.
 */
public class MenuList {
	String[] labels;
	int[][] items;
	int selected = 0;
	boolean enabled = true;

	MenuList(String[] labels, int[][] items) {
		this.labels = labels;
		this.items = items;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
