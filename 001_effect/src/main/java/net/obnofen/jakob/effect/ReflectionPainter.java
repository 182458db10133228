/*
 * Paints a component in two bands: the wrapped painter on top and an animated, rippled mirror
 * image of it below. The first paint fixes the band size and starts two threads. A renderer thread
 * pre-draws every reflection frame through a marble filter into blocking queues. A timer task,
 * every 50 ms, moves the next frame into the bottom image painter and repaints the owner. Frames
 * up to LOOP_LIMIT form a one-time fade-in, later frames form a sine-shaped ripple cycle that is
 * replayed endlessly once rendering has finished, and the paint-mode bits decide what shows while
 * rendering is still running.
 */
package net.obnofen.jakob.effect;

import com.jhlabs.image.MarbleFilter;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JPanel;

import org.jdesktop.swingx.painter.AbstractAreaPainter;
import org.jdesktop.swingx.painter.AbstractLayoutPainter;
import org.jdesktop.swingx.painter.AbstractPainter;
import org.jdesktop.swingx.painter.ImagePainter;
import org.jdesktop.swingx.painter.MattePainter;

public class ReflectionPainter<T extends Component> extends AbstractLayoutPainter<T> {

    /**
     * Paint-mode values are bits tested with &, so ORIGINAL | REFLECTION (3) shows both bands
     * while rendering; once rendering has finished both bands are painted whatever the mode.
     */
    public static final int RENDERING_PAINTMODE_NOTHING = 0;

    public static final int RENDERING_PAINTMODE_ORIGINAL = 1;

    public static final int RENDERING_PAINTMODE_REFLECTION = 2;

    private int renderingPaintmode = RENDERING_PAINTMODE_NOTHING;

    /**
     * Highest opacity the reflection reaches: step ramps alpha from 0 up to this during fade-in
     * and holds it during the loop.
     */
    private float alphaThreshold = 0.3f; // maybe should be filter parameter amount/100??

    /**
     * Base x scale of the marble filter; step adds the current xValue to it, e.g. 13 + 2.0 gives
     * 15.0.
     */
    private int rippleSize = 13;

    /**
     * xValue limits in filter-parameter units: up to LOOP_LIMIT is fade-in, and LOOP_LIMIT to
     * HARD_LIMIT is one loop period of 9.5 units, which at STEP 0.05 is 190 frames, the count
     * numberOfLoopSteps returns.
     */
    private static final float LOOP_LIMIT = 4;

    private static final float HARD_LIMIT = 13.5f;

    private static final float LOOP_RANGE = HARD_LIMIT - LOOP_LIMIT;

    private static final float STEP = 0.05f;

    /**
     * One filter instance, shared by step and the render thread's painter; its parameters are
     * rewritten before each frame is drawn.
     */
    private final MarbleFilter filter = new MarbleFilter();

    /**
     * alpha, xValue, plateau and lastXValue are render state, advanced only by step and the render
     * loop.
     */
    private float alpha = 0;

    private float xValue = 0;

    /**
     * X scale reached at the end of fade-in; the loop oscillates around it.
     */
    private float plateau = 0;

    /**
     * xValue at which the loop phase began; 0 means it has not been captured yet.
     */
    private float lastXValue = 0;

    // pre rendering / caching

    private BlockingQueue<BufferedImage> imageCache = new ArrayBlockingQueue<BufferedImage>(numberOfSteps());

    /**
     * Loop frames still to be played; after rendering finishes, each played frame is appended
     * again so the queue cycles.
     */
    private BlockingQueue<BufferedImage> imageCacheLoop = new ArrayBlockingQueue<BufferedImage>(numberOfLoopSteps());

    /**
     * Loop frames already played while the renderer was still running, kept so they can be put
     * back into the cycle once it finishes.
     */
    private BlockingQueue<BufferedImage> intermediateImageCacheLoop = new ArrayBlockingQueue<BufferedImage>(
            numberOfLoopSteps());

    private AtomicBoolean finished = new AtomicBoolean(false);

    /**
     * Set when the first loop frame is queued; getNextImage switches to the loop queue only when
     * this is set and the fade-in queue is empty.
     */
    private AtomicBoolean firstCacheDone = new AtomicBoolean(false);

