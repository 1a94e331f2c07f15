package com.jniwrapper.macosx.cocoa;

import com.jniwrapper.NativeResource;
import com.jniwrapper.NativeResourceCollector;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Structure;
import com.jniwrapper.macosx.cocoa.nsautoreleasepool.NSAutoreleasePool;

import java.lang.reflect.Field;

/**
 * Parent class for those classes that reflect the set of Cocoa
 * classes and it's corresponding structures.
 */
public abstract class CObject extends Id {
	/**
	 * Set only by init, so it stays null until a constructor has reached init and getClassName
	 * cannot be called before that.
	 */
	private Isa _isa;
	protected Structure _fields;

	private static final String METHOD_NEW = "new";
	private static final String METHOD_RETAIN = "retain";
	private static final String METHOD_RELEASE = "release";

	/**
	 * Creates new autoreleased instance of the class
	 * given by the <code>CLASSID</code> field of this type
	 */
	protected CObject() {
		this(true);
	}

	/**
	 * Creates new instance of the class
	 * given by the <code>CLASSID</code> field of this type
	 *
	 * @param autorelease if true, the object is added to the autorelease pool, retained
	 *                    and released later by NativeResourceCollector
	 */
	protected CObject(boolean autorelease) {
		// Order matters. "new" gives the object one reference, the pool's later release takes one
		// away, and the extra retain keeps the count at one until NativeResourceCollector sends
		// the final release.
		this(METHOD_NEW, new Parameter[0]);
		if (autorelease) {
			NSAutoreleasePool.static_addObject(this);
			Sel.getFunction(METHOD_RETAIN).invoke(this);
			// The resource keeps only the raw handle, not this wrapper.
			NativeResourceCollector.getInstance().addNativeResource(this, new CObjectResource(getValue()));
		}
	}

	/**
	 * Creates new instance of the class
	 * given by the <code>CLASSID</code> field of this type
	 *
	 * @param methodName name of the class method that creates the instance
	 */
	protected CObject(String methodName, Parameter[] parameters) {
		// On any failure the exception is printed and construction still returns normally.
		try {
			// Determine CLASSID for this type
			Field classIdField = getClass().getDeclaredField("CLASSID"); //$NON-NLS-1$
			// CLASSID may be package-private in another package, so access must be forced before
			// reading it.
			classIdField.setAccessible(true);
			CClass classId = (CClass) classIdField.get(null);

			// Create new instance
			Pointer.Void newInstancePtr = (Pointer.Void) Sel.getFunction(methodName).invoke(classId, Pointer.Void.class, parameters);

			// Initialize
			setValue(newInstancePtr.getValue());
			// Must run after setValue, because init lays the field structure over the address held
			// in getValue().
			init(new Parameter[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected CObject(Pointer.Void instancePtr) {
		try {
			setValue(instancePtr.getValue());
			init(new Parameter[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The isa pointer always comes first; fields passed in by subclasses follow it.
	 */
	protected void init(Parameter[] fields) {
		_isa = new Isa();
		init(new Parameter[]{new Pointer(_isa)}, fields);
	}

	private void init(Parameter[] thisClassFields, Parameter[] additionFields) {
		int thisClassFieldsLength = thisClassFields.length;
		int additionFieldsLength = additionFields.length;
		// For example, 1 isa slot plus 4 subclass slots gives a 5-field structure.
		Parameter[] fields = new Parameter[thisClassFieldsLength + additionFieldsLength];
		System.arraycopy(thisClassFields, 0, fields, 0, thisClassFieldsLength);
		System.arraycopy(additionFields, 0, fields, thisClassFieldsLength, additionFieldsLength);
		_fields = new Structure(fields);

		Pointer.Void instancePtr = new Pointer.Void(getValue());
		Pointer fieldsPtr = new Pointer(_fields);
		// Points _fields at the native object, so field reads come from the object's own memory.
		instancePtr.castTo(fieldsPtr);
	}

	public String getClassName() {
		return _isa.getName();
	}

	/**
	 * Sends one release to the handle it holds; it holds no reference to the Java wrapper.
	 */
	private static class CObjectResource implements NativeResource {
		private long _handle;

		public CObjectResource(long handle) {
			_handle = handle;
		}

		public void release() throws Throwable {
			Sel.getFunction(METHOD_RELEASE).invoke(new Id(_handle));
		}
	}
}
