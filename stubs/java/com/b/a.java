/*
 * s() and b() each append every non-null variable, in field order, to the kind and link extras,
 * plus "&x=true" when x is set; without r() between calls, per-call values carry into the next
 * beacon.
 */
package com.b;

import android.app.Application;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the Omniture measurement library (class com.b.a) as FatApp's OmnitureInit, Track
// and TrackLink use it. The tracking server can't be reached: each page view or link builds one
// beacon (name=value of each variable set), which is kept and logged instead of sent.
public class a {
	// Every beacon built, oldest first, across instances.
	public static final List<String> beacons = new ArrayList<String>();

	// Set once at init: account, organisation, currency, servers, monitor flag.
	public String w, S, al, O, P;
	public boolean x;
	// Set per call; r() clears them.
	public String aB, ah, au, aJ, aU, aX, bt, bv, bD, bF, aK, aO, bC, bE, bG, bI, bK, aH;

	public a(Application application) {
	}

	// Tracks a page view.
	public void s() {
		send("page", "");
	}

	// Tracks a link.
	public void b(String pageName, String pageApp, String name) {
		send("link", "&pageName=" + pageName + "&pageApp=" + pageApp + "&name=" + name);
	}

	// Clears the per-call variables for the next call.
	public void r() {
		aB = ah = au = aJ = aU = aX = bt = bv = bD = bF = aK = aO = bC = bE = bG = bI = bK = aH = null;
	}

	private void send(String kind, String extra) {
		String[] vars = {"w", w, "S", S, "al", al, "O", O, "P", P,
				"aB", aB, "ah", ah, "au", au, "aJ", aJ, "aU", aU, "aX", aX, "bt", bt, "bv", bv,
				"bD", bD, "bF", bF, "aK", aK, "aO", aO, "bC", bC, "bE", bE, "bG", bG, "bI", bI,
				"bK", bK, "aH", aH};
		StringBuilder beacon = new StringBuilder(kind);
		beacon.append(extra);
		for(int i=0;i<vars.length;i+=2)
		{
			if(vars[i+1] != null)
				beacon.append('&').append(vars[i]).append('=').append(vars[i+1]);
		}
		if(x)
			beacon.append("&x=true");
		beacons.add(beacon.toString());
		Log.i("Omniture", "not sent to " + O + ": " + beacon);
	}
}
