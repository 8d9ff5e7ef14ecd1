/*
 * Covers FatApp's static wrappers for Flurry and Omniture analytics and how activity results are
 * routed, reading back what FlurryAgent and a.beacons hold after each call. The Flurry session
 * opens during launch with a set key and closes when the activity finishes. OmnitureInit must come
 * before tracking, since its fields are appended to every beacon; after OmnitureShutdown, tracking
 * calls add nothing.
 */
package com.welletec.android.library;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.b.a;
import com.flurry.android.FlurryAgent;
import com.welletec.android.enginestub.LaunchGame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	GameActivity activity;

	@Before
	public void setUp() { activity = LaunchGame.start().get(); }

	@After
	public void tearDown() { LaunchGame.finish(); }

	@Test
	public void flurrySessionEventsAndTimedEvents() {
		assertEquals("flurry-key", FlurryAgent.sessionKey);
		// Parameters are read as key/value pairs. Only a=1 comes through, and neither the pair
		// with an empty key nor the pair after it reaches the event.
		FatApp.FlurryLogEvent("level", new String[] {"a", "1", "", "2", "b", "3"}, true);
		// A trailing key with no value is dropped.
		FatApp.FlurryLogEvent("tap", new String[] {"k", "v", "odd"}, false);
		List<FlurryAgent.Event> events = FlurryAgent.events;
		FlurryAgent.Event level = events.get(events.size() - 2), tap = events.get(events.size() - 1);
		assertEquals("level", level.name);
		assertEquals(Collections.singletonMap("a", "1"), level.params);
		assertTrue(level.timed);
		assertEquals("tap", tap.name);
		assertEquals(Collections.singletonMap("k", "v"), tap.params);
		assertFalse(tap.timed);
		assertTrue(FlurryAgent.openTimedEvents.contains("level"));
		// Ending the timed event removes it from the open set.
		FatApp.FlurryEndTimedEvent("level", new String[] {"a"});
		assertFalse(FlurryAgent.openTimedEvents.contains("level"));
		// Finishing the activity ends the Flurry session and clears its key.
		LaunchGame.finish();
		assertNull(FlurryAgent.sessionKey);
	}

	@Test
	public void omniturePageAndLinkTracking() {
		FatApp.OmnitureInit("game", "org", true);
		FatApp.OmnitureTrack("menu", "play:start");
		// Fields from OmnitureInit that every beacon carries after its own leading fields.
		String init = "&w=game&S=org&al=USD&O=metrics.client.example&P=smetrics.client.example";
		assertEquals("page" + init + "&aB=event1&ah=menu:play:start&au=play&aJ=play:start&aU=" + Build.MANUFACTURER
				+ "&aX=" + Build.MODEL + "&bt=&bv=app&bD=menu&bF=menu:play&aK=D=pageName&aO=D=ch&bC=D=c5&bE=D=c6"
				+ "&bG=D=c17&bI=D=c18&bK=D=c22&aH=menu|play|start&x=true", last());
		FatApp.OmnitureTrackLink("buy", "shop", "menu:shop");
		assertEquals("link&pageName=menu:shop&pageApp=shop&name=buy" + init + "&x=true", last());
		int n = a.beacons.size();
		// A page name with no colon-separated action adds no beacon.
		FatApp.OmnitureTrack("menu", "play");
		assertEquals(n, a.beacons.size());
		FatApp.OmnitureShutdown();
		// After shutdown, neither page nor link tracking adds a beacon.
		FatApp.OmnitureTrack("menu", "play:start");
		FatApp.OmnitureTrackLink("buy", "shop", "menu:shop");
		assertEquals(n, a.beacons.size());
	}

	@Test
	public void activityResultsRouteToFacebookOrActivity() {
		Intent signIn = new Intent("signIn"), other = new Intent("other"), data = new Intent("data");
		activity.startActivityForResult(signIn, 65547);
		activity.startActivityForResult(other, 7);
		FacebookManager fb = FacebookManager.getInstance();
		// A result for request code 65547 is handed to FacebookManager with its code and data.
		shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, data);
		assertEquals(65547, fb.requestCode);
		assertEquals(Activity.RESULT_OK, fb.resultCode);
		assertSame(data, fb.data);
		shadowOf(activity).receiveResult(other, Activity.RESULT_CANCELED, new Intent());
		// A result for another request code leaves FacebookManager's stored data unchanged.
		assertSame(data, fb.data);
		// FatApp.onActivityResult returns false for a request code it does not handle.
		assertFalse(FatApp.instance.onActivityResult(activity, 7, Activity.RESULT_CANCELED, null));
	}

	private static String last() { return a.beacons.get(a.beacons.size() - 1); }
}
