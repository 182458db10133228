package net.obnofen.jakob.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Uses an ArrayList to implement a special kind of unique FIFO queue.
 * Actually you can add more objects to it than it can hold but then the top
 * most (first) object will get lost. Also no object can be in the queue more than once.
 * It is also possible to get an iterator over the contents of the queue.
 */
public class UniqueFifoQueue
{
	private List data = new ArrayList();
	private int size = 0;
	
	public UniqueFifoQueue(int size)
	{
		this.size = size;
	}
	
	public void addToFront(Object o)
	{
		// A duplicate, by equals, is ignored rather than moved, so its place in the queue is
		// unchanged.
		if(data.contains(o))
			return;
		
		data.add(o);
		
		// Evicts the oldest entry at index 0. With size 2, adding a, b, c leaves b, c. With size
		// 0, every add is removed at once.
		if(data.size() > size)
			data.remove(data.get(0));
	}
	
	public Object getFromBack()
	{
		// Does not remove the entry. Throws IndexOutOfBoundsException when the queue is empty.
		return data.get(0);
	}
	
	public Iterator iterator()
	{
		return data.iterator();
	}
	
	public int size()
	{
		return data.size();
	}
}
