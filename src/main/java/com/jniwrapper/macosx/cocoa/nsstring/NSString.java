/*
 * Wraps an existing NSString by its address; cString sends the cString message and reads the
 * result as an AnsiString, the C text at the returned address.
 */
package com.jniwrapper.macosx.cocoa.nsstring;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Pointer;
import com.jniwrapper.macosx.cocoa.CClass;
import com.jniwrapper.macosx.cocoa.Sel;
import com.jniwrapper.macosx.cocoa.nsobject.NSObject;

public class NSString extends NSObject {

	static final CClass CLASSID = new CClass("NSString");

	/**
	 * Wraps a string that exists in memory.
	 *
	 * @param instancePtr pointer to NSString object in the memory
	 */
	public NSString(Pointer.Void instancePtr) {
		super(instancePtr);
	}

	public AnsiString cString() {
		return (AnsiString) Sel.getFunction("cString").invoke(this, AnsiString.class);
	}
}
