/*
 * Game screen on a 96 by 65 pixel area, built on FrameSink hooks. Screen 5 hands painting and keys
 * to a BreakoutCanvas made by createGame, and the other screens add soft keys and images to
 * FrameSink's frame. paint keeps the Graphics for the brick helpers, then paintGame draws the
 * board, a paddle sprite chosen by game.state, the shot, and the opponent and coin lists. When a
 * game ends, showResult and nextScreen lead through score reading, the result screen and saving
 * with openScoreStore. showNotify and hideNotify pause and resume the game.
 */
import app.image.loader.ImageLoader;
import app.image.ui.FrameSink;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends FrameSink {
    private static final int ITEM_0 = 0;
    private static final int ITEM_1 = 1;
    private static final int ITEM_2 = 2;
    private static final int ITEM_3 = 3;
    private static final int ITEM_4 = 4;
    private static final int ITEM_5 = 5;
    private static final int ITEM_6 = 6;
    private static final int ITEM_7 = 7;
    private static final int ITEM_8 = 8;
    private static final int ITEM_9 = 9;
    private static final int ITEM_10 = 10;
    private static final int ITEM_11 = 11;
    private static final int ITEM_12 = 12;
    private static final int ITEM_13 = 13;
    private static final int ITEM_14 = 14;
    private static final int ITEM_15 = 15;
    private static final int ITEM_16 = 16;
    private static final int ITEM_17 = 17;
    private static final int ITEM_18 = 18;
    private static final int ITEM_19 = 19;
    private static final int ITEM_20 = 20;
    private static final int ITEM_21 = 21;
    private static final int ITEM_22 = 22;
    private static final int ITEM_23 = 23;
    private static final int ITEM_24 = 24;
    private static final int ITEM_25 = 25;
    private static final int ITEM_26 = 26;
    private static final int ITEM_27 = 27;
    private static final int ITEM_28 = 28;
    private static final int ITEM_29 = 29;
    private static final int ITEM_30 = 30;
    private static final int ITEM_31 = 31;
    private static final int ITEM_32 = 32;
    private static final int ITEM_33 = 33;
    private static final int ITEM_34 = 34;
    private static final int ITEM_35 = 35;
    private static final int ITEM_36 = 36;
    private static final int ITEM_37 = 37;
    boolean canSave;
    Image tempImage = null;
    Graphics graphics;

    Image titleImage;
    public static final int CELL_SIZE = 9;
    Image brickImage;
    Image ballImage;
    /**
     * Indexed by Opponent.state, which starts at 0 and can only take a value setState could index
     * Opponent.SIZES with, so 0 or 1.
     */
    Image[] opponentImages = { ImageLoader.getImage( 15 ), ImageLoader.getImage( 16 ) };
    Image boardImage;
    Image levelLabelImage;
    Image livesLabelImage;
    Image lifeLabelImage;
    Image digitImage;
    Image goImage;

    public static final int FRAME_COUNT_A = 3;
    Image[] kickerImages;

    public static final int FRAME_COUNT_B = 4;
    Image[] kickImages;

    public static final int FRAME_COUNT_C = 3;
    Image[] stepImages;

    public static final int FRAME_COUNT_D = 3;
    Image[] playerImages;

    /**
     * coinSprite holds the coin frames side by side in 9-pixel cells. drawCoin clips to one cell
     * and shifts the strip by Coin.frame cells.
     */
    public static final int COIN_WIDTH = 9;
    public static final int COIN_HEIGHT = 9;

    Image coinSprite;
    BreakoutCanvas game;

    /**
     * Cell (col, row) has its top-left pixel at GRID_X + col * CELL_WIDTH, GRID_Y + row *
     * CELL_HEIGHT. For col 2, row 3 that is (28, 22). The same numbers go to BreakoutCanvas in
     * createGame.
     */
    public static final int CELL_WIDTH = 10;
    public static final int CELL_HEIGHT = 4;
    public static final int GRID_COLS = 8;
    public static final int GRID_ROWS = 8;
    public static final int GRID_X = 8;
    public static final int GRID_Y = 10;
    public int lineSpacing = 10;
    public int menuWidth = 96;
    /**
     * Width of one digit in digitImage, a strip of the digits 0 to 9 that paintGame clips to show
     * one digit at a time.
     */
    public int digitWidth;
    String levelText;

    static final int MARGIN_A = 4;
    static final int MARGIN_B = 5;
    static final int MARGIN_C = 10;
    static final int MARGIN_D = 2;
    static final int MARGIN_E = 15;

    String[] rightColumn;
    String[] leftColumn;
    /**
     * True when leftColumn and rightColumn must be reread from the store. saveScore sets it so the
     * next readScores picks up the new entry.
     */
    boolean needsLoad = true;
    Image yesImage;
    Image noImage;
    Image okImage;
    Image backImage;
    Image bannerImage;
    /**
     * Row that paintScores blinks, compared with its 0-based loop index. -1 means no row blinks.
     */
    int selectedRow = -1;
    int blinkTick = 0;
    
    /**
     * Read when the class initialises, so BashiFootball.strings must be loaded before GameScreen
     * is first used.
     */
    static final String YES_LABEL = BashiFootball.strings[6];
    static final String NO_LABEL = BashiFootball.strings[7];

    /**
     * Measured once, then used to centre the labels across the 96-pixel width in paintResult.
     */
    static final int yesWidth = FrameSink.font.stringWidth(YES_LABEL);
    static final int noWidth = FrameSink.font.stringWidth(NO_LABEL);

    int score;
    String playerName;
    String scoreLine;

    public GameScreen( BashiFootball midlet ){
        super( midlet, ImageLoader.getImage( 0 ), 60, ImageLoader.getImage( 1 ), ImageLoader.getImage( 37 ), 0, 0, 96, 65, ImageLoader.getImage( 2 ), 0, 0, new String[]{ "Start", "Scores", "Help", "Quit" }, new int[][]{ { 9, 8, -1 }, { 9, 22, -5 }, { 9, 36, -2 }, { 9, 50, -4 } }, ImageLoader.getImage( 3 ), -5, -2, 3, 2, 95, 33, 3, ImageLoader.getImage( 5 ) );
        setCaption( BashiFootball.strings[0], 0xffffff );
        setHelp( BashiFootball.strings[1], new String[]{ BashiFootball.strings[2], BashiFootball.strings[3], BashiFootball.strings[4], BashiFootball.strings[5] }, 0, 0xffffff );
        boardImage = ImageLoader.getImage( 12 );
        titleImage = ImageLoader.getImage( 11 );
        levelLabelImage = ImageLoader.getImage( 9 );
        livesLabelImage = ImageLoader.getImage( 7 );
        lifeLabelImage = ImageLoader.getImage( 8 );
        digitImage = ImageLoader.getImage( 6 );
        digitWidth = digitImage.getWidth() / 10;
        goImage = ImageLoader.getImage( 10 );
        ballImage = ImageLoader.getImage( 14 );
        coinSprite = ImageLoader.getImage( 17 );
        kickerImages = new Image[5];
        for( int i = 0; i < 5; i++ ){
            kickerImages[i] = ImageLoader.getImage( 18 + i );
        }
        // Leaves room for a paddle image plus a 2 pixel gap.
        menuWidth -= kickerImages[0].getWidth() + 2;
        // Four slots, with the last reusing image 1. The MODE_RISING cycle of stage 0, 1, 2, 3
        // therefore shows playerImages 0, 1, 2, 1.
        playerImages = new Image[4];
        for( int i = 0; i < 3; i++ ){
            playerImages[i] = ImageLoader.getImage( 26 + i );
        }
        playerImages[3] = playerImages[1];
        kickImages = new Image[4];
        for( int i = 0; i < 4; i++ ){
            kickImages[i] = ImageLoader.getImage( 29 + i );
        }
        stepImages = new Image[3];
        for( int i = 0; i < 3; i++ ){
            stepImages[i] = ImageLoader.getImage( 23 + i );
        }
        brickImage = ImageLoader.getImage( 13 );
        yesImage = renderLabel( "Yes" );
        noImage = renderLabel( "No" );
        okImage = renderLabel( "OK" );
        backImage = renderLabel( "Back" );
        bannerImage = ImageLoader.getImage( 36 );
    }

    /**
     * grid is indexed [col][row], since each entry goes to drawBrick as (col, row). The board is
     * drawn first so emptied cells show background.
     */
    public void drawGrid( int[][] grid ){
        graphics.drawImage( boardImage, 0, 0, 0 );
        for( int i = 0; i < grid.length; i++ ){
            for( int j = 0; j < grid[i].length; j++ ){
                drawBrick( i, j, grid[i][j] );
            }
        }
    }

    /**
     * Repaints only one cell's area with the board image, then restores the full 96 by 65 clip.
     */
    public void clearCell( int col, int row ){
        graphics.setClip( GRID_X + col * CELL_WIDTH, GRID_Y + row * CELL_HEIGHT, CELL_WIDTH, CELL_HEIGHT );
        graphics.drawImage( boardImage, 0, 0, 0 );
        graphics.setClip( 0, 0, 96, 65 );
    }

    public void drawBrick( int col, int row, int brick ){
        // The clip is one pixel smaller than the cell each way, which leaves a gap between bricks.
        // It is not restored here; paintGame resets it right after drawGrid.
        graphics.setClip( GRID_X + col * CELL_WIDTH, GRID_Y + row * CELL_HEIGHT, CELL_WIDTH - 1, CELL_HEIGHT - 1 );
        if( brick != 0 ){
            // Brick strip variants are 10 pixels apart. Brick m shows variant m-1, and brick 0 draws
            // nothing.
            graphics.drawImage( brickImage, GRID_X + col * CELL_WIDTH - ( brick - 1 ) * CELL_WIDTH, GRID_Y + row * CELL_HEIGHT, 0 );
        }
    }

    /**
     * Index 1 re-enables the menu and opens screen 3. Index 3 ends the MIDlet. Any other index
     * opens screen 5.
     */
    public void handleMenuAction( int selectedIndex ){
        switch( selectedIndex ){
        case 1:
            menuList.setEnabled( true );
            setScreen( 3 );
            break;
        case 2:
            // Index 2 ends the running game at once and falls through into default, so screen 5
            // then shows the game-over view. nextScreen later sees gameAbandoned and returns 2.
            gameAbandoned = true;
            game.state = BreakoutCanvas.MODE_GAME_OVER;
            game.pauseTimer = 0;
        default:
            setScreen( 5 );
            break;
        case 3:
            midlet.notifyDestroyed();
            break;
        }
    }

    public void createGame(){
        // Passes this screen's grid constants, so the game's cells line up with the cells
        // drawBrick and clearCell paint.
        game = new BreakoutCanvas( 2, 90, 6, 65, GRID_COLS, GRID_ROWS, GRID_X, GRID_Y, CELL_WIDTH, CELL_HEIGHT, this );
        game.startLevel();
    }


    public void onResume(){
    }

    /**
     * On screen 5, a game that is already running is unpaused and one not yet running is started.
     * Other screens use FrameSink's handling.
     */
    public void showNotify(){
        if( screen == 5 ){
            if( game.isRunning() ){
                game.setPaused( false );
            } else {
                game.setRunning( true );
            }
        } else {
            super.showNotify();
        }
    }

    /**
     * Only the game screen reacts to being hidden.
     */
    public void hideNotify(){
        if( screen == 5 ){
            game.setPaused( true );
        }
    }

    public void paint( Graphics g ){
        g.translate( 0, 0 );
        g.setClip( 0, 0, getWidth(), getHeight() );
        // This clip replaces the one above, so all painting stays inside the 96 by 65 area.
        g.setClip( 0, 0, 96, 65 );
        // drawGrid, clearCell and drawBrick draw into this Graphics, so they are only valid during
        // paint.
        graphics = g;
        if( screen != 5 ){
            super.paint( g );
        } else {
            paintGame( g );
        }
    }

    public void paintGame( Graphics g ) {
        drawGrid( game.grid );
        g.setClip( 0, 0, 96, 65 );
        // The title is centred horizontally, with its middle at pullY. Kicker starts pullY at
        // minus the title height, so a 20-pixel-high title begins with its top at -30, above the
        // screen.
        if( game.state == BreakoutCanvas.MODE_GAME_OVER ){
            g.drawImage( titleImage, ( 96 - titleImage.getWidth() ) / 2, game.pullY - titleImage.getHeight() / 2, 0 );
        } else {
            switch( game.state ){
            case BreakoutCanvas.MODE_LEVEL_START: {
                // The level label sits with its bottom at y 32, and the digits start at y 32 just
                // below it.
                int y = 32;
                g.drawImage( levelLabelImage, ( 96 - levelLabelImage.getWidth() ) / 2, y - levelLabelImage.getHeight(), 0 );
                for( int i = 0; i < levelText.length(); i++ ){
                    // Digits are centred as a block, and levelText may hold only decimal digits.
                    int x = ( 96 - digitWidth * levelText.length() ) / 2 + digitWidth * i;
                    g.setClip( x, y, digitWidth, digitImage.getHeight() );
                    // The strip is shifted left by d * digitWidth inside the one-digit clip, so
                    // only digit d shows. For "12" with 6-pixel digits, x is 42 and then 48.
                    g.drawImage( digitImage, x - Character.digit( levelText.charAt( i ), 10 ) * digitWidth, y, 0 );
                }
                g.setClip( 0, 0, 96, 65 );
                break;
            }
            // There is no break here: the go image is drawn, and then default also draws the
            // paddle.
            case BreakoutCanvas.MODE_COUNTDOWN:
                g.drawImage( goImage, ( 96 - goImage.getWidth() ) / 2, ( 65 - goImage.getHeight() ) / 2, 0 );
            default:
                // paddle.stage indexes kickerImages, which has 5 entries.
                g.drawImage( kickerImages[game.paddle.stage], game.paddle.posX / BreakoutCanvas.UNIT, game.paddle.posY / BreakoutCanvas.UNIT, 0 );
                break;
            case BreakoutCanvas.MODE_BALL_LOST:
                // stage / 3 picks one image per three stage values, so stage 7 shows
                // kickImages[2].
                g.drawImage( kickImages[game.paddle.stage / 3], game.paddle.posX / BreakoutCanvas.UNIT, game.paddle.posY / BreakoutCanvas.UNIT, 0 );
                break;
            case BreakoutCanvas.MODE_RISING:
                g.setColor( 0 );
                // stage advances on every paint, so the rising animation runs at the paint rate
                // and wraps from 3 to 0.
                game.paddle.stage = ( game.paddle.stage + 1 ) % 4;
                g.drawImage( playerImages[game.paddle.stage], game.paddle.posX / BreakoutCanvas.UNIT, game.paddle.posY / BreakoutCanvas.UNIT, 0 );
                break;
            case BreakoutCanvas.MODE_IDLE: {
                String lives = Integer.toString( game.lives );
                // Centres the digits and the label together. The label width depends on whether
                // lives is 1.
                int x = ( 96 - ( ( game.lives == 1 ) ? lifeLabelImage.getWidth() : livesLabelImage.getWidth() ) - lives.length() * digitWidth ) / 2;
                // Both labels are centred vertically using the height of the lives label.
                int y = ( 65 - livesLabelImage.getHeight() ) / 2;
                for( int i = 0; i < lives.length(); i++ ){
                    g.setClip( x, y, digitWidth, digitImage.getHeight() );
                    g.drawImage( digitImage, x - Character.digit( lives.charAt( i ), 10 ) * digitWidth, y, 0 );
                    // After the loop, x is just right of the last digit, which is where the label
                    // is drawn.
                    x += digitWidth;
                }
                g.setClip( 0, 0, 96, 65 );
                if( game.lives == 1 ){
                    g.drawImage( lifeLabelImage, x, y, 0 );
                } else {
                    g.drawImage( livesLabelImage, x, y, 0 );
                }
                g.drawImage( stepImages[game.paddle.stage / 3], game.paddle.posX / BreakoutCanvas.UNIT, game.paddle.posY / BreakoutCanvas.UNIT, 0 );
                break;
            }
            }
            // Drawn after the paddle in every state except game over, so they appear on top. Each
            // list is walked through its next link until null.
            if( game.shot != null ){
                drawBall( g, game.shot );
            }
            for( Opponent opponent = game.balls; opponent != null; opponent = opponent.nextSprite ){
                drawOpponent( g, opponent );
            }
            for( Coin coin = game.items; coin != null; coin = coin.nextCoin ){
                drawCoin( g, coin );
            }
        }
    }

    void drawBall( Graphics g, Ball ball ){
        // The ball is drawn one pixel left of its position.
        g.drawImage( ballImage, ball.posX / BreakoutCanvas.UNIT - 1, ball.posY / BreakoutCanvas.UNIT, 0 );
    }

    void drawOpponent( Graphics g, Opponent opponent ){
        g.drawImage( opponentImages[opponent.state], opponent.posX / BreakoutCanvas.UNIT, opponent.posY / BreakoutCanvas.UNIT, 0 );
    }

    void drawCoin( Graphics g, Coin coin ){
        // Coin positions are centres. A coinX / UNIT of 40 gives a left edge of 36, since
        // COIN_WIDTH / 2 is 4.
        int x = coin.coinX / BreakoutCanvas.UNIT - COIN_WIDTH / 2;
        int y = coin.coinY / BreakoutCanvas.UNIT - COIN_HEIGHT / 2;
        g.setClip( x, y, COIN_WIDTH, COIN_HEIGHT );
        g.drawImage( coinSprite, x - coin.frame * COIN_WIDTH, y, 0 );
        g.setClip( 0, 0, 96, 65 );
    }

    public void keyPressed( int key ){
        int gameAction = getGameAction( key );
        if( screen == 5 ){
            // Key -7 pauses only in states from MODE_PLAYING up to, but not including, MODE_EXIT.
            // screen is 13 by then, so the showNotify call runs FrameSink's version rather than
            // resuming the game.
            if( key == -7 && game.state >= BreakoutCanvas.MODE_PLAYING && game.state < BreakoutCanvas.MODE_EXIT ){
                game.setPaused( true );
                setScreen( 13 );
                showNotify();
            } else {
                // Every other key, and -7 outside that range, goes to the game together with its
                // game action.
                game.onKeyPressed( key, gameAction );
            }
        } else {
            switch( screen ){
            case 7:
                // On screen 7 only keys -7 and -6 act. All other keys are ignored there rather
                // than passed to FrameSink.
                switch( key ){
                case -7:
                    setScreen( nextScreen() );
                    break;
                case -6:
                    // canSave is set by paintResult, so this only works after a result has been
                    // painted.
                    if( canSave ){
                        setScreen( 11 );
                    }
                    break;
                }
                break;
            default:
                super.keyPressed( key );
                break;
            }
        }
    }

    public void keyReleased( int key ){
        if( screen == 5 ){
            game.onKeyReleased( key );
        } else {
            super.keyReleased( key );
        }
    }

    public void onKeyHeld( int key ) { }
    public void onPointer( int type, int state ){ }
    public int menuHeight(){ return 0; }
    public void onSelect( int menuIndex ){}
    public void onChoice( int menuIndex, int itemIndex ){ }
    public int menuAction(){ return 0; }
    public void paintPrompt( Graphics g ){}
    public void paintHeader( Graphics g ){}

    public void paintFrame( Graphics g ){
        // Screen 2 gets neither FrameSink's frame nor any extra image.
        if( screen != 2 ){
            super.paintFrame( g );
            switch( screen ){
            case 3:
                g.drawImage( bannerImage, ( 96 - bannerImage.getWidth() ) / 2, 65 - bannerImage.getHeight() - 5, 0 );
                drawSoftKey( g, backImage, 1 );
                break;
            case 11:
                g.drawImage( bannerImage, ( 96 - bannerImage.getWidth() ) / 2, 65 - bannerImage.getHeight() - 5, 0 );
                // fall through
            case 6:
                drawSoftKey( g, okImage, 1 );
                break;
            case 8:
                drawSoftKey( g, backImage, 1 );
                break;
            }
        }
    }

    public void paintOverlay( Graphics g ) { }
    public void paintFooter( Graphics g ){}

    /**
     * A row other than -1 from addScore is reduced by one before paintScores compares it with its
     * loop index. The method always returns true.
     */
    public boolean saveScore(){
        openScoreStore( "Bashi", this );
        selectedRow = addScore( playerName, score );
        if( selectedRow != -1 ){
            selectedRow--;
        }
        needsLoad = true;
        return true;
    }

    public boolean readScores(){
        // The table is read from the store only when needsLoad is set, so later calls reuse the
        // cached columns.
        if( needsLoad ){
            openScoreStore( "Bashi", this );
            String[][] strings = readScoreTable();
            leftColumn = strings[0];
            rightColumn = strings[1];
            needsLoad = false;
        }
        return true;
    }

    public void paintScores( Graphics g ){
        int y;

        paintFrame( g );
        g.setColor( textColor );
        // blinkTick cycles from 0 to 7. The selected row shows on ticks 0 to 3 and hides on ticks
        // 4 to 7, one blink per eight paints.
        blinkTick = ( blinkTick + 1 ) % 8;
        y = contentTop + 3;
        // Names are left-aligned and values right-aligned, 3 pixels inside the content area and
        // one lineHeight apart.
        for( int i = 0; i < leftColumn.length; i++ ){
            if( selectedRow != i || blinkTick < 4 ){
                g.drawString( leftColumn[i], contentLeft + 3, y, Graphics.LEFT | Graphics.TOP );
                g.drawString( rightColumn[i], contentLeft + contentWidth - 3, y, Graphics.RIGHT | Graphics.TOP );
            }
            y += lineHeight;
        }
    }

    public void paintResult( Graphics g ){
        int y;

        paintFrame( g );
        g.setColor( textColor );
        y = contentTop + 3;
        g.drawString( playerName, ( 96 - font.stringWidth( playerName ) ) / 2, y, Graphics.LEFT | Graphics.TOP );
        // y is advanced one line inside the call, before scoreLine is drawn.
        g.drawString( scoreLine, ( 96 - font.stringWidth( scoreLine ) ) / 2, y += lineHeight, Graphics.LEFT | Graphics.TOP );
        canSave = false;
        System.err.println( scoreLine );
        // Needs at least three score rows, with row 2 holding a decimal number. Saving is offered
        // only when this score beats it.
        if ( score > Integer.parseInt(rightColumn[2]) ){
            canSave = true;
            // YES goes one line below the score without moving y. NO goes two lines below and
            // updates y.
            g.drawString(YES_LABEL, (96 - yesWidth)/2, y + lineHeight, Graphics.LEFT | Graphics.TOP);
            g.drawString(NO_LABEL, (96 - noWidth)/2, y += lineHeight + lineHeight, Graphics.LEFT | Graphics.TOP);
            drawSoftKey( g, yesImage, 0 );
            drawSoftKey( g, noImage, 1 );
        } else {
            drawSoftKey( g, okImage, 1 );
        }
    }

    public void showResult( boolean isHighest, String playerName, int score ){
        // Clearing game makes nextScreen from screen 3 fall back to FrameSink instead of returning
        // to the game. A null playerName clears the name and the score line but keeps the old
        // score value.
        game = null;
        if( playerName != null ){
            this.playerName = playerName;
            this.score = score;
            scoreLine = BashiFootball.strings[8] + score;
        } else {
            this.playerName = null;
            scoreLine = null;
        }
        setScreen( nextScreen() );
    }
    

    public int nextScreen(){
        switch( screen ){
        case 3:
            // A game still in progress is resumed on screen 13, with the menu disabled.
            if( game != null ){
                menuList.setEnabled( false );
                return 13;
            } else {
                return super.nextScreen();
            }
        case 4:
            return 5;
        case 5:
            menuList.setEnabled( true );
            // An abandoned game clears the flag, skips the results and goes to screen 2. Otherwise
            // scores are read before screen 7, so paintResult can compare against rightColumn.
            if( gameAbandoned ){
                gameAbandoned = false;
                return 2;
            } else {
                readScores();
                return 7;
            }
        case 8:
            // Leaving screen 8 clears the blinking row, then FrameSink picks the next screen.
            selectedRow = -1;
            break;
        case 11:
            // Leaving screen 11 saves the score, then goes to screen 8.
            saveScore();
            return 8;
        }
        return super.nextScreen();
    }


    /**
     * charSet is ignored; only the name is kept.
     */
    public void setName( int charSet, String playerName ){
        this.playerName = playerName;
    }

    public String getName( int menuIndex ){
        return playerName;
    }
    public String getTitle( int menuIndex ){
        return BashiFootball.strings[9];
    }
    public int getCount(int i){ return 0; }
    public int getHeight2(){ return 5; };
};
