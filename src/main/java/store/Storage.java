/*
 * A marker type with no members, held by RuntimeComponent.
 */
package store;

public interface Storage {
}
