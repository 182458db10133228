package net.obnofen.jakob.util.gui;

import javax.swing.JTextField;

public class SingleTextDataEntry extends JTextField implements DataEntry {

    /**
     * Always returns the text as a String, whatever type was set.
     */
    public Object getValue() {
        return getText();
    }

    /**
     * Shows the value's toString. null throws NullPointerException.
     */
    public void setValue(Object value) {
        setText(value.toString());
    }

}
