/*
 * Stand-in for the native-call runtime's Pointer: the address of memory holding its referent. As an
 * argument the referent is written to new memory before the call and read back after it.
 */
package com.jniwrapper;

import java.nio.ByteBuffer;

public class Pointer extends Parameter
{
    private final Parameter _referent;
    private long _address;

    public Pointer(Parameter referent)
    {
        _referent = referent;
    }

    public int getLength()
    {
        return 8;
    }

    void write(ByteBuffer buffer)
    {
        buffer.putLong(_address);
    }

    void read(ByteBuffer buffer)
    {
        fromWord(buffer.getLong());
    }

    long toWord()
    {
        _address = allocate(_referent.getLength());
        _referent.writeTo(_address);
        return _address;
    }

    void afterCall()
    {
        _referent.readFrom(_address);
        free(_address);
    }

    /**
     * Takes the address, then reads the referent from the memory there.
     */
    void fromWord(long address)
    {
        _address = address;
        if (address != 0)
        {
            _referent.readFrom(address);
        }
    }

    /**
     * An untyped address.
     */
    public static class Void extends Parameter
    {
        private long _value;

        public Void()
        {
        }

        public Void(long value)
        {
            _value = value;
        }

        public Void(Void value)
        {
            this(value.getValue());
        }

        public long getValue()
        {
            return _value;
        }

        public void setValue(long value)
        {
            _value = value;
        }

        public int getLength()
        {
            return 8;
        }

        void write(ByteBuffer buffer)
        {
            buffer.putLong(_value);
        }

        void read(ByteBuffer buffer)
        {
            _value = buffer.getLong();
        }

        /**
         * The target takes this address and reads its referent from the memory there.
         */
        public void castTo(Pointer target)
        {
            target.fromWord(_value);
        }

        public Function asFunction()
        {
            return new Function(_value);
        }
    }
}
