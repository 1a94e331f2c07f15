/*
 * Builds the window inside one task on the Swing event thread. That task opens an autorelease pool
 * before anything else, so Cocoa objects the fields make later have a pool on that thread. One
 * printing listener is shared by all three fields. Each field registers it only for that field's
 * own property name, so every change prints as name, old value and new value.
 */
import com.jniwrapper.macosx.cocoa.nsautoreleasepool.NSAutoreleasePool;
import com.jniwrapper.macosx.ui.controls.SelectFileField;
import com.jniwrapper.macosx.ui.controls.SelectFolderField;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import java.awt.GridLayout;
import java.beans.PropertyChangeListener;

/**
 * A window with a file field in open mode, one in save mode and a folder field. Each change of a
 * field's choice is printed.
 */
public class ChooseFieldsExample
{
    public static void main(String[] args)
    {
        SwingUtilities.invokeLater(() -> {
            // Cocoa objects made on this thread are autoreleased into this pool.
            new NSAutoreleasePool(false);

            PropertyChangeListener printer = e -> System.out.println(e.getPropertyName() + ": " + e.getOldValue() + " -> " + e.getNewValue());
            SelectFileField openField = new SelectFileField(SelectFileField.MODE_OPEN_FILE);
            openField.addPropertyChangeListener(SelectFileField.PROPERTY_FILE, printer);
            SelectFileField saveField = new SelectFileField(SelectFileField.MODE_SAVE_FILE);
            saveField.addPropertyChangeListener(SelectFileField.PROPERTY_FILE, printer);
            SelectFolderField folderField = new SelectFolderField();
            folderField.addPropertyChangeListener(SelectFolderField.PROPERTY_FOLDER, printer);

            // GridLayout fills row by row, so the adds below must alternate label and field; the
            // two 8-pixel gaps separate columns and rows.
            JPanel panel = new JPanel(new GridLayout(3, 2, 8, 8));
            panel.add(new JLabel("Open file:"));
            panel.add(openField);
            panel.add(new JLabel("Save file:"));
            panel.add(saveField);
            panel.add(new JLabel("Folder:"));
            panel.add(folderField);

            JFrame frame = new JFrame("Choose fields");
            // Closing the window exits the JVM, which ends the example.
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.add(panel);
            frame.setSize(480, 140);
            frame.setVisible(true);
        });
    }
}
