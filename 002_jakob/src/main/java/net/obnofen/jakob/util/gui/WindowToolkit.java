package net.obnofen.jakob.util.gui;

import java.awt.Frame;
import java.awt.Window;

/**
 * Static helpers to find and place windows.
 */
public class WindowToolkit {

    /**
     * Returns the application's frame that is active now, or null when none is.
     */
    public static Frame findActiveFrame() {
        Frame[] frames = Frame.getFrames();
        for (int i = 0; i < frames.length; i++) {
            if (frames[i].isActive()) {
                return frames[i];
            }
        }
        return null;
    }

    public static void centerOnScreen(Window window) {
        window.setLocationRelativeTo(null);
    }

    /**
     * Places the window's centre over the owner's centre.
     */
    public static void centerOnWindow(Window window, Window owner) {
        int posx = owner.getX() + owner.getWidth() / 2 - window.getWidth() / 2;
        int posy = owner.getY() + owner.getHeight() / 2 - window.getHeight() / 2;
        window.setLocation(posx, posy);
    }

}
