/*
 * Defines the logging contract that AbstractLogger and the factory-made adapters implement. Each
 * level has an enabled check plus plain and Throwable-taking message methods, and only error also
 * accepts a single Object or an explicit array.
 */
package ww.logging;

public interface Logger {
    String getName();
    String getPrefix();

    boolean isTraceEnabled();

    void trace(String format, Object... args);

    void trace(String format, Throwable throwable, Object... args);

    boolean isDebugEnabled();

    void debug(String format, Object... args);

    void debug(String format, Throwable throwable, Object... args);

    boolean isInfoEnabled();

    void info(String format, Object... args);

    void info(String format, Throwable throwable, Object... args);

    boolean isWarnEnabled();

    void warn(String format, Object... args);

    void warn(String format, Throwable throwable, Object... args);

    boolean isErrorEnabled();

    /**
     * A String[] argument resolves to the array form below, not to this single-Object form.
     */
    void error(String format, Object arg);

    void error(String format, Object[] args);

    void error(String format, Throwable throwable);

    void error(String format, Throwable throwable, Object... args);
}
