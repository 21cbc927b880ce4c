/*
 * Runs the game in MicroEmulator the way a player would. Each test starts the MIDlet through Phone
 * and keeps the canvas shown at start as screen. It then either presses keys and checks screen
 * numbers and pixels, or reaches into the game object by field name to place the ball, set lives
 * or score, and tick it by hand. The After step stops any game still held, and snapshot with
 * assertHeld and assertTicking tells a held game from a running one by comparing positions over
 * time.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * The jobs of the game, one a test, each on the MIDlet BashiFootball as MicroEmulator starts it.
 */
public class GameJobsTest {
    private Phone phone;
    /**
     * The canvas shown right after start; fields that FrameSink declares, such as screen, menuList
     * and helpPage, are read from it by name.
     */
    private Object screen;

    @Before
    public void start() throws Exception {
        // A fresh phone per test, so no screen or menu position carries over from the test before.
        phone = Phone.start("BashiFootball");
        screen = phone.current();
    }

    /** A game still held stops, so that its thread does not run on into the next test. */
    @After
    public void stop() {
        // The field is null once a game has reached its result or been ended from the pause menu,
        // so only a live game is stopped.
        Object game = Phone.get(screen, "game");
        if (game != null)
            Phone.call(game, "setRunning", false);
    }

    private int screenNumber() {
        // FrameSink's screen numbering: 2 main menu, 3 scores, 5 the game, 6 help, 7 result, 11
        // name entry, 13 pause menu.
        return Phone.getInt(screen, "screen");
    }

    /** The head ball, put at x, y with speed dx, dy and no longer held by the paddle. */
    static Object ball(Object game, int x, int y, int dx, int dy) {
        Object ball = Phone.get(game, "balls");
        Phone.set(ball, "posX", x);
        Phone.set(ball, "posY", y);
        Phone.set(ball, "dx", dx);
        Phone.set(ball, "dy", dy);
        // With holdFrames left as it was, a ball resting on the paddle would ignore the position
        // and speed set here.
        Phone.set(ball, "holdFrames", 0);
        return ball;
    }

    /** The last ball lost with no balls left: the game ticks on to its result. */
    private void loseLastBall(Object game) {
        // With no lives left, losing this ball ends the game. Y 3300 lies below the field's bottom
        // at 3250, and dy 50 keeps it moving down.
        Phone.set(game, "lives", 0);
        ball(game, 2000, 3300, 0, 50);
    }

    private void tickToResult(Object game) {
        loseLastBall(game);
        // The bound of 200 ticks turns a game that never ends into a failed assert rather than a
        // hung test.
        for (int i = 0; i < 200 && screenNumber() != 7; i++)
            Phone.tick(game, 1);
        assertEquals(7, screenNumber());
    }

    /** Positions of the ball and the paddle, and the state: they change on every tick in play. */
    private static String snapshot(Object game) {
        Object ball = Phone.get(game, "balls");
        // The ball object itself is part of the string, so a replaced ball changes the snapshot
        // even at the same position.
        return Phone.get(game, "state") + " " + ball + " " + (ball == null ? "" : Phone.get(ball, "posX") + " "
                + Phone.get(ball, "posY")) + " " + Phone.get(Phone.get(game, "paddle"), "posX");
    }

    private void assertHeld(Object game) throws Exception {
        // The first sleep lets a tick already under way finish; then two snapshots 300 ms apart
        // must match.
        Thread.sleep(200);
        String before = snapshot(game);
        Thread.sleep(300);
        assertEquals(before, snapshot(game));
    }

    private void assertTicking(Object game) throws Exception {
        String before = snapshot(game);
        // Any change within 2000 ms counts as ticking.
        phone.waitFor(() -> !snapshot(game).equals(before), 2000);
    }

    @Test
    public void startLoadsTheStringsAndImagesThenShowsSplashTitleAndMenu() throws Exception {
        assertEquals("Bashi Football", ((String[]) Phone.get(phone.type("BashiFootball"), "strings"))[0]);
        // Screen 0 is the splash; FrameSink's timer moves on to 1 after splashTicks ticks of 50
        // ms.
        assertEquals(0, screenNumber());
        assertEquals(0x14286e, phone.pixel(50, 30));
        phone.waitFor(() -> screenNumber() == 1, 5000);
        assertEquals(0x145a28, phone.pixel(2, 2));
        // Any key on screen 0 or 1 goes on through nextScreen, here from the title to the main
        // menu.
        phone.press(Phone.FIRE);
        assertEquals(2, screenNumber());
        assertEquals(0x282846, phone.pixel(90, 60));
    }

