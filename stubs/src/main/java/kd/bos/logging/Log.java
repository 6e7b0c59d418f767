/*
 * Stand-in for the host platform's log: writes through java.util.logging, with {} in a message
 * replaced by the arguments in turn.
 */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

public class Log {

    private final Logger logger;

    Log(String name) {
        this.logger = Logger.getLogger(name);
    }

    public void info(String format, Object... args) {
        logger.info(() -> {
            String message = format;
            for (Object arg : args) {
                message = message.replaceFirst("\\{}", Matcher.quoteReplacement(String.valueOf(arg)));
            }
            return message;
        });
    }

    public void warn(String message, Throwable e) {
        logger.log(Level.WARNING, message, e);
    }

    public void error(String message, Throwable e) {
        logger.log(Level.SEVERE, message, e);
    }
}
