package app.transition;

/** The window that a running animator's view belongs to. */
public interface WindowIdHolder {
}
