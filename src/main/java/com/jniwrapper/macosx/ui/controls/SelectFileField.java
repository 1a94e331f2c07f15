/*
 * A text-field control that runs a native Cocoa file panel when its action fires, writes the
 * chosen path into the field and fires a "file" property change with the old and new text.
 * getDialog builds the panel lazily and caches it in _dialog: an open panel for MODE_OPEN_FILE, a
 * save panel for MODE_SAVE_FILE. The option accessors reach the panel through getDialog, so the
 * first of them creates it. In open mode a confirmed run also refreshes the list returned by
 * getFiles.
 */
package com.jniwrapper.macosx.ui.controls;

import com.jniwrapper.UInt16;
import com.jniwrapper.macosx.cocoa.nsarray.NSArray;
import com.jniwrapper.macosx.cocoa.nsopenpanel.NSOpenPanel;
import com.jniwrapper.macosx.cocoa.nssavepanel.NSSavePanel;
import com.jniwrapper.macosx.cocoa.nsstring.NSString;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

public class SelectFileField extends AbstractChooseField
{

    public static final String PROPERTY_FILE = "file";

    public static final int MODE_OPEN_FILE = 0;
    public static final int MODE_SAVE_FILE = 1;

    private int _mode = MODE_OPEN_FILE;
    /**
     * Cached panel, typed as the save-panel base so one field can hold either kind; null until
     * first use or after a mode change.
     */
    private NSSavePanel _dialog;

    /**
     * Paths as Java strings from the last confirmed open-mode run; save-mode runs and cancelled
     * runs leave it as it was.
     */
    private List _files = new ArrayList();

    public SelectFileField()
    {
    }

    public SelectFileField(int mode)
    {
        _mode = mode;
    }

    public int getMode()
    {
        return _mode;
    }

    /**
     * Changing the mode releases and drops the cached panel so the next use builds the matching
     * type. Options set on the old panel do not carry over, so set the mode before the other
     * options.
     */
    public void setMode(int mode)
    {
        if (_mode != mode && _dialog != null)
        {
            _dialog.release();
            _dialog = null;
        }
        _mode = mode;
    }

    public String getFileName()
    {
        return getTextField().getText();
    }

    public void setFileName(String value)
    {
        getTextField().setText(value);
    }

    public void actionPerformed(ActionEvent e)
    {
        NSSavePanel dialog = getDialog();
        long result = dialog.runModal().getValue();
        // 1 is NSOKButton
        if (result == 1)
        {
            if (_mode == MODE_OPEN_FILE)
            {
                // Cleared and then refilled from the panel's filenames array, so with three files
                // picked the list holds exactly those three paths in array order.
                _files.clear();
                // The cast holds because in open mode getDialog builds an NSOpenPanel.
                NSArray files = new NSArray(((NSOpenPanel)dialog).filenames());
                long filesCount = files.count().getValue();
                for (int i = 0; i < filesCount; i++)
                {
                    NSString fileName = new NSString(files.objectAtIndex(new UInt16(i)));
                    _files.add(fileName.cString().getValue());
                }
            }
            // The old name is read before the field is overwritten so listeners receive both
            // values.
            String oldFileName = getFileName();
            String newFileName = new NSString(dialog.filename()).cString().getValue();
            setFileName(newFileName);
            firePropertyChange(PROPERTY_FILE, oldFileName, newFileName);
        }
    }

    public boolean isAllowMultipleSelection()
    {
        // A save panel offers no multiple selection, so save mode answers false without creating a
        // panel, and the setter below ignores the value.
        if (_mode == MODE_OPEN_FILE)
            return ((NSOpenPanel)getDialog()).allowsMultipleSelection().getValue();
        else
            return false;
    }

    public void setAllowMultipleSelection(boolean value)
    {
        if (_mode == MODE_OPEN_FILE)
            ((NSOpenPanel)getDialog()).setAllowsMultipleSelection(value);
    }

    public boolean isAllowInvisibleFiles()
    {
        return getDialog().canSelectHiddenExtension().getValue();
    }

    public void setAllowInvisibleFiles(boolean value)
    {
        getDialog().setCanSelectHiddenExtension(value);
    }

    public boolean isTreatsFilePackagesAsDirectories()
    {
        return getDialog().treatsFilePackagesAsDirectories().getValue();
    }

    public void setTreatsFilePackagesAsDirectories(boolean value)
    {
        getDialog().setTreatsFilePackagesAsDirectories(value);
    }

    public boolean isAllowCreateDirectories()
    {
        return getDialog().canCreateDirectories().getValue();
    }

    public void setAllowCreateDirectories(boolean value)
    {
        getDialog().setCanCreateDirectories(value);
    }

    /**
     * Returns the live list, so callers see it change after the next confirmed open-mode run.
     */
    public List getFiles()
    {
        return _files;
    }

    /**
     * Builds and caches the panel on the first call; the retain keeps it alive across calls and is
     * balanced by the release in setMode.
     */
    private NSSavePanel getDialog()
    {
        if (_dialog == null)
        {
            switch (_mode)
            {
                case MODE_OPEN_FILE:
                    _dialog = new NSOpenPanel();
                    break;
                case MODE_SAVE_FILE:
                    _dialog = new NSSavePanel();
                    break;
            }
            _dialog.init();
            _dialog.retain();
        }
        return _dialog;
    }
}
