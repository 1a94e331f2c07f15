/*
 * Stand-in for the native-call runtime's FlagSet: a set of bit flags.
 */
package com.jniwrapper.util;

public class FlagSet
{
    private long _flags;

    public long getFlags()
    {
        return _flags;
    }

    public void add(long flags)
    {
        _flags |= flags;
    }

    public void clear()
    {
        _flags = 0;
    }

    public boolean contains(long flags)
    {
        return (_flags & flags) == flags;
    }

    public void setupFlag(long flag, boolean value)
    {
        if (value)
            add(flag);
        else
            _flags &= ~flag;
    }
}
