/**
 * A shot position whose isOffScreen call moves it up three UNIT steps and reports reaching gridY.
 */
public class Ball {
    public int unused;
    public int posX;
    public int posY;
    
    public Ball( int x, int y ){
        posX = x;
        posY = y;
    }
    
    public boolean isOffScreen(){
        posY -= 3 * BreakoutCanvas.UNIT;
        if( posY <= BreakoutCanvas.instance.gridY ){
            return true;
        } else {
            return false;
        }
    }
}
