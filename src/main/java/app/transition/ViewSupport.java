/*
 * Holds one shared ViewSupportImpl, through which Transition gets window ids.
 */
package app.transition;

public final class ViewSupport {
    public static final ViewSupportImpl impl = new ViewSupportImpl();
}
