package com.sap.xsrf.log;

import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.LogController;
import com.sap.tc.logging.LogRecord;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 *
 * Helper class for the default logging.
 * To create a log entry:
 * <br>LogContext.trace(LogContext.INFO, "info message");
 */
public class LogContext
{
    public static final String MAIN_LOCATION = "com.sap.xsrf";
    public static final String CFG_LOCATION = "com.sap.xsrf.cfg";
    public static final String TOKEN_LOCATION = "com.sap.xsrf.token";
    public static final String PROTECTIONSERVICE_LOCATION = "com.sap.xsrf.protectionservice";
    public static final String CATEGORY_LOG_ROOT = "System/XSRF_lib";
    /**
     * Severities rise with the number. trace matches these exact values, so any other int falls to
     * its default branch.
     */
    public static final int FATAL = 600; // for logging Category layer
    public static final int ERROR = 500; // for logging Category layer

    public static final int WARNING = 400; // for logging Category layer

    public static final int INFO = 300; // for logging Category layer

    public static final int PATH = 200; // for monitoring Location layer; trace level

    public static final int DEBUG = 100; // for monitoring Location layer; debug level

    /**
     * ALL matches no case in trace. It takes the default branch, which writes only when debug is
     * on for the location.
     */
    public static final int ALL = 0;

    /**
     * The category is created at class load, under the root category, as "System/XSRF_lib".
     */
    public final static Category CATEGORY_XSRF_LIB = Category.getCategory(Category.getRoot(), CATEGORY_LOG_ROOT);
    /**
     * Locations are fetched eagerly. The null checks in getLocation fetch them again if a field is
     * ever null.
     */
    private static Location LOCATION_XSRF_LIB = Location.getLocation(MAIN_LOCATION);
    private static Location LOCATION_XSRF_LIB_CFG = Location.getLocation(CFG_LOCATION);
    private static Location LOCATION_XSRF_LIB_TOKEN = Location.getLocation(TOKEN_LOCATION);
    private static Location LOCATION_XSRF_LIB_PROTECTIONSERVICE = Location.getLocation(PROTECTIONSERVICE_LOCATION);

    /**
     * Codes accepted by getLocation(int). Any other code yields the main location "com.sap.xsrf".
     */
    public static final int MAIN_LOCATION_TYPE = 0;
    public static final int CFG_LOCATION_TYPE = 1;
    public static final int TOKEN_LOCATION_TYPE = 2;
    public static final int PROTECTIONSERVICE_LOCATION_TYPE = 3;
    public static Location getLocation()
    {
        if (LOCATION_XSRF_LIB == null)
        {
            LOCATION_XSRF_LIB = Location.getLocation(MAIN_LOCATION);
        }
        return LOCATION_XSRF_LIB;
    }

    /**
     * Maps a location code to its cached Location. Unknown codes fall back to the main location
     * rather than failing.
     */
    public static Location getLocation(int subLocationCode)
    {
        switch(subLocationCode)
        {
            case MAIN_LOCATION_TYPE:
                if (LOCATION_XSRF_LIB == null)
                {
                    LOCATION_XSRF_LIB = Location.getLocation(MAIN_LOCATION);
                }
                return LOCATION_XSRF_LIB;
            case CFG_LOCATION_TYPE:
                if (LOCATION_XSRF_LIB_CFG == null)
                {
                    LOCATION_XSRF_LIB_CFG = Location.getLocation(CFG_LOCATION);
                }
                return LOCATION_XSRF_LIB_CFG;
            case TOKEN_LOCATION_TYPE:
                if (LOCATION_XSRF_LIB_TOKEN == null)
                {
                    LOCATION_XSRF_LIB_TOKEN = Location.getLocation(TOKEN_LOCATION);
                }
                return LOCATION_XSRF_LIB_TOKEN;
            case PROTECTIONSERVICE_LOCATION_TYPE:
                if (LOCATION_XSRF_LIB_PROTECTIONSERVICE == null)
                {
                    LOCATION_XSRF_LIB_PROTECTIONSERVICE = Location.getLocation(PROTECTIONSERVICE_LOCATION);
                }
                return LOCATION_XSRF_LIB_PROTECTIONSERVICE;
            default:
                if (LOCATION_XSRF_LIB == null)
                {
                    LOCATION_XSRF_LIB = Location.getLocation(MAIN_LOCATION);
                }
                return LOCATION_XSRF_LIB;
        }
    }

