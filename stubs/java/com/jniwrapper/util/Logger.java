/*
 * Stand-in for the native-call runtime's Logger, over java.util.logging.
 */
package com.jniwrapper.util;

import java.util.logging.Level;

public class Logger
{
    private final java.util.logging.Logger _logger;

    private Logger(String name)
    {
        _logger = java.util.logging.Logger.getLogger(name);
    }

    public static Logger getInstance(Class owner)
    {
        return new Logger(owner.getName());
    }

    public void error(String message, Throwable e)
    {
        _logger.log(Level.SEVERE, message, e);
    }
}
