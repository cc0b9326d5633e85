/*
 * Empty text skips the loop and counts as blank; the first character that is not white space
 * returns false at once.
 */
package text;

public final class StringChecks {
    /** True when the text is empty or only white space. */
    public static boolean isBlank(CharSequence text) {
        for (int i = 0; i < text.length(); ++i) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
