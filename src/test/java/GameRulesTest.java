/*
 * Checks single rules on game objects that the screen's createGame builds, sharing one phone
 * started once for the class and left on the menu. Each test takes a fresh game from newGame,
 * places the ball directly or through tickTo, ticks by hand and reads fields by name. The rules
 * covered are brick hits, wall and brick bounces, paddle bends, level cycling, coin powers and the
 * score table's order.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the game's jobs rest on, on games that the game screen creates as it does for a new
 * game: the field spans x 100 to 4500 and y 300 to 3250, bricks are 500x200 from (400, 500), a ball
 * is 200x200 and the paddle starts at (1800, 3000), 1000 wide.
 */
public class GameRulesTest {
    private static Phone phone;
    private static Object screen;

    @BeforeClass
    public static void start() throws Exception {
        phone = Phone.start("BashiFootball");
        screen = phone.toMenu();
    }

    /** Level 1 in play, with one ball, not ticked by its own clock. */
    private static Object newGame() {
        Phone.call(screen, "createGame");
        Object game = Phone.get(screen, "game");
        Phone.call(game, "launchBall");
        // State -1 is play, so the next tick moves the ball at once.
        Phone.set(game, "state", -1);
        return game;
    }

    /** The ball put at x - dx, y - dy, so that one tick moves it to x, y. */
    private static Object tickTo(Object game, int x, int y, int dx, int dy) {
        // Placing the ball one step back means the tick under test is the one that lands it at x,
        // y.
        Object ball = GameJobsTest.ball(game, x - dx, y - dy, dx, dy);
        Phone.tick(game, 1);
        return ball;
    }

    private static String speed(Object ball) {
        return Phone.get(ball, "dx") + "," + Phone.get(ball, "dy");
    }

    @Test
    public void hitBrickStepsMultiHitBricksDownAndBreaksTheRestForTenPointsEach() {
        Object game = newGame();
        int[][] grid = (int[][]) Phone.get(game, "grid");
        Object ball = GameJobsTest.ball(game, 2000, 2000, 100, -100);
        // A 6 steps down to 1 on one hit; a 1 steps to 2 and breaks on a second hit; the two 7s go
        // on to change the ball's speed.
        grid[0][0] = 6;
        grid[1][0] = 1;
        grid[2][0] = 7;
        grid[3][0] = 7;
        int bricks = Phone.getInt(game, "brickCount");
        assertTrue((Boolean) Phone.call(game, "hitBrick", 0, 0, ball));
        assertTrue((Boolean) Phone.call(game, "hitBrick", 1, 0, ball));
        assertEquals(1, grid[0][0]);
        assertEquals(2, grid[1][0]);
        assertEquals(bricks, Phone.getInt(game, "brickCount"));
        Phone.call(game, "hitBrick", 1, 0, ball);
        assertEquals(0, grid[1][0]);
        assertEquals(bricks - 1, Phone.getInt(game, "brickCount"));
        assertEquals(2, ((int[]) Phone.get(game, "columnCounts"))[1]);
        // The one break so far raises speedBase from 100 to 105.
        assertEquals(105, Phone.getInt(game, "speedBase"));
        Phone.call(game, "hitBrick", 2, 0, ball);
        Phone.call(game, "hitBrick", 3, 0, ball);
        assertEquals("150,-150", speed(ball));
        assertEquals(-1, Phone.getInt(ball, "holdFrames"));
        // An empty cell is no hit.
        assertFalse((Boolean) Phone.call(game, "hitBrick", 1, 0, ball));
        // Five hits in all, at 10 points each.
        assertEquals(50, Phone.getInt(game, "score"));
    }

    @Test
    public void ballBouncesOffWallsAndOffBrickSidesTopsAndCorners() {
        Object game = newGame();
        int[][] grid = (int[][]) Phone.get(game, "grid");
        grid[2][2] = 0;
        grid[3][0] = 0;
        // X 80 lies 20 past the left wall at 100, so dx flips and the ball is put back mirrored,
        // at 100 + 20 = 120.
        assertEquals("45,-45", speed(tickTo(game, 80, 2000, -45, -45)));
        assertEquals(120, Phone.getInt(Phone.get(game, "balls"), "posX"));
        // 4320 plus the ball's width of 200 reaches 4520, past the right wall at 4500.
        assertEquals("-45,-45", speed(tickTo(game, 4320, 2000, 45, -45)));
        // Y 250 is above the field's top at 300.
        assertEquals("0,100", speed(tickTo(game, 2000, 250, 0, -100)));
        // one corner in brick (1, 2): beside the ball's centre, above it, and off both
        assertEquals("100,0", speed(tickTo(game, 1360, 950, -100, 0)));
        // Each bounce breaks or steps the brick, so it is filled again before the next case.
        grid[1][2] = 3;
        assertEquals("0,100", speed(tickTo(game, 1250, 1050, 0, -100)));
        grid[1][2] = 3;
        // Only the top-left corner (1360, 1050) is inside brick (1, 2), so both dx and dy flip.
        assertEquals("100,100", speed(tickTo(game, 1360, 1050, -100, -100)));
        // two left corners in bricks (1, 2) and (1, 3)
        grid[1][2] = 3;
        // Corners (1360, 1050) and (1360, 1250) fall in rows 2 and 3, y 900 to 1300, so only dx
        // flips.
        grid[1][3] = 3;
        assertEquals("100,0", speed(tickTo(game, 1360, 1050, -100, 0)));
    }

