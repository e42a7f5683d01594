package com.sap.tc.logging;

/**
 * Stand-in for com.sap.tc.logging.Location of the original runtime, which no registry serves: a
 * trace location, written to the java.util.logging Logger of the same name.
 */
public class Location extends LogController
{
    private Location(String name)
    {
        super(name);
    }

    public static Location getLocation(String name)
    {
        return new Location(name);
    }

    public LogRecord debugT(String message)
    {
        return write(100, logger.getName(), message);
    }

    public LogRecord pathT(String message)
    {
        return write(200, logger.getName(), message);
    }

    public LogRecord infoT(String message)
    {
        return write(300, logger.getName(), message);
    }

    public LogRecord warningT(String message)
    {
        return write(400, logger.getName(), message);
    }

    public LogRecord errorT(String message)
    {
        return write(500, logger.getName(), message);
    }

    public LogRecord fatalT(String message)
    {
        return write(600, logger.getName(), message);
    }
}
