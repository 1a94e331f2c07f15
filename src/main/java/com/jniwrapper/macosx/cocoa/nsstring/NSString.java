package com.jniwrapper.macosx.cocoa.nsstring;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Pointer;
import com.jniwrapper.macosx.cocoa.CClass;
import com.jniwrapper.macosx.cocoa.Sel;
import com.jniwrapper.macosx.cocoa.nsobject.NSObject;

public class NSString extends NSObject {

	static final CClass CLASSID = new CClass("NSString");
	static Class ansiStringClass;

	/**
	 * Wraps a string that exists in memory.
	 *
	 * @param instancePtr pointer to NSString object in the memory
	 */
	public NSString(Pointer.Void instancePtr) {
		super(instancePtr);
	}

	public AnsiString cString() {
		return (AnsiString) Sel.getFunction("cString").invoke(this, ansiStringClass == null ? (ansiStringClass = loadClass("com.jniwrapper.AnsiString")) : ansiStringClass);
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
