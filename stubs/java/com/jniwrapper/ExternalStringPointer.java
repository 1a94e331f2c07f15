/*
 * Stand-in for the native-call runtime's ExternalStringPointer: the address of a NUL-terminated
 * string that native code owns.
 */
package com.jniwrapper;

public class ExternalStringPointer extends Pointer.Void
{
    public String readString()
    {
        AnsiString string = new AnsiString();
        string.fromWord(getValue());
        return string.getValue();
    }
}
