package com.jniwrapper.macosx.cocoa.nsarray;

import com.jniwrapper.Pointer;
import com.jniwrapper.UInt;
import com.jniwrapper.UInt16;
import com.jniwrapper.macosx.cocoa.CClass;
import com.jniwrapper.macosx.cocoa.Sel;
import com.jniwrapper.macosx.cocoa.nsobject.NSObject;

public class NSArray extends NSObject {

	static final CClass CLASSID = new CClass("NSArray");
	static Class uIntClass;
	static Class pointerVoidClass;

	/**
	 * Wraps an array that exists in memory.
	 *
	 * @param instancePtr pointer to NSArray object in the memory
	 */
	public NSArray(Pointer.Void instancePtr) {
		super(instancePtr);
	}

	public UInt count() {
		return (UInt) Sel.getFunction("count").invoke(this, uIntClass == null ? (uIntClass = loadClass("com.jniwrapper.UInt")) : uIntClass);
	}

	public Pointer.Void objectAtIndex(UInt16 index) {
		return (Pointer.Void) Sel.getFunction("objectAtIndex:").invoke(this, pointerVoidClass == null ? (pointerVoidClass = loadClass("com.jniwrapper.Pointer$Void")) : pointerVoidClass, new Object[]{index});
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
