package com.sap.xsrf.init;

/**
 * The initializer which configure the xsrf lib
 * @see XsrfLibConfig.
 */
public class XsrfConfigurator
{

    /**
     * The object that stores the xsrf configuration.
     */
    private static XsrfLibConfig xsrfLibConfig = null;

    /**
     * Both initXsrfLib and getXsrfLibConfig lock on this object, so the configuration field is set
     * at most once.
     */
    private static String mutex = "mutex";

    /**
     * Initializes the data for xsrf library. Can be called only one time.
     * @param config - the configuration to be used by the xsrf library
     * @return true if the initialize was done successfully, or false if
     *         the data was already initialized. 
     */
    public static boolean initXsrfLib(XsrfLibConfig config)
    {
        boolean acceptConfig = false;
        synchronized(mutex)
        {
            // Only the first non-null config is kept. Later calls return false and leave it
            // unchanged. Passing null leaves the slot empty, so a later call can still set a
            // config.
            if(xsrfLibConfig == null)
            {
                xsrfLibConfig = config;
                acceptConfig = true;
            }
        }
        return acceptConfig;
    }
    
    /**
     * Returns the stored config. If none was set, it installs a default XsrfLibConfigImpl, and
     * after that initXsrfLib always returns false.
     */
    public static XsrfLibConfig getXsrfLibConfig()
    {
        XsrfLibConfig _xsrfLibConfig = null;
        if(xsrfLibConfig == null)
        {
            _xsrfLibConfig = new XsrfLibConfigImpl();
        }
        // The default is built outside the lock, so the check is repeated here. A config stored in
        // the meantime wins and the default is dropped.
        synchronized(mutex)
        {
            if(xsrfLibConfig == null)
            {
                xsrfLibConfig = _xsrfLibConfig;
            }
        }
        return xsrfLibConfig;  
    }
    
    private XsrfConfigurator(){ }
};
