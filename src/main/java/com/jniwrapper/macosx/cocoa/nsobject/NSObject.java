/*
 * Base of the Cocoa wrappers: every constructor passes its arguments straight to CObject, and
 * init, retain and release each send the like-named message through Sel without reading a result.
 */
package com.jniwrapper.macosx.cocoa.nsobject;

import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.macosx.cocoa.CClass;
import com.jniwrapper.macosx.cocoa.CObject;
import com.jniwrapper.macosx.cocoa.Sel;

public class NSObject extends CObject {

	static final CClass CLASSID = new CClass("NSObject");

	public NSObject() {
	}

	public NSObject(boolean autorelease) {
		super(autorelease);
	}

	public NSObject(Pointer.Void instancePtr) {
		super(instancePtr);
	}

	public NSObject(String methodName, Parameter[] constructorArguments) {
		super(methodName, constructorArguments);
	}

	public void init() {
		Sel.getFunction("init").invoke(this);
	}

	public void retain() {
		Sel.getFunction("retain").invoke(this);
	}

	public void release() {
		Sel.getFunction("release").invoke(this);
	}
}
