/* Stand-in for the host platform: a logger ("{}" placeholders; a trailing Throwable is printed). */
package kd.bos.logging;

public interface Log {

    void debug(String message, Object... args);

    void info(String message, Object... args);

    void warn(String message, Object... args);

    void error(Throwable error);

    void error(String message, Object... args);

    boolean isDebugEnabled();

    boolean isInfoEnabled();
}
