/*
 * Stand-in for the native-call runtime's Parameter: a value that crosses to native code, as a call
 * argument, a call result or the contents of native memory.
 */
package com.jniwrapper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class Parameter
{
    /**
     * Bytes the value takes in native memory.
     */
    public abstract int getLength();

    int getAlignment()
    {
        return getLength();
    }

    /**
     * Puts the value at the buffer's position and moves past it.
     */
    abstract void write(ByteBuffer buffer);

    abstract void read(ByteBuffer buffer);

    void writeTo(long address)
    {
        ByteBuffer buffer = buffer(getLength());
        write(buffer);
        write(address, buffer.array());
    }

    void readFrom(long address)
    {
        byte[] bytes = new byte[getLength()];
        read(address, bytes);
        read(ByteBuffer.wrap(bytes).order(ByteOrder.nativeOrder()));
    }

    /**
     * The machine word passed for this argument: the value itself, widened.
     */
    long toWord()
    {
        ByteBuffer buffer = buffer(8);
        write(buffer);
        return buffer.getLong(0);
    }

    /**
     * Runs after the call that took this argument.
     */
    void afterCall()
    {
    }

    /**
     * Takes a call's result from the low bits of the returned word.
     */
    void fromWord(long word)
    {
        ByteBuffer buffer = buffer(8);
        buffer.putLong(0, word);
        read(buffer);
    }

    static ByteBuffer buffer(int length)
    {
        return ByteBuffer.allocate(length).order(ByteOrder.nativeOrder());
    }

    static native long allocate(int length);

    static native void free(long address);

    static native void read(long address, byte[] bytes);

    static native void write(long address, byte[] bytes);

    static native int stringLength(long address);
}
