/*
 * Checks a painter that renders reflection frames on a thread of its own, reports progress to a
 * listener, ends its animation thread once it can be collected, and hands out a plain fill while
 * no frame is ready. It also checks the delegating painter and the demo frame. Each painter test
 * paints once through the paint helper into an ARGB image, which starts the rendering. It then
 * polls isFinished or inspects getNextImage.
 */
package net.obnofen.jakob.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.swingx.JXLabel;
import org.jdesktop.swingx.painter.ImagePainter;
import org.jdesktop.swingx.painter.MattePainter;
import org.jdesktop.swingx.painter.Painter;
import org.junit.Test;

public class ReflectionPainterTests {

    /**
     * JUnit makes a new test object for each test method, so each test gets its own label.
     */
    private final JXLabel label = new JXLabel();

    /**
     * Counts the listener's calls. The fields are volatile because the render thread writes them
     * and the test thread reads them.
     */
    private static class Progress implements ReflectionPainter.RenderingProgressListener {
        volatile int nsteps;
        volatile int steps;
        volatile int done;

        public void setNumberOfSteps(final int nsteps) {
            this.nsteps = nsteps;
        }

        public void step() {
            steps++;
        }

        public void done() {
            done++;
        }
    }

    /**
     * The image is exactly width by height and starts fully transparent, so any pixel the painter
     * leaves alone reads 0. The graphics are disposed before the image is returned.
     */
    private static <T> BufferedImage paint(final Painter<T> painter, final T component, final int width,
            final int height) {
        final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g = image.createGraphics();
        painter.paint(g, component, width, height);
        g.dispose();
        return image;
    }

    @Test
    public void rendersAllFramesOnItsThreadAndThenPlaysFramesOfTheUpperBand() throws Exception {
        final BufferedImage content = new BufferedImage(20, 10, BufferedImage.TYPE_INT_ARGB);
        final ReflectionPainter<JLabel> painter = new ReflectionPainter<JLabel>(new ImagePainter<JLabel>(content), label);
        final Progress progress = new Progress();
        painter.setProgressListener(progress);

        paint(painter, label, 20, 20);
        // Polls for at most 600 times 100 ms, that is one minute, and stops as soon as rendering
        // ends.
        for (int i = 0; i < 600 && !painter.isFinished(); i++) {
            Thread.sleep(100);
        }

        assertTrue(painter.isFinished());
        // The listener is expected to be told 270 steps in advance. Step calls are only checked to
        // be more than 190, not counted exactly.
        assertEquals(270, progress.nsteps);
        assertTrue("a step per fade-in and loop frame", progress.steps > 190);
        assertEquals(1, progress.done);
        // The 20 by 20 paint is expected to give frames 20 wide and half as high, 10.
        final BufferedImage frame = painter.getNextImage();
        assertEquals(20, frame.getWidth());
        assertEquals(10, frame.getHeight());
    }

    /**
     * Finds live threads by their name. getAllStackTraces holds only threads that are alive, so a
     * finished animation thread drops out of the result.
     */
    private static Set<Thread> animationThreads() {
        final Set<Thread> threads = new HashSet<Thread>();
        for (final Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("ReflectionPainterAnimation")) {
                threads.add(thread);
            }
        }
        return threads;
    }

    @Test
    public void animationEndsOnceThePainterIsDiscarded() throws Exception {
        // The snapshot taken before construction is removed from the set taken after it. This way,
        // animation threads left from other tests do not count, and exactly one new thread is
        // expected.
        final Set<Thread> before = animationThreads();
        ReflectionPainter<JLabel> painter = new ReflectionPainter<JLabel>(
                new ImagePainter<JLabel>(new BufferedImage(4, 2, BufferedImage.TYPE_INT_ARGB)), new JXLabel());
        final Set<Thread> animation = animationThreads();
        animation.removeAll(before);
        assertEquals(1, animation.size());
        final Thread timerThread = animation.iterator().next();
        // Paints with the shared label, not the JXLabel the painter was built with.
        paint(painter, label, 4, 4);
        for (int i = 0; i < 600 && !painter.isFinished(); i++) {
            Thread.sleep(100);
        }

        // Once painter is set to null, the weak reference is the only way left to reach the
        // painter. It clears only after the painter is collected.
        final WeakReference<Object> discarded = new WeakReference<Object>(painter);
        painter = null;
        // Runs gc at most 100 times, 100 ms apart. It stops early only when the painter is
        // collected and the thread has ended.
        for (int i = 0; i < 100 && (discarded.get() != null || timerThread.isAlive()); i++) {
            System.gc();
            Thread.sleep(100);
        }
        assertNull(discarded.get());
        assertFalse(timerThread.isAlive());
    }

    @Test
    public void givesThePlainFillUntilItsFramesAreRendered() throws Exception {
        // The render thread waits on this latch inside its first frame, so no frame can finish
        // while the test inspects the painter.
        final CountDownLatch release = new CountDownLatch(1);
        // Holds the render thread inside its first frame. The render thread paints a JPanel, so the
        // painters are typed on Component.
        final DelegatePainter<Component> blocking = new DelegatePainter<Component>((g, c, w, h) -> {
            try {
                release.await();
            } catch (final InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        final ReflectionPainter<Component> painter = new ReflectionPainter<Component>(blocking, label);
        try {
            paint(painter, label, 8, 8);
            // Set after painting has started, while the render thread is still held.
            painter.setRenderingPaintmode(ReflectionPainter.RENDERING_PAINTMODE_ORIGINAL);

            // The fill is expected to be 8 wide and 4 high, half the painted height. Every pixel
            // should be the opaque colour 235, 235, 255.
            final BufferedImage fill = painter.getNextImage();

            assertFalse(painter.isFinished());
            assertEquals(8, fill.getWidth());
            assertEquals(4, fill.getHeight());
            for (int x = 0; x < 8; x++) {
                for (int y = 0; y < 4; y++) {
                    assertEquals(new Color(235, 235, 255).getRGB(), fill.getRGB(x, y));
                }
            }
        } finally {
            // Counted down in finally, so the render thread is let go even when an assertion
            // fails.
            release.countDown();
        }
    }

    @Test
    public void delegatePainterPaintsOnlyWhatItsPainterPaints() {
        final MattePainter<JLabel> red = new MattePainter<JLabel>(Color.RED);
        // The delegate paints red only into the left half, 10 / 2 = 5 columns.
        final DelegatePainter<JLabel> delegate = new DelegatePainter<JLabel>((g, c, w, h) -> red.paint(g, c, w / 2, h));

        final BufferedImage image = paint(delegate, label, 10, 10);

        // Column 2 lies in the red half. Column 8 lies outside it and must stay 0, so the delegate
        // adds nothing of its own.
        assertEquals(Color.RED.getRGB(), image.getRGB(2, 5));
        assertEquals(0, image.getRGB(8, 5));
    }

    @Test
    public void demoFrameBuildsItsSixPanels() {
        final ReflectionPainterDemo demo = new ReflectionPainterDemo();
        try {
            // The first child of the content pane is expected to be a panel holding six
            // components. The frame is disposed in finally even if the cast or the assertion
            // fails.
            assertEquals(6, ((JPanel) demo.getContentPane().getComponent(0)).getComponentCount());
        } finally {
            demo.dispose();
        }
    }
}
