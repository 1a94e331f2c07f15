/*
 * Stand-in for the native-call runtime's AnsiString: a NUL-terminated string. As an argument it is
 * the address of a copy; as a result, the string at the returned address.
 */
package com.jniwrapper;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class AnsiString extends Parameter
{
    private byte[] _bytes;
    private Pointer _copy;

    public AnsiString()
    {
        this(new byte[0]);
    }

    public AnsiString(String value)
    {
        this(value.getBytes(StandardCharsets.UTF_8));
    }

    public AnsiString(byte[] value)
    {
        _bytes = value;
    }

    public String getValue()
    {
        return new String(_bytes, StandardCharsets.UTF_8);
    }

    public int getLength()
    {
        return _bytes.length + 1;
    }

    int getAlignment()
    {
        return 1;
    }

    void write(ByteBuffer buffer)
    {
        buffer.put(_bytes).put((byte)0);
    }

    void read(ByteBuffer buffer)
    {
        int start = buffer.position();
        while (buffer.get() != 0)
            ;
        _bytes = new byte[buffer.position() - start - 1];
        buffer.position(start);
        buffer.get(_bytes).get();
    }

    /**
     * Reads up to the terminating NUL.
     */
    void readFrom(long address)
    {
        _bytes = new byte[stringLength(address)];
        read(address, _bytes);
    }

    long toWord()
    {
        _copy = new Pointer(this);
        return _copy.toWord();
    }

    void afterCall()
    {
        _copy.afterCall();
    }

    void fromWord(long address)
    {
        new Pointer(this).fromWord(address);
    }
}
