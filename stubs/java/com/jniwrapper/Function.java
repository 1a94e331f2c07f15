/*
 * Stand-in for the native-call runtime's Function: calls a native address, every argument one
 * machine word, through libffi.
 */
package com.jniwrapper;

public class Function
{
    private final long _address;

    Function(long address)
    {
        _address = address;
    }

    /**
     * A Structure result is passed as a hidden first argument pointing at its memory; any other
     * result is taken from the returned word, and a null one ignores it.
     */
    public void invoke(Parameter result, Parameter... arguments)
    {
        if (result instanceof Structure)
        {
            Parameter[] withResult = new Parameter[arguments.length + 1];
            withResult[0] = new Pointer(result);
            System.arraycopy(arguments, 0, withResult, 1, arguments.length);
            invoke(null, withResult);
            return;
        }
        long[] words = new long[arguments.length];
        for (int i = 0; i < arguments.length; i++)
        {
            words[i] = arguments[i].toWord();
        }
        long word = call(_address, words);
        for (Parameter argument : arguments)
        {
            argument.afterCall();
        }
        if (result != null)
        {
            result.fromWord(word);
        }
    }

    private static native long call(long address, long[] words);
}
