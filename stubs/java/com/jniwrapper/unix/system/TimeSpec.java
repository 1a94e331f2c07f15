/*
 * Stand-in for the native-call runtime's TimeSpec: struct timespec, seconds and nanoseconds, built
 * from milliseconds.
 */
package com.jniwrapper.unix.system;

import com.jniwrapper.Int64;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

public class TimeSpec extends Structure
{
    public TimeSpec()
    {
        this(0);
    }

    public TimeSpec(long milliseconds)
    {
        init(new Parameter[]{new Int64(milliseconds / 1000), new Int64(milliseconds % 1000 * 1000000)});
    }
}
