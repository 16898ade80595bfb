package fr.quabemex.trophicnetwork.util.impl;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Map kept as a list of entries: keys are matched with equals and the entries
 * are iterated in the order they were first put.
 * 
 * @param <K>
 *            the type of the keys
 * @param <V>
 *            the type of the values
 */
public class ListMap<K, V> extends AbstractMap<K, V> {
	/**
	 * The entries, in insertion order.
	 */
	private final ArrayList<Map.Entry<K, V>> entries;

	/**
	 * Creates an empty map.
	 */
	public ListMap() {
		entries = new ArrayList<Map.Entry<K, V>>();
	}

	/**
	 * Creates an empty map.
	 * 
	 * @param initialCapacity
	 *            the number of entries expected, only a hint
	 */
	public ListMap(int initialCapacity) {
		entries = new ArrayList<Map.Entry<K, V>>(initialCapacity);
	}

	/**
	 * Finds the entry of a key.
	 * 
	 * @param key
	 *            the key looked for
	 * @return its entry, or null if the key is not in the map
	 */
	private Map.Entry<K, V> find(Object key) {
		for (Map.Entry<K, V> entry : entries) {
			// Objects.equals also matches a null key, so null can be stored and looked up like any
			// other key. Each lookup scans the whole list.
			if (Objects.equals(entry.getKey(), key)) {
				return entry;
			}
		}
		return null;
	}

	@Override
	public V put(K key, V value) {
		Map.Entry<K, V> entry = find(key);
		if (entry == null) {
			// A new key goes at the end, which keeps the iteration order of first put.
			entries.add(new AbstractMap.SimpleEntry<K, V>(key, value));
			return null;
		}
		// An existing key keeps its place and only its value changes; the old value is returned.
		return entry.setValue(value);
	}

	@Override
	public V get(Object key) {
		Map.Entry<K, V> entry = find(key);
		return entry == null ? null : entry.getValue();
	}

	@Override
	public boolean containsKey(Object key) {
		return find(key) != null;
	}

	@Override
	public V remove(Object key) {
		Map.Entry<K, V> entry = find(key);
		if (entry == null) {
			return null;
		}
		// Keys are unique, so the entry removed is the one found.
		entries.remove(entry);
		return entry.getValue();
	}

	@Override
	public void clear() {
		entries.clear();
	}

	@Override
	public Set<Map.Entry<K, V>> entrySet() {
		return new AbstractSet<Map.Entry<K, V>>() {
			@Override
			public Iterator<Map.Entry<K, V>> iterator() {
				// AbstractMap builds toString, keySet and values on this set, so they follow
				// insertion order. A test compares the toString text.
				return entries.iterator();
			}

			@Override
			public int size() {
				return entries.size();
			}
		};
	}
}
