/*
 * Works out, at launch, which setup, server and language to use and in which mode the app starts,
 * and saves these choices to shared preferences. initManagerFromIntent must run first. It reads
 * the launch intent in a fixed order because the web-launch test depends on the add-on flag, and
 * the new setup falls back to the default computed before it.
 * storeMainValuesInMainSharedPreferences then writes those results. updatePSetupStoredValues
 * compares the app version with the last one stored. saveStartupValuesToSharedPreferences reads
 * PSetup.getInstance() to derive the enabled modes and the start mode. The fields carry these
 * results from one call to the next.
 */
package com.lorsavan;

import android.content.Context;
import android.content.Intent;

import com.library.preferences.SPEnter2;
import com.library.preferences.SPMainValues;
import com.library.utilities.AppUtils;
import com.brasavia.android.database.SqlHandler;
import com.telsavio.gridview.app.R;

public class StartupManager {

	private static final String TAG="STARTUP_MANAGER";

	/**
	 * These are bit flags: 1 is the RSS reader and 2 is the e-paper, so MODE_ENABLED_ALL sets both
	 * bits. ANDing with a configured value therefore keeps only the modes it allows.
	 */
	private static final int MODE_ENABLED_NONE = 0;
	private static final int MODE_ENABLED_RSSREADER_ONLY = 1;
	private static final int MODE_ENABLED_EPAPER_ONLY = 2;
	private static final int MODE_ENABLED_ALL = 3;

	public static final String STARTUP_MODE_RSSREADER = "rssreader";
	public static final String STARTUP_MODE_BRASAVIA = "brasavia";

	private Context context;
	private Intent startupIntent;
	private String newPSetup = "";
	private String server;
	private String language;
	private String defaultPsetup = "";
	private boolean isAddon;
	private boolean isFromWebIntent;
	private int modesEnabled;
	private String startupMode;

	public StartupManager(Context context){
		Log.log(TAG," ============================== START ============================== ");
		this.context = context;
	}

	public void initManagerFromIntent(Intent startupIntent){
		this.startupIntent = startupIntent;		
		setIsAddon();		
		setIsFromWebIntent();		
		setDefaultPSetup();
		setStoredDefaultValues();		
		setNewPsetup();		
		setServer();
		setLanguage();		
	}

	private void setLanguage() {
		if(startupIntent.hasExtra("language"))
			this.language = startupIntent.getStringExtra("language");
		else
			this.language = context.getString(R.string.language);
		Log.log(TAG,"language -> "+language);
	}

	/**
	 * Add-on and web launches take the server straight from the machine extra with no fallback.
	 * Normal launches read mainServer, which setStoredDefaultValues has just reset to the resource
	 * server name.
	 */
	private void setServer() {		
		if(isAddon() || isFromWebIntent())
			server = getServerNameFromIntent();
		else
			server = SPMainValues.getString(context, "mainServer", context.getString(R.string.serverName));
		Log.log(TAG,"server -> "+server);
	}

	private void setIsAddon() {	
		this.isAddon = "1".equals(startupIntent.getStringExtra("isStartedFromAnotherApp"));		
		Log.log(TAG,"isAddon -> "+isAddon);
	}

	private void setIsFromWebIntent() {
		// An add-on launch is never also a web launch, even when both extras are present.
		this.isFromWebIntent = !isAddon() && startupIntent.hasExtra("pSetup") && startupIntent.hasExtra("machine");
		Log.log(TAG,"isFromWebIntent -> "+isFromWebIntent);
	}

	/**
	 * Only an add-on launch takes its default from the intent. A web launch's pSetup becomes
	 * newPSetup but leaves the default at the resource value.
	 */
	private void setDefaultPSetup() {
		if(isAddon)
			defaultPsetup = getpSetupFromIntent();
		if(defaultPsetup==null || defaultPsetup.isEmpty())
			defaultPsetup = context.getString(R.string.pSetup); 
		Log.log(TAG, "defaultPSetup -> "+defaultPsetup);
	}

	private void setStoredDefaultValues(){
		// Normal launches reset these stored values to the resource defaults. As a result, the
		// activePSetup that setNewPsetup reads right after always equals the resource pSetup.
		if(!isAddon() && !isFromWebIntent()){
			SPMainValues.setString(context, "mainServer", context.getString(R.string.serverName));
			SPMainValues.setString(context, "activePSetup", context.getString(R.string.pSetup)); 
			SPMainValues.setString(context, "lastDefaultPsetup", context.getString(R.string.pSetup));
		}
	}

