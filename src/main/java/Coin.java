/*
 * A falling coin, linked to other coins through nextCoin and prevCoin. Each animate call steps its
 * sprite frame, moves it down one UNIT, and removes it at fieldBottom.
 */
import app.image.loader.Rng;

public class Coin {
    int coinX;
    int coinY;
    int removeAt = 5 * BreakoutCanvas.UNIT;
    Coin nextCoin = null;
    Coin prevCoin = null;
    int power;

    int frame = 0;
    int frameStep = 1;
    public static final int FRAME_COUNT = 4;

    public Coin( int x, int y ){
        coinX = x;
        coinY = y;
        // nextInt(601) / 100 gives a power from 0 to 6.
        power = Rng.random.nextInt( 601 ) / 100;
    }

    public void animate(){
        frame += frameStep;
        // The step flips at frames 0 and 3, so the frames run 1, 2, 3, 2, 1, 0, 1.
        if( frame == 0 || frame == FRAME_COUNT - 1 ){
            frameStep = -frameStep;
        }
        coinY += BreakoutCanvas.UNIT;
        if( coinY >= BreakoutCanvas.instance.fieldBottom ){
            BreakoutCanvas.instance.removeItem( this );
        }
    }
}
