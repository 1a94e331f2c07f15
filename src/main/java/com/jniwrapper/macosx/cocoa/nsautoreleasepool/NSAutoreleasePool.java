package com.jniwrapper.macosx.cocoa.nsautoreleasepool;

import com.jniwrapper.Bool;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.UInt;
import com.jniwrapper.macosx.cocoa.CClass;
import com.jniwrapper.macosx.cocoa.Id;
import com.jniwrapper.macosx.cocoa.Sel;
import com.jniwrapper.macosx.cocoa.nsobject.NSObject;

public class NSAutoreleasePool extends NSObject {

	/**
	 * Read reflectively by the CObject constructors, so it must be declared in this class. A value
	 * of 0 is resolved by name on first use.
	 */
	static final CClass CLASSID = new CClass("NSAutoreleasePool");

	public NSAutoreleasePool() {
	}

	/**
	 * Creates new NSAutoreleasePool object
	 *
	 * @param autorelease if true, then object will be automatically released by NativeResourceCollector
	 * @see com.jniwrapper.NativeResourceCollector
	 */
	public NSAutoreleasePool(boolean autorelease) {
		super(autorelease);
	}

	/**
	 * Useful when object is already exists in memory and object wrapper should be created just to refer to it.
	 *
	 * @param instancePtr pointer to NSAutoreleasePool object in the memory
	 */
	public NSAutoreleasePool(Pointer.Void instancePtr) {
		super(instancePtr);
	}

	/**
	 * Creates new NSAutoreleasePool using specified constructor method. Constructor method should return
	 * a pointer to the new object.
	 *
	 * @param methodName           selector of the class method that will construct the object.
	 * @param constructorArguments arguments those will be passed to constructor method.
	 */
	public NSAutoreleasePool(String methodName, Parameter[] constructorArguments) {
		super(methodName, constructorArguments);
	}

	/**
	 * Adds four pointer-sized slots ahead of any subclass fields. The superclass chain then puts
	 * its own fields, ending with the isa pointer in CObject, ahead of these four.
	 */
	protected void init(Parameter[] fields) {
		Parameter[] thisClassFields = new Parameter[]{
				new Pointer.Void(), new Pointer.Void(), new Pointer.Void(), new Pointer.Void(),
		};
		int thisClassFieldsLength = thisClassFields.length;
		int fieldsLength = fields.length;
		Parameter[] newFields = new Parameter[thisClassFieldsLength + fieldsLength];
		System.arraycopy(thisClassFields, 0, newFields, 0, thisClassFieldsLength);
		System.arraycopy(fields, 0, newFields, thisClassFieldsLength, fieldsLength);

		super.init(newFields);
	}

	public static UInt static_topAutoreleasePoolCount() {
		// The result is a UInt because the return class passed here is UInt.
		return (UInt) Sel.getFunction("topAutoreleasePoolCount").invoke(CLASSID, UInt.class);
	}

	public static UInt static_poolCountHighWaterResolution() {
		return (UInt) Sel.getFunction("poolCountHighWaterResolution").invoke(CLASSID, UInt.class);
	}

	public static void static_enableFreedObjectCheck(boolean enable) {
		// The trailing colon in the selector name marks the one argument, a Bool wrapping the
		// flag.
		Sel.getFunction("enableFreedObjectCheck:").invoke(CLASSID, new Object[]{new Bool(enable)});
	}

	public static void static_showPools() {
		Sel.getFunction("showPools").invoke(CLASSID);
	}

	public static void static_setPoolCountHighWaterMark(UInt count) {
		Sel.getFunction("setPoolCountHighWaterMark:").invoke(CLASSID, new Object[]{count});
	}

	public static void static_resetTotalAutoreleasedObjects() {
		Sel.getFunction("resetTotalAutoreleasedObjects").invoke(CLASSID);
	}

	public static UInt static_autoreleasedObjectCount() {
		return (UInt) Sel.getFunction("autoreleasedObjectCount").invoke(CLASSID, UInt.class);
	}

	public static void static_setPoolCountHighWaterResolution(UInt res) {
		Sel.getFunction("setPoolCountHighWaterResolution:").invoke(CLASSID, new Object[]{res});
	}

	public static void static_addObject(Id anObject) {
		// Sent to the class object, not to a particular pool instance.
		Sel.getFunction("addObject:").invoke(CLASSID, new Object[]{anObject});
	}

	public void addObject(Id anObject) {
		// Sent to this pool instance, unlike static_addObject.
		Sel.getFunction("addObject:").invoke(this, new Object[]{anObject});
	}

	public static void static_enableRelease(boolean enable) {
		Sel.getFunction("enableRelease:").invoke(CLASSID, new Object[]{new Bool(enable)});
	}

	public static UInt static_totalAutoreleasedObjects() {
		return (UInt) Sel.getFunction("totalAutoreleasedObjects").invoke(CLASSID, UInt.class);
	}

	public static UInt static_poolCountHighWaterMark() {
		return (UInt) Sel.getFunction("poolCountHighWaterMark").invoke(CLASSID, UInt.class);
	}
}
