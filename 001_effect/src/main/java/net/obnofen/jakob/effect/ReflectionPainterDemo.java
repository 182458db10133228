/*
 * Opens a frame with a two-by-three grid of reflection examples. Each cell is a JXLabel whose
 * foreground painter is a ReflectionPainter around an image, text or shape painter. The label sits
 * in a ProgressPanel, which shows a description above it and rendering progress below it, fed by
 * the painter as its listener. In cells that don't fill their own bands, a background image sits
 * behind the label, and in some of them a second ReflectionPainter animates it.
 */
package net.obnofen.jakob.effect;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.GridLayout;
import java.awt.Shape;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;

import org.jdesktop.swingx.JXLabel;
import org.jdesktop.swingx.geom.Morphing2D;
import org.jdesktop.swingx.geom.Star2D;
import org.jdesktop.swingx.painter.AbstractAreaPainter;
import org.jdesktop.swingx.painter.AbstractPainter;
import org.jdesktop.swingx.painter.CompoundPainter;
import org.jdesktop.swingx.painter.ImagePainter;
import org.jdesktop.swingx.painter.ShapePainter;
import org.jdesktop.swingx.painter.TextPainter;

public class ReflectionPainterDemo extends JFrame {
    public static void main(final String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    // If the system look and feel cannot be set, the failure is ignored and the
                    // default one stays.
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                } catch (final Exception e) {
                }
                new ReflectionPainterDemo().setVisible(true);
            }
        });
    }

    public ReflectionPainterDemo() {
        super(ReflectionPainterDemo.class.getSimpleName());
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        final JPanel mainPanel = new JPanel();
        setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);
        mainPanel.setLayout(new GridLayout(2, 3, 10, 10));
        // Arguments are fillBackground, animateBackground, textOnly, shapeOnly and rippleSize;
        // examples 3 and 4 differ only in ripple size, 15 against 5.
        final JComponent example1 = buildPaintedComponent(true, false, false, false, 15,
                "Example1 uses an ImagePainter to paint a transparent text image with the background filled by the reflection painter");
        mainPanel.add(example1);
        // with background image
        final JComponent example2 = buildPaintedComponent(false, false, false, false, 15,
                "Example2 uses an ImagePainter to paint a transparent text image with the background consisting of a background image");
        mainPanel.add(example2);
        // with background image plus painted reflection
        final JComponent example3 = buildPaintedComponent(false, true, false, false, 15,
                "Example3 uses an ImagePainter to paint a transparent text image with the background image also painted by a reflection painter");
        mainPanel.add(example3);
        final JComponent example4 = buildPaintedComponent(false, true, false, false, 5,
                "Example4 uses an ImagePainter to paint a transparent text image with the background consisting of background image also painted by a reflection painter, but with stronger ripples on the text image");
        mainPanel.add(example4);
        final JComponent example5 = buildPaintedComponent(true, false, true, false, 15,
                "Example5 uses a TextPainter to paint a text with gradient paint with the background filled by the reflection painter.\n"
                        + "The fact that the text is not aligned with the mirror axis is due to the fact that the TextPainter class uses metrics.getAscent() to "
                        + "determine the String's height instead of metrics.getStringBounds(). Maybe this is a bug...?");
        mainPanel.add(example5);
        final JComponent example6 = buildPaintedComponent(true, false, false, true, 15,
                "Example6 uses a ShapePainter to paint two shapes with gradient paint with the background filled by the reflection painter");
        mainPanel.add(example6);
        pack();
    }

    /**
     * Frames a painted component with its description above and a status line below; the status is
     * updated through the listener methods from the painter's render thread.
     */
    private class ProgressPanel extends JPanel implements ReflectionPainter.RenderingProgressListener {

        private int count = 0;

        private final JLabel statusLabel = new JLabel();

        private int nsteps = 0;

        ProgressPanel(final Component c, final String description) {
            setBorder(new LineBorder(Color.black, 2));
            setLayout(new BorderLayout());
            final JXLabel descriptionLabel = new JXLabel(description);
            // disable antialiasing of the description text
            ((AbstractPainter<JLabel>) descriptionLabel.getForegroundPainter()).setAntialiasing(false);
            descriptionLabel.setBorder(new LineBorder(descriptionLabel.getBackground(), 2));
            descriptionLabel.setLineWrap(true);
            // Sized to the component's width and five times the label's own one-line height,
            // leaving room for the wrapped text.
            descriptionLabel.setPreferredSize(new Dimension(c.getPreferredSize().width, descriptionLabel.getPreferredSize().height * 5));
            add(descriptionLabel, BorderLayout.NORTH);
            add(c, BorderLayout.CENTER);
            add(statusLabel, BorderLayout.SOUTH);
            statusLabel.setText("Rendering... 0%");
        }

        @Override
        public void done() {
            statusLabel.setText("playing animation");
        }

        @Override
        public void setNumberOfSteps(final int nsteps) {
            this.nsteps = nsteps;
        }

        @Override
        public void step() {
            count++;
            // Percent is integer maths, e.g. 135 of 270 gives 50. It relies on setNumberOfSteps
            // having been called first, as ReflectionPainter does, since nsteps 0 would divide by
            // zero.
            statusLabel.setText("Rendering..." + (100 * count / nsteps) + "%");
        }
    }

    /**
     * With fillBackground the reflection painter fills its own bands. Otherwise a background image
     * shows through, and it is also reflected when animateBackground is set. textOnly and
     * shapeOnly pick the foreground; otherwise the image is used.
     */
    private JComponent buildPaintedComponent(final boolean fillBackground, final boolean animateBackground,
            final boolean textOnly, final boolean shapeOnly, final int rippleSize, final String description) {
        final JXLabel demoLabel = new JXLabel();
        try {
            final ReflectionPainter<JLabel> foregroundPainter;
            // The image is read in every case, because its width sets the gradient's end and its
            // size sets the label's preferred size.
            final BufferedImage img = ImageIO.read(ReflectionPainterDemo.class
                    .getResource("/net/obnofen/jakob/effect/animation.png"));

            final GradientPaint blackBlueGradientPaint = new GradientPaint(new Point2D.Float(0, 0), Color.black,
                    new Point2D.Float(img.getWidth(), 0), Color.BLUE);

            if (textOnly) {
                final String text = "Label with text";
                final Font font = new Font("Arial Black", Font.BOLD, 20);
                final TextPainter textPainter = new TextPainter(text, font);
                foregroundPainter = new ReflectionPainter<JLabel>(textPainter, demoLabel);
                textPainter.setFillPaint(blackBlueGradientPaint);
            } else if (shapeOnly) {
                // A star half morphed into an ellipse, morphed 0.6 further toward a cubic curve
                // and filled with the gradient, plus an interpolated path drawn as a 5-wide
                // blue-to-red outline.
                final Shape curve = new CubicCurve2D.Float(0, 0, 235, 50, -200, 70, 10, 90);
                final Star2D star = new Star2D(0, 0, 20, 35, 35);
                final Shape ellipse = new Ellipse2D.Float(0, 0, 200, 80);
                final Morphing2D morph1 = new Morphing2D(star, ellipse);
                morph1.setMorphing(0.5);
                final Morphing2D morph2 = new Morphing2D(morph1, curve);
                morph2.setMorphing(0.6);
                final ShapePainter shapePainter = new ShapePainter(morph2);
                shapePainter.setFillPaint(blackBlueGradientPaint);
                final GeneralPath path = interpolate(0, 0, 15, 60, 60, 40, 90, 50, 120, 20, 150, 75, 200, 30);
                final ShapePainter pathPainter = new ShapePainter(path);
                pathPainter.setStyle(AbstractAreaPainter.Style.OUTLINE);
                final GradientPaint blueRedGradientPaint = new GradientPaint(new Point2D.Float(0, 0), Color.blue,
                        new Point2D.Float(path.getBounds().width, 0), Color.red);
                pathPainter.setBorderPaint(blueRedGradientPaint);
                pathPainter.setBorderWidth(5);
                final CompoundPainter compoundPainter = new CompoundPainter(shapePainter, pathPainter);

                // DelegatePainter wraps the compound painter so it can be passed where the
                // constructor takes an AbstractAreaPainter.
                foregroundPainter = new ReflectionPainter<JLabel>(new DelegatePainter<JLabel>(compoundPainter), demoLabel);
                foregroundPainter.setAlignToXAxis(true);
            } else {
                foregroundPainter = new ReflectionPainter<JLabel>(new ImagePainter<JLabel>(img), demoLabel);
            }
            // Twice the image height: one half for the original and one for the reflection, at the
            // default line location of 0.5.
            demoLabel.setPreferredSize(new Dimension(img.getWidth(), img.getHeight() * 2));


            final ProgressPanel panel = new ProgressPanel(demoLabel, description);
            foregroundPainter.setFadeIn(true);
            foregroundPainter.setFillBackground(fillBackground);
            foregroundPainter.setAlpha(0.5f);
            foregroundPainter.setRippleSize(rippleSize);
            // ORIGINAL mode shows only the top band while rendering, with the bottom band getting
            // the plain placeholder or nothing; both bands appear once rendering ends.
            foregroundPainter.setRenderingPaintmode(ReflectionPainter.RENDERING_PAINTMODE_ORIGINAL);
            demoLabel.setForegroundPainter(foregroundPainter);
            // The listener must be in place before the first paint, which is when rendering begins
            // and the step count is reported.
            foregroundPainter.setProgressListener(panel);

            if (!fillBackground) {
                // we need a background image for this
                if (animateBackground) {
                    final BufferedImage backgroundImg = ImageIO
                            .read(ReflectionPainterDemo.class
                                    .getResource("/net/obnofen/jakob/effect/Haus_der_Kulturen_der_Welt_Nachtaufnahme_half.jpg"));
                    // reflect the background image as well, without fade in
                    final ReflectionPainter<JLabel> waterReflectionPainterBackground = new ReflectionPainter<JLabel>(
                            new ImagePainter<JLabel>(backgroundImg), demoLabel);
                    // The background reflection starts in the loop phase and keeps mode NOTHING,
                    // so neither of its bands shows until its own rendering has finished.
                    waterReflectionPainterBackground.setFadeIn(false);
                    waterReflectionPainterBackground.setFillBackground(false);
                    waterReflectionPainterBackground.setAlpha(0.8f);
                    // Both painters use demoLabel as owner, so the timers of both repaint the same
                    // label.
                    demoLabel.setBackgroundPainter(waterReflectionPainterBackground);
                    demoLabel.setPreferredSize(new Dimension(backgroundImg.getWidth(), backgroundImg.getHeight() * 2));
                } else {
                    final BufferedImage backgroundImg = ImageIO.read(ReflectionPainterDemo.class
                            .getResource("/net/obnofen/jakob/effect/Haus_der_Kulturen_der_Welt_Nachtaufnahme.jpg"));
                    final ImagePainter<JLabel> backgroundPainter = new ImagePainter<JLabel>(backgroundImg);
                    demoLabel.setBackgroundPainter(backgroundPainter);
                    // Unreflected background: the label takes the image's own size.
                    demoLabel.setPreferredSize(new Dimension(backgroundImg.getWidth(), backgroundImg.getHeight()));
                }
            }
            return panel;
        } catch (final IOException e) {
            // An IOException from any image read becomes unchecked.
            throw new RuntimeException(e);
        }
    }

    private GeneralPath interpolate(final float... points) {
        final GeneralPath path = new GeneralPath(GeneralPath.WIND_NON_ZERO);
        // initial
        path.moveTo(points[0], points[1]);
        // Each pass uses three consecutive points, and i < length - 5 keeps points[i + 5] in
        // range. The 14 values given here (7 points) yield 5 curves, for i = 0 to 8; fewer than
        // six values give only the moveTo.
        for (int i = 0; i < points.length - 5; i = i + 2) {
            // current point
            final float currentX = points[i + 0];
            final float currentY = points[i + 1];
            // border left
            final float nextX = points[i + 2];
            final float nextY = points[i + 3];
            final float midx = (nextX + currentX) / 2;
            final float midy = (nextY + currentY) / 2;
            // The first control point lies three quarters of the way toward the next point; for
            // (0,0), (15,60), (60,40) it is (11.25, 45).
            final float x1 = (midx + nextX) / 2;
            final float y1 = (midy + nextY) / 2;
            // border left
            final float nextX2 = points[i + 4];
            final float nextY2 = points[i + 5];
            final float midx2 = (nextX2 + currentX) / 2;
            final float midy2 = (nextY2 + currentY) / 2;
            // figure middle
            final float bezierPointX = (currentX + midx2) / 2;
            // The second control point lies a quarter of the way toward the point after next; with
            // the same points it is (15, 10), and the curve ends at (30, 20).
            final float bezierPointY = (currentY + midy2) / 2;
            // Each curve ends at the midpoint of the current point and the point after next, where
            // the following curve begins; the path therefore ends at (160, 25), the midpoint of
            // (120, 20) and (200, 30), not at the last point.
            path.curveTo(x1, y1, bezierPointX, bezierPointY, midx2, midy2);
        }
        return path;
    }

}
