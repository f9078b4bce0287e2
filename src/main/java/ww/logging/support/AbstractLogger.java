/*
 * Base for loggers that implements every message method of Logger as a gate followed by a format
 * step. Each method checks the matching isXEnabled, formats message and arguments with
 * JCString.format only when the level is on, and hands the finished string to one of the protected
 * internal methods. Subclasses supply the level checks and the ten internal sinks. The extra error
 * overloads reduce to the array and varargs forms.
 */
package ww.logging.support;

import ww.jcommon.datatype.JCString;
import ww.logging.Logger;

public abstract class AbstractLogger implements Logger {
    /**
     * Kept only for getPrefix. It may be null, since LoggerFactory.newInstance(name) passes null.
     */
    private final String prefix;

    public AbstractLogger(String prefix) {
        this.prefix = prefix;
    }

    public String getPrefix() {
        return this.prefix;
    }

    @Override
    public void trace(String msg, Object... args) {
        // The level check comes before formatting, so a disabled level costs no string building.
        if (isTraceEnabled()) {
            String formattedMsg = JCString.format(msg, args);
            internalTrace(formattedMsg);
        }
    }

    @Override
    public void trace(String msg, Throwable throwable, Object... args) {
        // The throwable is not used by the formatter; it goes to the sink alongside the formatted
        // text.
        if (isTraceEnabled()) {
            String formattedMsg = JCString.format(msg, args);
            internalTrace(formattedMsg, throwable);
        }
    }

    @Override
    public void debug(String msg, Object... args) {
        if (isDebugEnabled()) {
            String formattedMsg = JCString.format(msg, args);
            internalDebug(formattedMsg);
        }
    }

    @Override
    public void debug(String msg, Throwable throwable, Object... args) {
        if (isDebugEnabled()) {
            String formattedMsg = JCString.format(msg, args);
            internalDebug(formattedMsg, throwable);
        }
    }

    @Override
    public void info(String msg, Object... args) {
        if (isInfoEnabled()) {
            String formattedMsg = JCString.format(msg, args);
            internalInfo(formattedMsg);
        }
    }

    @Override
    public void info(String msg, Throwable throwable, Object... args) {
        if (isInfoEnabled()) {
            String formattedMsg = JCString.format(msg, args);
            internalInfo(formattedMsg, throwable);
        }
    }

    @Override
    public void warn(String msg, Object... args) {
        if (isWarnEnabled()) {
            String formattedMsg = JCString.format(msg, args);
            internalWarn(formattedMsg);
        }
    }

    @Override
    public void warn(String msg, Throwable throwable, Object... args) {
        if (isWarnEnabled()) {
            String formattedMsg = JCString.format(msg, args);
            internalWarn(formattedMsg, throwable);
        }
    }

    @Override
    public void error(String msg, Object[] args) {
        if (isErrorEnabled()) {
            String formattedMsg = JCString.format(msg, args);
            internalError(formattedMsg);
        }
    }

    @Override
    public void error(String msg, Object arg) {
        // new Object[]{arg} resolves to the Object[] overload, not back to this one, so there is
        // no recursion. A null arg becomes a one-element array holding null.
        error(msg, new Object[]{arg});
    }

    @Override
    public void error(String msg, Throwable throwable, Object... args) {
        if (isErrorEnabled()) {
            String formattedMsg = JCString.format(msg, args);
            internalError(formattedMsg, throwable);
        }
    }

    @Override
    public void error(String msg, Throwable throwable) {
        // The empty string becomes the only formatting argument, and the call resolves to the
        // varargs Throwable overload above.
        error(msg, throwable, "");
    }

    /**
     * Each internal method receives text that is already formatted and is called only when its
     * level is enabled.
     */
    protected abstract void internalTrace(String msg);

    protected abstract void internalTrace(String msg, Throwable t);

    protected abstract void internalDebug(String msg);

    protected abstract void internalDebug(String msg, Throwable t);

    protected abstract void internalInfo(String msg);

    protected abstract void internalInfo(String msg, Throwable t);

    protected abstract void internalWarn(String msg);

    protected abstract void internalWarn(String msg, Throwable t);

    protected abstract void internalError(String msg);

    protected abstract void internalError(String msg, Throwable t);
}