    @Test
    public void mainMenuCursorMovesAndScoresHelpAndStartOpenTheirScreens() throws Exception {
        phone.toMenu();
        Object menu = Phone.get(screen, "menuList");
        // The cursor starts on item 0; DOWN selects item 1, the high scores.
        phone.press(Phone.DOWN);
        assertEquals(1, Phone.getInt(menu, "selected"));
        phone.press(Phone.FIRE);
        assertEquals(3, screenNumber());
        // The right soft key leaves the scores back to the menu, with the cursor still on item 1.
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, screenNumber());
        // DOWN moves to item 2, help; the left soft key opens it as FIRE would.
        phone.press(Phone.DOWN, Phone.LEFT_SOFT);
        assertEquals(6, screenNumber());
        // Back from help the cursor is still on 2; two UPs bring it to item 0, which starts a
        // game.
        phone.press(Phone.RIGHT_SOFT, Phone.UP, Phone.UP, Phone.FIRE);
        assertEquals(5, screenNumber());
        assertTrue((Boolean) Phone.call(Phone.get(screen, "game"), "isRunning"));
    }

    @Test
    public void newGameLoadsLevelOneThenShowsBannerBallCountAndGo() throws Exception {
        Object game = phone.play();
        assertEquals(5, screenNumber());
        assertEquals("1", Phone.get(screen, "levelText"));
        assertEquals(3, ((int[][]) Phone.get(game, "grid"))[0][0]);
        assertEquals(5, Phone.getInt(game, "lives"));
        List<Integer> states = new ArrayList<>();
        // Records each new state in order until play state -1 appears; 100 ticks bound the wait.
        for (int i = 0; i < 100 && !states.contains(-1); i++) {
            int state = Phone.getInt(game, "state");
            if (states.isEmpty() || states.get(states.size() - 1) != state)
                states.add(state);
            Phone.tick(game, 1);
        }
        // The states a new level passes through before play: -7, then -2, then -6, then -1.
        assertEquals("[-7, -2, -6, -1]", states.toString());
    }

    @Test
    public void paddleMovesFasterWhileHeldAndStopsAtTheFieldsEdges() throws Exception {
        Object game = phone.playing();
        Object paddle = Phone.get(game, "paddle");
        // Without a ball, nothing but the key moves the paddle.
        Phone.set(game, "balls", null);
        phone.hold(Phone.RIGHT);
        int[] speeds = new int[6];
        for (int i = 0; i < speeds.length; i++) {
            Phone.tick(game, 1);
            speeds[i] = Phone.getInt(paddle, "velocity");
        }
        // Held right, the speed grows by 75 each tick from 50 and stops at 350.
        assertArrayEquals(new int[] { 50, 125, 200, 275, 350, 350 }, speeds);
        Phone.tick(game, 20);
        // The right edge stops at the field's right edge, 4500.
        assertEquals(4500, Phone.getInt(paddle, "posX") + Phone.getInt(paddle, "width"));
        phone.press(Phone.RIGHT);
        phone.hold(Phone.LEFT);
        Phone.tick(game, 1);
        // A reversal starts again from the slowest speed, 50 to the left.
        assertEquals(-50, Phone.getInt(paddle, "velocity"));
        Phone.tick(game, 30);
        // The left edge stops at the field's left edge, 100.
        assertEquals(100, Phone.getInt(paddle, "posX"));
    }

    @Test
    public void ballBreaksABrickForTenPointsAndBouncesOffTheMovingPaddle() throws Exception {
        Object game = phone.playing();
        phone.hold(Phone.RIGHT);
        Object ball = ball(game, 2000, 2750, 40, 100);
        Phone.tick(game, 1);
        // 40 + velocity 50 / 4 + 10 for the held key; the speed stays speedBase 100.
        assertEquals(62, Phone.getInt(ball, "dx"));
        // dy -78 with dx 62 keeps the length near 100: 62² + 78² = 9928, close to 100² = 10000.
        assertEquals(-78, Phone.getInt(ball, "dy"));
        // Bricks are 500x200 from (400, 500), so brick (1, 2) spans x 900 to 1400 and y 900 to
        // 1100. One tick upward puts the ball's top at 1050, inside it.
        ball(game, 1050, 1150, 0, -100);
        Phone.tick(game, 1);
        assertEquals(0, ((int[][]) Phone.get(game, "grid"))[1][2]);
        assertEquals(10, Phone.getInt(game, "score"));
        assertEquals(100, Phone.getInt(ball, "dy"));
    }

    @Test
    public void aBreakDropsACoinThatScoresFiveAndGivesItsPower() throws Exception {
        Object game = phone.playing();
        Phone.set(phone.type("app.image.loader.Rng"), "random", new Random() {
            public int nextInt(int n) {
                return n == 5 ? 0 : 300;
            }
        });
        Phone.call(game, "hitBrick", 0, 0, null);
        Object coin = Phone.get(game, "items");
        assertEquals(650, Phone.getInt(coin, "coinX"));
        Object paddle = Phone.get(game, "paddle");
        // Moved onto the paddle so that the next tick catches it.
        Phone.set(coin, "coinX", Phone.getInt(paddle, "posX") + 500);
        Phone.set(coin, "coinY", Phone.getInt(paddle, "posY") + 50);
        Phone.tick(game, 1);
        assertNull(Phone.get(game, "items"));
        // 10 for the brick plus 5 for the coin.
        assertEquals(15, Phone.getInt(game, "score"));
        assertEquals(750, Phone.getInt(paddle, "width"));
    }

    @Test
    public void withNoBricksLeftTheBallThroughTheTopZoneLoadsTheNextLevel() throws Exception {
        Object game = phone.playing();
        // An empty grid and a brick count of 0 make the level clear; the ball, moving up at y 350,
        // then reaches the top zone.
        for (int[] column : (int[][]) Phone.get(game, "grid"))
            java.util.Arrays.fill(column, 0);
        Phone.set(game, "brickCount", 0);
        ball(game, 2000, 350, 0, -100);
        Phone.tick(game, 1);
        assertEquals(6, Phone.getInt(game, "state"));
        // Ticks until the next level loads, bounded at 200.
        for (int i = 0; i < 200 && Phone.getInt(game, "levelNumber") == 1; i++)
            Phone.tick(game, 1);
        assertEquals("2", Phone.get(screen, "levelText"));
        assertEquals(1, ((int[][]) Phone.get(game, "grid"))[0][0]);
        // The new level starts again in state -7, as a new game does.
        assertEquals(-7, Phone.getInt(game, "state"));
    }

    @Test
    public void aLostBallCostsABallAndTheLastEndsTheGameOnTheResultScreen() throws Exception {
        Object game = phone.playing();
        // Below the field's bottom, this ball is lost with lives left.
        Object first = ball(game, 2000, 3300, 0, 50);
        while (Phone.getInt(game, "state") != -2)
            Phone.tick(game, 1);
        assertEquals(4, Phone.getInt(game, "lives"));
        // The lost ball is replaced by a new ball object rather than reused.
        assertNotSame(first, Phone.get(game, "balls"));
        while (Phone.getInt(game, "state") != -1)
            Phone.tick(game, 1);
        loseLastBall(game);
        // From here the game runs on its own clock, so the test waits for the result screen
        // instead of ticking.
        Phone.call(game, "setPaused", false);
        phone.waitFor(() -> screenNumber() == 7, 15000);
        assertTrue(Phone.getInt(game, "pullY") >= 32);
        assertNull(Phone.get(screen, "game"));
    }

    @Test
    public void pauseMenuLeadsBackToTheGameToScoresAndHelpAndEndsTheGame() throws Exception {
        Object game = phone.playing();
        // Lets the game run on its own clock, so that assertHeld and assertTicking see real
        // holding and resuming.
        Phone.call(game, "setPaused", false);
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(13, screenNumber());
        // On the pause menu the game must not move.
        assertHeld(game);
        phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals(3, screenNumber());
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(13, screenNumber());
        phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals(6, screenNumber());
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(13, screenNumber());
        // Two UPs from help bring the cursor to item 0, back to the game, which must then tick
        // again.
        phone.press(Phone.UP, Phone.UP, Phone.FIRE);
        assertEquals(5, screenNumber());
        assertTicking(game);
        // The first press opens the pause menu; the second, pressed there, ends the game and
        // returns to the main menu.
        phone.press(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT);
        phone.waitFor(() -> screenNumber() == 2, 2000);
        assertNull(Phone.get(screen, "game"));
    }

    @Test
    public void hiddenByThePhoneTheGamePausesAndShownAgainItResumes() throws Exception {
        Object game = phone.playing();
        Phone.call(game, "setPaused", false);
        Form call = new Form("Call");
        // Another displayable covering the canvas must hold the game.
        phone.display.setCurrent(call);
        phone.sync();
        phone.sync();
        assertHeld(game);
        MIDletAccess access = MIDletBridge.getMIDletAccess(phone.midlet);
        // Pausing and starting the MIDlet must not take the call's form off the display.
        access.pauseApp();
        access.startApp();
        phone.sync();
        assertSame(call, phone.current());
        // Showing the canvas again lets the game resume.
        phone.display.setCurrent((javax.microedition.lcdui.Displayable) screen);
        phone.sync();
        assertTicking(game);
    }

    @Test
    public void resultNoGoesToTheMenuAndYesSavesTheNamedScoreAndBlinksItsRow() throws Exception {
        // The first game ends with its starting score; the right soft key on the result goes
        // straight back to the menu.
        tickToResult(phone.playing());
        phone.pixel(0, 0);
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, screenNumber());

        Object game = phone.playing();
        // A score of 120 ranks first in the table, so this result offers to save it.
        Phone.set(game, "score", 120);
        tickToResult(game);
        phone.pixel(0, 0);
        phone.press(Phone.LEFT_SOFT);
        assertEquals(11, screenNumber());
        // FIRE on name entry opens a TextBox holding the current name, "Player".
        phone.press(Phone.FIRE);
        TextBox name = (TextBox) phone.current();
        assertEquals("Player", name.getString());
        name.setString("Ann");
        // The OK command reaches FrameSink's commandAction, which passes the text to setName and
        // shows the canvas again.
        phone.display.commandAction(new Command("OK", Command.OK, 1), name);
        phone.sync();
        assertSame(screen, phone.current());
        // From name entry the right soft key goes to screen 8, the scores with the new row
        // blinking; that row is row 0, the best.
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(8, screenNumber());
        phone.pixel(0, 0);
        assertEquals("Ann", ((String[]) Phone.get(screen, "leftColumn"))[0]);
        assertEquals("120", ((String[]) Phone.get(screen, "rightColumn"))[0]);
        assertEquals(0, Phone.getInt(screen, "selectedRow"));
    }

    @Test
    public void highScoresShowFromTheMenuAfterARestart() throws Exception {
        phone.toMenu();
        // The screen itself serves as the comparator, ordering rows best first, as FrameSink's
        // compare does.
        Phone.call(screen, "openScoreStore", "Bashi", screen);
        Phone.call(screen, "addScore", "Ann", 70);
        // The restarted phone must find the row saved in the record store.
        Phone again = phone.restart();
        screen = again.toMenu();
        again.press(Phone.DOWN, Phone.FIRE);
        again.pixel(0, 0);
        assertEquals("Ann", ((String[]) Phone.get(screen, "leftColumn"))[0]);
        assertEquals("70", ((String[]) Phone.get(screen, "rightColumn"))[0]);
    }

    @Test
    public void helpShowsItsPagesOneByOne() throws Exception {
        phone.toMenu();
        // The cursor moves from item 0 to item 2, help.
        phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(6, screenNumber());
        String[] strings = (String[]) Phone.get(phone.type("BashiFootball"), "strings");
        assertEquals(strings[1], Phone.get(screen, "helpTitle"));
        int[] pages = new int[5];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = Phone.getInt(screen, "helpPage");
            phone.press(Phone.RIGHT);
        }
        // Each RIGHT moves one page, and Math.min stops it at the last page, 3.
        assertArrayEquals(new int[] { 0, 1, 2, 3, 3 }, pages);
        phone.press(Phone.LEFT);
        // After LEFT the page is 2, whose text is strings[4].
        assertEquals(strings[4], ((String[]) Phone.get(screen, "helpPages"))[Phone.getInt(screen, "helpPage")]);
    }

    @Test
    public void quitEndsTheMidlet() throws Exception {
        phone.toMenu();
        // UP from item 0 wraps to the last item, which ends the MIDlet.
        phone.press(Phone.UP, Phone.FIRE);
        assertTrue(phone.ended());
    }
}