    /**
     * Returned when a poll yields nothing, so the reflection holds still instead of vanishing.
     */
    private BufferedImage lastImage;

    private Component componentOwner;

    /**
     * Daemon thread, so the animation never keeps the JVM alive. Its task holds the painter weakly
     * and cancels the timer once the painter has been discarded and collected.
     */
    private final Timer timer = new Timer("ReflectionPainterAnimation", true);

    /**
     * Render thread; being non-null is also what makes start run only once.
     */
    private Thread thread;

    private final AbstractAreaPainter<T> topPainter;

    /**
     * Read when rendering starts, so it has to be set before the first paint.
     */
    private boolean fadeIn = true;

    private final ImagePainter<T> bottomPainter;

    /**
     * Alignment the top painter had at construction, restored by setAlignToXAxis(false).
     */
    private AbstractLayoutPainter.VerticalAlignment oldTopPainterAlignment;

    private boolean fillBackground = true;

    /**
     * Size of the top band, fixed on the first paint; all frames are rendered at this size.
     */
    private Dimension paintArea;

    /**
     * Paints the top band: its matte fill (a gradient, or nothing) and then the wrapped painter.
     */
    private final MattePainter<T> delegatePainter;

    /**
     * Fraction of the height given to the top band; the bottom band starts there and gets the same
     * height.
     */
    private float reflectionLineLocation = 0.5f;

    private final Color bottomBackgroundColor = new Color(235, 235, 255);

    private RenderingProgressListener progressListener;

    public ReflectionPainter(final AbstractAreaPainter<T> painter, final Component owner) {
        topPainter = painter;
        delegatePainter = new MattePainter<T>() {
            @Override
            public void doPaint(final Graphics2D g, final T component, final int width, final int height) {
                super.doPaint(g, component, width, height);
                painter.paint(g, component, width, height);
            }
        };
        componentOwner = owner;
        bottomPainter = new ImagePainter<T>();
        oldTopPainterAlignment = topPainter.getVerticalAlignment();
        // BOTTOM alignment puts the wrapped content against the lower edge of the top band, where
        // the mirror line is.
        setAlignToXAxis(true);
    }

    public void setAlignToXAxis(final boolean align) {
        if (align) {
            topPainter.setVerticalAlignment(AbstractLayoutPainter.VerticalAlignment.BOTTOM);
        } else {
            topPainter.setVerticalAlignment(oldTopPainterAlignment);
        }
    }

    @Override
    protected boolean shouldUseCache() {
        return false;
    }

    @Override
    protected void doPaint(final Graphics2D g, final T observer, final int width, final int height) {
        // Example: height 200 at 0.5 gives topHeight 100, so the top band covers rows 0 to 99 and
        // the bottom band rows 100 to 199.
        final int topHeight = (int) (height * reflectionLineLocation);
        // Fill paints are chosen only here, on the first paint, so setFillBackground has an effect
        // only before then.
        if (paintArea == null) {
            paintArea = new Dimension(width, topHeight);
            if (fillBackground) {
                bottomPainter.setFillPaint(bottomBackgroundColor);
                delegatePainter.setFillPaint(new GradientPaint(new Point2D.Float(0, 0), new Color(180, 180, 180),
                        new Point2D.Float(0, paintArea.height), Color.white));
            } else {
                bottomPainter.setFillPaint(null);
                delegatePainter.setFillPaint(null);
            }
        }
        // paintArea must already be set at this point, because the render thread reads its size.
        start();
        if ((renderingPaintmode & RENDERING_PAINTMODE_ORIGINAL) != 0 || isFinished()) {
            final Graphics g2 = g.create(0, 0, width, topHeight);
            delegatePainter.paint((Graphics2D) g2, observer, width, topHeight);
            g2.dispose();
        }
        if ((renderingPaintmode & RENDERING_PAINTMODE_REFLECTION) != 0 || isFinished()) {
            final Graphics g2 = g.create(0, topHeight, width, topHeight);
            bottomPainter.paint((Graphics2D) g2, observer, width, topHeight);
            g2.dispose();
        }
    }

    public void update() {
        // Runs on the timer thread every 50 ms and may block up to 100 ms waiting for a frame.
        bottomPainter.setImage(getNextImage());
    }

