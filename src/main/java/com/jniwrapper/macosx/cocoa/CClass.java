/*
 * Keeps the class name as given, unchecked; the address itself is inherited from Id.
 */
package com.jniwrapper.macosx.cocoa;

/**
 * An Objective-C class, named here and resolved by Sel on first use while its value is 0.
 */
public class CClass extends Id {
	private final String _name;

	public CClass(String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}
}
