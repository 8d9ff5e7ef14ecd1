// Stand-in for the native engine (libFatApp), which is not rebuilt here. Its shadows receive every
// native call that the Java half makes; Engine records each one, in order, as one line that it
// prints and keeps, and holds what the engine would hold so a caller can play the engine.
package com.welletec.android.enginestub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * record stores each call's name and raw arguments and prints its line. calls() rebuilds the
 * lines, args(name) returns copies without the name, and clear() empties the calls but keeps the
 * objects from bindNativeCode. Arrays print by content and classes by name.
 */
public final class Engine {

	private static final List<Object[]> calls = new ArrayList<Object[]>();

	// The objects handed over by bindNativeCode, kept as the engine keeps them.
	public static Object downloadManager;
	public static Object resourceAccess;
	public static Object facebook;
	public static Object billingBridge;
	public static Object chartboost;

	private Engine() {
	}

	static synchronized void record(String name, Object... args) {
		Object[] call = new Object[args.length + 1];
		call[0] = name;
		System.arraycopy(args, 0, call, 1, args.length);
		calls.add(call);
		System.out.println("engine: " + line(call));
	}

	// The call as one line: name(arg, arg, ...).
	private static String line(Object[] call) {
		StringBuilder line = new StringBuilder((String) call[0]).append('(');
		for (int i = 1; i < call.length; i++) {
			if (i > 1) line.append(", ");
			line.append(format(call[i]));
		}
		return line.append(')').toString();
	}

	private static String format(Object o) {
		if (o instanceof Object[]) return Arrays.deepToString((Object[]) o);
		if (o instanceof int[]) return Arrays.toString((int[]) o);
		if (o instanceof byte[]) return Arrays.toString((byte[]) o);
		if (o instanceof Class) return ((Class<?>) o).getName();
		return String.valueOf(o);
	}

	/** Every call received since the last clear, one line each. */
	public static synchronized List<String> calls() {
		List<String> lines = new ArrayList<String>();
		for (Object[] call : calls) lines.add(line(call));
		return lines;
	}

	/** The arguments of every call to the named method, oldest first. */
	public static synchronized List<Object[]> args(String name) {
		List<Object[]> found = new ArrayList<Object[]>();
		for (Object[] call : calls) {
			if (call[0].equals(name)) found.add(Arrays.copyOfRange(call, 1, call.length));
		}
		return found;
	}

	public static synchronized void clear() {
		calls.clear();
	}
}
