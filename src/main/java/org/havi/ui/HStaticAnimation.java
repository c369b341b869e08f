package org.havi.ui;

import java.awt.Image;

/**
 * An HStaticAnimation is a Visible which shows an animation which need not be
 * regarded as animated menu user interface content (as opposed to the
 * 'eye-candy' style animation of HAnimation). This might be used to implement
 * an effect like expanding or contracting chevrons indicating that there are
 * further menu options to be found, or an egg-timer style animation when the
 * application is busy.
 * 
 * <p>
 * Requirements of implementations which support this interface are further
 * required to provide access to the default look to enable customisation.
 * 
 * @see HAnimation
 * @see org.havi.ui.HLook#widgetChanged
 */
public class HStaticAnimation extends HVisible implements HNoInputPreferred,
        HAnimateEffect {

    /**
     * Physically animates the visual representations of all the
     * StaticAnimations by sequencing through the animate content.
     */
    static class AnimController {

        /**
         * The anim.
         */
        public HStaticAnimation anim = null;

        /**
         * The current count.
         */
        public int currentCount = 0;

        /**
         * <p>
         * Creates a new instance of AnimController
         *
         * @param anim the animation driven by this controller
         */
        AnimController(HStaticAnimation anim) {
            this.anim = anim;
        }

        /**
         * Counts one animation interval and advances the frame once the
         * delay of the animation has passed.
         */
        public void nextCount() {
            // With delay d the frame moves on every (d+1)th tick; at the 100 ms interval a delay
            // of 1 advances about every 200 ms.
            if (currentCount >= anim.getDelay()) {
                anim.nextFrame();
                currentCount = 0;
            } else {
                currentCount++;
            }
        }
    }

    /* start Animate Thread */
    /**
     * <p>
     * Animates the visual representations of all the StaticAnimations by
     * sequencing through the animate content.
     * 
     * <p>
     * This class is not to be instantiated by any other class.
     */
    static class AnimThread extends Thread {

        /**
         * The SLEEP_INTERVAL in miliseconds between animation updates.
         */
        private int SLEEP_INTERVAL = 100;

        /**
         * The contollers for each graphic object to animate.
         */
        private AnimController[] controllers = new AnimController[4];

        /**
         * The number o Animations.
         */
        private int numAnims = 0;

        /**
         * Constructs an AnimThread with the given name. The
         * sleep interval is initialized to 100 miliseconds.
         */
        AnimThread() {
            super("org.havi.ui.HStaticAnimation.AnimThread");
        }

        /**
         * <p>
         * Adds an HStaticAnimation object to the controllers for animation. If the
         * HStaticAnimation is already in the controllers, then does nothing.
         * 
         * @param anim
         *            The HStaticAnimation object to add to the controllers.
         *            Package access only.
         */
        public synchronized void add(HStaticAnimation anim) {

            boolean found = false;

            // Matched by identity, so one animation is never driven twice.
            for (int i = 0; i < numAnims; i++) {
                if (controllers[i].anim == anim) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                // The array grows four slots at a time.
                if (numAnims == controllers.length) {
                    AnimController[] newcontrollers = new AnimController[(numAnims
                            + 4)];
                    System.arraycopy(controllers, 0, newcontrollers, 0,
                            numAnims);
                    controllers = newcontrollers;
                }

                controllers[numAnims] = new AnimController(anim);
                numAnims++;

                // Wakes run(), which waits while there is nothing to animate.
                if (numAnims == 1) {
                    notifyAll();
                }
            }
        }

        /**
         * <p>
         * Removes the HStaticAnimation from the controllers after it is done.
         * 
         * @param anim
         *            The HStaticAnimation object to remove from the controllers.
         *            Package access only.
         */
        public synchronized void remove(HStaticAnimation anim) {
            for (int i = 0; i < numAnims; i++) {
                if (controllers[i].anim == anim) {
                    System.arraycopy(controllers, i + 1, controllers, i,
                            numAnims - i - 1);

                    // Clears the freed slot so the removed animation is no longer referenced.
                    controllers[numAnims - 1] = null;
                    numAnims--;

                    break;
                }
            }
        }

        /**
         * <p>
         * Iterates through the controllers arrays and calls the
         * nextCount(). This operation is synchronized to avaoid
         * CuncurrentModificationException or
         * ArrayIndexOutOfBoundsException.
         */
        public synchronized void run() {
            // The monitor is held throughout except inside wait, so add and remove only take
            // effect between ticks; wait rather than sleep is what releases it.
            while (true) {
                while (numAnims == 0) {
                    try {
                        wait();
                    } catch (InterruptedException ie) {
                    }
                }

                while (numAnims > 0) {
                    for (int i = 0; i < numAnims; i++) {
                        // A controller can stop its animation here, which calls remove on this
                        // same thread; the shift then skips the next controller for this tick.
                        controllers[i].nextCount();
                    }

                    try {
                        wait(SLEEP_INTERVAL);
                    } catch (InterruptedException ie) {
                    }
                }
            }
        }
    }

    /**
     * The default look.
     */
    private static HAnimateLook defaultLook = new HAnimateLook();

    /**
     * Delay in animation intervals between two frames.
     */
    private int delay = 1;

    /**
     * Play mode.
     */
    private int playMode = PLAY_REPEATING;

    /**
     * If objects repeat count.
     */
    private int repeatCount = REPEAT_INFINITE;

    /**
     * The Frame Number currently red for play.
     */
    private int currentFrame = 0;

    /**
     * Boolean to indicate the play Direction. True indicates reversal.
     */
    private boolean reverseDirection = false;

    /**
     * Flag to indicate if the HStaticAnimation is running.
     */
    private boolean animationRunning = false;

    /**
     * To play through the animation repeatCount number of times.
     */
    private int numOfCycles = 0;

    /**
     * Flag to indicate that the animation is running first time. Used to reset
     * the currentFrame to 0 after each cycle.
     */
    private boolean firstLoop = false;

    /**
     * Data for calling the HLook.widgetChanged() method. Instantiated once and
     * reused for efficiency.
     */
    private final HChangeData[] changeData = { new HChangeData(
            0, null) };

    /**
     * The animation manager thread that perform the actual animation, if this
     * HStaticAnimation is added to it (only when start() is called).
     */
    private final static AnimThread THREAD = new AnimThread();

    static {
        // One thread, started at class load, drives every HStaticAnimation and never exits.
        THREAD.setPriority(Thread.NORM_PRIORITY);
        THREAD.start();
    }

    /**
     * <p>
     * Creates a new <code>HStaticAnimation</code> object.
     * 
     * The delay param of this constructor is equal to 1, the playMode param is
     * equal to 1, the repeatCount param is equal to -1 and the animate content
     * contains no images.
     * 
     * The location of the HStaticAnimation will be (0, 0) and the size
     * (-1, -1).
     */
    public HStaticAnimation() {
        this(null, 1, PLAY_REPEATING, REPEAT_INFINITE, 0, 0,
            -1,
            -1);
    }

    /**
     * <p>
     * Creates a new <code>HStaticAnimation</code> object.
     * 
     * <p>
     * This convenience constructor is equivalent to calling the following
     * constructor with a location of (0,0) and a preferred size of (-1,-1):
     * 
     * HStaticAnimation(Image[] a, delay, playMode, repeatCount, 0, 0, -1, -1);
     * 
     * @param a
     *            The array of Images to use as the animate content.
     * @param delay
     *            The initial time delay for animate content.
     * @param playMode
     *            The initial Play Mode.
     * @param repeatCount
     *            The initial repeat count.
     */
    public HStaticAnimation(Image[] a, int delay, int playMode, int repeatCount) {
        this(a, delay, playMode, repeatCount, 0, 0,
            -1,
            -1);
    }

    /**
     * <p>
     * Creates a new <code>HStaticAnimation</code> object.
     * 
     * Construct an <code>HStaticAnimation</code>. The animation will be created
     * at the specified location with the given width and height.
     * 
     * @param a
     *            The array of Images to use as the animate content.
     * @param delay
     *            The initial Time Delay for displaying an image.
     * @param playMode
     *            The initial Play Mode.
     * @param repeatCount
     *            The initial repeat Count.
     * @param x
     *            The x location.
     * @param y
     *            The y location.
     * @param w
     *            The width.
     * @param h
     *            The height.
     */
    public HStaticAnimation(Image[] a, int delay, int playMode,
            int repeatCount, int x, int y, int w, int h) {
        super(null, x, y, w, h);

        // The same images are set under both state values.
        setAnimateContent(a, HState.NORMAL_STATE);
        setAnimateContent(a, HState.DISABLED_STATE);

        setDelay(delay);
        setPlayMode(playMode);
        setRepeatCount(repeatCount);

        try {
            setLook(defaultLook);
        } catch (HInvalidLookException ile) {
            System.out.println("HStaticAnimation.HStaticAnimation(Image[],"
                    + "short,int,int,int,int,int) failed calling setLook()");
        }
    }

    /**
     * Check if the repeat count has been reached. If so, stop the playing
     * immediately.
     * 
     * @return true if the repeat count was reached and the animation stopped,
     *         false otherwise.
     */
    private boolean checkRepeatCount() {
        boolean finished = false;

        // -1 means forever. stop() resets numOfCycles, so counting starts again from zero.
        if ((repeatCount != REPEAT_INFINITE) && (numOfCycles >= repeatCount)) {
            stop();
            finished = true;
        }

        return finished;
    }

    /**
     * <p>
     * Returns the default look.
     * 
     * @return The default look.
     */
    public static HAnimateLook getDefaultLook() {
        return defaultLook;
    }

    /**
     * <p>
     * Returns the Delay for displaying the Animate Content.
     * 
     * @return Delay for displaying the Animate Content.
     */
    public int getDelay() {
        return delay;
    }

    /**
     * <p>
     * Returns the Play Mode of the HStaticAnimation.
     * 
     * @return The play mode of the HStaticAnimation.
     */
    public int getPlayMode() {
        return playMode;
    }

    /**
     * <p>
     * Returns the current active index in the Animate Content.
     * 
     * @return The current active index in the Animate Content.
     */
    public int getPosition() {
        return currentFrame;
    }

    /**
     * <p>
     * Returns the repeat count of the HStaticAnimation. This may be -1 for
     * repeating forever.
     * 
     * @return The repeat count of the HStaticAnimation.
     */
    public int getRepeatCount() {
        return repeatCount;
    }

    /**
     * <p>
     * Returns the animation running state.
     * 
     * @return The animation running state.
     */
    public boolean isAnimated() {
        return animationRunning;
    }

    /**
     * <p>
     * Moves the currentFrame on by one step of the play mode. Calls the
     * setPosition() method that takes care of normalisation and calling the look.
     * 
     * @see org.havi.ui.HStaticAnimation#setPosition(int)
     */
    private void nextFrame() {
        if (animationRunning) {
            checkRepeatCount();

            int numFrames = 0;
            boolean done = false;

            // Frames come from the content of the current interaction state; with none, numFrames
            // is 0 and every tick counts a cycle.
            if (getAnimateContent(getInteractionState()) != null) {
                numFrames = getAnimateContent(getInteractionState()).length;
            }

            int current = getPosition();

            switch (playMode) {
            case PLAY_REPEATING:

                // firstLoop is only set when a run ends, so the next run rewinds to frame 0 on its
                // first tick.
                if (firstLoop) {
                    firstLoop = false;
                    current = 0;
                } else {
                    // Example: 3 frames, repeat count 2 plays 0,1,2,0,1,2 and stops on frame 2.
                    if (current < numFrames - 1) {
                        current++;
                    } else {
                        numOfCycles++;
                        done = checkRepeatCount();

                        if (!done) {
                            current = 0;
                        } else {
                            firstLoop = true;
                        }
                    }
                }

                break;

            case PLAY_ALTERNATING:

                // Bounces end to end; each end reached counts one cycle, so a full there-and-back
                // is 2. Example: 3 frames, repeat count 2 plays 0,1,2,1,0 and stops on 0.
                if (!reverseDirection) {
                    if (current < numFrames - 1) {
                        current++;
                    } else {
                        numOfCycles++;
                        done = checkRepeatCount();

                        if (!done) {
                            current--;
                        }

                        reverseDirection = true;
                    }
                } else {
                    if (current > 0) {
                        current--;
                    } else {
                        numOfCycles++;
                        done = checkRepeatCount();

                        if (!done) {
                            current++;
                        }

                        reverseDirection = false;
                    }
                }

                break;

            default:
            }

            // When the run ends the last frame shown stays.
            if (!done) {
                setPosition(current);
            }
        }
    }

    /**
     * <p>
     * Sets the default look for the HStaticAnimation class.
     * 
     * @param look
     *            The new default look.
     */
    public static void setDefaultLook(HAnimateLook look) {
        defaultLook = look;
    }

    /**
     * <p>
     * Sets the Delay for switching between the images in the Animate Content.
     * 
     * This value represents the time delay in number of animation intervals
     * until the next frame in the Animate Content is displayed.
     * 
     * If the delay is negative or zero, an value of 1 is substituted.
     * 
     * @param delay
     *            The Delay for switching between the images in the Animate
     *            Content.
     */
    public void setDelay(int delay) {
        // Zero and negative delays become 1.
        if (delay >= 1) {
            this.delay = delay;
        } else {
            this.delay = 1;
        }
    }

    /**
     * <p>
     * Sets the look for this HVisible.
     * 
     * @param look
     *            The traits of this HStaticAnimation.
     * @throws HInvalidLookException
     *             If this Visible does not support the look.
     */
    public void setLook(HLook look) throws HInvalidLookException {
        // null passes through to HVisible.
        if ((look != null) && !(look instanceof HAnimateLook)) {
            throw new HInvalidLookException();
        }

        super.setLook(look);
    }

    /**
     * <p>
     * Sets the Play Mode of the HStaticAnimation. Unknown modes are replaced
     * by 1.
     * 
     * @param playMode
     *            The Play Mode of the HStaticAnimation.
     */
    public void setPlayMode(int playMode) {
        // Anything other than 1 or 2 becomes 1.
        if ((playMode == PLAY_ALTERNATING)
                || (playMode == PLAY_REPEATING)) {
            this.playMode = playMode;
        } else {
            this.playMode = PLAY_REPEATING;
        }
    }

    /**
     * <p>
     * Sets the current active index in the Animate Content. If the specified
     * frame number is out of bounds, it is clamped to the valid range.
     * 
     * @param frameNumber
     *            The current active index in the Animate Content.
     */
    public void setPosition(int frameNumber) {
        // Normalise the input to be between 0 and max frames.
        // If the new position is different from the old one, call the look to
        // repaint.
        int n = Math.max(frameNumber, 0);

        // Clamped to the last index of the current state's content; an empty array gives -1.
        // Example: with 5 frames, 9 gives 4 and -3 gives 0.
        if (getAnimateContent(getInteractionState()) != null) {
            n = Math.min(n, getAnimateContent(getInteractionState()).length - 1);
        }

        // The look is told only when the position actually changes.
        if (n != currentFrame) {
            int old = currentFrame;
            currentFrame = n;

            HLook look = getLook();

            if (look != null) {
                // changeData is one shared array reused for every notification, so a look must
                // read it during the call and not keep it.
                changeData[0].hint = 22;
                changeData[0].data = new Integer(old);

                look.widgetChanged(this, changeData); //This will cause Repaint
            }
        }
    }

    /**
     * <p>
     * Sets the repeat count of the HStaticAnimation. If a value less than 1
     * other than -1 is passed, the repeat count is set to -1.
     * 
     * @param repeatCount
     *            The repeat count of the HStaticAnimation.
     */
    public void setRepeatCount(int repeatCount) {
        int oldValue = this.repeatCount;

        // 0 and negative values other than -1 become -1, meaning forever.
        if ((repeatCount <= 0) && (repeatCount != REPEAT_INFINITE)) {
            this.repeatCount = REPEAT_INFINITE;
        } else {
            this.repeatCount = repeatCount;
        }

        // Any call restarts the cycle count, and the look is notified even when the value is
        // unchanged.
        numOfCycles = 0;

        HLook look = getLook();

        if (look != null) {
            changeData[0].hint = 21;
            changeData[0].data = new Integer(oldValue);
            look.widgetChanged(this, changeData);
        }
    }

    /**
     * <p>
     * Causes the start of the playing of the HStaticAnimation content. It will
     * cause this HStaticAnimation to be added to the AnimateThread if not
     * already running. If the animation already runs, then calls
     * setPosition(0) to reset the current currentFrame.
     * Otherwise, sets the animationRunning flag and calls
     * setPosition(getPosition()) for the look to start painting.
     */
    public void start() {
        if (animationRunning) {
            setPosition(0);
        } else {
            // Marked running before joining the thread so the first tick sees it as running.
            animationRunning = true;
            setPosition(getPosition());
            THREAD.add(this);
        }
    }

    /**
     * <p>
     * Causes stoppage of the playing of the HStaticAnimation.
     * It will remove this HStaticAnimation from the AnimateThread.
     * Resets the cycle counter to 0 and clears the animationRunning flag.
     */
    public void stop() {
        // Reset even when not running; the position is kept.
        numOfCycles = 0;

        if (animationRunning) {
            animationRunning = false;
            THREAD.remove(this);
        }
    }

    /**
     * <p>
     * Sets the animation content for this HStaticAnimation.
     * Calls setPosition(0), so the current position is changed to zero.
     * A running animation is restarted after the content is set.
     * 
     * @param a
     *            an array of Images to use as the animation.
     * @see HAnimation#setAnimateContent(Image[],int)
     */
    public void setAnimateContent(Image[] a, int state) {
        boolean animating = isAnimated();

        // Once remove returns the thread cannot tick this animation, so the content swaps with no
        // frame advancing; the position is rewound to 0 first.
        stop();
        setPosition(0);
        super.setAnimateContent(a, state);

        // A running animation resumes from frame 0 with its cycle count zeroed.
        if (animating) {
            start();
        }
    }

}
