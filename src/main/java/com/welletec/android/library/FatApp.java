/*
 * Holds app-wide state in static fields and is the Java side that native code calls into. Class
 * loading installs a crash handler and creates the singleton and task queues. The first onResume
 * runs initialize, which captures the context, main thread and preferences, loads the native
 * library and hands helper objects to bindNativeCode. Native code then reads and writes
 * preferences through the Pref methods, whose edits sit on one shared editor until CommitPrefs
 * writes them. Activity lifecycle calls are forwarded to Flurry sessions, billing and the
 * ChartboostWrapper.
 */
package com.welletec.android.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.b.a;
import com.flurry.android.FlurryAgent;
import com.welletec.android.library.audiostub.MusicPoolFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

// Implemented as a singleton; holds app-wide state and the bindings to native code
public class FatApp{
	/**
	 * Set by initialize, so locateHeapWrapperOutputFile only works after the first onResume.
	 */
	static Context appContext;
	/**
	 * Private preferences of the activity passed to initialize. Edits made through prefsEditor are
	 * not seen by the Get methods until CommitPrefs.
	 */
	public static SharedPreferences prefs;
	public static SharedPreferences.Editor prefsEditor;
	public static FatApp instance;
	static String appName;
	static String versionLabel;
	/**
	 * Recorded as whichever thread ran the first onResume.
	 */
	public static Thread mainThread;
	public static ConcurrentLinkedQueue deferredTasks;
	/**
	 * Drained by runQueuedTasks; the concurrent queue lets other threads add work while the
	 * draining thread polls.
	 */
	public static ConcurrentLinkedQueue mainTasks;
	
	/**
	 * Unlike mainTasks, entries are never removed, so each one runs on every runQueuedTasks call.
	 * Access is guarded by the list's own monitor.
	 */
	static ArrayList syncTasks;
	public static MessagePump backgroundRunner;
	private static BillingManager activityHelper;
	private static a omniture;
	private static ChartboostWrapper chartboost;
	
	static int sessionCount;
	public static MusicPoolFactory musicFactory;
	public static ResourceAccess resourceAccess;
	static String flurryKey;
	public static AppFlags lifecycleRunner;
	
	GameActivity activity;
	/**
	 * initialize runs once per process because instance is a singleton; its bindNativeCode result
	 * is cached here and returned on every later onResume.
	 */
	private boolean initResult;
	private boolean initialized;
	/**
	 * Private, so the static initializer is the only place an instance is created.
	 */
	private FatApp()
	{
		
	}
	
	static 
	{
		// Add a crash handler to attach device info before dying
		final Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
		// Wraps the crash in an Exception whose message has the form "(sdk;model;board;abi:abi2)"
		// and passes it on to the previous default handler, so that handler's crash reporting
		// still runs.
		Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler(){
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				String hardwareInfo = "("+Build.VERSION.SDK_INT+";"+Build.MODEL+";"+Build.BOARD+";"+Build.CPU_ABI+":"+Build.CPU_ABI2+")";
				Exception e = new Exception(hardwareInfo);
				e.initCause(ex);
				oldHandler.uncaughtException(thread, e);
			}};
		Thread.setDefaultUncaughtExceptionHandler(handler);
		
