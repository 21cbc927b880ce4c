/*
 * MIDlet entry point. The constructor stores itself in the static instance and loads the string
 * table and images once. startApp shows a new GameScreen only when nothing is current. quit
 * destroys the MIDlet and clears instance.
 */
import app.image.loader.ImageLoader;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class BashiFootball extends MIDlet {

    static BashiFootball instance;
    private static Display display;
    static String[] strings;

    public BashiFootball(){
        instance = this;
        System.err.println("Starting");
        
        try {
            // The string table is loaded before GameScreen exists, since GameScreen's static
            // labels and constructor index into it.
            strings = ImageLoader.readStringTable( "/Strings.txt" );
            ImageLoader.loadImages( 39 );
        } catch( Exception e ){ System.err.println("Failed to load Title"); }
        System.err.println("Finished");
        
    }

    /**
     * The phone calls this again when it resumes the MIDlet: the screen, and a game it holds, stay.
     */
    public void startApp() {
        if( Display.getDisplay( this ).getCurrent() == null ){
            Display.getDisplay( this ).setCurrent( new GameScreen( this ) );
        }
    }
    
    public void pauseApp(){}
    public void destroyApp( boolean flag ){}

    public static void quit(){
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    } 
}
