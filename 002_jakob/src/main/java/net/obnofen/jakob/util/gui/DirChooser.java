package net.obnofen.jakob.util.gui;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * This is a simple implementation of JFileChooser, that ensures, that only
 * directories can be chosen.
 * 
 */
public class DirChooser extends BugfixFileChooser {
    /**
     * Limits selection to directories. The Windows UI fallback of the parent class still applies.
     */
    public DirChooser() {
        super();
        this.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    }

    public DirChooser(File f) {
        super(f);
        this.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    }

}
