package app.transition;

/** The scene shown in a scene root, kept in its transition_current_scene tag. */
public final class Scene {
}
