/*
 * Drives the choose fields by clicking their buttons, with the panels' outcome fixed beforehand in
 * the PANEL_CHOICE environment variable. The value is colon-separated paths, or empty to act as a
 * cancel. One pool takes every autoreleased object; it is made once for the class and never
 * released. JUnit makes a new instance per test, so each test starts with an empty events list.
 */
package com.jniwrapper.macosx.ui.controls;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Int32;
import com.jniwrapper.Library;
import com.jniwrapper.macosx.cocoa.nsautoreleasepool.NSAutoreleasePool;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javax.swing.JButton;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ChooseFieldsTest
{
    private final List<PropertyChangeEvent> events = new ArrayList<>();

    @BeforeAll
    static void createPool()
    {
        new NSAutoreleasePool(false);
    }

    /**
     * Sets the panels' choice in this process's environment, through the C library.
     */
    private static void choose(String paths)
    {
        // setenv with overwrite 1 replaces any earlier choice; the Int32 receives setenv's return
        // code.
        new Library("libc.so.6").getFunction("setenv").invoke(new Int32(), new AnsiString("PANEL_CHOICE"), new AnsiString(paths), new Int32(1));
    }

    private void press(AbstractChooseField field, String property)
    {
        // Component 1 is the "..." button, because AbstractChooseField adds the text field first
        // and the button second.
        field.addPropertyChangeListener(property, events::add);
        ((JButton)field.getComponent(1)).doClick();
    }

    @Test
    void openModeTakesEveryChosenFileAndSaveModeOnlyTheText()
    {
        SelectFileField field = new SelectFileField();
        field.setFileName("/old");
        field.setAllowMultipleSelection(true);
        choose("/tmp/one:/tmp/two");
        press(field, SelectFileField.PROPERTY_FILE);
        assertEquals("/tmp/one", field.getFileName());
        // The old value is the name set before the click; the new value and the shown name are the
        // first chosen path.
        assertEquals("/old", events.get(0).getOldValue());
        assertEquals("/tmp/one", events.get(0).getNewValue());
        assertEquals(List.of("/tmp/one", "/tmp/two"), field.getFiles());

        field.setMode(SelectFileField.MODE_SAVE_FILE);
        // The second click skips press so the listener is not added twice, which would record this
        // change twice. Its event is therefore events[1], and getFiles still holds the open-mode
        // list because save mode sets only the text.
        choose("/tmp/saved");
        ((JButton)field.getComponent(1)).doClick();
        assertEquals("/tmp/saved", field.getFileName());
        assertEquals("/tmp/saved", events.get(1).getNewValue());
        assertEquals(List.of("/tmp/one", "/tmp/two"), field.getFiles());
    }

    @Test
    void folderFieldTakesTheChosenFolder()
    {
        SelectFolderField field = new SelectFolderField();
        // Of the two paths only the first is taken, and getFolders lists just that one.
        choose("/tmp/a:/tmp/b");
        press(field, SelectFolderField.PROPERTY_FOLDER);
        assertEquals("/tmp/a", field.getFolder());
        assertEquals("/tmp/a", events.get(0).getNewValue());
        assertEquals(List.of("/tmp/a"), field.getFolders());
    }

    @Test
    void cancelChangesNothing()
    {
        SelectFolderField field = new SelectFolderField();
        field.setFolder("/kept");
        choose("");
        press(field, SelectFolderField.PROPERTY_FOLDER);
        assertEquals("/kept", field.getFolder());
        assertTrue(events.isEmpty());
        assertTrue(field.getFolders().isEmpty());
    }

    @Test
    void optionsReachThePanelAndANewModeGetsANewPanel()
    {
        SelectFileField field = new SelectFileField();
        field.setAllowMultipleSelection(true);
        field.setAllowInvisibleFiles(true);
        field.setTreatsFilePackagesAsDirectories(true);
        field.setAllowCreateDirectories(true);
        assertTrue(field.isAllowMultipleSelection());
        assertTrue(field.isAllowInvisibleFiles());
        assertTrue(field.isTreatsFilePackagesAsDirectories());
        assertTrue(field.isAllowCreateDirectories());

        // A new mode gives a new panel, so options read false again until they are set once more.
        field.setMode(SelectFileField.MODE_SAVE_FILE);
        assertFalse(field.isAllowMultipleSelection());
        assertFalse(field.isAllowInvisibleFiles());
        field.setAllowInvisibleFiles(true);
        assertTrue(field.isAllowInvisibleFiles());
    }
}
