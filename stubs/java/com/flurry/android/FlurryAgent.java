/*
 * All state is static and nothing clears events, so they build up across sessions; a timed name
 * logged twice stays open until endTimedEvent is called twice, since each call removes one entry.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// Stand-in for Flurry's analytics SDK (FlurryAgent), with only the calls FatApp makes. Flurry's
// server can't be reached: it keeps the session, the events and the open timed events here,
// logs them when logging is enabled, and sends nothing.
public final class FlurryAgent {
	// One logged event, as FatApp handed it over.
	public static final class Event {
		public final String name;
		public final Map<String,String> params;
		public final boolean timed;

		Event(String name, Map<String,String> params, boolean timed) {
			this.name = name;
			this.params = params;
			this.timed = timed;
		}
	}

	// Key of the open session; null while none is open.
	public static String sessionKey;
	public static final List<Event> events = new ArrayList<Event>();
	public static final List<String> openTimedEvents = new ArrayList<String>();
	private static boolean logEnabled;

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String key) {
		sessionKey = key;
		log("session started, key " + key);
	}

	public static void onEndSession(Context context) {
		log("session ended, key " + sessionKey);
		sessionKey = null;
	}

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public static void logEvent(String name, Map<String,String> params, boolean timed) {
		events.add(new Event(name, params, timed));
		if(timed)
			openTimedEvents.add(name);
		log("event " + name + " " + params + (timed ? " (timed)" : ""));
	}

	// Closes one open timed event of that name; an event not open is ignored.
	public static void endTimedEvent(String name) {
		if(openTimedEvents.remove(name))
			log("timed event ended " + name);
	}

	private static void log(String msg) {
		if(logEnabled)
			Log.i("FlurryAgent", msg);
	}
}
