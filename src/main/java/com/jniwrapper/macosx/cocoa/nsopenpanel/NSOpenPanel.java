package com.jniwrapper.macosx.cocoa.nsopenpanel;

import com.jniwrapper.Bool;
import com.jniwrapper.Pointer;
import com.jniwrapper.macosx.cocoa.CClass;
import com.jniwrapper.macosx.cocoa.Sel;
import com.jniwrapper.macosx.cocoa.nssavepanel.NSSavePanel;

public class NSOpenPanel extends NSSavePanel {

	static final CClass CLASSID = new CClass("NSOpenPanel");
	static Class boolClass;
	static Class pointerVoidClass;

	/**
	 * Creates new autoreleased NSOpenPanel object
	 */
	public NSOpenPanel() {
	}

	/**
	 * @return pointer to the NSArray of NSStrings holding every chosen path
	 */
	public Pointer.Void filenames() {
		return (Pointer.Void) Sel.getFunction("filenames").invoke(this, pointerVoidClass == null ? (pointerVoidClass = loadClass("com.jniwrapper.Pointer$Void")) : pointerVoidClass);
	}

	public Bool allowsMultipleSelection() {
		return (Bool) Sel.getFunction("allowsMultipleSelection").invoke(this, boolClass == null ? (boolClass = loadClass("com.jniwrapper.Bool")) : boolClass);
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

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
