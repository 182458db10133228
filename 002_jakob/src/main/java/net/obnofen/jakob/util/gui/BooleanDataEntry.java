/*
 * Check box entry field holding a Boolean; setValue accepts only a Boolean, anything else fails
 * its cast.
 */
package net.obnofen.jakob.util.gui;

import javax.swing.JCheckBox;

public class BooleanDataEntry extends JCheckBox implements DataEntry {

    public Object getValue() {
        return new Boolean(isSelected());
    }

    public void setValue(Object value) {
        setSelected(((Boolean) value).booleanValue());
    }

}
