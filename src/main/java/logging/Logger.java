/*
 * Keeps only the name it was constructed with.
 */
package logging;

/**
 * A named logger; SplitInstallInfoProvider holds one.
 */
public class Logger {
    private final String name;

    public Logger(String name) {
        this.name = name;
    }
}
