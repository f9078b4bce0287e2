/*
 * Adapts an slf4j Logger to ww.logging's AbstractLogger, sending each level check and each
 * protected internal* hook straight to the slf4j method of the same level, with the message and
 * throwable unchanged. getName returns the slf4j logger's name, and the prefix is handed only to
 * AbstractLogger.
 */
package unnamed;

import org.slf4j.Logger;

import ww.logging.support.AbstractLogger;

/**
 * A ww.logging logger writing to an slf4j logger.
 */
public class Slf4jAdapterLogger extends AbstractLogger {
    /**
     * Every method dereferences it, so a null logger fails on first use.
     */
    private final Logger logger;

    public Slf4jAdapterLogger(String prefix, Logger logger) {
        super(prefix);
        this.logger = logger;
    }

    @Override
    public String getName() {
        return logger.getName();
    }

    @Override
    public boolean isTraceEnabled() {
        return logger.isTraceEnabled();
    }

    @Override
    public boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    @Override
    public boolean isInfoEnabled() {
        return logger.isInfoEnabled();
    }

    @Override
    public boolean isWarnEnabled() {
        // slf4j has a direct check for each of the five levels, so none of them needs a level
        // object.
        return logger.isWarnEnabled();
    }

    @Override
    public boolean isErrorEnabled() {
        return logger.isErrorEnabled();
    }

    @Override
    protected void internalTrace(String msg) {
        logger.trace(msg);
    }

    @Override
    protected void internalTrace(String msg, Throwable t) {
        // slf4j's trace(String, Throwable) prints the throwable as an exception rather than using
        // it as a format argument.
        logger.trace(msg, t);
    }

    @Override
    protected void internalDebug(String msg) {
        logger.debug(msg);
    }

    @Override
    protected void internalDebug(String msg, Throwable t) {
        logger.debug(msg, t);
    }

    @Override
    protected void internalInfo(String msg) {
        logger.info(msg);
    }

    @Override
    protected void internalInfo(String msg, Throwable t) {
        logger.info(msg, t);
    }

    @Override
    protected void internalWarn(String msg) {
        logger.warn(msg);
    }

    @Override
    protected void internalWarn(String msg, Throwable t) {
        logger.warn(msg, t);
    }

    @Override
    protected void internalError(String msg) {
        logger.error(msg);
    }

    @Override
    protected void internalError(String msg, Throwable t) {
        logger.error(msg, t);
    }
}
