/*
 * Stand-in for the native-call runtime's UInt: an unsigned 32-bit integer.
 */
package com.jniwrapper;

public class UInt extends IntegerParameter
{
    public UInt()
    {
        this(0);
    }

    public UInt(long value)
    {
        super(4, false, value);
    }
}
