/*
 * Sends log messages to Android's Log, using the logger's name as the tag. Every level reports
 * enabled, so AbstractLogger always formats and forwards. Trace and debug both go out through
 * Log.d, info through Log.i, warn through Log.w and error through Log.e. The throwable variants
 * pass the exception to Log along with the text.
 */
package ww.logging.adk;

import android.util.Log;

import ww.logging.support.AbstractLogger;

public class AdkESLogger extends AbstractLogger {
    private final String name;

    /**
     * The prefix is kept by AbstractLogger, while the name alone is used as the tag.
     */
    public AdkESLogger(String prefix,String name) {
        super(prefix);
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isTraceEnabled() {
        // Returning true here means no call is dropped before it reaches Log.
        return true;
    }

    @Override
    public boolean isDebugEnabled() {
        return true;
    }

    @Override
    public boolean isInfoEnabled() {
        return true;
    }

    @Override
    public boolean isWarnEnabled() {
        return true;
    }

    @Override
    public boolean isErrorEnabled() {
        return true;
    }

    @Override
    protected void internalTrace(String msg) {
        // Trace uses the same Log.d priority as debug, so the two cannot be told apart in the
        // output.
        Log.d(name, msg);
    }

    @Override
    protected void internalTrace(String msg, Throwable t) {
        Log.d(name, msg, t);
    }

    @Override
    protected void internalDebug(String msg) {
        Log.d(name, msg);
    }

    @Override
    protected void internalDebug(String msg, Throwable t) {
        Log.d(name, msg, t);
    }

    @Override
    protected void internalInfo(String msg) {
        Log.i(name, msg);
    }

    @Override
    protected void internalInfo(String msg, Throwable t) {
        Log.i(name, msg, t);
    }

    @Override
    protected void internalWarn(String msg) {
        Log.w(name, msg);
    }

    @Override
    protected void internalWarn(String msg, Throwable t) {
        Log.w(name, msg, t);
    }

    @Override
    protected void internalError(String msg) {
        Log.e(name, msg);
    }

    @Override
    protected void internalError(String msg, Throwable t) {
        Log.e(name, msg, t);
    }
}
