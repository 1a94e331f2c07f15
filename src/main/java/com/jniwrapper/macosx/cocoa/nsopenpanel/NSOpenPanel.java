/*
 * Adds the open panel's messages to the save panel's. filenames gives the address of an NSArray of
 * chosen paths, where filename gives only one. The switches cover multiple selection and whether
 * files and folders may be chosen. Each setter wraps its flag in a new Bool inside a one-element
 * argument array, and the getter builds a Bool from the returned value.
 */
package com.jniwrapper.macosx.cocoa.nsopenpanel;

import com.jniwrapper.Bool;
import com.jniwrapper.Pointer;
import com.jniwrapper.macosx.cocoa.CClass;
import com.jniwrapper.macosx.cocoa.Sel;
import com.jniwrapper.macosx.cocoa.nssavepanel.NSSavePanel;

public class NSOpenPanel extends NSSavePanel {

	static final CClass CLASSID = new CClass("NSOpenPanel");

	/**
	 * Creates new autoreleased NSOpenPanel object
	 */
	public NSOpenPanel() {
	}

	/**
	 * @return pointer to the NSArray of NSStrings holding every chosen path
	 */
	public Pointer.Void filenames() {
		return (Pointer.Void) Sel.getFunction("filenames").invoke(this, Pointer.Void.class);
	}

	public Bool allowsMultipleSelection() {
		return (Bool) Sel.getFunction("allowsMultipleSelection").invoke(this, Bool.class);
	}

	public void setAllowsMultipleSelection(boolean flag) {
		Sel.getFunction("setAllowsMultipleSelection:").invoke(this, new Object[]{new Bool(flag)});
	}

	public void setCanChooseFiles(boolean flag) {
		Sel.getFunction("setCanChooseFiles:").invoke(this, new Object[]{new Bool(flag)});
	}

	public void setCanChooseDirectories(boolean flag) {
		Sel.getFunction("setCanChooseDirectories:").invoke(this, new Object[]{new Bool(flag)});
	}
}
