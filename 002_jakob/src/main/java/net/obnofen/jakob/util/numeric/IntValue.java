/*
 * Mutable int counter that starts at a given value and rises one step at a time.
 */
package net.obnofen.jakob.util.numeric;

public class IntValue {
	private int value = 0;
	
	public IntValue(int initialValue) {
		this.value = initialValue;
	}

	public void increment() {
		value += 1;
	}
	
	@Override
	public String toString() {
		return Integer.toString(value);
	}
}