    @Test
    public void paddleClampsTheBendAndItsEndsSendTheBallOutward() {
        Object game = newGame();
        Object paddle = Phone.get(game, "paddle");
        // Input 1 stands for the right key held, as in the paddle's bend on the ball.
        Phone.set(paddle, "input", 1);
        // 80 + 50 / 4 + 10 is over speedLimit 90
        assertEquals("90,-43", speed(tickTo(game, 2000, 2850, 80, 100)));
        Phone.set(paddle, "input", 0);
        // A near-vertical dx of 4 comes out as 10.
        assertEquals("10,-99", speed(tickTo(game, 2000, 2850, 4, 100)));
        // Ball x 2750 overlaps the paddle's right end, 1800 to 2800, and leaves moving right
        // whatever its dx was.
        assertEquals("40,-100", speed(tickTo(game, 2750, 2850, -40, 100)));
        // Ball x 1700 overlaps the left end and leaves moving left.
        assertEquals("-40,-100", speed(tickTo(game, 1700, 2850, 40, 100)));
    }

    @Test
    public void afterTheLastLevelLevelOneComesAgainFaster() {
        Object game = newGame();
        Phone.call(game, "loadLevel");
        Phone.call(game, "loadLevel");
        assertEquals(3, Phone.getInt(game, "levelNumber"));
        Phone.call(game, "loadLevel");
        assertEquals(1, Phone.getInt(game, "levelNumber"));
        assertEquals(3, ((int[][]) Phone.get(game, "grid"))[0][0]);
        // The three levels cycle, and the second round is 1.3 times as fast: 100 becomes 130, and
        // the limit 90 becomes 117.
        assertEquals(130, Phone.getInt(game, "speedBase"));
        assertEquals(117, Phone.getInt(game, "speedLimit"));
    }

    /** A coin of the power given caught on the paddle. */
    private static Object catchCoin(int power) throws Exception {
        Object game = newGame();
        Object paddle = Phone.get(game, "paddle");
        // The coin is built by reflection just inside the paddle, so the next tick catches it.
        Object coin = phone.type("Coin").getConstructor(int.class, int.class)
                .newInstance(Phone.getInt(paddle, "posX") + 500, Phone.getInt(paddle, "posY") + 50);
        Phone.set(coin, "power", power);
        Phone.call(game, "addItem", coin);
        GameJobsTest.ball(game, 2000, 2000, 45, -45);
        Phone.tick(game, 1);
        assertNull(Phone.get(game, "items"));
        return game;
    }

    private static int paddle(Object game, String name) {
        return Phone.getInt(Phone.get(game, "paddle"), name);
    }

    @Test
    public void coinsGiveTheirPowersByKind() throws Exception {
        // Power 0 adds a second ball.
        assertEquals(2, Phone.getInt(catchCoin(0), "ballCount"));

        Object game = catchCoin(1);
        // Power 1 makes the paddle 400 high, and one more tick fires a shot.
        assertEquals(400, paddle(game, "height"));
        Phone.tick(game, 1);
        assertNotNull(Phone.get(game, "shot"));

        game = catchCoin(2);
        Object ball = tickTo(game, 2000, 2850, 45, 45);
        // Power 2 catches the landing ball for 38 frames at y 2800, the paddle's top at 3000 less
        // the ball's 200.
        assertEquals(38, Phone.getInt(ball, "holdFrames"));
        assertEquals(2800, Phone.getInt(ball, "posY"));
        // FIRE releases the caught ball on the next tick.
        Phone.call(game, "onKeyPressed", Phone.FIRE, 8);
        Phone.tick(game, 1);
        assertEquals(0, Phone.getInt(ball, "holdFrames"));

        // Power 4 widens the paddle from 1000 to 1250, and power 5 makes the ball 300 wide.
        assertEquals(1250, paddle(catchCoin(4), "width"));
        assertEquals(300, Phone.getInt(Phone.get(catchCoin(5), "balls"), "width"));
        game = catchCoin(6);
        // Power 6 ends the level at once, in state 6 with no balls.
        assertEquals(6, Phone.getInt(game, "state"));
        assertEquals(0, Phone.getInt(game, "ballCount"));
    }

    @Test
    public void scoreTableKeepsItsRowsInOrderAndRefusesWhatRanksBelowTheLast() {
        Phone.call(screen, "openScoreStore", "Bashi", screen);
        int[] places = new int[5];
        String[] names = { "Ann", "Bob", "Cy", "Dee", "Eve" };
        int[] scores = { 50, 70, 60, 10, 50 };
        for (int i = 0; i < places.length; i++)
            places[i] = (Integer) Phone.call(screen, "addScore", names[i], scores[i]);
        // The table has three rows. Ann 50 and Bob 70 each take first place, and Cy 60 takes
        // second. Dee 10 ranks below the last row, and Eve 50 only ties it, so addScore refuses
        // both with -1.
        assertArrayEquals(new int[] { 1, 1, 2, -1, -1 }, places);
        String[][] table = (String[][]) Phone.call(screen, "readScoreTable");
        assertArrayEquals(new String[] { "Bob", "Cy", "Ann" }, table[0]);
        assertArrayEquals(new String[] { "70", "60", "50" }, table[1]);
    }
}
