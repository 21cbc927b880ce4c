package app.timing;

import app.image.display.FrameTarget;

/** Runs the abstract method onTick() 
 * in its own thread at a fixed interval, refreshing the frame target 
 * after each tick.<br />
 * Can be started, stopped and switched between 
 * priority-based and clock-based pacing.
 */
public abstract class ThrottledTask implements Runnable {
    private FrameTarget target = null;
    private volatile boolean running = false; // read by the loop, set from other threads
    private Thread thread = null;
    private long lastTick; // the value of now at the last tick
    private long now; // the System.currentTimeMillis() value of now
    private long interval; // milliseconds between ticks
    private volatile boolean useClock = true;

    public ThrottledTask(FrameTarget target, long msInterval) {
        this.target = target;
        this.interval = msInterval;
    }

    public void setRunning(boolean isrunning) {
        if (target == null || running == isrunning)
            return;
        Thread worker = thread; // run clears thread once it sees running false
        running = isrunning;
        if (isrunning) {
            // The thread must exist before resetTimer raises its priority; resetting just before
            // start makes the first tick wait a full interval.
            thread = new Thread(this);
            resetTimer();
            thread.start();
        } else if (Thread.currentThread() != worker) {
            try {
                // Waits until run has finished, so onStop has run on return. Asked from the task's
                // own thread, it does not wait: the loop ends after this tick and then runs onStop.
                worker.join();
            } catch (Exception e) {
            }
        }
    }

    public boolean isRunning() {
        return running;
    }

    public boolean toggleRunning() {
        if (target == null)
            return running;
        running = !running;
        if (running) {
            thread = new Thread(this);
            resetTimer();
            thread.start();
        } else {
            try {
                thread.join();
            } catch (Exception e) {
            }
        }
        return (running == true);
    }

    public void setPaused(boolean paused) {
        if (!running)
        	return;
        // The assignment runs only when useClock equals paused. Only paused false with clock
        // pacing off turns the clock on at max priority; every other case drops to MIN_PRIORITY.
        if (useClock == paused && (useClock = !paused))
            resetTimer();
        else {
            thread.setPriority(Thread.MIN_PRIORITY);
        }
    }

    public boolean toggleUseClock() {
        if (!running)
        	return !useClock;
        if (useClock = !useClock) {
            resetTimer();
        }
        return (useClock == false);
    }

    public void run() {
        // Only the thread started here runs the loop; a direct call returns at once.
        if (Thread.currentThread() != thread)
            return;
        while (running) {
			if (isIntervalElapsed()) {
				onTick();
				target.refresh();
				Thread.yield();
			}
        }
        thread = null;
        onStop();
    }

    public abstract void onStop();

    public abstract void onTick();

    private void resetTimer() {
        lastTick = now = System.currentTimeMillis();
        thread.setPriority(Thread.MAX_PRIORITY);
    }

    public boolean isIntervalElapsed() {
    	if (useClock)
    		now = System.currentTimeMillis();
    	// Strictly greater: with a 40 ms interval a tick fires after 41 ms.
    	if ((now - lastTick) > interval) {
            lastTick = now;
            return true;
		} else			
			return false;
    }
}
