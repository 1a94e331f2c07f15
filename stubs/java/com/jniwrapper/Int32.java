/*
 * Stand-in for the native-call runtime's Int32: a 32-bit integer.
 */
package com.jniwrapper;

public class Int32 extends IntegerParameter
{
    public Int32()
    {
        this(0);
    }

    public Int32(long value)
    {
        super(4, true, value);
    }
}
