/*
 * Stand-in for the native-call runtime's NativeResource: something native to release.
 */
package com.jniwrapper;

public interface NativeResource
{
    void release() throws Throwable;
}
