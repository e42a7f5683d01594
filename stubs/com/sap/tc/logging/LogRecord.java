package com.sap.tc.logging;

import java.util.logging.Level;

/**
 * Stand-in for com.sap.tc.logging.LogRecord of the original runtime, which no registry serves:
 * the java.util.logging record that a Location or Category wrote.
 */
public class LogRecord extends java.util.logging.LogRecord
{
    public LogRecord(Level level, String message)
    {
        super(level, message);
    }
}
