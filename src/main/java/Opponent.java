public class Opponent {
    public static final int[] SPEEDS = {200, 300 };
    public int dx;
    public int dy;
    public int posX;
    public int posY;
    public int currentSpeed = SPEEDS[0];
    public int targetSpeed = SPEEDS[0];

    Opponent nextSprite = null;
    Opponent prevSprite = null;
    
    int state = 0;
    int stunFrames = 0;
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
        posX += ( currentSpeed - SPEEDS[s] ) / 2;
        posY += ( targetSpeed - SPEEDS[s] ) / 2;
        currentSpeed = targetSpeed = SPEEDS[s];
        state = s;
    }
        
    public void move(){
        if( stunFrames <= 0 ){
            posX += dx;
            posY += dy;
        } else {
            // While stunned, the opponent is carried along with the paddle's velocity instead of
            // its own.
            stunFrames--;
            posX += BreakoutCanvas.instance.paddle.velocity;
        }
    }
    
    public Opponent copy(){
        // The copy moves the opposite way horizontally and keeps the same stun time.
        Opponent copy = new Opponent( posX, posY, -dx, dy );
        copy.stunFrames = stunFrames;
        return copy;
    }
}
