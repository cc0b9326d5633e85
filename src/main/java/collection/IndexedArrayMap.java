/*
 * The concrete IndexedMap; the copy constructor fills new lists, so later changes to either map
 * leave the other's lists alone.
 */
package collection;

public final class IndexedArrayMap<K, V> extends IndexedMap<K, V> {
    public IndexedArrayMap() {
    }

    public IndexedArrayMap(IndexedArrayMap<K, V> map) {
        this.keys.addAll(map.keys);
        this.values.addAll(map.values);
        this.count = map.count;
    }
}
