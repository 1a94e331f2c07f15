/*
 * Carries one watcher event to listeners: an int type, the path, and the old path for a rename.
 * The three-argument constructor leaves the old path null, and toString uses that null to leave
 * out the arrow.
 */
package com.jniwrapper.unix.system.io;

import java.util.EventObject;

/**
 * A change in a watched folder: its type (0 created, 1 deleted, 2 modified, 3 renamed), the path
 * and, for a rename, the old path.
 */
public class FileSystemEvent extends EventObject
{
    /**
     * Indexed by type, so a type outside 0 to 3 makes toString throw
     * ArrayIndexOutOfBoundsException.
     */
    private static final String[] TYPE_NAMES = {"created", "deleted", "modified", "renamed"};

    private final int _type;
    private final String _oldFileName;
    private final String _fileName;

    public FileSystemEvent(Object source, int type, String fileName)
    {
        this(source, type, null, fileName);
    }

    public FileSystemEvent(Object source, int type, String oldFileName, String fileName)
    {
        super(source);
        _type = type;
        _oldFileName = oldFileName;
        _fileName = fileName;
    }

    public int getType()
    {
        return _type;
    }

    public String getOldFileName()
    {
        return _oldFileName;
    }

    public String getFileName()
    {
        return _fileName;
    }

    public String toString()
    {
        // Type 3 with old path /a and path /b gives "renamed: /a -> /b"; type 0 with no old path
        // and path /b gives "created: /b".
        return TYPE_NAMES[_type] + ": " + (_oldFileName == null ? "" : _oldFileName + " -> ") + _fileName;
    }
}
