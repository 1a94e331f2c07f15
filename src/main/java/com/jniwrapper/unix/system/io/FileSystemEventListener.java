/*
 * A single callback, so a lambda or method reference can serve as listener.
 */
package com.jniwrapper.unix.system.io;

import java.util.EventListener;

/**
 * Hears the events of a FileSystemWatcher.
 */
public interface FileSystemEventListener extends EventListener
{
    void handle(FileSystemEvent event);
}
