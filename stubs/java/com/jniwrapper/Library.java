/*
 * Stand-in for the native-call runtime's Library: a shared library opened by name. A JVM system
 * property named after the library, when set, gives the file to open instead.
 */
package com.jniwrapper;

public class Library
{
    private final long _handle;

    public Library(String name)
    {
        ensureNativeCode();
        _handle = open(System.getProperty(name, name));
        if (_handle == 0)
        {
            throw new UnsatisfiedLinkError("Cannot open library " + name);
        }
    }

    public Function getFunction(String name)
    {
        long address = find(_handle, name);
        if (address == 0)
        {
            throw new UnsatisfiedLinkError("No function " + name);
        }
        return new Function(address);
    }

    /**
     * Loads the runtime's own native code, libjniwrap, from java.library.path.
     */
    public static void ensureNativeCode()
    {
        System.loadLibrary("jniwrap");
    }

    private static native long open(String name);

    private static native long find(long handle, String name);
}
