package net.obnofen.jakob.util.gui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document of the number text fields: an insertion, typed or pasted, is refused as a whole when the
 * text it would leave does not match the pattern.
 */
class PatternDocument extends PlainDocument {

    private final String pattern;

    PatternDocument(String pattern) {
        this.pattern = pattern;
    }

    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        String text = getText(0, getLength());
        if (str != null && (text.substring(0, offs) + str + text.substring(offs)).matches(pattern)) {
            super.insertString(offs, str, a);
        }
    }

}
