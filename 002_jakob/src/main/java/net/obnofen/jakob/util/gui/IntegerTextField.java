package net.obnofen.jakob.util.gui;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Text field for entering an int: only text made of digits with an optional leading minus sign is
 * taken. An insertion, typed or pasted, that would leave other text is refused as a whole.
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
        return new PlainDocument() {
            @Override
            public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
                String text = getText(0, getLength());
                if (str != null && (text.substring(0, offs) + str + text.substring(offs)).matches("-?\\d*")) {
                    super.insertString(offs, str, a);
                }
            }
        };
    }

}
