/*
 * Only types a Pointer.Void address as an Objective-C object reference.
 */
package com.jniwrapper.macosx.cocoa;

import com.jniwrapper.Pointer;

/**
 * A reference to an Objective-C object: its address.
 */
public class Id extends Pointer.Void {
	public Id() {
	}

	public Id(long value) {
		super(value);
	}
}
