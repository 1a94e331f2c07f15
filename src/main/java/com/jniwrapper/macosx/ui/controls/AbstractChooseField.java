/*
 * Puts the text field in the centre and a "..." button on the east. The button's only listener is
 * this object, so each subclass decides in actionPerformed what a press does.
 */
package com.jniwrapper.macosx.ui.controls;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import java.awt.BorderLayout;
import java.awt.event.ActionListener;

/**
 * A text field with a button beside it; the button runs the field's own actionPerformed.
 */
public abstract class AbstractChooseField extends JPanel implements ActionListener
{
    private final JTextField _textField = new JTextField();

    protected AbstractChooseField()
    {
        super(new BorderLayout());
        JButton button = new JButton("...");
        button.addActionListener(this);
        add(_textField, BorderLayout.CENTER);
        add(button, BorderLayout.EAST);
    }

    /**
     * Hands out the live text field, so callers change the shown text directly.
     */
    public JTextField getTextField()
    {
        return _textField;
    }
}
