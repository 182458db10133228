package net.obnofen.jakob.util.gui;

import javax.swing.JTextField;
import javax.swing.text.Document;

/**
 * Text field for entering a double: it takes the texts that "" + double gives, such as "2.5",
 * "-0.5", "1.0E10", "Infinity" and "NaN", and the parts of a number typed on the way there, such as
 * "-" or "1.0E"; letters typed or pasted into it otherwise are refused.
 */
public class FloatingPointTextField extends JTextField {

    public FloatingPointTextField(String text) {
        super(text);
    }

    /**
     * Called by the JTextField constructor before the initial text is set, so that text is
     * checked too.
     */
    @Override
    protected Document createDefaultModel() {
        return new PatternDocument("-?(\\d*\\.?\\d*([eE]-?\\d*)?|Infinity)|NaN");
    }

}
