package com.sap.tc.logging;

/**
 * Stand-in for com.sap.tc.logging.Category of the original runtime, which no registry serves: a
 * log category such as "System/XSRF_lib", written to the java.util.logging Logger
 * "System.XSRF_lib" (the root category to the root logger) with the location as source.
 */
public class Category extends LogController
{
    private static final Category ROOT = new Category("");

    private Category(String name)
    {
        super(name);
    }

    public static Category getRoot()
    {
        return ROOT;
    }

    public static Category getCategory(Category parent, String name)
    {
        String path = name.replace('/', '.');
        return new Category(parent.logger.getName().length() == 0 ? path : parent.logger.getName() + "." + path);
    }

    public LogRecord log(int severity, Location location, String message)
    {
        return write(severity, location.logger.getName(), message);
    }
}
