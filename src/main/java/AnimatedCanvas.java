import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Runs update() then render() on its own thread at a target rate. A subclass supplies only those
 * two methods and the optional onStart/onStop hooks.
 */
public abstract class AnimatedCanvas extends Canvas implements Runnable {

    private volatile Thread gameThread = null;
    /**
     * if the frame has been drawn
     */
    private volatile boolean frameDrawn = false;
    /**
     * the desired frame delay in ms
     */
    private int frameDelayMs = 40;

    /**
     * screen size, updated on each paint
     */
    public int width, height;


    public AnimatedCanvas() {
        setFullScreenMode(true);
        this.width = getWidth();
        this.height = getHeight();
    }

    public AnimatedCanvas(int width, int height) {
        setFullScreenMode(true);
        this.width = width;
        this.height = height;
    }

    /**
     * start the game loop
     *
     */
    public final void showNotify() {
        this.start();
    }

    /**
     * stop the game loop
     *
     */
    public final void hideNotify() {
        //stop the game loop
        this.onStop();
        // onStop runs on the caller's thread before the loop is told to end, so it can overlap a
        // frame that is still in progress.
        this.stop();
    }

    /**
     * start the game loop
     *
     */
    public final void start() {

        // Only one loop thread is started. A second start() while gameThread is set does nothing.
        if (this.gameThread == null) {

            // start the game loop
            this.gameThread = new Thread(this);
            this.gameThread.start();
        }
    }

    /**
     * stop
     */
    public final void stop() {
        //stop running
        this.gameThread = null;
    }

    /**
     * runs the thread
     *
     * @see java.lang.Runnable#run()
     */
    public final void run() {
        try {
            int gameTick = 0;
            // onStart runs on the loop thread before the first update, so per-run state set there
            // is ready for frame 0.
            this.onStart();

            // get this thread, used for checking if it has been stopped
            Thread playthread = Thread.currentThread();

            // loop while running
            while (this.gameThread == playthread) {

                // get system time for frame delay
                long now = System.currentTimeMillis();

                // update the game
                this.update(gameTick++);

                // request a repaint
                this.frameDrawn = false;
                // The wait below ends only when paint() sets frameDrawn, so update() never gets
                // ahead of the drawn frame.
                repaint();
                serviceRepaints();

                //block until the frame has been drawn, or the loop is stopped
                while (!this.frameDrawn && this.gameThread == playthread) {
                    // The wait also ends when stop() clears gameThread, so hiding the canvas
                    // doesn't leave this thread blocked.
                    Thread.sleep(5);
                }

                // get the system time now and delay for no longer
                // than the frame rate
                long now2 = System.currentTimeMillis();
                // Sleeps off the rest of the frame time. With a 40 ms delay and a 15 ms frame it
                // sleeps 25 ms. A frame that takes over 40 ms gets no sleep, so the rate falls
                // below 25 fps.
                if (now2 - now < this.frameDelayMs) {
                    Thread.sleep(this.frameDelayMs - (now2 - now));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @see javax.microedition.lcdui.Canvas#paint(javax.microedition.lcdui.Graphics)
     */
    public final void paint(Graphics g) {
        // The size is re-read on every paint so that render() and the public fields match the
        // screen after full-screen mode takes effect.
        setFullScreenMode(true);
        this.width = getWidth();
        this.height = getHeight();
        this.render(g, this.width, this.height);
        // Set only after render() returns. This releases the frame wait in run().
        this.frameDrawn = true;
    }

    /**
     * called when the state is started
     */
    public void onStart() {
    }

    /**
     * called when the state is stopped
     */
    public void onStop() {
    }

    /**
     * draw stuff to the Graphics given
     *
     * @param g
     *            to draw too
     * @param width
     *            of screen
     * @param height
     *            of screen
     */
    public abstract void render(Graphics g, int width, int height);

    /**
     * update stuff once per frame
     *
     * @param time
     *            the frame counter
     */
    public abstract void update(int time);
}
