package net.obnofen.jakob.util.gui;

import javax.swing.JTextField;
import javax.swing.text.Document;

/**
 * Text field for entering an int: only text made of digits with an optional leading minus sign is
 * taken; letters typed or pasted into it are refused.
 */
public class IntegerTextField extends JTextField {

    public IntegerTextField() {
        super();
    }

    public IntegerTextField(String text) {
        super(text);
    }

    /**
     * Called by the JTextField constructors before the initial text is set, so that text is
     * checked too.
     */
    @Override
    protected Document createDefaultModel() {
        return new PatternDocument("-?\\d*");
    }

}
