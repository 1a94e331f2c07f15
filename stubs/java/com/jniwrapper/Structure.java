/*
 * Stand-in for the native-call runtime's Structure: fields laid out one after another with natural
 * alignment.
 */
package com.jniwrapper;

import java.nio.ByteBuffer;

public class Structure extends Parameter
{
    private Parameter[] _fields;

    protected Structure()
    {
    }

    public Structure(Parameter[] fields)
    {
        init(fields);
    }

    protected void init(Parameter[] fields)
    {
        _fields = fields;
    }

    /**
     * Where a field starts, given where the previous one ended.
     */
    int place(int end, Parameter field)
    {
        int alignment = field.getAlignment();
        return (end + alignment - 1) / alignment * alignment;
    }

    int getAlignment()
    {
        int alignment = 1;
        for (Parameter field : _fields)
        {
            alignment = Math.max(alignment, field.getAlignment());
        }
        return alignment;
    }

    public int getLength()
    {
        return layout(null, false);
    }

    void write(ByteBuffer buffer)
    {
        layout(buffer, true);
    }

    void read(ByteBuffer buffer)
    {
        layout(buffer, false);
    }

    /**
     * Walks the fields at their offsets, writing or reading each when a buffer is given, and
     * returns the length padded to the alignment.
     */
    private int layout(ByteBuffer buffer, boolean write)
    {
        int start = buffer == null ? 0 : buffer.position();
        int end = 0;
        for (Parameter field : _fields)
        {
            int offset = place(end, field);
            if (buffer != null)
            {
                buffer.position(start + offset);
                if (write)
                    field.write(buffer);
                else
                    field.read(buffer);
            }
            end = Math.max(end, offset + field.getLength());
        }
        int length = place(end, this);
        if (buffer != null)
        {
            buffer.position(start + length);
        }
        return length;
    }
}
