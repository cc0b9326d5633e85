package collection;

import android.util.LongSparseArray;

/** Views keyed by list item id. */
public final class LongKeyArray<E> extends LongSparseArray<E> {
}
