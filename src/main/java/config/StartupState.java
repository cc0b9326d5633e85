package config;

/** How the app was started; read by SplashActivity before it picks a branch. */
public final class StartupState {
    public static int value;
}
