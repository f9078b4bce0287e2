/*
 * Wraps the log4j logger of the given name, together with the prefix, in a Log4jAdapterLogger.
 */
package ww.logging.log4j;

import unnamed.Log4jAdapterLogger;

import ww.logging.Logger;
import ww.logging.LoggerFactory;

public class Log4jLoggerFactory extends LoggerFactory {
    @Override
    public Logger newInstance(String prefix, String name) {
        org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(name);
        return new Log4jAdapterLogger(prefix, logger);
    }
}
