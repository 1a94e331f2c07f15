/*
 * Wraps a save panel and sends each message by selector name through Sel. runModal shows the panel
 * and returns the pressed button as an Int32. After a confirm, filename gives the chosen path.
 * Every option is a pair: a getter that builds a Bool from the result and a setter that sends its
 * flag as a new Bool in a one-element argument array.
 */
package com.jniwrapper.macosx.cocoa.nssavepanel;

import com.jniwrapper.Bool;
import com.jniwrapper.Int32;
import com.jniwrapper.Pointer;
import com.jniwrapper.macosx.cocoa.CClass;
import com.jniwrapper.macosx.cocoa.Sel;
import com.jniwrapper.macosx.cocoa.nsobject.NSObject;

public class NSSavePanel extends NSObject {

	static final CClass CLASSID = new CClass("NSSavePanel");

	/**
	 * Creates new autoreleased NSSavePanel object
	 */
	public NSSavePanel() {
	}

	/**
	 * @return 1 (NSOKButton) when the user confirmed the panel, 0 (NSCancelButton) otherwise
	 */
	public Int32 runModal() {
		return (Int32) Sel.getFunction("runModal").invoke(this, Int32.class);
	}

	/**
	 * @return pointer to the NSString holding the chosen path
	 */
	public Pointer.Void filename() {
		// The result is an address, not text: wrap it in NSString and call cString to read the
		// path.
		return (Pointer.Void) Sel.getFunction("filename").invoke(this, Pointer.Void.class);
	}

	public Bool canSelectHiddenExtension() {
		return (Bool) Sel.getFunction("canSelectHiddenExtension").invoke(this, Bool.class);
	}

	public void setCanSelectHiddenExtension(boolean flag) {
		Sel.getFunction("setCanSelectHiddenExtension:").invoke(this, new Object[]{new Bool(flag)});
	}

	public Bool treatsFilePackagesAsDirectories() {
		return (Bool) Sel.getFunction("treatsFilePackagesAsDirectories").invoke(this, Bool.class);
	}

	public void setTreatsFilePackagesAsDirectories(boolean flag) {
		Sel.getFunction("setTreatsFilePackagesAsDirectories:").invoke(this, new Object[]{new Bool(flag)});
	}

	public Bool canCreateDirectories() {
		return (Bool) Sel.getFunction("canCreateDirectories").invoke(this, Bool.class);
	}

	public void setCanCreateDirectories(boolean flag) {
		Sel.getFunction("setCanCreateDirectories:").invoke(this, new Object[]{new Bool(flag)});
	}
}
