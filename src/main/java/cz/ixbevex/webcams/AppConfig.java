package cz.ixbevex.webcams;

/**
 * Build switches. This build is not the Play Store one, so the app checks for updates itself.
 */
public final class AppConfig {
    public static final boolean PLAY_STORE_BUILD = false;

    private AppConfig() {
    }
}
