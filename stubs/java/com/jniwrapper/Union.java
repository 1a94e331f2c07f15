/*
 * Stand-in for the native-call runtime's Union: every member starts at the same address.
 */
package com.jniwrapper;

public class Union extends Structure
{
    int place(int end, Parameter field)
    {
        return field == this ? super.place(end, field) : 0;
    }
}