		instance = new FatApp();
		deferredTasks = new ConcurrentLinkedQueue();
		mainTasks = new ConcurrentLinkedQueue();
		syncTasks = new ArrayList();
	}
	
	
	@NativeUse
	public static void CommitPrefs()
	{
		// commit writes synchronously. A fresh editor is taken afterwards so later Set calls start
		// from an empty change set.
		prefsEditor.commit();
		//Don't keep hold of these across commits.
		prefsEditor = prefs.edit();
	}
	
	@NativeUse
	public static boolean ContainsPref(String key)
	{
		return prefs.contains(key);
	}
	
	@NativeUse
	public static void CountlyEnable(boolean enable)
	{
	}
	
	@NativeUse
	public static void CountlyLogEvent(String type, String[] keyValues, int count, double sum)
	{
	}
	
	@NativeUse
	public static void CountlySetServer(String server)
	{
	}
	
	@NativeUse
	public static void FlurryEndTimedEvent(String name, String[] keys)
	{
		// Only the name is passed on; keys are ignored.
		FlurryAgent.endTimedEvent(name);
	}
	@NativeUse
	public static void FlurryLogEvent(String name, String[] keys, boolean timed)
	{
		// Example: {"level","3","mode",""} yields {level=3} because mode's value is empty. With
		// {"a","1","b"} the unpaired "b" is dropped.
		Map<String,String> params = new HashMap<String,String>();
		// Key/value pairs; stops at the first incomplete or empty pair
		for(int i=0;i<keys.length;i+=2)
		{
			if(i+1>=keys.length)
				break;
			if(keys[i].length() == 0 || keys[i+1].length() == 0)
				break;
			params.put(keys[i], keys[i+1]);
		}
		
		// An event logged with timed true is closed later by FlurryEndTimedEvent with the same
		// name.
		FlurryAgent.logEvent(name, params, timed);
	}
	
	@NativeUse
	public static boolean GetPrefBool(String key)
	{
		// Missing keys read as false, 0, 0.0 or null. The null lets initialize detect that no
		// UniqueUserID has been stored yet.
		return prefs.getBoolean(key, false);
	}
	
	@NativeUse
	public static double GetPrefDouble(String key)
	{
		// Reverses SetPrefDouble's bit encoding; a missing key gives bits 0, which decode to 0.0.
		return Double.longBitsToDouble(prefs.getLong(key, 0));
	}
	
	@NativeUse
	public static int GetPrefInteger(String key)
	{
		return prefs.getInt(key, 0);
	}
	
	@NativeUse
	public static String GetPrefString(String key)
	{
		return prefs.getString(key, null);
	}
	
	@NativeUse
	public static void OmnitureInit(String appName, String organisation, boolean monitor)
	{
	    try {
			// Needs an activity from Gateway. If anything here throws, the error is logged and
			// omniture keeps its previous value, possibly null, which turns the tracking calls
			// into no-ops.
			omniture = new a(Gateway.getActivity().getApplication());
		
	        omniture.w = appName;
	        omniture.S = organisation;
	        omniture.al = "USD";
	        omniture.O = "metrics.client.example";
	        omniture.P = "smetrics.client.example";
        
	        omniture.x = monitor;
	    } catch (Exception e) {
	    	Log.e("Omniture", "Failed to setup");
	    }
	}
	
	@NativeUse
	public static void OmnitureShutdown()
	{
		// With null, OmnitureTrack and OmnitureTrackLink do nothing.
		omniture = null;
	}
	
	@NativeUse
	public static void OmnitureTrack(String category, String action)
	{
	    try {
		    if (omniture != null) {
		        // Example: category "shop" and action "item:buy" give "shop:item:buy", which
		        // splits into ["shop","item","buy"]. The pairs built below are "item:buy" and
		        // "shop:item", and the piped form is "shop|item|buy". With fewer than three parts,
		        // for example "shop:buy", pnSplit[2] throws and the catch logs "failed to track".
		        String pageName = category + ":" + action;
		        String[] pnSplit = pageName.split(":");
		        
		        omniture.aB = "event1";
		        omniture.ah = pageName;
		        omniture.au = pnSplit[1];
		        omniture.aJ = pnSplit[1] + ":" + pnSplit[2];
		        omniture.aU = Build.MANUFACTURER; /// mobile device manufacturer
		        omniture.aX = Build.MODEL; /// mobile device model
		        omniture.bt = "";
		        omniture.bv = "app";
		        omniture.bD = pnSplit[0];
		        omniture.bF = pnSplit[0] + ":" + pnSplit[1];
		        omniture.aK = "D=pageName";
		        omniture.aO = "D=ch";
		        omniture.bC = "D=c5";
		        omniture.bE = "D=c6";
		        omniture.bG = "D=c17";
		        omniture.bI = "D=c18";
					    
		        omniture.bK = "D=c22";
					    
		        omniture.aH = pageName.replace(":", "|");
					    
		        omniture.s();
		        omniture.r();
		      }
	    } catch (Exception e) {
	    	Log.e("Omniture", "failed to track");
	    }

	}
	
	@NativeUse
	public static void OmnitureTrackLink(String name, String pageApp, String pageName)
	{
	    try {
		    if (omniture != null) {
	
		        omniture.b(pageName, pageApp, name);
		        omniture.r();
		    }
	    } catch (Exception e) {
	    	Log.e("Omniture", "failed to track link");
	    }
	}
	
	@NativeUse
	public static void RemovePref(String key)
	{
		// Staged like the Set methods; it takes effect only at CommitPrefs.
		prefsEditor.remove(key);
	}
	
	@NativeUse
	public static void SetPrefBool(String key, boolean value)
	{
		prefsEditor.putBoolean(key, value);
	}
	
	@NativeUse
	public static void SetPrefDouble(String key, double value)
	{
		// Stored as the double's raw bits in a long
		prefsEditor.putLong(key,
		Double.doubleToRawLongBits(value));
	}
	
	@NativeUse
	public static void SetPrefInteger(String key, int value)
	{
		prefsEditor.putInt(key, value);
	}
	
	@NativeUse
	public static void SetPrefString(String key, String value)
	{
		prefsEditor.putString(key, value);
	}
	
	/**
	 * Order matters here. prefs must exist before the UniqueUserID lookup, the library must load
	 * before the native getters, and bindNativeCode runs last, once every object it receives
	 * exists.
	 */
	private boolean initialize(Activity activity) {
		boolean ok;
		
		
		FatApp.appContext = activity.getApplicationContext();
		
        FatApp.mainThread = Thread.currentThread();
        FatApp.backgroundRunner = new MessagePump(this);
        
        prefs = activity.getPreferences(Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        
        
        String packageName = activity.getPackageName();
        Resources res = activity.getResources();
        
        int id;
        id = res.getIdentifier("app_name", "string", packageName);
        // getIdentifier returns 0 when the resource is absent, so the name falls back to "??".
        FatApp.appName = (id!=0) ? res.getString(id) : "??";
        
        // Stays empty if the package lookup fails.
        String versionName = "";
        try {
                versionName = activity.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
        }
        
        
        int perforceNumberID = res.getIdentifier("Perforce_Number", "string", packageName);
        int svnNumberID = res.getIdentifier("SVN_Number", "string", packageName);
        String perforceNumber = (perforceNumberID!=0) ? res.getString(perforceNumberID) : "P-?????";
        String svnNumber = (svnNumberID!=0) ? res.getString(svnNumberID) : "S-?????";
        
        
        int majorVersionNumber = 0;
        try{
        	// Example: "P-12345" becomes 12345. The fallback "P-?????" leaves "?????", which fails
        	// to parse, so the value stays 0.
        	majorVersionNumber = Integer.parseInt(perforceNumber.replaceAll("P-", ""));
        } catch (NumberFormatException e) { e.printStackTrace();}
        
        // For example "Ver P-12345 S-678".
        versionLabel = "Ver "+perforceNumber+" "+svnNumber;
        
       
		
        
        // Generated once and committed immediately, so the same ID is read back in later runs.
        String uniqueUserId = FatApp.GetPrefString("UniqueUserID");
        if(uniqueUserId == null)
        {
        	uniqueUserId = UUID.randomUUID().toString();
        	FatApp.SetPrefString("UniqueUserID", uniqueUserId);
        	FatApp.CommitPrefs();
        }
        
		// Must come before getFlurryIdentifier and the other native calls below.
		System.loadLibrary("FatApp");
		
		// A null key disables the Flurry session calls in onResume and onPause.
		flurryKey = getFlurryIdentifier();
		
        activityHelper = new BillingManager(uniqueUserId);
        chartboost = new ChartboostWrapper(getChartboostIdentifierSignatureAndPrefix(new String[] {null, null, null}));
        lifecycleRunner = new AppFlags(this);
        
        musicFactory = new MusicPoolFactory();
        // resourceAccess is assigned inline, so getResourceManager returns the same object that
        // native code received.
        ok = bindNativeCode(
    			Build.VERSION.SDK_INT,
    			Build.MODEL,
    			FatApp.appName,
    			FatApp.versionLabel,
    			versionName,
    			uniqueUserId,
    			majorVersionNumber,
    			new DownloadManager(),
    			resourceAccess =
    				new ResourceAccess(activity.getResources().getAssets()),
    			FacebookManager.getInstance(),
    			activityHelper.getDispatcher(),
    			chartboost
			);
        return ok;

	}


	private static native boolean bindNativeCode(
			int androidAPILevel, String hardwareModel,
			String appName, String versionLabel,
			String versionName, String uniqueUserId,
			int majorVersionNumber,
			Object dm,
			Object assets,
			Object fb,
			Object activityHelper, Object chartboost);

	/**
	 * Polls until the queue is empty, so tasks added while draining also run in this pass. Then
	 * every syncTasks entry runs under the lock. If a task throws, the remaining queued tasks wait
	 * for the next call.
	 */
	public static void runQueuedTasks()
	{
		Runnable r;
		while( (r = (Runnable)mainTasks.poll()) != null)
		{
			r.run();
		}
    	synchronized (syncTasks) {
    		for(Runnable task : (ArrayList<Runnable>) syncTasks)
    			task.run();
    	}
	}

	@NativeUse
	public static Object getResourceManager()
	{
		return resourceAccess;
	}

	
	private static native String getFlurryIdentifier();
	private static native String[] getChartboostIdentifierSignatureAndPrefix(String[] additional);
	
	
	public void onRestart(GameActivity gameActivity) {
	}


	public void onStart(GameActivity gameActivity) {
		chartboost.onStart(gameActivity);
	}


	public void onStop(GameActivity gameActivity) {
		chartboost.onStop(gameActivity);
	}


	public void incrementSessions() {
		sessionCount++;
	}
	
	/**
	 * The activity stored here is used later by saveScreenshot's media scan. Billing is restarted
	 * on every resume because onPause disposes it.
	 */
	public boolean onResume(GameActivity gameActivity) {
		if(!initialized)
		{
			initResult = initialize(gameActivity);
			initialized = true;
		}
		
		activity = gameActivity;
		incrementSessions();
		if(flurryKey != null)
		{
			FlurryAgent.onStartSession(gameActivity, flurryKey);
			FlurryAgent.setLogEnabled(true);
		}
	
        // 65546 must match the request code that onActivityResult routes to billing.
        activityHelper.launchPurchase(gameActivity, 65546);
        
        chartboost.onResume(gameActivity);
        
        return initResult;
	}

	public void onPause(GameActivity gameActivity) {
        if(flurryKey != null)
        	FlurryAgent.onEndSession(gameActivity);
        
		activityHelper.disposeBilling();
        
		chartboost.onPause(gameActivity);
        // activity stays null from here until the next onResume.
        activity = null;
        
	}

	
	/**
	 * True when an ad on screen took the back press.
	 */
	public boolean handleBackPressed()
	{
		return chartboost.onBackPressed();
	}
	
	public boolean isChartboostReady()
	{
		return chartboost.isReady();
	}
	
	
	@NativeUse
	public static String locateHeapWrapperOutputFile()
	{
		// Returns null when external storage is not mounted or there is no app external files
		// directory. Otherwise it creates the folder and returns the path of heapWrapper.txt
		// inside it.
		String externalStorageState = Environment.getExternalStorageState();
		if(externalStorageState == null ||
				!Environment.MEDIA_MOUNTED.equals(externalStorageState))
		{
			return null;
		}
        File outputFolder = appContext.getExternalFilesDir(null);
        String ret;
        if(outputFolder != null)
        {
        	outputFolder.mkdirs();
        	ret = new File(outputFolder, "heapWrapper.txt").getPath();
        }
        else
        {
        	ret = null;
        }
        
        return ret;
	}
	
	@NativeUse
	public static void saveScreenshot(int[] colors, int width, int height, final String name)
	{
		// The bitmap is built on the calling thread from width*height ARGB ints; the file work is
		// posted to run later through backgroundRunner.
		final Bitmap shot = Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
	
		backgroundRunner.postToMainThread(new Runnable(){
			public void run() {
				try{
		    		// Saved under Pictures/<appName>.
		    		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), appName);
		    		dir.mkdirs();
		    		int index = 1;
		    		if( dir.isDirectory())
		    		{  
		    			// Try name.png, then name02.png .. name99.png
		    			File file = new File(dir,name+".png");
			    		while(file.exists())
			    		{
			    			// Example for name "shot": if shot.png and shot02.png through
			    			// shot99.png all exist, index reaches 100 and nothing is saved.
			    			if( ++index == 100)
			    				return;
			    			file = new File(dir, 
			    					new StringBuilder().append(name).append(String.format("%02d", index)).append(".png").toString());
			    		}
			    		OutputStream fOut = new FileOutputStream(file);
		    			boolean success = false;
		    			try {
		    				// PNG is lossless, so the quality value 100 has no effect.
		    				success = shot.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		    			}
		    			finally {
		    				// Closed even if compress throws.
		    				fOut.close();
		    			}
		    			// A written image is handed to the media scanner; a failed one is deleted
		    			// so no partial file is left behind.
		    			if(success)
		    				MediaScannerConnection.scanFile(FatApp.instance.activity, new String[] {file.toString()}, null, null);
		    			else{
		    				file.delete();
		    			}

		    		}
				}
		    	catch (IOException e) {
		    		e.printStackTrace();
				}
			}
		});
	}


	/**
	 * Routes by request code: 65546 goes to billing, matching onResume's launchPurchase, and 65547
	 * goes to FacebookManager. For any other code it returns false so the caller can handle it.
	 */
	public boolean onActivityResult(GameActivity gameActivity, int requestCode,
			int resultCode, Intent data) {
		
		boolean ok = true;
		if(requestCode == 65546)
			activityHelper.handleActivityResult(gameActivity, requestCode, resultCode, data);
		else if (requestCode == 65547) {
			FacebookManager.getInstance().onActivityResult(gameActivity, requestCode, resultCode, data);
		}
		else
			ok = false;
		
		return ok;
	}
	
}