    public static Category getCategory()
    {
        return CATEGORY_XSRF_LIB;
    }

    /**
     * Adds log into the monitoring and tracing facility of the log controller.
     * The facility then decides where the log should be written.
     * @param severity The severity is : PATH or DEBUG for monitoring Location layer.
     * and FATAL, ERROR, WARNING, INFO, ALL for Logging category layer
     * @param logMessage the message to be added into the log
     * @return the resulting LogRecord if logged successfully, null otherwise
     */
    public static LogRecord trace(int severity, String logMessage)
    {
        // Always traces to the main location; use the Location overload for cfg, token or
        // protection-service output.
        return LogContext.trace(severity, getLocation(), logMessage);
    }

    /**
     * Adds log into the monitoring and tracing facility of the log controller.
     * The facility then decides where the log should be written.
     * <br>
     * @param severity The severity is : PATH or DEBUG for monitoring Location layer.
     * and FATAL, ERROR, WARNING, INFO, ALL for Logging category layer
     * @param location Logging Location to be used. The constants are defined in the LogContext class.
     * @param logMessage the message to be added into the log
     * @return the resulting LogRecord if logged successfully, null otherwise
     */

    public static LogRecord trace(int severity, Location location, String logMessage)
    {
        // A null location means the main location, so callers may pass null safely here.
        if (location == null)
        {
            location = getLocation();
        }
        LogRecord record = null;
        switch (severity)
        {
            case DEBUG:
                record = location.debugT(logMessage);
                break;
            case PATH:
                record = location.pathT(logMessage);
                break;
            case INFO:
                record = location.infoT(logMessage);
                break;
            case WARNING:
                record = location.warningT(logMessage);
                break;
            case ERROR:
                record = location.errorT(logMessage);
                break;
            case FATAL:
                record = location.fatalT(logMessage);
                break;
            default:
                // Any other severity, including ALL, writes a debug record only when beDebug() is
                // true for this location. Otherwise the method returns null.
                if (((LogController) location).beDebug())
                    record = location.debugT(logMessage);
                break;
        }
        return record;
    }

    /**
     * Adds log into the monitoring and tracing facility of the log controller.
     * The facility then decides where the log should be written.
     * @param severity The severity is : PATH or DEBUG for monitoring Location layer.
     * and FATAL, ERROR, WARNING, INFO, ALL for Logging category layer
     * @param logMessage the message to be added into the log
     * @param messageID  the message id prepended to the log message
     * @return the resulting LogRecord if logged successfully, null otherwise
     */
    public static LogRecord trace(int severity, String logMessage, String messageID)
    {
        return trace(severity, getLocation(), logMessage, messageID);
    }

    /**
     * Adds log into the monitoring and tracing facility of the log controller.
     * The facility then decides where the log should be written.
     * <br>
     * @param severity The severity is : PATH or DEBUG for monitoring Location layer.
     * and FATAL, ERROR, WARNING, INFO, ALL for Logging category layer
     * @param location Logging Location to be used. The constants are defined in the LogContext class.
     * @param logMessage the message to be added into the log
     * @param messageID  the message id prepended to the log message
     * @return the resulting LogRecord if logged successfully, null otherwise
     */

    public static LogRecord trace(int severity, Location location, String logMessage, String messageID)
    {
        // The ID is prefixed as "ID: message"; for example ID "M1" and message "bad token" give
        // "M1: bad token". A null ID leaves the message untouched.
        if (location == null)
        {
            location = getLocation();
        }
        if (messageID != null)
        {
            return trace(severity, location, new StringBuffer().append(messageID).append(": ").append(logMessage).toString());
        }
        return trace(severity, location, logMessage);
    }

    /**
     * Adds log into the monitoring and tracing facility of the log controller.
     * The facility then decides where the log should be written.
     * @param severity The severity is : PATH or DEBUG for monitoring Location layer.
     * and FATAL, ERROR, WARNING, INFO, ALL for Logging category layer
     * @param logMessage the message to be added into the log
     * @param messageID  the message id prepended to the log message in case messageID != null
     * @param parameters array containing parameters for the log message, substituted
     *        for {i} placeholders or appended at the end of the message
     * @return the resulting LogRecord if logged successfully, null otherwise
     */
    public static LogRecord trace(int severity, String logMessage, String messageID, Object[] parameters)
    {
        return trace(severity, getLocation(), logMessage, messageID, parameters);
    }

