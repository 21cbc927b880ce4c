/*
 * Runs a brick-breaking game on a ThrottledTask tick. Layout values are scaled by UNIT, brick
 * grids are read from the "/levels.dat" resource, and balls and coins live in doubly linked lists.
 * startLevel loads a level and enters MODE_LEVEL_START; onTick counts pauseTimer down and then
 * calls beginPlay, which builds the paddle and the first ball. Every later tick moves the balls,
 * bounces them off the walls, bricks and paddle, and applies the powers of caught coins. The
 * single int field state holds either a phase code (negative) or a coin power code (0 to 6), so a
 * caught coin's power can be stored directly as the new state.
 */
import java.io.DataInputStream;

import app.image.loader.Rng;
import app.timing.ThrottledTask;

public class BreakoutCanvas
extends ThrottledTask {
    public int score = 0;
    public int lives = 5;
    /**
     * Overwritten by each constructor call, so it refers to the most recently built canvas.
     */
    public static BreakoutCanvas instance = null;
    /**
     * Scale from layout units to internal coordinates; for example fieldLeftUnits 2 gives
     * fieldLeft 100.
     */
    public static final int UNIT = 50;
    public static final int MAX_LIVES = 3;
    public static final int MAX_LEVEL = 7;
    public int state;
    public int levelNumber = 0;
    /**
     * Counts full passes through the level data; loadLevel adds 30 to the starting speed for each
     * pass.
     */
    int retries = 0;
    /**
     * Target speed of a ball leaving the paddle; the paddle bounce keeps dx*dx + dy*dy close to
     * speedBase squared.
     */
    public int speedBase = 300;
    /**
     * Cap on |dx| at the paddle, always recomputed as 90% of speedBase; for speedBase 100 this
     * gives a limit of 90 and a minimum |dx| of 100 - 90 = 10.
     */
    public int speedLimit = 170;
    /**
     * hitBrick turns 6 into 1, 1 into 2, and removes 2, 3, 4, 5 and 7, so a three-hit brick takes
     * three hits.
     */
    public static final int BRICK_NONE = 0;
    public static final int BRICK_TWO_HIT = 1;
    public static final int BRICK_CRACKED = 2;
    public static final int BRICK_PLAIN_3 = 3;
    public static final int BRICK_PLAIN_4 = 4;
    public static final int BRICK_PLAIN_5 = 5;
    public static final int BRICK_THREE_HIT = 6;
    public static final int BRICK_SPEED = 7;
    /**
     * Absolute coordinates, not scaled by UNIT: once every brick is gone, a ball bouncing off the
     * top with its whole width inside this range ends the level.
     */
    public static final int ZONE_MIN_X = 1800;
    public static final int ZONE_MAX_X = 2800;
    public int fieldLeft;
    public int fieldRight;
    public int fieldTop;
    public int fieldBottom;
    public int gridX;
    public int gridY;
    public int gridRight;
    public int gridBottom;
    public int cellWidth;
    public int cellHeight;
    /**
     * Only moves in the game-over branch while pauseTimer is negative, rising 2 per tick until it
     * reaches half the display height.
     */
    int pullY = -15;
    /**
     * Tick counter shared by the level-start delay, the countdown and the game-over pause.
     */
    int pauseTimer = 0;
    /**
     * Indexed [column][row]; loadLevel fills it row by row.
     */
    public int[][] grid = null;
    /**
     * Number of non-empty cells in each column; kept in step by loadLevel and hitBrick.
     */
    public int[] columnCounts = null;
    public int brickCount = 0;
    public int ballCount = 0;
    /**
     * Head of the ball list, linked through prevSprite and nextSprite; ballCount must match the
     * list length.
     */
    public Opponent balls = null;
    public Coin items = null;
    public Ball shot = null;
    public Kicker paddle = null;
    GameScreen display = null;
    DataInputStream levelStream;
    // Index pairs into cellBounds for the four corners: {column, row}
    final int[][] cornerIndex = new int[][]{{0, 1}, {2, 1}, {0, 3}, {2, 3}};
    /**
     * Filled in onTick as left column, top row, right column and bottom row of the ball's box, so
     * the corners are read as top-left, top-right, bottom-left, bottom-right.
     */
    int[] cellBounds = new int[4];
    /**
     * Whether each of those four corners lies on a brick during the current brick test.
     */
    boolean[] hitCorners = new boolean[4];
    /**
     * Held flags block a repeated press of the same direction until a release or a different key;
     * at most one is true at a time.
     */
    boolean leftHeld = false;
    boolean rightHeld = false;
    boolean fireHeld = false;
    /**
     * Values 0 to 6 are both coin power codes and play states.
     */
    public static final int MODE_MULTIBALL = 0;
    public static final int MODE_PADDLE_LEVEL_4 = 1;
    public static final int MODE_CATCH = 2;
    public static final int MODE_PADDLE_LEVEL_0 = 3;
    public static final int MODE_PADDLE_LEVEL_2 = 4;
    public static final int MODE_BIG_BALL = 5;
    public static final int MODE_EXIT = 6;
    /**
     * Negative values are phases that no coin power can equal.
     */
    public static final int MODE_PLAYING = -1;
    public static final int MODE_IDLE = -2;
    public static final int MODE_RISING = -3;
    public static final int MODE_BALL_LOST = -4;
    public static final int MODE_GAME_OVER = -5;
    public static final int MODE_COUNTDOWN = -6;
    public static final int MODE_LEVEL_START = -7;

    /**
     * Grid counts are in cells; all positions and sizes are in units. For example gridPosX 2, 10
     * columns and cellSizeX 3 give gridX 100 and gridRight (2 + 30) * 50 = 1600.
     */
    public BreakoutCanvas(int fieldLeftUnits, int fieldRightUnits, int fieldTopUnits, int fieldBottomUnits, int gridCols, int gridRows, int gridPosX, int gridPosY, int cellSizeX, int cellSizeY, GameScreen screen) {
        super(screen, 80L);
        instance = this;
        this.display = screen;
        this.fieldLeft = fieldLeftUnits * UNIT;
        this.fieldRight = fieldRightUnits * UNIT;
        this.fieldTop = fieldTopUnits * UNIT;
        this.fieldBottom = fieldBottomUnits * UNIT;
        this.cellWidth = cellSizeX * UNIT;
        this.cellHeight = cellSizeY * UNIT;
        this.gridX = gridPosX * UNIT;
        // Balls above gridBottom are tested against bricks.
        this.gridRight = (gridPosX + gridCols * cellSizeX) * UNIT;
        this.gridY = gridPosY * UNIT;
        this.gridBottom = (gridPosY + gridRows * cellSizeY) * UNIT;
        this.grid = new int[gridCols][gridRows];
        this.columnCounts = new int[gridCols];
    }

    /**
     * Each level takes one byte per cell from the shared stream, so it consumes columns times rows
     * bytes. When levelNumber is 0 the stream is reopened from the start of the resource.
     */
    public void loadLevel() {
        if (this.levelNumber == 0) {
            try {
                if (this.levelStream != null) {
                    this.levelStream.close();
                }
                this.levelStream = new DataInputStream(this.getClass().getResourceAsStream("/levels.dat"));
            }
            catch (Exception e) {
            }
        }
        this.brickCount = 0;
        this.display.levelText = Integer.toString(++this.levelNumber);
        // Speed depends only on retries at level start; for example retries 1 gives speedBase 130
        // and speedLimit 117.
        this.speedBase = 100 + this.retries * 30;
        this.speedLimit = this.speedBase * 90 / 100;
        int index = 0;
        // Counts are zeroed first because only non-empty cells add to them below.
        while (index < this.columnCounts.length) {
            this.columnCounts[index] = 0;
            ++index;
        }
        try {
            int row = 0;
            while (row < this.grid[0].length) {
                int column = 0;
                while (column < this.grid.length) {
                    this.grid[column][row] = this.levelStream.readByte();
                    if (this.grid[column][row] != BRICK_NONE) {
                        ++this.columnCounts[column];
                        ++this.brickCount;
                    }
                    ++column;
                }
                ++row;
            }
        }
        catch (Exception e) {
            // Out of level data: start over from the first level with a faster ball
            this.levelNumber = 0;
            ++this.retries;
            // levelNumber is now 0, so the recursive call reopens the resource and counts this
            // level as 1 again; brickCount and columnCounts are reset there as well.
            this.loadLevel();
        }
    }

    public void launchBall() {
        // Replaces any existing paddle, centred horizontally by the width in Kicker.sizes[0][1].
        // The new ball is centred above it and moves up and left at half of speedLimit on each
        // axis.
        this.paddle = new Kicker((this.fieldLeft + this.fieldRight - Kicker.sizes[0][1]) / 2, this.fieldBottom - Kicker.sizes[1][1]);
        Opponent ball = new Opponent(this.paddle.posX + this.paddle.width / 2, this.paddle.posY - Opponent.SIZES[0], -this.speedLimit / 2, -this.speedLimit / 2);
        ball.holdFrames = 37;
        this.addBall(ball);
    }

    /**
     * The ball is not launched here: onTick calls beginPlay after 30 ticks.
     */
    public void startLevel() {
        this.loadLevel();
        this.pauseTimer = 30;
        this.state = MODE_LEVEL_START;
    }

    public void beginPlay() {
        this.launchBall();
    }

    /**
     * Unlinks the coin but leaves its own nextCoin in place, which lets loops that are walking the
     * list go on past a removed coin.
     */
    public void removeItem(Coin coin) {
        if (coin.prevCoin != null) {
            coin.prevCoin.nextCoin = coin.nextCoin;
        }
        if (coin.nextCoin != null) {
            coin.nextCoin.prevCoin = coin.prevCoin;
        }
        if (this.items == coin) {
            this.items = coin.nextCoin;
        }
    }

    /**
     * Pushes the coin at the head; its prevCoin is left as it is.
     */
    public void addItem(Coin coin) {
        coin.nextCoin = this.items;
        if (this.items != null) {
            this.items.prevCoin = coin;
        }
        this.items = coin;
    }

    /**
     * Each call lowers ballCount, so it must be called once for each ball that is still linked.
     * Like removeItem, it keeps the removed ball's nextSprite so iteration can continue.
     */
    public void removeBall(Opponent ball) {
        --this.ballCount;
        if (ball.prevSprite != null) {
            ball.prevSprite.nextSprite = ball.nextSprite;
        }
        if (ball.nextSprite != null) {
            ball.nextSprite.prevSprite = ball.prevSprite;
        }
        if (this.balls == ball) {
            this.balls = ball.nextSprite;
        }
    }

    public void addBall(Opponent ball) {
        ++this.ballCount;
        ball.nextSprite = this.balls;
        if (this.balls != null) {
            this.balls.prevSprite = ball;
        }
        this.balls = ball;
    }

    public void clearShot() {
        this.shot = null;
    }

    public void setShot(Ball shot) {
        this.shot = shot;
    }

    /**
     * Out-of-range cells count as empty. Integer division rounds toward zero, so offsets between
     * -cellWidth and 0 still map to column 0.
     */
    public boolean isBrickAt(int column, int row) {
        if (column < 0 || row < 0 || column >= this.grid.length || row >= this.grid[column].length) {
            return false;
        }
        if (this.grid[column][row] == BRICK_NONE) {
            return false;
        }
        return true;
    }

    /**
     * Returns false only for an empty cell; any other hit scores 10. Indices are not
     * range-checked, so callers must pass a cell inside the grid.
     */
    public boolean hitBrick(int column, int row, Opponent ball) {
        switch (this.grid[column][row]) {
            case BRICK_NONE: {
                return false;
            }
            case BRICK_TWO_HIT: {
                this.grid[column][row] = BRICK_CRACKED;
                break;
            }
            case BRICK_THREE_HIT: {
                this.grid[column][row] = BRICK_TWO_HIT;
                break;
            }
            // Falls through to default on purpose. A speed brick speeds the ball up by half once,
            // marks it with holdFrames -1, and is then removed like a plain brick.
            case BRICK_SPEED: {
                // The shot passes a null ball, so it never gets the boost.
                if (ball != null && ball.holdFrames != -1) {
                    ball.holdFrames = -1;
                    ball.dx += ball.dx / 2;
                    ball.dy += ball.dy / 2;
                }
            }
            default: {
                this.grid[column][row] = BRICK_NONE;
                --this.brickCount;
                // Each removed brick speeds up later paddle bounces; speedBase 100 becomes 105
                // with limit 94. Roughly one removal in five drops a coin at the cell centre.
                this.speedBase += 5;
                this.speedLimit = this.speedBase * 90 / 100;
                --this.columnCounts[column];
                if (Rng.nextInt(5) == 0) {
                    this.addItem(new Coin(this.gridX + column * this.cellWidth + this.cellWidth / 2, this.gridY + row * this.cellHeight + this.cellHeight / 2));
                }
            }
        }
        this.score += 10;
        return true;
    }

    @Override
    public void onStop() {
        this.display.showResult(false, BashiFootball.strings[9], this.score);
    }

    @Override
    public void onTick() {
        // Game over stops the task when pauseTimer reaches 0, counts it down while positive, and
        // moves pullY while it is negative.
        if (this.state == MODE_GAME_OVER) {
            if (this.pauseTimer == 0) {
                this.setRunning(false);
            } else if (this.pauseTimer > 0) {
                --this.pauseTimer;
            } else {
                this.pullY += 2;
                if (this.pullY >= this.display.getHeight() / 2) {
                    this.pauseTimer = 36;
                }
            }
            return;
        }
        if (this.state == MODE_LEVEL_START) {
            if (--this.pauseTimer == 0) {
                this.beginPlay();
            }
            return;
        }
        // Play goes on during the countdown; the state becomes MODE_PLAYING only on the tick that
        // reaches 0.
        if (this.state == MODE_COUNTDOWN && --this.pauseTimer == 0) {
            this.state = MODE_PLAYING;
        }
        this.paddle.update();
        // Balls removed inside this loop keep their nextSprite, so the walk continues.
        for (Opponent ball = this.balls; ball != null; ball = ball.nextSprite) {
            ball.move();
            if (ball.posX < this.fieldLeft) {
                // Mirrors the overshoot back inside; with fieldLeft 100 and posX 90 the ball moves
                // to 110.
                ball.posX = this.fieldLeft + this.fieldLeft - ball.posX;
                ball.dx = -ball.dx;
            } else if (ball.posX + ball.width > this.fieldRight) {
                // Mirrors the right edge about the wall: fieldRight 1000, width 20, posX 990
                // (right edge 1010) becomes posX 970 (right edge 990).
                ball.posX = this.fieldRight + this.fieldRight - ball.posX - ball.width - ball.width;
                ball.dx = -ball.dx;
            }
            if (ball.posY < this.fieldTop) {
                ball.posY = this.fieldTop + this.fieldTop - ball.posY;
                ball.dy = -ball.dy;
                if (this.brickCount == 0 && ball.posX > ZONE_MIN_X && ball.posX + ball.width < ZONE_MAX_X) {
                    this.state = MODE_EXIT;
                    this.clearAllObjects();
                }
            } else if (ball.posY > this.fieldBottom) {
                // A ball removed here is still tested against bricks and the paddle for the rest
                // of this pass.
                this.removeBall(ball);
                if (this.ballCount == 0) {
                    this.state = MODE_BALL_LOST;
                    // With no ball left the paddle is put into stage 11, moved down by its extra
                    // height and stopped.
                    this.paddle.stage = 4 * 3 - 1;
                    this.paddle.posY += this.paddle.height - Kicker.sizes[1][1];
                    this.paddle.velocity = 0;
                }
            }
            // Only runs while the ball top is above the grid bottom.
            if (ball.posY < this.gridBottom) {
                // Cell indices of the ball's box: left column, top row, right column, bottom row.
                this.cellBounds[0] = (ball.posX - this.gridX) / this.cellWidth;
                this.cellBounds[1] = (ball.posY - this.gridY) / this.cellHeight;
                this.cellBounds[2] = (ball.posX + ball.width - this.gridX) / this.cellWidth;
                this.cellBounds[3] = (ball.posY + ball.height - this.gridY) / this.cellHeight;
                int hits = 0;
                int lastHit = -1;
                for (int corner = 0; corner < this.hitCorners.length; ++corner) {
                    this.hitCorners[corner] = this.isBrickAt(this.cellBounds[this.cornerIndex[corner][0]], this.cellBounds[this.cornerIndex[corner][1]]);
                    if (this.hitCorners[corner]) {
                        ++hits;
                        lastHit = corner;
                    }
                }
                // In MODE_BIG_BALL bricks do not deflect the ball, but the loop below still breaks them.
                if (this.state != MODE_BIG_BALL) {
                    // With one corner on a brick: if that corner's column matches the ball
                    // centre's column, the ball hit a top or bottom face and dy flips. If its row
                    // matches the centre's row, it hit a side and dx flips. Otherwise it is a pure
                    // corner hit, and both speeds are pointed away from that corner; for example a
                    // top-left hit makes dx and dy positive.
                    if (hits == 1) {
                        int centerColumn = (ball.posX + ball.width / 2 - this.gridX) / this.cellWidth;
                        int centerRow = (ball.posY + ball.height / 2 - this.gridY) / this.cellHeight;
                        if (this.cellBounds[this.cornerIndex[lastHit][0]] - centerColumn == 0) {
                            ball.dy = -ball.dy;
                        } else if (this.cellBounds[this.cornerIndex[lastHit][1]] - centerRow == 0) {
                            ball.dx = -ball.dx;
                        } else if (this.hitCorners[0]) {
                            if (ball.dy < 0) {
                                ball.dy = -ball.dy;
                            }
                            if (ball.dx < 0) {
                                ball.dx = -ball.dx;
                            }
                        } else if (this.hitCorners[1]) {
                            if (ball.dy < 0) {
                                ball.dy = -ball.dy;
                            }
                            if (ball.dx > 0) {
                                ball.dx = -ball.dx;
                            }
                        } else if (this.hitCorners[2]) {
                            if (ball.dy > 0) {
                                ball.dy = -ball.dy;
                            }
                            if (ball.dx < 0) {
                                ball.dx = -ball.dx;
                            }
                        } else {
                            if (ball.dy > 0) {
                                ball.dy = -ball.dy;
                            }
                            if (ball.dx > 0) {
                                ball.dx = -ball.dx;
                            }
                        }
                    } else {
                        // Top or bottom pair flips dy; left or right pair flips dx; three corners
                        // flip both. A diagonal pair such as 0 and 3, or no hit at all, changes
                        // neither.
                        if (this.hitCorners[0] && this.hitCorners[1] || this.hitCorners[2] && this.hitCorners[3]) {
                            ball.dy = -ball.dy;
                        }
                        if (this.hitCorners[1] && this.hitCorners[3] || this.hitCorners[0] && this.hitCorners[2]) {
                            ball.dx = -ball.dx;
                        }
                    }
                }
                // Hit each touched cell only once, even if several corners are in it
                for (int corner = 0; corner < this.hitCorners.length; ++corner) {
                    if (this.hitCorners[corner]) {
                        int other;
                        // If a later corner lies in the same cell, the loop breaks and that later
                        // corner does the hit instead.
                        for (other = corner + 1; other < this.hitCorners.length; ++other) {
                            if (!this.hitCorners[other] || this.cellBounds[this.cornerIndex[corner][0]] != this.cellBounds[this.cornerIndex[other][0]] || this.cellBounds[this.cornerIndex[corner][1]] != this.cellBounds[this.cornerIndex[other][1]]) continue;
                            break;
                        }
                        if (other >= this.hitCorners.length) {
                            this.hitBrick(this.cellBounds[this.cornerIndex[corner][0]], this.cellBounds[this.cornerIndex[corner][1]], ball);
                        }
                    }
                }
            }
            // Paddle tests apply only to live balls that are moving down and whose bottom has
            // passed the paddle top.
            if (!ball.alive || ball.dy <= 0 || ball.posY + ball.height <= this.paddle.posY) continue;
            if (ball.posX + ball.width <= this.paddle.posX + this.paddle.width && ball.posX >= this.paddle.posX) {
                // Undoes the speed-brick boost only roughly: dx 60 boosted to 90 drops back to 45.
                if (ball.holdFrames == -1) {
                    ball.dx -= ball.dx / 2;
                    ball.dy -= ball.dy / 2;
                    ball.holdFrames = 0;
                }
                // Catch mode sits the ball on the paddle top with holdFrames 38.
                if (this.state == MODE_CATCH) {
                    ball.posY = this.paddle.posY - ball.height;
                    ball.holdFrames = 38;
                }
                // Steering: the paddle velocity and the held direction add to dx, and dx is then
                // clamped to between speedBase - speedLimit and speedLimit in magnitude.
                ball.dx = ball.dx + this.paddle.velocity / 4 + this.paddle.input * 10;
                int abs = Math.abs(ball.dx);
                if (abs > this.speedLimit) {
                    ball.dx = this.speedLimit * BreakoutCanvas.signOf(ball.dx);
                } else if (abs < this.speedBase - this.speedLimit) {
                    // A dx of 0 becomes positive here.
                    ball.dx = (this.speedBase - this.speedLimit) * (ball.dx < 0 ? -1 : 1);
                }
                // Rebuilds dy for the target speed; speedBase 100 and dx 60 give dy -80.
                ball.dy = -BreakoutCanvas.integerSqrt(this.speedBase * this.speedBase - ball.dx * ball.dx);
                continue;
            }
            // A ball straddling the right end is sent right and up; the branch below does the same
            // to the left at the left end.
            if (ball.posX + ball.width >= this.paddle.posX + this.paddle.width && ball.posX < this.paddle.posX + this.paddle.width) {
                if (ball.dx < 0) {
                    ball.dx = -ball.dx;
                }
                ball.dy = -ball.dy;
                continue;
            }
            if (ball.posX <= this.paddle.posX && ball.posX + ball.width > this.paddle.posX) {
                if (ball.dx > 0) {
                    ball.dx = -ball.dx;
                }
                ball.dy = -ball.dy;
                continue;
            }
            // A ball that missed stays alive only while its bottom is above the paddle bottom;
            // after that, the check above skips it on every later tick.
            ball.alive = ball.posY + ball.height < this.paddle.posY + this.paddle.height;
        }
        // The shot is dropped once off screen or once it hits a non-empty brick above the
        // grid bottom.
        if (this.shot != null && (this.shot.isOffScreen() || this.shot.posY < this.gridBottom && this.hitBrick((this.shot.posX - this.gridX) / this.cellWidth, (this.shot.posY - this.gridY) / this.cellHeight, null))) {
            this.clearShot();
        }
        for (Coin coin = this.items; coin != null; coin = coin.nextCoin) {
            coin.animate();
            // A coin is caught only when its point lies strictly inside the paddle rectangle.
            if (coin.coinY > this.paddle.posY && coin.coinX > this.paddle.posX && coin.coinX < this.paddle.posX + this.paddle.width && coin.coinY < this.paddle.posY + this.paddle.height) {
                this.score += 5;
                // A coin still scores, but its effect is skipped while the same mode is already
                // active or in the other states listed.
                if (this.state != coin.power && this.state != MODE_EXIT && this.state != MODE_RISING && this.state != MODE_BALL_LOST && this.state != MODE_IDLE) {
                    if (coin.power == MODE_MULTIBALL) {
                        // Multiball copies the head ball until two are in play. Power 0 leaves
                        // state unchanged.
                        while (this.ballCount < 2) {
                            // Copies the head ball, so balls must not be empty here.
                            this.addBall(this.balls.copy());
                        }
                    } else {
                        // Switching away from big-ball mode shrinks the balls, and switching away
                        // from catch mode releases held balls, before state takes the new power.
                        if (coin.power == MODE_BIG_BALL) {
                            this.paddle.setLevel(1);
                            this.setBallSize(1);
                        } else if (this.state == MODE_BIG_BALL) {
                            this.setBallSize(0);
                        }
                        if (coin.power == MODE_CATCH) {
                            this.paddle.setLevel(3);
                        } else if (this.state == MODE_CATCH) {
                            this.releaseBalls();
                        }
                        this.state = coin.power;
                        if (coin.power == MODE_EXIT) {
                            this.clearAllObjects();
                        } else if (coin.power == MODE_PADDLE_LEVEL_4) {
                            this.paddle.setLevel(4);
                        } else if (coin.power == MODE_PADDLE_LEVEL_0) {
                            this.paddle.setLevel(0);
                        } else if (coin.power == MODE_PADDLE_LEVEL_2) {
                            this.paddle.setLevel(2);
                        }
                    }
                }
                this.removeItem(coin);
            }
        }
    }

    /**
     * setState is applied to every ball in the list.
     */
    public void setBallSize(int size) {
        Opponent ball = this.balls;
        while (ball != null) {
            ball.setState(size);
            ball = ball.nextSprite;
        }
    }

    /**
     * Zeroing holdFrames on each ball ends catch holding.
     */
    private void releaseBalls() {
        Opponent ball = this.balls;
        while (ball != null) {
            ball.holdFrames = 0;
            ball = ball.nextSprite;
        }
    }

    public boolean inColumnRange(int column) {
        if (column < 0 || column >= this.grid.length) {
            return false;
        }
        return true;
    }

    /**
     * Removes every ball (50 points each) and every coin (5 points each), relying on removed nodes
     * keeping their next link, then sends the paddle toward the field centre.
     */
    public void clearAllObjects() {
        for (Opponent ball = this.balls; ball != null; ball = ball.nextSprite) {
            this.score += 50;
            this.removeBall(ball);
        }
        for (Coin coin = this.items; coin != null; coin = coin.nextCoin) {
            this.score += 5;
            this.removeItem(coin);
        }
        this.paddle.targetX = (this.fieldLeft + this.fieldRight) / 2;
    }

    /**
     * Ignored until launchBall has made a paddle. Action 2 steers left, action 5 steers right, and
     * action 8 or key codes -10 and -6 set firePressed.
     */
    public void onKeyPressed(int keyCode, int action) {
        if (this.paddle != null) {
            if (!this.leftHeld && action == 2) {
                this.leftHeld = true;
                this.rightHeld = false;
                this.fireHeld = false;
                this.paddle.input = -1;
            } else if (!this.rightHeld && action == 5) {
                this.rightHeld = true;
                this.leftHeld = false;
                this.fireHeld = false;
                this.paddle.input = 1;
            } else if (!this.fireHeld && (action == 8 || keyCode == -10 || keyCode == -6)) {
                this.paddle.firePressed = true;
                this.fireHeld = true;
                this.leftHeld = false;
                this.rightHeld = false;
            }
        }
    }

    /**
     * Any release clears every held flag and stops steering, even if another key is still down.
     */
    public void onKeyReleased(int keyCode) {
        this.leftHeld = false;
        this.rightHeld = false;
        this.fireHeld = false;
        if (this.paddle != null) {
            this.paddle.input = 0;
        }
    }

    public static int signOf(int value) {
        if (value > 0) {
            return 1;
        }
        if (value < 0) {
            return -1;
        }
        return 0;
    }

    // Bitwise integer square root, one bit at a time from the highest
    public static int integerSqrt(int value) {
        int root = 0;
        int bit = 32768;
        do {
            root ^= bit;
            if (root * root > value) {
                root ^= bit;
            }
        } while ((bit >>= 1) != 0);
        return root;
    }
}
