/*
 * Logs every exception that escapes a thread it is installed on.
 */
package de.syvalio.logger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs the exceptions that no one catches.
 */
public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final Logger logger = LoggerFactory.getLogger(UncaughtExceptionHandler.class);

    @Override
    public void uncaughtException(final Thread t, final Throwable e) {
        // SLF4J logs the throwable, passed last without a placeholder, with its stack trace.
        logger.error("uncaught exception in thread {}", t.getName(), e);
    }
}
