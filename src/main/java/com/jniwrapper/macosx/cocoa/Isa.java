/*
 * Maps three pointer fields in order but keeps a handle only on the third, the name, which getName
 * reads once the structure has been filled from memory.
 */
package com.jniwrapper.macosx.cocoa;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Structure;

/**
 * The start of a class record, which an object's isa points at: its own isa, the super class and
 * the class name.
 */
public class Isa extends Structure {
	private final AnsiString _name = new AnsiString();

	public Isa() {
		init(new Parameter[]{new Pointer.Void(), new Pointer.Void(), new Pointer(_name)});
	}

	public String getName() {
		return _name.getValue();
	}
}
