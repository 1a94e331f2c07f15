/*
 * Stand-in for the native-call runtime's Int64: a 64-bit integer.
 */
package com.jniwrapper;

public class Int64 extends IntegerParameter
{
    public Int64()
    {
        this(0);
    }

    public Int64(long value)
    {
        super(8, true, value);
    }
}
