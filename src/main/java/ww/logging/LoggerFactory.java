/*
 * Holds one process-wide factory to which the static getLogger calls delegate. The static block
 * chooses the Log4j factory when org.apache.log4j.Logger can be loaded and falls back to the
 * Android factory otherwise. setDefaultFactory may replace it later, but loggers already handed
 * out keep their original implementation.
 */
package ww.logging;

import ww.logging.adk.AdkLoggerFactory;
import ww.logging.log4j.Log4jLoggerFactory;

public abstract class LoggerFactory {
    /**
     * The field is volatile so that a factory set on one thread is seen by getLogger on others.
     */
    @SuppressWarnings("NullArgumentToVariableArgMethod")
    private static volatile LoggerFactory defaultFactory;

    static {
        if (defaultFactory == null) {
            try {
                // Catching Throwable also absorbs linkage errors raised while loading the class,
                // which leaves the Android fallback to apply.
                Class.forName("org.apache.log4j.Logger");
                defaultFactory = new Log4jLoggerFactory();
            } catch (Throwable ignore) {
            }
        }

        if (defaultFactory == null) {
            defaultFactory = new AdkLoggerFactory();
        }
    }

    public static void setDefaultFactory(LoggerFactory defaultFactory) {
        if (defaultFactory == null) {
            throw new NullPointerException("defaultFactory");
        } else {
            LoggerFactory.defaultFactory = defaultFactory;
        }
    }

    public static Logger getLogger(String prefix,String name) {
        return defaultFactory.newInstance(prefix,name);
    }

    public static Logger getLogger(String name) {
        return defaultFactory.newInstance(name);
    }

    /**
     * A null prefix is passed on to the concrete factory.
     */
    public Logger newInstance(String name) {
        return this.newInstance(null,name);
    }

    public abstract Logger newInstance(String prefix,String name);
}
