package lib.common.config;

/**
 * BuildSettings holds the build mode that the application sets at start.
 */
public class BuildSettings {

    /**
     * Null until something assigns it; one value for the whole process.
     */
    public static Mode mode;

    public enum Mode {
        release
    }
}
