/*
 * Wraps a Logger obtained from LoggerFactory and names it after the class that constructed the
 * wrapper, found by walking the current thread's stack. Level checks and plain messages go
 * straight to the wrapped logger. The overloads taking a Throwable first append the exception's
 * text and stack trace to the format string, then pass both the longer message and the throwable
 * on.
 */
package ww.logging;

import ww.jcommon.datatype.JCString;

public final class LogWrapper {
    /**
     * Assigned only to "Unknown" when the stack walk throws; the constructor reads it before that
     * can happen.
     */
    private String className;
    private Logger logger;

    public LogWrapper() {
        // Frames come newest first, so the frames of LogWrapper.java sit just above the code that
        // called new LogWrapper().
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();

        if (JCString.isNullOrEmpty(this.className)) {
            // Name the logger after the class that created this wrapper
            String clazzName = "";
            try {
                // Each frame from LogWrapper.java overwrites clazzName with the class of the frame
                // just below it, so the last match wins. For example, frames [Thread, LogWrapper,
                // com.example.Game] give "com.example.Game". With no match the name stays "" and
                // the logger is created under the empty name. The continue has no effect.
                for (int i = 0; i < stackTraceElements.length; i++) {
                    if (stackTraceElements[i].getFileName().equals("LogWrapper.java")) {
                        if (i + 1 < stackTraceElements.length) {
                            clazzName = stackTraceElements[i + 1].getClassName();
                            continue;
                        }
                    }
                }
            } catch (Exception e) {
                // A frame without a file name makes equals throw. clazzName keeps whatever was
                // found before that, and the logger below is still created with it.
                this.className = "Unknown";
                System.out.println("get StackTraceElement error.");
            }
            logger = LoggerFactory.getLogger(clazzName);
        } else {
            logger = LoggerFactory.getLogger(this.className);
        }
    }

    public boolean isTraceEnabled() {
        return logger.isTraceEnabled();
    }

    /**
     * Produces the throwable's toString, a marker line, then one CRLF-terminated line per stack
     * frame from stackTraceToString.
     */
    private String describeThrowable(Throwable throwable) {
        return throwable.toString() + "\r\n---StackTrace---\r\n" + this.stackTraceToString(throwable);
    }

    private String stackTraceToString(Throwable throwable) {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < throwable.getStackTrace().length; ++i) {
            builder.append(throwable.getStackTrace()[i].toString());
            builder.append("\r\n");
        }

        return builder.toString();
    }

    public boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    public boolean isInfoEnabled() {
        return logger.isInfoEnabled();
    }

    public boolean isWarnEnabled() {
        return logger.isWarnEnabled();
    }

    public boolean isErrorEnabled() {
        return logger.isErrorEnabled();
    }

    public void trace(String format, Object... args) {
        logger.trace(format, args);
    }

    /**
     * The throwable's description is concatenated onto the format string, so it goes through the
     * logger's formatting together with args. The throwable itself is also handed on as a separate
     * argument. Debug, info, warn and error below follow the same pattern.
     */
    public void trace(String format, Throwable throwable, Object... args) {
        String msg = format + ".innerError:" + this.describeThrowable(throwable);
        logger.trace(msg, throwable, args);
    }

    public void debug(String format, Object... args) {
        logger.debug(format, args);
    }

    public void debug(String format, Throwable throwable, Object... args) {
        String msg = format + ".innerError:" + this.describeThrowable(throwable);
        logger.debug(msg, throwable, args);
    }

    public void info(String format, Object... args) {
        logger.info(format, args);
    }

    /**
     * Calls toString on message, so a null message throws NullPointerException. A String first
     * argument picks the String overload instead.
     */
    public void info(Object message, Object... args) {
        logger.info(message.toString(), args);
    }

    public void info(String format, Throwable throwable, Object... args) {
        String msg = format + ".innerError:" + this.describeThrowable(throwable);
        logger.info(msg, throwable, args);
    }

    public void warn(String format, Object... args) {
        logger.warn(format, args);
    }

    public void warn(String format, Throwable throwable, Object... args) {
        String msg = format + ".innerError:" + this.describeThrowable(throwable);
        logger.warn(msg, throwable, args);
    }

    /**
     * A String[] fits both error(String, Object) and error(String, Object[]) in Logger. Java picks
     * the more specific Object[] overload, so the strings are passed as separate arguments.
     */
    public void error(String format, String... args) {
        logger.error(format, args);
    }

    /**
     * No args are passed, so the Logger's two-argument Throwable overload is used.
     */
    public void error(String format, Throwable throwable) {
        String msg = format + ".innerError:" + this.describeThrowable(throwable);
        logger.error(msg, throwable);
    }

    public void error(String format, Throwable throwable, Object... args) {
        String msg = format + ".innerError:" + this.describeThrowable(throwable);
        logger.error(msg, throwable, args);

    }
}
