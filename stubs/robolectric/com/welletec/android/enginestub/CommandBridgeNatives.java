// Part of the native engine stand-in: NativeCommandBridge's native methods, the billing results'
// way into the engine (a) and the engine's billing setup data (b).
package com.welletec.android.enginestub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * a only records its arguments; b always answers the fixed "billing-setup".
 */
@Implements(className = "com.welletec.android.library.NativeCommandBridge")
public class CommandBridgeNatives {

	@Implementation
	protected void a(int code, Object o, boolean result) {
		Engine.record("a", code, o, result);
	}

	@Implementation
	protected String b() {
		Engine.record("b");
		return "billing-setup";
	}
}
