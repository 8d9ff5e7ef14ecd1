// Part of the native engine stand-in: FatApp's native methods.
package com.welletec.android.enginestub;

import com.welletec.android.library.FatApp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * bindNativeCode always succeeds and keeps its last five objects in Engine; the identifier calls
 * return fixed strings and ignore additional.
 */
@Implements(FatApp.class)
public class FatAppNatives {

	@Implementation
	protected static boolean bindNativeCode(int androidAPILevel, String hardwareModel, String appName,
			String versionLabel, String versionName, String uniqueUserId, int majorVersionNumber,
			Object dm, Object assets, Object fb, Object activityHelper, Object chartboost) {
		Engine.record("bindNativeCode", androidAPILevel, hardwareModel, appName, versionLabel, versionName,
				uniqueUserId, majorVersionNumber, dm, assets, fb, activityHelper, chartboost);
		Engine.downloadManager = dm;
		Engine.resourceAccess = assets;
		Engine.facebook = fb;
		Engine.billingBridge = activityHelper;
		Engine.chartboost = chartboost;
		return true;
	}

	@Implementation
	protected static String getFlurryIdentifier() {
		Engine.record("getFlurryIdentifier");
		return "flurry-key";
	}

	@Implementation
	protected static String[] getChartboostIdentifierSignatureAndPrefix(String[] additional) {
		Engine.record("getChartboostIdentifierSignatureAndPrefix", (Object) additional);
		return new String[] {"chartboost-app", "chartboost-signature", "chartboost-prefix"};
	}
}
