/*
 * Stand-in for the native-call runtime's UInt16: an unsigned 16-bit integer.
 */
package com.jniwrapper;

public class UInt16 extends IntegerParameter
{
    public UInt16(long value)
    {
        super(2, false, value);
    }
}
