/*
 * Stand-in for the native-call runtime's LastError: the errno that the last native call on this
 * thread left.
 */
package com.jniwrapper.unix.system;

public class LastError
{
    public static native int getValue();

    public static native void setValue(int value);

    public static native String getMessage();
}
