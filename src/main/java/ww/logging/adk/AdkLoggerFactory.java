/*
 * Builds a fresh AdkESLogger for each request; this is the fallback default.
 */
package ww.logging.adk;

import ww.logging.Logger;
import ww.logging.LoggerFactory;

public class AdkLoggerFactory extends LoggerFactory {
    @Override
    public Logger newInstance(String prefix, String name) {
        return new AdkESLogger(prefix,name);
    }
}
