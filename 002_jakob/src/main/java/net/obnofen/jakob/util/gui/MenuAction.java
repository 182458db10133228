package net.obnofen.jakob.util.gui;

import java.awt.event.ActionListener;
import java.awt.event.InputEvent;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Extension of a menu item that sets a tooltip and an accelerator key for the
 * menu item.
 * 
 */
public class MenuAction extends JMenuItem {

    private String type = "";

    /**
     * Creates this kind of menu item.
     * 
     * @param actionID internal ID of the action to be executed when this item gets
     *            activated
     * @param actionTitle title of the menu item
     * @param key shortcut key for this action
     * @param tooltip tooltip text for the item
     * @param aListener action listener to be invoked, actionID is used as the
     *            action command
     */
    public MenuAction(String actionID, String actionTitle, String key, String tooltip, ActionListener aListener) {
        super();
        setText(actionTitle);
        type = actionID;
        setToolTipText(tooltip);
        // An empty key sets no accelerator. A null key throws NullPointerException.
        if (!key.equals("")) {
            // A key such as "Ctrl+S" uses the CTRL modifier, or ALT if it starts with "Alt". Only
            // the first character after "+" is used, and nothing after "+" throws.
            if ((key.indexOf("+") > 0) && (key.length() > 1)) {
                int mask = InputEvent.CTRL_MASK;
                if (key.indexOf("Alt") == 0) {
                    mask = InputEvent.ALT_MASK;
                }
                char c = key.substring(key.indexOf("+") + 1).charAt(0);
                setAccelerator(KeyStroke.getKeyStroke(c, mask));
            }
            else {
                // KeyStroke.getKeyStroke(String) returns null for text it cannot parse, which
                // leaves no accelerator.
                setAccelerator(KeyStroke.getKeyStroke(key));
            }
        }
        // Using actionID as the command lets one shared listener tell the items apart.
        setActionCommand(actionID);
        addActionListener(aListener);
    }
}
