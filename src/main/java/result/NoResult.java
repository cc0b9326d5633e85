/*
 * The private constructor leaves INSTANCE as the only object.
 */
package result;

/** What a callback returns when it has no result. */
public final class NoResult {
    public static final NoResult INSTANCE = new NoResult();

    private NoResult() {
    }
}
