/*
 * Stand-in for the native-call runtime's NativeResourceCollector: releases a resource once its owner
 * has become unreachable.
 */
package com.jniwrapper;

import java.lang.ref.Cleaner;

public class NativeResourceCollector
{
    private static final NativeResourceCollector INSTANCE = new NativeResourceCollector();

    private final Cleaner _cleaner = Cleaner.create();

    public static NativeResourceCollector getInstance()
    {
        return INSTANCE;
    }

    public void addNativeResource(Object owner, NativeResource resource)
    {
        _cleaner.register(owner, () -> {
            try
            {
                resource.release();
            } catch (Throwable e)
            {
                e.printStackTrace();
            }
        });
    }
}
