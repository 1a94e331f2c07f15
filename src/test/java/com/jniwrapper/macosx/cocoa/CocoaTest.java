/*
 * Runs each test inside its own autorelease pool, made before and released after it, so objects
 * autoreleased in one test never count in the next. Tests that change class-wide pool settings set
 * them back before ending: the high-water mark, the release switch and the freed-object switch.
 */
package com.jniwrapper.macosx.cocoa;

import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.UInt;
import com.jniwrapper.macosx.cocoa.nsautoreleasepool.NSAutoreleasePool;
import com.jniwrapper.macosx.cocoa.nsobject.NSObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class CocoaTest {
	private NSAutoreleasePool pool;

	@BeforeEach
	void createPool() {
		pool = new NSAutoreleasePool(false);
	}

	@AfterEach
	void releasePool() {
		pool.release();
	}

	/**
	 * Object count of the innermost open pool, which is this test's pool unless a test has opened
	 * an inner one.
	 */
	private static long topCount() {
		return NSAutoreleasePool.static_topAutoreleasePoolCount().getValue();
	}

	@Test
	void selectorNameIsReadBackFromItsValue() {
		Sel sel = Sel.getFunction("showPools");
		assertEquals(sel.getValue(), Sel.getFunction("showPools").getValue());
		assertEquals("showPools", new Sel(sel.getValue()).getName());
	}

	@Test
	void trailingParameterArrayIsSentAsArguments() {
		CClass poolClass = new CClass("NSAutoreleasePool");
		// The Parameter array inside the Object array is spread into the message's arguments, so 7
		// arrives as the single argument.
		Sel.getFunction("setPoolCountHighWaterMark:").invoke(poolClass, new Object[]{new Parameter[]{new UInt(7)}});
		assertEquals(7, NSAutoreleasePool.static_poolCountHighWaterMark().getValue());
		NSAutoreleasePool.static_setPoolCountHighWaterMark(new UInt(0));
	}

	@Test
	void autoreleasedObjectHasItsClassNameAndLandsInThePool() {
		NSObject object = new NSObject();
		assertEquals("NSObject", object.getClassName());
		assertEquals(1, topCount());
		// Wrapping the pool's address gives a second wrapper for the same object, and its class
		// name is read from that object.
		assertEquals("NSAutoreleasePool", new NSAutoreleasePool(new Pointer.Void(pool.getValue())).getClassName());
	}

	@Test
	void poolReportsCountsTotalsAndHighWaterSettings() {
		long inAllPools = NSAutoreleasePool.static_autoreleasedObjectCount().getValue();
		NSAutoreleasePool.static_resetTotalAutoreleasedObjects();
		NSAutoreleasePool.static_addObject(new NSObject(false));
		NSAutoreleasePool inner = new NSAutoreleasePool(false);
		// Inner is now on top, so this add and inner.addObject land in inner. The first add and
		// pool.addObject go to this test's pool, giving 2 each and 4 in all.
		NSAutoreleasePool.static_addObject(new NSObject(false));
		inner.addObject(new NSObject(false));
		pool.addObject(new NSObject(false));
		assertEquals(2, topCount());
		// Four adds raise the all-pools count by exactly 4 over inAllPools, and the total since
		// the reset is 4.
		assertEquals(inAllPools + 4, NSAutoreleasePool.static_autoreleasedObjectCount().getValue());
		assertEquals(4, NSAutoreleasePool.static_totalAutoreleasedObjects().getValue());
		NSAutoreleasePool.static_resetTotalAutoreleasedObjects();
		assertEquals(0, NSAutoreleasePool.static_totalAutoreleasedObjects().getValue());
		NSAutoreleasePool.static_setPoolCountHighWaterMark(new UInt(2));
		NSAutoreleasePool.static_setPoolCountHighWaterResolution(new UInt(3));
		assertEquals(2, NSAutoreleasePool.static_poolCountHighWaterMark().getValue());
		assertEquals(3, NSAutoreleasePool.static_poolCountHighWaterResolution().getValue());
		NSAutoreleasePool.static_setPoolCountHighWaterMark(new UInt(0));
		// With inner released, this test's pool is on top again and still holds its own 2.
		inner.release();
		assertEquals(2, topCount());
	}

	/**
	 * With the freed object check on, a freed object is refused by the pool, so what a released
	 * pool frees can be seen.
	 */
	@Test
	void releasedPoolReleasesItsObjectsOnlyWhileReleaseIsEnabled() {
		NSAutoreleasePool.static_enableFreedObjectCheck(true);
		try {
			// With release on, inner frees the object and the pool then refuses it, leaving 0.
			// With release off, the object survives and lands, giving 1.
			for (boolean enabled : new boolean[]{true, false}) {
				NSAutoreleasePool.static_enableRelease(enabled);
				NSObject object = new NSObject(false);
				NSAutoreleasePool inner = new NSAutoreleasePool(false);
				inner.addObject(object);
				inner.release();
				NSAutoreleasePool.static_addObject(object);
				assertEquals(enabled ? 0 : 1, topCount());
			}
		} finally {
			NSAutoreleasePool.static_enableRelease(true);
			NSAutoreleasePool.static_enableFreedObjectCheck(false);
		}
	}

	@Test
	void resultOfAClassThatCannotBeBuiltIsNull() {
		// CClass has only a String constructor, so no result object can be made and invoke returns
		// null rather than throwing.
		assertNull(Sel.getFunction("init").invoke(pool, CClass.class));
	}
}
