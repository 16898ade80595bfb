package fr.quabemex.trophicnetwork.util.impl;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Set kept as a list: members are compared with equals and iterated in the
 * order they were added.
 * 
 * @param <E>
 *            the type of the members
 */
public class ListSet<E> extends AbstractSet<E> {
	/**
	 * The members, in insertion order.
	 */
	private final ArrayList<E> elements;

	/**
	 * Creates an empty set.
	 */
	public ListSet() {
		elements = new ArrayList<E>();
	}

	/**
	 * Creates an empty set.
	 * 
	 * @param initialCapacity
	 *            the number of members expected, only a hint
	 */
	public ListSet(int initialCapacity) {
		elements = new ArrayList<E>(initialCapacity);
	}

	@Override
	public boolean add(E e) {
		// The scan before adding keeps members unique. Each add therefore costs a pass over the
		// list.
		if (elements.contains(e)) {
			return false;
		}
		return elements.add(e);
	}

	@Override
	public boolean contains(Object o) {
		return elements.contains(o);
	}

	@Override
	public boolean remove(Object o) {
		// Only one equal member can be in the list, so removing the first one removes it from the
		// set.
		return elements.remove(o);
	}

	@Override
	public void clear() {
		elements.clear();
	}

	@Override
	public Iterator<E> iterator() {
		// The list's iterator, so removing through it removes from the set.
		return elements.iterator();
	}

	@Override
	public int size() {
		return elements.size();
	}
}
