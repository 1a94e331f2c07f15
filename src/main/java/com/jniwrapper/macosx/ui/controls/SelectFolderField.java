/*
 * A text-field control that runs a native Cocoa open panel restricted to directories when its
 * action fires. On a confirmed run it replaces the folder list with every selected path, writes
 * the panel's path into the field and fires a "folder" property change. The panel is built once by
 * getDialog and shared by the action and all option accessors.
 */
package com.jniwrapper.macosx.ui.controls;

import com.jniwrapper.UInt16;
import com.jniwrapper.macosx.cocoa.nsarray.NSArray;
import com.jniwrapper.macosx.cocoa.nsopenpanel.NSOpenPanel;
import com.jniwrapper.macosx.cocoa.nsstring.NSString;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

public class SelectFolderField extends AbstractChooseField
{
    public static final String PROPERTY_FOLDER = "folder";
    private NSOpenPanel _dialog;

    /**
     * Folder paths from the last confirmed run, replaced as a whole each time; a cancelled run
     * keeps the previous list.
     */
    private List _folders = new ArrayList();

    public String getFolder()
    {
        return getTextField().getText();
    }

    public void setFolder(String value)
    {
        getTextField().setText(value);
    }

    public void actionPerformed(ActionEvent e)
    {
        NSOpenPanel dialog = getDialog();
        long result = dialog.runModal().getValue();
        // 1 is NSOKButton
        if (result == 1)
        {
            _folders.clear();
            NSArray folders = new NSArray(dialog.filenames());
            long foldersCount = folders.count().getValue();
            for (int i = 0; i < foldersCount; i++)
            {
                NSString folderName = new NSString(folders.objectAtIndex(new UInt16(i)));
                _folders.add(folderName.cString().getValue());
            }
            // Read before setFolder overwrites the field, so the change event carries both the old
            // and the new text.
            String oldFolder = getFolder();
            String newFolder = new NSString(dialog.filename()).cString().getValue();
            setFolder(newFolder);
            firePropertyChange(PROPERTY_FOLDER, oldFolder, newFolder);
        }
    }

    /**
     * Like the other option accessors, this creates and configures the panel on first use.
     */
    public boolean isAllowMultipleSelection()
    {
        return getDialog().allowsMultipleSelection().getValue();
    }

    public void setAllowMultipleSelection(boolean value)
    {
        getDialog().setAllowsMultipleSelection(value);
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
     * Returns the live list rather than a copy.
     */
    public List getFolders()
    {
        return _folders;
    }

    /**
     * Created once: init, then retain so the cached panel outlives each call, then the
     * directory-only settings, which are applied only here at creation.
     */
    private NSOpenPanel getDialog()
    {
        if (_dialog == null)
        {
            _dialog = new NSOpenPanel();
            _dialog.init();
            _dialog.retain();
            _dialog.setCanChooseFiles(false);
            _dialog.setCanChooseDirectories(true);
        }
        return _dialog;
    }
}
