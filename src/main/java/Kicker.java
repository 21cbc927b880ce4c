/**
 * Paddle moved once per frame by update, which reads and writes BreakoutCanvas.instance.state to
 * run its phases. Creating one puts the game in MODE_IDLE until stage counts down to the
 * countdown. In MODE_EXIT it walks to targetX and then rises, breaking bricks until startLevel
 * runs. In MODE_BALL_LOST it counts down, then ends the game or relaunches. Otherwise input steers
 * it, and every state clamps it to the field.
 */
public class Kicker {
    /**
     * Row 0 holds widths and row 1 heights, one column per stage from 0 to 5. Resizing keeps the
     * horizontal centre and the bottom edge, so going from stage 1 to stage 0 moves posX right by
     * 125.
     */
    public static final int[][] sizes = {{750, 1000, 1250, 1000, 1000, 1000}, {250, 250, 250, 250, 400, 500}};
    
    public static final int PHASE_HOLD = 0;
    public static final int PHASE_SWING = 1;

    int velocity;
    int input = 0;
    int targetX = 0;
    int stage;
    int posX;
    int posY;
    int width;
    int height;
    boolean firePressed = false;
    int toggle = 0;
    int lastEvent = -1;

    int slideSpeed = 0;

    public void setLevel( int level ){
        posX += ( width - sizes[0][level] ) / 2;
        posY += height - sizes[1][level];
        width = sizes[0][level];
        height = sizes[1][level];
        stage = level;
    }
    
    public Kicker( int x, int y ){
        BreakoutCanvas.instance.state = BreakoutCanvas.MODE_IDLE;
        // Counts down 8 frames in MODE_IDLE. The painter shows stepImages[stage / 3], which runs
        // from image 2 down to image 0.
        stage = 3 * 3 - 1;
        posX = x;
        posY = y;
        width = sizes[0][1];
        height = sizes[1][1];
    }
    
    public void startRising(){
        BreakoutCanvas.instance.state = BreakoutCanvas.MODE_RISING;
        stage = 0;
        posX += ( width - sizes[0][5] ) / 2;
        posY += height - sizes[1][5];
        width = sizes[0][5];
        height = sizes[1][5];
    }

    public void update(){
        if( BreakoutCanvas.instance.state == BreakoutCanvas.MODE_IDLE ){
            if( --stage == 0 ){
                setLevel( 1 );
                BreakoutCanvas.instance.state = BreakoutCanvas.MODE_COUNTDOWN;
                BreakoutCanvas.instance.pauseTimer = 30;
            }
        } else if( BreakoutCanvas.instance.state == BreakoutCanvas.MODE_EXIT ){
            // The gap is divided by UNIT with truncation, so a gap under one UNIT gives signOf(0).
            // The rise starts once velocity is 0.
            velocity = BreakoutCanvas.signOf( ( targetX - posX - width / 2 ) / BreakoutCanvas.UNIT ) * BreakoutCanvas.UNIT;
            if( velocity == 0 ){
                startRising();
            }
        } else if( BreakoutCanvas.instance.state == BreakoutCanvas.MODE_RISING ){
            if( posY + height < 0 ){
                BreakoutCanvas.instance.startLevel();
            } else {
                // slideSpeed falls by 2 each frame, so the upward step grows: UNIT + 2, then UNIT
                // + 4, and so on.
                posY -= BreakoutCanvas.UNIT - ( slideSpeed -= 2 );
                // Only between the grid top and the grid bottom. It breaks bricks in this row at
                // the left edge, the right edge and the centre column.
                if( posY > BreakoutCanvas.instance.gridY && posY < BreakoutCanvas.instance.gridBottom ){
                    int row = ( posY - BreakoutCanvas.instance.gridY ) / BreakoutCanvas.instance.cellHeight;
                    if( posX >= BreakoutCanvas.instance.gridX ){
                        BreakoutCanvas.instance.hitBrick( ( posX - BreakoutCanvas.instance.gridX ) / BreakoutCanvas.instance.cellWidth, row, null );
                    }
                    if( posX + width < BreakoutCanvas.instance.gridRight ){
                        BreakoutCanvas.instance.hitBrick( ( posX + width - BreakoutCanvas.instance.gridX ) / BreakoutCanvas.instance.cellWidth, row, null );
                    }
                    BreakoutCanvas.instance.hitBrick( ( posX + width / 2 - BreakoutCanvas.instance.gridX ) / BreakoutCanvas.instance.cellWidth, row, null );
                }
            }
        } else if( BreakoutCanvas.instance.state == BreakoutCanvas.MODE_BALL_LOST ){
            if( stage == 0 ){
                // Post-decrement, so the value tested is the one before this frame. At 0 the game
                // ends and lives is left at -1.
                if( BreakoutCanvas.instance.lives-- == 0 ){
                    BreakoutCanvas.instance.state = BreakoutCanvas.MODE_GAME_OVER;
                    BreakoutCanvas.instance.pauseTimer = -1;
                    BreakoutCanvas.instance.pullY = -BreakoutCanvas.instance.display.titleImage.getHeight();
                } else {
                    BreakoutCanvas.instance.launchBall();
                }
            } else {
                stage--;
            }
        } else {
            // A change of direction, or input 0, sets velocity to input * UNIT at once. Holding
            // the same direction adds 75 per frame while its size is under 300.
            if( input != BreakoutCanvas.signOf( velocity ) ){
                velocity = input * BreakoutCanvas.UNIT;
            } else {
                if( Math.abs( velocity ) < 300 ){
                    velocity += input * 75;
                }
            }
        }
        // Shrinks the step so the paddle stops exactly at the field edge. With fieldLeft 600, posX
        // 650 and velocity -100, velocity becomes -50.
        if( posX + velocity < BreakoutCanvas.instance.fieldLeft ){
            velocity = BreakoutCanvas.instance.fieldLeft - posX;
        } else if( posX + velocity + width > BreakoutCanvas.instance.fieldRight ){
            velocity = BreakoutCanvas.instance.fieldRight - ( posX + width );
        }
        posX += velocity;
        switch( BreakoutCanvas.instance.state ){
        case BreakoutCanvas.MODE_PADDLE_LEVEL_4:
            if( BreakoutCanvas.instance.shot == null ){
                // toggle flips on each call, so with width 1000 shots alternate between posX + 750
                // and posX + 250.
                int x = posX + width / 4 + width / 2 * ( toggle ^= 1 );
                int col = ( x - BreakoutCanvas.instance.gridX ) / BreakoutCanvas.instance.cellWidth;
                if( BreakoutCanvas.instance.inColumnRange( col ) && BreakoutCanvas.instance.columnCounts[col] > 0 ){
                    BreakoutCanvas.instance.setShot( new Ball( x, posY ) );
                }
            }
            break;
        case BreakoutCanvas.MODE_CATCH:
            Opponent opponent = BreakoutCanvas.instance.balls;
            // Fire clears holdFrames on every opponent, so each one moves with its own dx and dy
            // again.
            if( firePressed ){
                for( ; opponent != null; opponent = opponent.nextSprite ){
                    opponent.holdFrames = 0;
                }
            }
        }
        // firePressed only counts for the single frame in which it was set.
        firePressed = false;
    }
}
