package net.obnofen.jakob.util.gui;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Text field for entering a double: it takes the texts that "" + double gives, such as "2.5",
 * "-0.5", "1.0E10", "Infinity" and "NaN", and the parts of a number typed on the way there, such as
 * "-" or "1.0E". An insertion, typed or pasted, that would leave other text is refused as a whole.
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
        return new PlainDocument() {
            @Override
            public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
                String text = getText(0, getLength());
                if (str != null && (text.substring(0, offs) + str + text.substring(offs))
                        .matches("-?(\\d*\\.?\\d*([eE]-?\\d*)?|Infinity)|NaN")) {
                    super.insertString(offs, str, a);
                }
            }
        };
    }

}