	private void setNewPsetup(){
		if(isAddon() || isFromWebIntent()){
			newPSetup = getpSetupFromIntent();
		}
		else
			newPSetup = SPMainValues.getString(context, "activePSetup");		
		if(newPSetup == null || newPSetup.isEmpty())
			newPSetup = defaultPsetup;
		Log.log(TAG, "newPSetup -> "+newPSetup);
	}

	public void storeMainValuesInMainSharedPreferences(){				
		Log.log(TAG,newPSetup + " | " + server + " | " + language);
		SPMainValues.setBoolean(context, "isAddon", isAddon());
		SPMainValues.setString(context, "activePSetup", newPSetup);
		SPMainValues.setString(context, "mainServer", server);
		SPMainValues.setString(context, "mainLanguage", language);
	}

	/**
	 * Only add-on launches change SPEnter2's static file name. Every later SPEnter2 read and write
	 * in the process then uses the new name.
	 */
	public void changeSharedPreferencesName(String spName){		
		if(isAddon()){
			SPEnter2.SP_ENTER2 = spName;
		}
	}

	public boolean updatePSetupStoredValues(){//isAppUpdated		
		int currentAndroidVersion = AppUtils.getAppVersion();
		boolean newAppVersion = isAndroidVersionNewer(currentAndroidVersion);
		SPMainValues.setBoolean(context, "isApplicationUpdated", newAppVersion);
		SPMainValues.setInteger(context, "lastAndroidVersion", currentAndroidVersion);
		return newAppVersion;
	}

	/**
	 * clearSharedPreferences removes lastAndroidVersion too, so saveCurrentVersion must run last.
	 * Without it, the next launch would find no stored version and report an update again.
	 */
	public void clearAllAfterUpdate(){
		Log.log("STARTUP MANAGER CLEAR ALL AFTER UPDATE");
		PSetup.deleteAll(context);
		SPMainValues.clearSharedPreferences(context);
		SqlHandler.clearLocalStorageAfterUpdate(context);
		saveCurrentVersion();
	}

	public void saveCurrentVersion(){
		int currentAndroidVersion = AppUtils.getAppVersion();
		SPMainValues.setInteger(context, "lastAndroidVersion", currentAndroidVersion);
	}

	/**
	 * If nothing is stored, this returns true, so a first install counts as updated. A stored 0
	 * gives false. With 12 stored, current 13 gives true and current 12 gives false.
	 */
	private boolean isAndroidVersionNewer(int currentAndroidVersion){
		int lastAndroidVersion = SPMainValues.getInteger(context, "lastAndroidVersion", 0);
		return (lastAndroidVersion != 0 && currentAndroidVersion > lastAndroidVersion) || !SPMainValues.contains(context, "lastAndroidVersion");		
	}

	private String getpSetupFromIntent(){
		return startupIntent.getStringExtra("pSetup");
	}
	private String getServerNameFromIntent(){		
		return startupIntent.getStringExtra("machine");
	}

	public String getNewPsetup(){
		return newPSetup;
	}

	public String getServer(){
		return server;
	}

	public String getLanguage(){
		return language;
	}

	public boolean isAddon(){
		return isAddon;
	}

	public boolean isFromWebIntent() {
		return isFromWebIntent;
	}

	public String getDefaultPsetup() {
		return defaultPsetup;
	}

	public void saveStartupValuesToSharedPreferences(){
		setModesEnabled();
		setStartupMode();
		boolean isStoreEnable = SPEnter2.getBoolean(context, "storeIsEnable");
		// store enabled by the pSetup or, when started from a web intent, always
		boolean newStoreEnable = PSetup.getInstance().get("storeIsEnable").equals("1") || isFromWebIntent();
		// The store flag and URL are copied only while the stored flag is false, so a store
		// enabled once stays enabled.
		if(!isStoreEnable){
			SPEnter2.setString(context, "customStoreURl", PSetup.getInstance().get("customStoreUrl"));
			SPEnter2.setBoolean(context, "storeIsEnable", newStoreEnable);
		}
		
		String currentSubLayout = PSetup.getInstance().get("layoutSubStyle");
		String lastSubLayout = SPEnter2.getString(context, "lastSubLayout");
		// The download flag is set only when an earlier sub-layout was recorded and differs. For
		// example, last "a" and current "b" give true, while last "" gives false.
		boolean shouldDownloadHybridJsonFlag = !currentSubLayout.equals(lastSubLayout) && !lastSubLayout.equals("");
		SPEnter2.setBoolean(context, "downloadHybridJson", shouldDownloadHybridJsonFlag);
		SPEnter2.setString(context, "lastSubLayout", currentSubLayout);
		
		SPEnter2.setString(context, "startupMode", startupMode);
		SPEnter2.setInteger(context, "modesEnabled", modesEnabled);
		SPEnter2.setString(context, "paperName", SharedFunctions.getPaperName());
		
		SPEnter2.setString(context, "baseUrl", PSetup.getInstance().get("baseUrl"));
		
		SPEnter2.setString(context, "siteDomain", SharedFunctions.getSiteDomainWithDefaultProtocol(context));
	}

