import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * A MIDlet started by MicroEmulator as the start command starts it, on the same 96x65 phone,
 * without a window. Its classes come from the emulator's MIDlet class loader, so the tests reach
 * them by name.
 */
class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

    final MIDlet midlet;
    final DisplayAccess display;
    private final String home;

    private Phone(MIDlet midlet, String home) {
        this.midlet = midlet;
        this.display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        this.home = home;
    }

    /** Starts the MIDlet on a phone of its own: its record stores start empty. */
    static Phone start(String midletClass) throws Exception {
        return start(midletClass, Files.createTempDirectory("phone").toString());
    }

    /** Starts the MIDlet again on this phone, as its user would after a quit. */
    Phone restart() throws Exception {
        return start(midlet.getClass().getName(), home);
    }

    private static Phone start(String midletClass, String home) throws Exception {
        System.setProperty("user.home", home);
        Headless.main(new String[] { "--quiet", "--rms", "file", "-d", "phone/device.xml",
                "--appclasspath", "target/test-classes", midletClass });
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        if (!midlet.getClass().getName().equals(midletClass))
            throw new AssertionError("not started: " + midletClass);
        Phone phone = new Phone(midlet, home);
        phone.waitFor(() -> phone.display.getCurrent() != null, 5000);
        return phone;
    }

    Object current() {
        return display.getCurrent();
    }

    boolean ended() {
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    /**
     * Keys pressed and let go in turn, as the phone hands them on; each returns once it and a
     * screen it shows are handled.
     */
    void press(int... keys) throws Exception {
        for (int key : keys) {
            display.keyPressed(key);
            display.keyReleased(key);
            sync();
            sync();
        }
    }

    void hold(int key) throws Exception {
        display.keyPressed(key);
        sync();
    }

    /** Waits until every event queued so far has been handled, or the MIDlet has ended. */
    void sync() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        display.getDisplay().callSerially(done::countDown);
        waitFor(() -> done.getCount() == 0 || ended(), 5000);
    }

    void waitFor(BooleanSupplier condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(10);
        }
    }

    /** The colour at x, y of what the current screen draws. */
    int pixel(int x, int y) {
        Image image = Image.createImage(96, 65);
        call(current(), "paint", image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    /** A class of the MIDlet's, as its class loader holds it. */
    Class<?> type(String name) throws Exception {
        return Class.forName(name, true, midlet.getClass().getClassLoader());
    }

    /** The game screen, through the splash and the title to the main menu. */
    Object toMenu() throws Exception {
        Object screen = current();
        while (getInt(screen, "screen") < 2)
            press(FIRE);
        return screen;
    }

    /**
     * Starts a game from the main menu, then holds its clock with the game's own pause, so that
     * the test ticks it.
     */
    Object play() throws Exception {
        Object screen = toMenu();
        press(FIRE);
        Object game = get(screen, "game");
        call(game, "setPaused", true);
        Thread.sleep(200);
        return game;
    }

    /** A game started from the menu and ticked through its banner and GO into play. */
    Object playing() throws Exception {
        Object game = play();
        while (getInt(game, "state") != -1)
            call(game, "onTick");
        return game;
    }

    static void tick(Object game, int ticks) {
        for (int i = 0; i < ticks; i++)
            call(game, "onTick");
    }

    static Object get(Object target, String name) {
        try {
            return field(target, name).get(target instanceof Class ? null : target);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    static int getInt(Object target, String name) {
        return (Integer) get(target, name);
    }

    static void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target instanceof Class ? null : target, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Calls the method of that name and number of arguments; a Class target calls a static one. */
    static Object call(Object target, String name, Object... args) {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        for (; type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    method.setAccessible(true);
                    try {
                        return method.invoke(target instanceof Class ? null : target, args);
                    } catch (InvocationTargetException e) {
                        if (e.getCause() instanceof Error)
                            throw (Error) e.getCause();
                        throw new RuntimeException(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        throw new RuntimeException("no method " + name);
    }

    private static Field field(Object target, String name) {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        for (; type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new RuntimeException("no field " + name);
    }
}
