/*
 * Base for Swing actions that carry an accelerator and a tooltip text from construction,
 * optionally with an icon; subclasses supply actionPerformed, which AbstractAction leaves
 * abstract.
 */
package net.obnofen.jakob.util.gui;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.KeyStroke;

public abstract class ActionWithAccelerator extends AbstractAction {

    public ActionWithAccelerator(String name, KeyStroke accelerator, String shortDescription) {
        super(name);
        this.putValue(ACCELERATOR_KEY, accelerator);
        this.putValue(SHORT_DESCRIPTION, shortDescription);
    }

    public ActionWithAccelerator(String name, KeyStroke accelerator, String shortDescription, Icon icon) {
        super(name, icon);
        this.putValue(ACCELERATOR_KEY, accelerator);
        this.putValue(SHORT_DESCRIPTION, shortDescription);
    }

}
