import ngame.midlet.RegisteredMIDlet;

/**
 * A caller's MIDlet on the library: it starts by showing an error.
 */
public class ErrorMidlet extends RegisteredMIDlet {
    protected void initApp() {
        showError("No level data");
    }
}
