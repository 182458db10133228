/*
 * Contract for entry fields that show and return one value as Object.
 */
package net.obnofen.jakob.util.gui;

public interface DataEntry {

    public void setValue(Object value);

    public Object getValue();

}
