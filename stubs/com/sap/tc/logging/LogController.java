package com.sap.tc.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for com.sap.tc.logging.LogController of the original runtime, which no registry serves.
 * Hands the records of a Location or Category on to a java.util.logging Logger of the same name,
 * mapping the severities 100 debug, 200 path, 300 info, 400 warning, 500 error and 600 fatal.
 */
public abstract class LogController
{
    protected final Logger logger;

    protected LogController(String name)
    {
        logger = Logger.getLogger(name);
    }

    /**
     * True when the logger writes debug records (severity 100).
     */
    public boolean beDebug()
    {
        return logger.isLoggable(toLevel(100));
    }

    static Level toLevel(int severity)
    {
        if (severity >= 500) return Level.SEVERE;
        if (severity >= 400) return Level.WARNING;
        if (severity >= 300) return Level.INFO;
        if (severity >= 200) return Level.FINE;
        return Level.FINER;
    }

    /**
     * @return the written record, or null when the logger's level drops it
     */
    protected LogRecord write(int severity, String source, String message)
    {
        Level level = toLevel(severity);
        if (!logger.isLoggable(level)) return null;
        LogRecord record = new LogRecord(level, message);
        record.setLoggerName(logger.getName());
        record.setSourceClassName(source);
        logger.log(record);
        return record;
    }
}
