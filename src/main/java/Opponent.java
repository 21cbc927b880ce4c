public class Opponent {
    public static final int[] SIZES = {200, 300 };
    public int dx;
    public int dy;
    public int posX;
    public int posY;
    public int width = SIZES[0];
    public int height = SIZES[0];

    Opponent nextSprite = null;
    Opponent prevSprite = null;
    
    int state = 0;
    int holdFrames = 0;
    boolean alive = true;

    public Opponent( int x, int y, int dx, int dy ){
        posX = x;
        posY = y;
        this.dx = dx;
        this.dy = dy;
    }
    
    public void setState( int s ){
        // Keeps the centre fixed when the size changes. Going from state 0 to 1, both posX and
        // posY fall by 50.
        posX += ( width - SIZES[s] ) / 2;
        posY += ( height - SIZES[s] ) / 2;
        width = height = SIZES[s];
        state = s;
    }
        
    public void move(){
        if( holdFrames <= 0 ){
            posX += dx;
            posY += dy;
        } else {
            // While held, the opponent is carried along with the paddle's velocity instead of
            // its own.
            holdFrames--;
            posX += BreakoutCanvas.instance.paddle.velocity;
        }
    }
    
    public Opponent copy(){
        // The copy moves the opposite way horizontally and keeps the same hold time.
        Opponent copy = new Opponent( posX, posY, -dx, dy );
        copy.holdFrames = holdFrames;
        return copy;
    }
}
