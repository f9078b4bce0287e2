/*
 * Wraps SLF4J's logger for the name. The static default never picks this factory, so it applies
 * only through setDefaultFactory.
 */
package ww.logging.slf4j;

import unnamed.Slf4jAdapterLogger;

import ww.logging.Logger;
import ww.logging.LoggerFactory;

public class Slf4jLoggerFactory extends LoggerFactory {
    @Override
    public Logger newInstance(String prefix, String name) {
        return new Slf4jAdapterLogger(prefix, org.slf4j.LoggerFactory.getLogger(name));
    }
}
