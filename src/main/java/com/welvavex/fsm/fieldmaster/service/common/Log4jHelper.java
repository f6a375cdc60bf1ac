/*
 * Configures log4j on Android through one shared LogConfigurator and hands out named loggers.
 * Configure sets up a rolling file appender, and getLogger simply delegates to log4j.
 */
package com.welvavex.fsm.fieldmaster.service.common;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class Log4jHelper {
    private static final LogConfigurator _logConfigurator;
    static {
        _logConfigurator = new LogConfigurator();
    }

    /**
     * Each call reconfigures the same shared configurator, so a later call replaces the earlier
     * settings. lifetimeDays is passed through as the maximum number of backup files.
     */
    public static void Configure(String logFileName, String logPath, int lifetimeDays, long maxFileSizeMb)
    {
        // Set up a rolling file appender at INFO level.
        LogConfigurator logConfigurator = _logConfigurator;
        logConfigurator.setFileName(logFileName);
        logConfigurator.setFilePattern(logPath);
        logConfigurator.setMaxBackupSize(lifetimeDays);
        logConfigurator.setMaxFileSize(maxFileSizeMb);
        logConfigurator.setUseFileAppender(true);
        logConfigurator.setRootLevel(Level.INFO);
        logConfigurator.configure();
    }
    public static Logger getLogger(String loggerName)
    {
        return Logger.getLogger(loggerName);
    }

}
