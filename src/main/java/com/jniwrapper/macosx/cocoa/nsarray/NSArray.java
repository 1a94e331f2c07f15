/*
 * Wraps an existing Objective-C array and sends it messages by selector name through Sel. count
 * gives the element count as UInt; objectAtIndex: gives one element's address for the caller to
 * wrap.
 */
package com.jniwrapper.macosx.cocoa.nsarray;

import com.jniwrapper.Pointer;
import com.jniwrapper.UInt;
import com.jniwrapper.UInt16;
import com.jniwrapper.macosx.cocoa.CClass;
import com.jniwrapper.macosx.cocoa.Sel;
import com.jniwrapper.macosx.cocoa.nsobject.NSObject;

public class NSArray extends NSObject {

	static final CClass CLASSID = new CClass("NSArray");

	/**
	 * Wraps an array that exists in memory.
	 *
	 * @param instancePtr pointer to NSArray object in the memory
	 */
	public NSArray(Pointer.Void instancePtr) {
		super(instancePtr);
	}

	public UInt count() {
		return (UInt) Sel.getFunction("count").invoke(this, UInt.class);
	}

	/**
	 * The index goes out as a 16-bit unsigned value, so only indexes 0 to 65535 can be asked for.
	 */
	public Pointer.Void objectAtIndex(UInt16 index) {
		return (Pointer.Void) Sel.getFunction("objectAtIndex:").invoke(this, Pointer.Void.class, new Object[]{index});
	}
}
