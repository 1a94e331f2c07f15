/*
 * Part of the native-call runtime stand-in: the integer types' common value, of a given byte length,
 * signed or not, in native byte order.
 */
package com.jniwrapper;

import java.nio.ByteBuffer;

abstract class IntegerParameter extends Parameter
{
    private final int _length;
    private final boolean _signed;
    private long _value;

    IntegerParameter(int length, boolean signed, long value)
    {
        _length = length;
        _signed = signed;
        _value = value;
    }

    public long getValue()
    {
        return _value;
    }

    public int getLength()
    {
        return _length;
    }

    void write(ByteBuffer buffer)
    {
        switch (_length)
        {
            case 2:
                buffer.putShort((short)_value);
                break;
            case 4:
                buffer.putInt((int)_value);
                break;
            default:
                buffer.putLong(_value);
        }
    }

    void read(ByteBuffer buffer)
    {
        long value = _length == 2 ? buffer.getShort() : _length == 4 ? buffer.getInt() : buffer.getLong();
        _value = _signed || _length == 8 ? value : value & ((1L << (8 * _length)) - 1);
    }
}
