/*
 * Loads the native bridge once, then wraps five native addresses as Function objects that Sel uses
 * to look up classes and selectors and to send messages.
 */
package com.jniwrapper.macosx.cocoa;

import com.jniwrapper.Function;
import com.jniwrapper.Library;
import com.jniwrapper.Pointer;

class CocoaLib {
	static Function _getClass;
	static Function _getUID;
	static Function _getName;
	static Function _msgSend;
	/**
	 * Sel uses this instead of _msgSend when the return type is a Structure or Union.
	 */
	static Function _msgSendStret;

	static {
		// Runs first because the native address getters below depend on the loaded native code.
		Library.ensureNativeCode();
		_getClass = new Pointer.Void(getClassAddress()).asFunction();
		_getUID = new Pointer.Void(getUIDAddress()).asFunction();
		_getName = new Pointer.Void(getNameAddress()).asFunction();
		_msgSend = new Pointer.Void(msgSendAddress()).asFunction();
		_msgSendStret = new Pointer.Void(msgSendStretAddress()).asFunction();
	}

	static native long getClassAddress();

	static native long getUIDAddress();

	static native long getNameAddress();

	static native long msgSendAddress();

	static native long msgSendStretAddress();
}
