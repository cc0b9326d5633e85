/*
 * Keeps keys and values in two parallel lists, so index i names one entry in both; every lookup
 * scans keys with indexOf, so keys match by equals and each call takes linear time.
 */
package collection;

import java.util.ArrayList;

/** A map whose entries are also reached by index, in insertion order. */
public class IndexedMap<K, V> {
    /**
     * Kept equal to the number of keys by put and removeAt.
     */
    public int count;
    final ArrayList<K> keys = new ArrayList<>();
    final ArrayList<V> values = new ArrayList<>();

    public final K keyAt(int index) {
        return this.keys.get(index);
    }

    public final V valueAt(int index) {
        return this.values.get(index);
    }

    public final V getOrDefault(Object key, V defaultValue) {
        int index = this.keys.indexOf(key);
        return index < 0 ? defaultValue : this.values.get(index);
    }

    /**
     * A known key keeps its index and returns the old value; a new key goes last and returns null.
     */
    public final V put(K key, V value) {
        int index = this.keys.indexOf(key);
        if (index >= 0) {
            return this.values.set(index, value);
        }
        this.keys.add(key);
        this.values.add(value);
        ++this.count;
        return null;
    }

    public final V remove(Object key) {
        int index = this.keys.indexOf(key);
        return index < 0 ? null : removeAt(index);
    }

    public final V removeAt(int index) {
        this.keys.remove(index);
        --this.count;
        return this.values.remove(index);
    }
}
