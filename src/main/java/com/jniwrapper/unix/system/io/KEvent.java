/*
 * Builds the kevent record in field order: ident, filter, flags, fflags, data and user data. Only
 * ident and fflags are kept as fields, so those two can be read back after native code fills the
 * record. Filter, flags, data and user data are written once and never read here.
 */
package com.jniwrapper.unix.system.io;

import com.jniwrapper.Int16;
import com.jniwrapper.Int64;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt;
import com.jniwrapper.UInt16;

/**
 * struct kevent: the descriptor (ident), the filter, its flags, the filter's flags (fflags), data
 * and user data.
 */
public class KEvent extends Structure
{
    private final Int64 _ident;
    private final UInt _fflags;

    public KEvent()
    {
        // Gives an all-zero record.
        this(0, (short)0, 0, 0);
    }

    public KEvent(long ident, short filter, int flags, long fflags)
    {
        _ident = new Int64(ident);
        _fflags = new UInt(fflags);
        init(new Parameter[]{_ident, new Int16(filter), new UInt16(flags), _fflags, new Int64(), new Pointer.Void()});
    }

    public long getIdent()
    {
        return _ident.getValue();
    }

    public long getFflags()
    {
        return _fflags.getValue();
    }
}
