/*
 * Stand-in for the native-call runtime's Int16: a 16-bit integer.
 */
package com.jniwrapper;

public class Int16 extends IntegerParameter
{
    public Int16(long value)
    {
        super(2, true, value);
    }
}
