/*
 * Wraps any painter so it can be used where a ShapePainter is expected: each paint first runs the
 * ShapePainter over a rectangle covering the whole area, with no fill and style NONE by default,
 * and then hands the same graphics and size to the delegate.
 */
package net.obnofen.jakob.effect;

import java.awt.Graphics2D;
import java.awt.Rectangle;

import org.jdesktop.swingx.painter.AbstractAreaPainter;
import org.jdesktop.swingx.painter.Painter;
import org.jdesktop.swingx.painter.ShapePainter;

public class DelegatePainter<T> extends ShapePainter<T> {

    private final Painter<T> delegate;

    public DelegatePainter(final Painter<T> delegate) {
        this.delegate = delegate;
        // stroke nothing by default
        setFillPaint(null);
        setStyle(AbstractAreaPainter.Style.NONE);
    }

    @Override
    public void doPaint(final Graphics2D g, final T component, final int width, final int height) {
        setShape(new Rectangle(0, 0, width, height));
        super.doPaint(g, component, width, height);
        delegate.paint(g, component, width, height);
    }

}
