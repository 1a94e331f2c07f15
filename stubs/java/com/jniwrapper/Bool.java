/*
 * Stand-in for the native-call runtime's Bool: a one-byte truth value, passed as 0 or 1.
 */
package com.jniwrapper;

import java.nio.ByteBuffer;

public class Bool extends Parameter
{
    private boolean _value;

    public Bool()
    {
    }

    public Bool(boolean value)
    {
        _value = value;
    }

    public boolean getValue()
    {
        return _value;
    }

    public int getLength()
    {
        return 1;
    }

    void write(ByteBuffer buffer)
    {
        buffer.put((byte)(_value ? 1 : 0));
    }

    void read(ByteBuffer buffer)
    {
        _value = buffer.get() != 0;
    }
}
