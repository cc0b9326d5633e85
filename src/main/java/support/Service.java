/*
 * A marker type with no members; the loader test passes one anonymously.
 */
package support;

public interface Service {
}