    private void step(final Graphics2D g) {
        // set alpha by fading up to 1
        if (alpha < 1) {
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
        }
        float xScale = xValue + rippleSize;
        // Fade-in: with threshold 0.5 and rippleSize 13, xValue 2 gives x scale 15 and alpha 0.25.
        if (xValue <= LOOP_LIMIT) {
            filter.setXScale(xScale);
            plateau = xScale;
            alpha = alphaThreshold * (xValue / LOOP_LIMIT);
        } else {
            // Loop: the x scale is plateau plus a sine of amplitude 1/factor = 9.5/(2π) ≈ 1.51.
            // With plateau about 17, it swings between roughly 15.5 and 18.5 over the 190 loop
            // frames.
            if (lastXValue == 0) {
                lastXValue = xValue;
            }
            alpha = alphaThreshold;
            // one full sine period over the loop range
            final double factor = 2 * Math.PI / LOOP_RANGE;
            final float localX = xValue - lastXValue;
            final double scaledX = localX * factor;
            xScale = (float) ((1 / factor) * Math.sin(scaledX) + plateau);
        }
        filter.setXScale(xScale);
        filter.setYScale(2.5f);
        filter.setAmount(3f);
        // flip vertically and translate back into bounds to paint the mirrored image
        g.scale(1, -1);
        g.translate(0, -paintArea.getHeight());
    }

    public boolean isFinished() {
        return finished.get();
    }

    private int numberOfSteps() {
        // Step total reported to the progress listener; without fade-in only the loop steps
        // remain.
        return fadeIn ? 270 : 190;
    }

    private int numberOfLoopSteps() {
        return 190;
    }

    private void start() {
        if (thread == null) {
            final TimerTask task = new AnimationTask(this);
            // The timer starts at once; until frames exist, getNextImage falls back to a
            // background placeholder or the last image.
            timer.schedule(task, 0, 50);
            if (!fadeIn) {
                // Without fade-in, rendering starts at the loop boundary: the first frame sets
                // plateau at full alpha and all later frames loop.
                xValue = LOOP_LIMIT;
            }
            thread = new Thread("ReflectionPainterRenderer") {
                @Override
                public void run() {
                    // pre-render all frames off-screen using a dummy component
                    final JPanel dummy = new JPanel();
                    dummy.setVisible(true);
                    final int width = paintArea.width;
                    final int height = paintArea.height;
                    dummy.setSize(width, height);
                    final AbstractPainter<T> filteredTopPainter = new AbstractPainter<T>() {

                        @Override
                        protected boolean shouldUseCache() {
                            return false;
                        }

                        @Override
                        protected void doPaint(final Graphics2D g, final T component, final int width,
                                final int height) {
                            topPainter.paint(g, component, width, height);
                        }
                    };
                    // Each frame is drawn by the top painter and then passed through the marble
                    // filter by AbstractPainter's filter support.
                    filteredTopPainter.setFilters(new BufferedImageOp[] { filter });
                    if (progressListener != null) {
                        progressListener.setNumberOfSteps(numberOfSteps());
                    }
                    // Each pass renders one frame into a fresh image, files it by phase and
                    // advances xValue by STEP; progress callbacks run on this thread.
                    while (xValue <= HARD_LIMIT) {
                        final BufferedImage tempImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                        final Graphics2D graphics = (Graphics2D) tempImage.getGraphics();
                        step(graphics);
                        filteredTopPainter.paint(graphics, (T) dummy, width, height);
                        if (xValue <= LOOP_LIMIT) {
                            imageCache.offer(tempImage);
                        } else {
                            imageCacheLoop.offer(tempImage);
                            firstCacheDone.set(true);
                        }
                        xValue += STEP;
                        if (progressListener != null) {
                            progressListener.step();
                        }
                    }
                    if (progressListener != null) {
                        progressListener.done();
                    }
                    // Set only after every frame is queued; from then on doPaint shows both bands
                    // and getNextImage recycles loop frames.
                    finished.set(true);
                }
            };
            thread.start();
        }
    }

    /**
     * Static, so that the timer, which holds its tasks, does not keep the painter and its owner.
     */
    private static class AnimationTask extends TimerTask {
        private final WeakReference<ReflectionPainter<?>> painter;

