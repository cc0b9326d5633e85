/*
 * A marker type with no members, held by RuntimeComponent.
 */
package runtime;

public interface RuntimeConfig {
}
