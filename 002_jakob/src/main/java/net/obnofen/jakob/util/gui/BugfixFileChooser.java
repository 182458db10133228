package net.obnofen.jakob.util.gui;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalFileChooserUI;

/**
 * File chooser that falls back to the Metal file chooser UI if installing the
 * Windows file chooser UI fails with a NullPointerException.
 * 
 */
public class BugfixFileChooser extends JFileChooser {

    public BugfixFileChooser(File f) {
        super(f);
    }

    public BugfixFileChooser() {
        super();
    }

    /**
     * Only a NullPointerException from the Windows chooser UI is absorbed and replaced by the
     * Metal UI. Any other one is rethrown.
     */
    @Override
    protected void setUI(ComponentUI newUI) {
        try {
            super.setUI(newUI);
        }
        catch (NullPointerException e) {
            if (!newUI.getClass().getName().equals("com.sun.java.swing.plaf.windows.WindowsFileChooserUI")) {
                throw e;
            }
            try {
                // Clears the UI that failed to install. If that fails too, the field is reset
                // directly so the Metal UI can be set.
                super.setUI(null);
            }
            catch (NullPointerException ee) {
                ui = null;
            }
            super.setUI(new MetalFileChooserUI(this));
        }
    }

}