        private final Timer timer;

        AnimationTask(final ReflectionPainter<?> painter) {
            this.painter = new WeakReference<ReflectionPainter<?>>(painter);
            timer = painter.timer;
        }

        @Override
        public void run() {
            final ReflectionPainter<?> current = painter.get();
            // Once the painter is collected, the whole timer is cancelled, which ends its thread.
            if (current == null) {
                timer.cancel();
                return;
            }
            // Both calls run on the timer thread; repaint only schedules a paint of the owner.
            current.update();
            current.componentOwner.repaint();
        }
    }

    public BufferedImage getNextImage() {
        final boolean paintDuringRender = (renderingPaintmode & RENDERING_PAINTMODE_REFLECTION) != 0;
        // Unless REFLECTION mode is set, frames are held back until rendering ends; meanwhile the
        // bottom band gets a plain background-coloured image, or nothing.
        if (!paintDuringRender && !isFinished()) {
            if (fillBackground) {
                final BufferedImage tempImage = new BufferedImage(paintArea.width, paintArea.height,
                        BufferedImage.TYPE_4BYTE_ABGR);
                final Graphics2D graphics = (Graphics2D) tempImage.getGraphics();
                graphics.setColor(bottomBackgroundColor);
                graphics.fillRect(0, 0, paintArea.width, paintArea.height);
                return tempImage;
            } else {
                return null;
            }
        }
        BufferedImage tempImage = null;
        // The condition below reduces to firstCacheDone and an empty fade-in queue: every fade-in
        // frame has been played and at least one loop frame exists.
        try {
            // pick from cache if not done or if something still is in there
            if (firstCacheDone.get() && imageCache.isEmpty()
                    && (paintDuringRender || !firstCacheDone.get() || imageCache.isEmpty())) {
                // this is looping - simulate sinus
                // loop through second cache
                tempImage = imageCacheLoop.poll(100, TimeUnit.MILLISECONDS);
                // Example: after finishing, with the loop queue [f6..f9], played frames [f1..f4]
                // and f5 just polled, draining and re-adding gives [f6..f9, f1..f4, f5], so
                // playback continues in cyclic order.
                if (isFinished() && tempImage != null) {
                    // check, if we already filled second cache, once
                    if (!intermediateImageCacheLoop.isEmpty()) {
                        // transfer this to the currently playing cache
                        intermediateImageCacheLoop.drainTo(imageCacheLoop);
                    }
                    imageCacheLoop.offer(tempImage);
                } else if (tempImage != null) {
                    // While rendering still runs, played loop frames are parked here to be
                    // replayed later.
                    intermediateImageCacheLoop.offer(tempImage);
                }
            } else {
                tempImage = imageCache.poll(100, TimeUnit.MILLISECONDS);
            }
        } catch (final InterruptedException e) {
        }
        // A poll that times out after 100 ms, or is interrupted, leaves null, and the previous
        // frame is shown again.
        if (tempImage == null) {
            // repaint last image
            // this should happen, when the pre-caching filter by ripple only was trying to catch up
            tempImage = lastImage;
        } else {
            lastImage = tempImage;
        }
        return tempImage;
    }

    public void setFadeIn(final boolean fadeIn) {
        this.fadeIn = fadeIn;
    }

    public void setFillBackground(final boolean b) {
        fillBackground = b;
    }

    public void setAlpha(final float alpha) {
        alphaThreshold = alpha;
    }

    public void setRippleSize(final int rippleSize) {
        this.rippleSize = rippleSize;
    }

    /**
     * Read on every paint, but frames keep the size fixed by the first paint.
     */
    public void setReflectionLineLocation(final float reflectionLineLocation) {
        this.reflectionLineLocation = reflectionLineLocation;
    }

    public void setRenderingPaintmode(final int mode) {
        renderingPaintmode = mode;
    }

    /**
     * Called from the render thread: setNumberOfSteps once before rendering, step after each frame
     * and done at the end.
     */
    public interface RenderingProgressListener {
        void setNumberOfSteps(int nsteps);

        void step();

        void done();
    }

    public void setProgressListener(final RenderingProgressListener progressListener) {
        this.progressListener = progressListener;
    }

}