	private void setStartupMode() {
		String starupMode = "";		
		if(shouldForceStartupMode()){			
			starupMode = "brasavia";				
			if(isStartupModeIntentDefined()){				
				String startupModeFromIntent = startupIntent.getStringExtra("startupMode");	
				// Intent values other than the two known modes are ignored, which leaves brasavia.
				if(startupModeFromIntent.equals(STARTUP_MODE_RSSREADER) || startupModeFromIntent.equals(STARTUP_MODE_BRASAVIA))
					starupMode = startupModeFromIntent;				
			}else if(isStartupModeUserDefined() || isStartupModeWebDefined()){
				String startupModeFromSt = SPEnter2.getString(context, "startupMode", STARTUP_MODE_RSSREADER);
				starupMode = startupModeFromSt;				
			}				
			// Returning from BrasaVia overrides even a forced choice. Unlike the MODE_ENABLED_ALL
			// branch, this branch does not reset the flag.
			if(MainApplication.comingFromBrasaVia)
				starupMode = STARTUP_MODE_RSSREADER;			
		} else {
			int disabledRSS = getDisableRSSAtStartup();
			switch (modesEnabled) {
			case MODE_ENABLED_RSSREADER_ONLY:
				starupMode = STARTUP_MODE_RSSREADER;
				break;
			case MODE_ENABLED_ALL:
				// RSS reader unless it is disabled at startup for this kind of device
				if((disabledRSS == 0)||(disabledRSS == 2 && !MainApplication.isTablet)||(disabledRSS == 3 && MainApplication.isTablet) || MainApplication.comingFromBrasaVia){				
					starupMode = STARTUP_MODE_RSSREADER;
					// The flag is cleared so that one return from BrasaVia affects only this
					// start.
					MainApplication.comingFromBrasaVia = false;
				}
				else
					starupMode = "brasavia";
				break;
			// Covers MODE_ENABLED_NONE and MODE_ENABLED_EPAPER_ONLY, which both start in brasavia.
			default:
				starupMode = "brasavia";
				break;
			}
		}		
		startupMode = starupMode;
		MainApplication.startUpMode = starupMode;
	}

	/**
	 * Call this only after saveStartupValuesToSharedPreferences. Until then startupMode is null
	 * and this call throws.
	 */
	public boolean isAppStartOnRss(){
		return startupMode.equals(STARTUP_MODE_RSSREADER);
	}

	//return
	//NONE(0)
	//JUST FOR TABLET(2)
	//JUST FOR PHONE(3)
	private int getDisableRSSAtStartup(){
		int result = 0;
		try{
			// Any failure, including a missing value, leaves 0, which means RSS is not disabled.
			result = Integer.parseInt(PSetup.getInstance().get("disableRssAtStartup"));
		}catch (Exception e) {}
		return result;		
	}

	private void setModesEnabled(){
		int modes = MODE_ENABLED_ALL;
		try{
			// Integer.parseInt(null) throws NumberFormatException, so a missing value keeps all
			// modes enabled. Any other exception disables both modes.
			int configuredModes = Integer.parseInt(PSetup.getInstance().get("rssIsEnable"));
			modes &= configuredModes;
		}catch(NumberFormatException nfe){
			//do nothing 
		}catch (Exception e) {			
			modes = MODE_ENABLED_NONE;
		}
		modesEnabled = modes;
	}

	private boolean isStartupModeIntentDefined(){
		return (startupIntent.getExtras() != null && startupIntent.hasExtra("startupMode"));
	}

	public boolean isStartupModeUserDefined(){
		return SPEnter2.getBoolean(context, "startupModeUserDefined", false);		
	}

	private boolean isStartupModeWebDefined(){
		return SPEnter2.getBoolean(context, "startupModeWebDefined", false);
	}

	public boolean isStartupModeDoNotShow(){
		return SPEnter2.getBoolean(context, "webStartupModeDontShow", false);
	}

	private boolean shouldForceStartupMode(){		
		return isStartupModeIntentDefined() || isStartupModeUserDefined() || isStartupModeWebDefined();
	}
}