    /**
     * Adds log into the monitoring and tracing facility of the log controller.
     * The facility then decides where the log should be written.
     * <br>
     * @param severity The severity is : PATH or DEBUG for monitoring Location layer.
     * and FATAL, ERROR, WARNING, INFO, ALL for Logging category layer
     * @param location Logging Location to be used. The constants are defined in the LogContext class.
     * @param logMessage the message to be added into the log
     * @param messageID  the message id prepended to the log message
     * @param parameters array containing parameters for the log message to be
     *        substituted in the message pattern
     * @return the resulting LogRecord if logged successfully, null otherwise
     */

    public static LogRecord trace(int severity, Location location, String logMessage, String messageID, Object[] parameters)
    {
        if (location == null)
        {
            location = getLocation();
        }
        // 100 is only an initial capacity; the buffer grows for longer messages.
        StringBuffer bf = new StringBuffer(100);
        // The ID prefix goes in front of the message after parameter substitution, so it is never
        // searched for placeholders.
        if (messageID != null)
        {
            bf.append(messageID).append(": ");
        }
        // For each index i, the first "{i}" is replaced by parameters[i]. If no such placeholder
        // exists, ", arg[i]= value" is appended instead. Example: "Token {0}" with ["a","b"] gives
        // "Token a, arg[1]= b". A second "{0}" in the message is left as is.
        if (parameters != null && parameters.length > 0)
        {
            int placeholderIndex = -1;
            for (int i = 0 ; i < parameters.length; i++)
            {
                placeholderIndex = logMessage.indexOf(new StringBuffer().append("{").append(i).append("}").toString());
                if (placeholderIndex != -1)
                {
                    // The placeholder located above, such as "{0}", is cut out and the value put
                    // in its place. A null value is written as "null".
                    logMessage = new StringBuffer().append(logMessage.substring(0, placeholderIndex)).append(parameters[i]).append(logMessage.substring(placeholderIndex + String.valueOf(i).length() + 2, logMessage.length())).toString();
                }
                else
                {
                    logMessage = new StringBuffer().append(logMessage).append(", arg[").append(i).append("]= ").append(parameters[i]).toString();
                }
            }
        }
        bf.append(logMessage);
        return trace(severity, location, bf.toString());
    }

    /**
     * Component names are appended in a fixed order, deploy then CSN, before the ID prefix is
     * added. Example: "fail" with "d" and "c" gives "fail [Deploy Component] = d [CSN Component] =
     * c". Null names are skipped.
     */
    public static LogRecord trace(int severity, Location location, String logMessage, String messageID, String deployComponentName, String csnComponentName)
    {
        if (location == null)
        {
            location = getLocation();
        }
        if (deployComponentName != null)
        {
            logMessage = new StringBuffer().append(logMessage).append(" [Deploy Component] = ").append(deployComponentName).toString();
        }
        if (csnComponentName != null)
        {
            logMessage = new StringBuffer().append(logMessage).append(" [CSN Component] = ").append(csnComponentName).toString();
        }
        return trace(severity, location, logMessage, messageID);
    }
    /**
     * Adds log into the logging category of the library.
     * @param severity The severity is : PATH or DEBUG for monitoring Location layer.
     * and FATAL, ERROR, WARNING, INFO, ALL for Logging category layer
     * @param location The location used for logging. If null then the default one is used
     * @param logMessage the message to be added into the log
     * @param messageID  the message id prepended to the log message
     * @return the resulting LogRecord if logged successfully, null otherwise
     */
    public static LogRecord log(int severity, Location location, String logMessage, String messageID)
    {
        if (location == null)
        {
            location = getLocation();
        }
        String msg = logMessage;
        if (messageID != null)
        {
            msg = new StringBuffer().append(messageID).append(": ").append(logMessage).toString();
        }
        // Unlike trace, this writes through the XSRF_lib category, with the location as source.
        // The severity is passed on unchanged, not mapped.
        return getCategory().log(severity, location, msg);

    }
    /**
     * Returns Throwable stack trace.
     * @param t the throwable to get stack trace
     * @return the stack trace as string
     */
    public static String exceptionTrace(Throwable t)
    {
        // t must not be null. 256 is only an initial capacity, and the writer flushes on each
        // println so the full trace is captured.
        StringWriter stringWritter = new StringWriter(256);
        t.printStackTrace(new PrintWriter(stringWritter, true));
        return stringWritter.toString();
    }
}
