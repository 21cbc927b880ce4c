/*
 * Exercises the image loader, the throttled task and the registered MIDlet as a caller would. The
 * loader and MIDlet tests start a MIDlet through Phone and reach its classes by name. The task
 * tests subclass ThrottledTask and count ticks, refreshes and stops with atomics and a latch.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.log.Logger;

import app.timing.ThrottledTask;

/**
 * The libraries beside the game, each used as a caller would.
 */
public class LibrariesTest {

    @Test
    public void imageLoaderReadsStringTablesImagesAndAnImageRecord() throws Exception {
        // The loader is loaded by the MIDlet's class loader, so a phone must run first even though
        // only resources are read.
        Phone phone = Phone.start("ErrorMidlet");
        Class<?> loader = phone.type("app.image.loader.ImageLoader");
        assertArrayEquals(new String[] { "one", "a#b", "two\nlines" },
                (String[]) Phone.call(loader, "readStringTable", "/table.txt"));
        Phone.call(loader, "loadImages", 5);
        // After loading five images, slot 0 is 96 pixels wide while slot 4 is still null.
        assertEquals(96, ((Image) Phone.call(loader, "getImage", 0)).getWidth());
        assertNull(Phone.call(loader, "getImage", 4));
        List<String> printed = new ArrayList<>();
        // readImageFile reports what it reads only through the logger, so an appender collects the
        // messages checked below.
        Logger.addAppender(event -> printed.add(event.getMessage()));
        Phone.call(loader, "readImageFile", "/record.bin");
        assertTrue(printed.toString(), printed.containsAll(java.util.Arrays.asList("width==2,height==1", "short 7", "short -2")));
    }

    @Test
    public void throttledTaskTicksRefreshesPausesResumesAndStops() throws Exception {
        AtomicInteger refreshes = new AtomicInteger();
        AtomicInteger ticks = new AtomicInteger();
        CountDownLatch stopped = new CountDownLatch(1);
        ThrottledTask task = new ThrottledTask(refreshes::incrementAndGet, 10) {
            public void onTick() {
                ticks.incrementAndGet();
            }

            public void onStop() {
                stopped.countDown();
            }
        };
        task.setRunning(true);
        Thread.sleep(200);
        // More than five ticks in 200 ms leaves slack for a slow machine.
        assertTrue(ticks.get() > 5);
        task.setPaused(true);
        // This wait lets a tick already under way finish before the count is held.
        Thread.sleep(50);
        int held = ticks.get();
        Thread.sleep(200);
        assertEquals(held, ticks.get());
        task.setPaused(false);
        Thread.sleep(200);
        assertTrue(ticks.get() > held + 5);
        task.setRunning(false);
        // The latch is already down without waiting, so onStop has run by the time
        // setRunning(false) returns.
        assertEquals(0, stopped.getCount());
        // One refresh is expected for each tick.
        assertEquals(ticks.get(), refreshes.get());
    }

    @Test
    public void throttledTaskStopsFromItsOwnTick() throws Exception {
        AtomicInteger ticks = new AtomicInteger();
        CountDownLatch stopped = new CountDownLatch(1);
        ThrottledTask task = new ThrottledTask(() -> { }, 10) {
            public void onTick() {
                if (ticks.incrementAndGet() == 3)
                    setRunning(false);
            }

            public void onStop() {
                stopped.countDown();
            }
        };
        task.setRunning(true);
        // Stopping from inside its own tick must still reach onStop; exactly three ticks show none
        // ran after the stop.
        assertTrue(stopped.await(2, TimeUnit.SECONDS));
        assertEquals(3, ticks.get());
        assertFalse(task.isRunning());
    }

    @Test
    public void registeredMidletShowsItsErrorWhoseExitEndsIt() throws Exception {
        Phone phone = Phone.start("ErrorMidlet");
        Form error = (Form) phone.current();
        assertEquals("Fatal Error!", error.getTitle());
        // errorCommand is static, so it is read through the class.
        Command exit = (Command) Phone.get(phone.type("ngame.midlet.RegisteredMIDlet"), "errorCommand");
        phone.display.commandAction(exit, error);
        assertTrue(phone.ended());

        // The restart reuses this phone's home directory, and calling exit directly ends the
        // MIDlet as well.
        phone = phone.restart();
        Phone.call(phone.midlet, "exit");
        assertTrue(phone.ended());
    }
}
