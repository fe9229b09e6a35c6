/*
 * Runs a metered paywall for one or more app ids. It fetches a config per app from the content
 * server and tracks which contents (ACIs) were already opened and how many reads remain per
 * subscription and product type, then decides whether each content may be shown. State lives in
 * maps keyed by app id and is mirrored to SPMeteredPaywall preferences, with expiry dates, so it
 * survives restarts. ta_initPaywall must run first; its config reply drives ta_setupPaywall, the
 * login checks and the init callbacks. ta_validateContent then answers locally or asks the server,
 * and ta_receiveValidation updates counters, opens popups and reports through
 * TaMeteredPaywallCallbacks, while every login change is also sent to Observable observers.
 */
package com.quadevia.paywall;

import android.content.Context;
import android.content.Intent;
import android.os.StrictMode;

import com.android.volley.VolleyError;
import com.lorsavan.Log;
import com.lorsavan.SharedFunctions;
import com.library.preferences.SPEnter2;
import com.library.preferences.SPMeteredPaywall;
import com.library.task.VolleyCallback;
import com.library.task.VolleyInstance;
import com.library.utilities.DateUtils;
import com.library.utilities.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Observable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton built by initInstance; most server replies come back through the ta_receive* methods,
 * which read the app id from the reply body.
 */
public class TaMeteredPaywall extends Observable{	

	/**
	 * Null until initInstance runs; getInstance returns it unchecked, so callers before init get
	 * null.
	 */
	protected static TaMeteredPaywall instance= null;
	
	/**
	 * Last app id passed to ta_initPaywall. showWelcomePopup, getMac, the popup server URL and the
	 * error callbacks for missing replies use this field rather than an app id argument.
	 */
	private String app_id = "";  // default app_id
	private final String INCLUDE_PAGE = "?meter&app=G&baseVer=2.0.7";
	/**
	 * Codes passed to callbacks and stored in initStatuses and validateStatuses. Values overlap:
	 * SUCCESS and VALIDATION_FAIL are both 1, and USER_NOT_LOGGED and WRONG_ACI are both -3, so a
	 * code is read through the callback or map that carries it.
	 */
	public class Status {
		static final int SUCCESS = 1;
		static final int VALIDATION_SUCCESS = 2;
		static final int WAITING_FOR_SERVER_RESPONSE = 0;
		static final int VALIDATION_FAIL = 1;
		static final int INTERNAL_ERROR = -5;
		/**
		 * Matches server error.status -4; the config is then refetched through ta_resetPayWall,
		 * and validation and logout retry.
		 */
		static final int SESSION_EXPIRED = -4;
		static final int USER_NOT_LOGGED = -3;
		static final int WRONG_APP_ID = -2;
		static final int WRONG_ACI = -3;
		static final int CONNECTION_ERROR = -1;
	}


	// callbacks between TaMeteredPaywall and customized interface
	public TaMeteredPaywallCallbacks callbacks;

	// must inherit a context
	private Context context=null;
	public Context getContext() {
		return context;
	}
	/**
	 * Private, so initInstance is the only way to build it. It creates every map before anything
	 * can read one, then loads or creates the machine id that is sent with each server request.
	 */
	private TaMeteredPaywall(Context c) {
		this.context = c;
		initStatuses = new LinkedHashMap<String, Integer>();
		validateStatuses = new LinkedHashMap<String , Map<String , JSONObject>>();
		configJSONs = new LinkedHashMap<String, JSONObject>();
		productsLeftCounters = new LinkedHashMap<String, JSONObject>();
		accessedProductsLists = new LinkedHashMap<String, JSONArray>();
		userLogins = new LinkedHashMap<String, TaPaywallUserModel>();
		initCallbackParameters = new LinkedHashMap<String, String[]>();
		validateCallbackParameters = new LinkedHashMap<String, Map<String,String[]>>();
		logoutCallbackParameters = new LinkedHashMap<String, String[]>();

		// unique machine id
		String tmp = SPMeteredPaywall.getString(c, "ta_MACHINE_ID");
		// An empty stored value means there is no id yet, so one is generated and persisted.
		if(!tmp.equals("")) {
			// already exists
			MACHINE_ID = tmp;
		} else {
			ta_createMACHINE_ID();
		}

		// callback init
		callbacks = null;

		// permitAll turns off every StrictMode thread check for the thread that builds the
		// instance, so disk and network access there is not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
	}
	
	public static TaMeteredPaywall getInstance() {
		return instance;
	}

	/**
	 * Only the first call creates the instance; later calls are ignored even with another context,
	 * so the first context serves preferences, popups and server names.
	 */
	public static void initInstance(final Context context){
		if (instance == null)
		{
			instance = new TaMeteredPaywall(context);
		}
	}

	/**
	 * Callbacks may stay null; each call site checks for null first, so events are dropped when
	 * none is set.
	 */
	public void setCallbacks(TaMeteredPaywallCallbacks callbacks) {
		this.callbacks = callbacks;
	}

	public TaMeteredPaywallCallbacks getCallbacks() {
		return callbacks;
	}
    
	private Map<String, Integer> initStatuses;  // key: app_id; values: 0: waiting, 1: init correctly, -1: connection error, -2: wrong app id, -5: internal error
	private Map<String, Map<String, JSONObject>> validateStatuses;  // key: app_id, value: Map where key: ACI; value: JSONObject {"status", Integer, "strict_mode", Boolean, "login_screen", Boolean}
	
	private static final int TA_POPUP_TYPE_KILL = -1;
	private static final int TA_POPUP_TYPE_PAYMENT_ALERT = 0;
	private static final int TA_POPUP_TYPE_PAYWALL = 1;
	private static final int TA_POPUP_TYPE_PRODUCTS_LEFT = 2;
	private static final int TA_POPUP_TYPE_USER_PROFILE = 3;
	private static final int TA_POPUP_TYPE_LOGIN_FORM = 4;
	
	/**
	 * App id to the config outcome object of get_config: flags, subscription types,
	 * per-subscription limits, product rules, messages and the sessionString used in MACs.
	 */
	private Map<String, JSONObject> configJSONs;
	
	/**
	 * Per app: {subscription: {productType: reads left}}, seeded from config by ta_setProductsLeft
	 * and overwritten from validation replies. A null value means missing or expired, which makes
	 * ta_setupPaywall reseed it.
	 */
	private Map<String, JSONObject> productsLeftCounters;
	/**
	 * Per app: decoded ACIs already granted; a hit lets ta_validateContent skip the server.
	 * Persisted with a one-day expiry.
	 */
	private Map<String, JSONArray> accessedProductsLists;
	
	/**
	 * Per app login model; writes go through setLoginStatus so observers hear about them.
	 */
	private Map<String, TaPaywallUserModel> userLogins;
	
	private Map<String, String[]> initCallbackParameters; 		// key: app_id, value: String[] callbackparameters
	private Map<String, Map<String, String[]>> validateCallbackParameters; 	// key: app_id, value: Map<ACI, String[] callbackParameters>
	private Map<String, String[]> logoutCallbackParameters;		// key: app_id, value: String[] callbackParameters

	private String MACHINE_ID; // unique machine id
	// flags:
	private boolean disablePaywall = false;
	/**
	 * These flags and disablePaywall above are shared by all apps and are overwritten by each
	 * ta_setupPaywall run.
	 */
	private boolean showWelcomePopup = true;
	private boolean showFirstProductsLeftPopup = true;
	private boolean showLatestProductsLeftPopup = true;
	private boolean showPaywall = true;
	
	/**
	 * Set by ta_setupPaywall when no counters exist, then consumed by ta_receiveConfigJSON to show
	 * the welcome popup once.
	 */
	private boolean firstTime = false; //se appena installata
	
	/**
	 * Stays empty unless the config provides paywallBackgroundColor.
	 */
	String paywallBackgroundColor = "";

	private TaPaywallUserModel getLoginStatus(String appId) {
		return userLogins.get(appId);
	}

	/**
	 * setChanged must come first, or notifyObservers sends nothing; observers receive the new
	 * model.
	 */
	private void setLoginStatus(String appId, TaPaywallUserModel userModel) {
		userLogins.put(appId, userModel);
		setChanged();
		notifyObservers(userModel);
	}
	
	// the paywall service of an app id, on the content server
	private String serverUrl(String appId) {
		// Base of every request: the server name from SharedFunctions plus /paywall/ and the app
		// id; callers append the query and the service.
		return SharedFunctions.getServerNameWithDefaultProtocol(context) + "/paywall/" + appId;
	}

	public String getApp_id() {
		return app_id;
	}

	/**
	 * Reloads persisted state for all apps and keeps this app's counters and access list only
	 * while they are unexpired. It then restores the login and requests the config asynchronously;
	 * the result arrives later in ta_receiveConfigJSON.
	 */
	public void ta_initPaywall(final String app_id, String[] callbackParametes){

		// Overwrites the shared current app, which later error paths without an app id use.
		this.app_id = app_id;
		
		initCallbackParameters.put(app_id, callbackParametes);

		// retrieve data from preferences
		// initialize data structures
		Map<String,?> allEntries = SPMeteredPaywall.getAll(context);
		// Keys are a prefix followed by the app id, so stripping the prefix gives the map key.
		for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
			String key = entry.getKey();

			if(key.contains("ta_paywall_config_")) {
				try {
					JSONObject tmp = new JSONObject(SPMeteredPaywall.getString(context, key));
					configJSONs.put(key.replace("ta_paywall_config_", ""), tmp);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (key.contains("ta_accessed_products_")) {
				try {
					String json = SPMeteredPaywall.getString(context, key);
					JSONArray tmp = null;
					// An empty stored string gives a null list, not an empty array.
					if(!json.equals("")) {
						tmp = new JSONArray(json);
					}
					accessedProductsLists.put(key.replace("ta_accessed_products_", ""), tmp);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (key.contains("ta_products_left_")) {
				try {
					JSONObject tmp = new JSONObject(SPMeteredPaywall.getString(context, key));
					productsLeftCounters.put(key.replace("ta_products_left_", ""), tmp);
				} catch (JSONException e) {

				}
			} else if (key.contains("ta_user_login_")) {
				TaPaywallUserModel tmpUser = new TaPaywallUserModel();
				tmpUser.fromJson(SPMeteredPaywall.getString(context, key));
				// Goes through setLoginStatus, so observers are notified for each stored login
				// while loading.
				setLoginStatus(key.replace("ta_user_login_", ""),tmpUser);
			}
		}


			/**** products left: se scaduti aggiornare dal server ****/
		if (  SPMeteredPaywall.contains(context, "ta_products_left_" + app_id )
				&&	SPMeteredPaywall.contains(context, "ta_products_left_expire_date_" + app_id ) ) {

			String ta_products_left_str = SPMeteredPaywall.getString(context, "ta_products_left_" + app_id);
			String ta_products_left_expire_date_str = SPMeteredPaywall.getString(context, "ta_products_left_expire_date_" + app_id);

			// Cached counters are kept only while the stored expiry, in yyyyMMdd HH:mm:ss form,
			// lies in the future; otherwise the entry is nulled so ta_setupPaywall reseeds it from
			// config.
			if (!ta_products_left_expire_date_str.equals("")) {
				Date ta_products_left_expire_date = null;
				try {
					ta_products_left_expire_date = DateUtils.getDateFromStringByPatter( ta_products_left_expire_date_str , "yyyyMMdd HH:mm:ss" );
				} catch(Exception e){
					ta_products_left_expire_date = new Date( 1970,1,1,0,0,0 );  // force updating
				}

				if (!"".equals(ta_products_left_str)
						&& ta_products_left_expire_date!=null
						&& ta_products_left_expire_date.after(new Date())) {
					// data valid
					try {
						productsLeftCounters.put(app_id, new JSONObject(ta_products_left_str));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// data expired => new data
					productsLeftCounters.put(app_id, null);
				}
			} else {
				// No expiry stored: treated as stale.
				productsLeftCounters.put(app_id, null);
			}
		} else {
			// If either key is missing, both are written as null and the map gets no entry for
			// this app, so Map.get returns null for it as well.
			SPMeteredPaywall.setString(context,"ta_products_left_"+app_id,null);
			SPMeteredPaywall.setString(context,"ta_products_left_expire_date_"+app_id,null);
		}




		/**** accessed products: se scaduti aggiornare dal server ****/
		if (  SPMeteredPaywall.contains(context, "ta_accessed_products_" + app_id )
				&&	SPMeteredPaywall.contains(context, "ta_accessed_products_expire_date_" + app_id ) ) {
			String ta_accessed_products_str = SPMeteredPaywall.getString(context, "ta_accessed_products_" + app_id);
			String ta_accessed_products_expire_date_str = SPMeteredPaywall.getString(context, "ta_accessed_products_expire_date_" + app_id);

			// Same expiry rule as the counters above, applied to the accessed-ACI list.
			if (!ta_accessed_products_expire_date_str.equals("")) {
				Date ta_accessed_products_expire_date = null;
				try {
					ta_accessed_products_expire_date = DateUtils.getDateFromStringByPatter( ta_accessed_products_expire_date_str , "yyyyMMdd HH:mm:ss" );
				} catch(Exception e){
					ta_accessed_products_expire_date = new Date( 1970,1,1,0,0,0 );  // force updating
				}

				if (!"".equals(ta_accessed_products_str)
						&& ta_accessed_products_expire_date!=null
						&& ta_accessed_products_expire_date.after(new Date())) {
					// data valid
					try {
						accessedProductsLists.put(app_id, new JSONArray(ta_accessed_products_str));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// data expired => new data
					accessedProductsLists.put(app_id, null);
				}
			} else {
				accessedProductsLists.put(app_id, null);
			}
		} else {
			SPMeteredPaywall.setString(context,"ta_accessed_products_"+app_id,null);
			SPMeteredPaywall.setString(context,"ta_accessed_products_expire_date_"+app_id,null);
		}


		/**** recupero user login ****/
		TaPaywallUserModel userModel = new TaPaywallUserModel();
		// Read again from this app's own key, replacing what the loop above loaded for it.
		userModel.fromJson(SPMeteredPaywall.getString(context, "ta_user_login_" + app_id,""));
		setLoginStatus(app_id, userModel);

		// Drops the cached config so only the coming server reply fills it again.
		if( configJSONs!=null && configJSONs.get(app_id)!=null ) configJSONs.remove( app_id );

		// The request carries no MAC; the sessionString used for later MACs comes from this
		// reply's config.
		String get = serverUrl(app_id) + "/?meter&app=G&baseVer=2.0.7&service=get_config&ta_MACHINE_ID=" + MACHINE_ID;
		// retrieve the first paywall configuration (with a callback)
		TaMeteredPaywallHttpRequest httpRequest = new TaMeteredPaywallHttpRequest();
		httpRequest.getJSONAsynchronouslyFromUrl(get, new TaMeteredPaywallHttpRequestListener() {
			@Override
			public void onHttpRequest(JSONObject response) {
				ta_receiveConfigJSON(response);
			}
		});

		// Marks init pending; while this holds, ta_validateContent answers locally, refusing in
		// strict mode and granting otherwise.
		initStatuses.put(app_id, Status.WAITING_FOR_SERVER_RESPONSE);

		initStatuses.get(app_id);
	}
	/**
	 * First-time entry with isRetry false, so the server's user-info is applied directly unless
	 * marked expired.
	 */
	void ta_receiveConfigJSON(JSONObject configJSON) {
		ta_receiveConfigJSON(configJSON,false);
	}

	/**
	 * Handles a get_config reply. Status 0 stores the config, runs setup, applies user-info, may
	 * show the welcome popup, then records SUCCESS and calls ta_onInitPaywallSuccess. Server codes
	 * -1 and -2 map to CONNECTION_ERROR and WRONG_APP_ID, and anything else to INTERNAL_ERROR.
	 * ta_resetPayWall passes isRetry true.
	 */
	void ta_receiveConfigJSON(JSONObject configJSON, boolean isRetry) {
		
		// With no reply at all, INTERNAL_ERROR is reported for the shared app_id and initStatuses
		// is left as it was.
		if (configJSON == null) {
			String[] callbackParameters = null;
			try {
				callbackParameters = initCallbackParameters.get(app_id);
			} catch(Exception e){
				e.printStackTrace();
			}
			if (callbacks != null)
				callbacks.ta_onInitPaywallError(Status.INTERNAL_ERROR, app_id, callbackParameters);
			return;
		}

		// Stays INTERNAL_ERROR when the reply lacks error.status.
		int status = Status.INTERNAL_ERROR;
		try {
			JSONObject error = configJSON.getJSONObject("error");
			status = error.getInt("status");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// server status 0 means success
		if (status == 0) {
			
			try {
			    // The reply's app id shadows the field for the rest of this branch.
			    String app_id = configJSON.getString("app_id");
			    
                JSONObject outcome = configJSON.getJSONObject("outcome");
				configJSONs.put(app_id, outcome);
				// Cached and persisted before ta_setupPaywall, which reads it back from
				// configJSONs.
				ta_storeConfigJSON(app_id, outcome);
				// Compute other stuff and set paywall to ready
				ta_setupPaywall(app_id);

				try {
					JSONObject userInfo = outcome.getJSONObject("user-info");
					boolean expired = false;
					try {
						expired = "1".equals(userInfo.getString("expired"));
					} catch (JSONException e) {

					}
					HashMap<String, String> userData = new HashMap<>();
					userData.put("app_id",app_id);
					try {
						userData.put("extid",userInfo.getString("extid"));
					} catch (JSONException e) {
						Log.log("TaMeteredPaywall", e.getMessage());
					}

					try {
						userData.put("user", userInfo.getString("user"));
						userData.put("user_subscription", userInfo.getString("subscriptionType"));
						// With stored credentials (encrypted password or token), a retry or an
						// expired server session starts a fresh login; otherwise the server's user
						// and subscription become the current login.
						if ((isRetry || expired)
								&& getLoginStatus(app_id) != null
								&& (getLoginStatus(app_id).hasPwdEncrypt() || getLoginStatus(app_id).hasToken())) {
							ta_autoLogin(app_id);
						} else {
							ta_userLoggedIn(userData);
						}
					} catch (JSONException e) {
						Log.log("TaMeteredPaywall", e.getMessage());
					}

				} catch (NullPointerException|JSONException e) {
					e.printStackTrace();
				}


				// firstTime is set inside ta_setupPaywall above, so this check has to stay after
				// that call.
				if( firstTime && showWelcomePopup ){
					String user_tmp = "";
					try {
						user_tmp = getLoginStatus(app_id).getUser();
					} catch(Exception e) {}
					showWelcomePopup(app_id, user_tmp);
					firstTime = false;
				}

				// Reached even when user-info was missing, because that block catches its own
				// errors.
				initStatuses.put(app_id, Status.SUCCESS);
                String[] callbackParameters = null;
                try {
                    callbackParameters = initCallbackParameters.get(app_id);
                } catch(Exception e){
                    e.printStackTrace();
                }
                if (callbacks != null)
                    callbacks.ta_onInitPaywallSuccess(app_id, callbackParameters);
			} catch (JSONException e) {
				initStatuses.put(app_id, Status.INTERNAL_ERROR);
				e.printStackTrace();
			}
		} else {
			
			// Example: error.status -2 is stored as WRONG_APP_ID; ta_onInitPaywallError receives
			// the raw server status, not the mapped one.
			switch (status) {
				case -1:
					initStatuses.put(app_id, Status.CONNECTION_ERROR);
					break;
				case -2:
					initStatuses.put(app_id, Status.WRONG_APP_ID);
					break;
				default:
					initStatuses.put(app_id, Status.INTERNAL_ERROR);
					break;
			}

			String[] callbackParameters = null;
			try {
				callbackParameters = initCallbackParameters.get(app_id);
			} catch(Exception e){
				e.printStackTrace();
			}
            if (callbacks!=null)
		        callbacks.ta_onInitPaywallError(status, app_id, callbackParameters);
		}
	}

	/**
	 * Applies a freshly stored config. It reads the shared flags, then confirms or restores the
	 * login, then seeds counters if none are cached.
	 */
	private  void ta_setupPaywall(String appId) {

		JSONObject config = null;
		TaPaywallUserModel userModel = null;
		JSONObject productsLeftJSON = null;
		try {
			config = configJSONs.get(appId);
			productsLeftJSON = productsLeftCounters.get(appId);
			// disable_paywall above zero returns before the show_* flags, the login step and the
			// counter step; if the key is absent, the previous value stays.
			if (config.has("disable_paywall")) disablePaywall = config.getInt("disable_paywall") > 0;
			if (disablePaywall){
				return ;
			}
			// getInt throws on a missing key, so a config lacking one of these leaves that flag
			// and every flag after it unchanged.
			showWelcomePopup = config.getInt("show_welcome_popup") > 0;
			showFirstProductsLeftPopup = config.getInt("show_first_products_left_popup") > 0;
			showLatestProductsLeftPopup = config.getInt("show_latest_products_left_popup") > 0;
			showPaywall = config.getInt("show_paywall") > 0;
			if (config.has("paywallBackgroundColor")) paywallBackgroundColor = config.getString("paywallBackgroundColor");
		} catch (JSONException e ) {
			e.printStackTrace();
		}
		if( userLogins!=null ) userModel = getLoginStatus(appId);

		// No login: an empty model is stored. Valid subscription: the server checks it through
		// user_validate. Otherwise, any stored credentials are tried.
		if (userModel== null) {
			TaPaywallUserModel userLogin = new TaPaywallUserModel();
			setLoginStatus(appId,userLogin);
			ta_storeUserLogin(appId, userLogin);
		} else if( userModel.hasValidSubscription() ) {
			ta_validateUser(appId, userModel);
		} else {
			ta_autoLogin(appId);
		}

		// No counters for this app: the first run is flagged and counters are seeded from config.
		if( productsLeftJSON==null ) {
			firstTime = true;
			ta_setProductsLeft(appId);
		}
	}
	
	/**
	 * Sends the app_id field, not appId, and adds user only when it is non-empty.
	 */
	private void showWelcomePopup(String appId, String user) {
		HashMap<String,String> data = new HashMap<String,String>();
		data.put("app_id",app_id);
		if(!"".equals(user)) data.put("user", user);
		ta_intentPaywallPopup( TA_POPUP_TYPE_PAYMENT_ALERT, data );
	}
	
	
	/**
	 * reset paywall in case of modification of the server-side 
	 */
	private void ta_resetPayWall( String appId ) {
		configJSONs.remove("ta_paywall_config_" + appId);
		SPMeteredPaywall.remove(context, "ta_paywall_config_" + appId);

		TaMeteredPaywallHttpRequest httpRequest = new TaMeteredPaywallHttpRequest();
		// Fetches a new config synchronously and processes it as a retry, so the caller continues
		// with the new sessionString and a fresh login when credentials are stored.
		JSONObject config = httpRequest.getJSONSynchronouslyFromUrl(serverUrl(appId) + "/?meter&app=G&baseVer=2.0.7&service=get_config&ta_MACHINE_ID=" + MACHINE_ID);
		ta_receiveConfigJSON(config,true);
	}

	/**
	 * Only a valid subscription is checked with the server; the reply goes to
	 * ta_receiveUserValidationJSON.
	 */
	private void ta_validateUser( String appId, TaPaywallUserModel userModel ){
		if ( userModel.hasValidSubscription() ) {
			String user = userModel.getUser();
			String url = "ta_MACHINE_ID="+MACHINE_ID+"&user="+user;
			String mac = "";
			try {
				// The MAC is md5 of (md5 of the query so far, followed by the config's
				// sessionString); &mac is appended afterwards, so it is not part of the hashed
				// text.
				mac = TaMeteredPaywallUtils.md5(TaMeteredPaywallUtils.md5(url) + configJSONs.get(appId).get("sessionString"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			url += "&mac=" + mac;

			String get = serverUrl(appId) + "/?meter&app=G&baseVer=2.0.7&service=user_validate&" + url;

			TaMeteredPaywallHttpRequest httpRequest = new TaMeteredPaywallHttpRequest();
			httpRequest.getJSONAsynchronouslyFromUrl(get, new TaMeteredPaywallHttpRequestListener() {
				@Override
				public void onHttpRequest(JSONObject response) {
					ta_receiveUserValidationJSON(response);
				}
			});
		}
	}

	/**
	 * Seeds counters for each type in subscription_types by copying config[type]. Example: types
	 * ["free"] and config free {"article":5} give {"free":{"article":5}}. With no config, or on a
	 * missing key, the counters stay unchanged.
	 */
	private void ta_setProductsLeft(String appId){
		JSONObject productsLeftJSONObject = new JSONObject();
		JSONObject config = null;

		try {
			config = configJSONs.get(appId);
			if (config==null) return;
			JSONArray subscriptionTypes = config.getJSONArray("subscription_types");
			if (subscriptionTypes==null) return;
			for (int i= 0; i < subscriptionTypes.length(); i++) {
				String type = subscriptionTypes.getString(i);
				JSONObject subscriptionObj = config.getJSONObject(type);

				// Copied through toString and reparsed, so later counter updates leave the config
				// object untouched.
				productsLeftJSONObject.put( type, new JSONObject(subscriptionObj.toString()));
			}
			productsLeftCounters.put(appId, productsLeftJSONObject);
			ta_storeProductsLeft(appId, productsLeftJSONObject);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Handles user_validate replies; the app id comes from the reply body and is empty if absent.
	 */
	void ta_receiveUserValidationJSON( JSONObject obj ){

		if (obj == null) 
			return;
		
	    // recupera l'app_id della richiesta
	    String appId = "";
		try {
			appId = obj.getString("app_id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		int status = Status.INTERNAL_ERROR;
		try {
			JSONObject err = obj.getJSONObject("error");
			status = err.getInt("status");
		} catch (JSONException e) {
			
		}
		
		// server status 0 means success
		if (status == 0) {
			
			boolean isLogged = false;
			
			try {
			    JSONObject out = obj.getJSONObject("outcome");
			    isLogged = out.getBoolean("isLogged");
			} catch(Exception e){
                            e.printStackTrace();
			}

			// Server reports no login: a fresh login is tried first, and only without stored
			// credentials is the subscription cleared and persisted.
			if (!isLogged) { // Kill user login
				if (!ta_autoLogin(appId)) {
					TaPaywallUserModel userLogin =  getLoginStatus(appId);
					userLogin.resetSubscription();
					setLoginStatus(appId, userLogin);
					ta_storeUserLogin(appId, userLogin);
				}
			}

		} else if (status == Status.SESSION_EXPIRED) {
			// Expired session: the config is refetched, which may log in again.
			ta_resetPayWall(appId);
		}

		// Counters still missing: the welcome popup shows if enabled, then counters are seeded.
		JSONObject counters = productsLeftCounters.get(appId);
		if (counters == null) {
			if( showWelcomePopup ) {
				showWelcomePopup(appId, getLoginStatus(appId).getUser());
			}
			ta_setProductsLeft(appId);
		}
	}

    /**
     * Validates the access to a content and returns its validation status.
     */
	public int ta_validateContent( String appId,
			String ACI,
			boolean strict_mode,
			boolean login_screen,
			String[] callbackParameters) throws JSONException {

		// strict_mode and login_screen are stored per ACI here, so ta_receiveValidation, logout
		// and login can reuse them when validating again.
		JSONObject validateStatus = new JSONObject();

		JSONObject configJSON = configJSONs.get(appId);
		JSONArray accessedProducts = accessedProductsLists.get(appId);
		JSONObject productsLeftJSON = productsLeftCounters.get(appId);

		// ACIs are keyed and compared in decoded form throughout and are encoded again only when
		// placed in a URL.
		String ACI_decoded = StringUtils.decode(ACI);

		validateStatus.put("strict_mode", strict_mode);
		validateStatus.put("login_screen", login_screen);

		// store ACI callbackParameters
		if( callbackParameters != null ) {
			// Kept per decoded ACI so the asynchronous reply can pass them back; a null argument
			// keeps the earlier ones.
			Map<String, String[]> callbackParametersMap;
			try {
				callbackParametersMap = validateCallbackParameters.get(appId);
			} catch (Exception e) {
				callbackParametersMap = new HashMap<String, String[]>();
				e.printStackTrace();
			}
			if( callbackParametersMap==null ) callbackParametersMap = new HashMap<String,String[]>();
			callbackParametersMap.put(ACI_decoded, callbackParameters);
			validateCallbackParameters.put(appId, callbackParametersMap);
		}

		// Checks run in order, and the first one that decides returns: no counters, init pending,
		// paywall disabled, already accessed, free product type. Only after all of them is the
		// server asked.
		if (productsLeftJSON == null) {
			validateStatus.put("status", Status.INTERNAL_ERROR);
			Map<String, JSONObject> validateStatusMap = validateStatuses.get(appId);
			if( validateStatusMap==null ) validateStatusMap = new HashMap<String, JSONObject>();
			validateStatusMap.put(ACI_decoded, validateStatus);
			validateStatuses.put(appId, validateStatusMap);
			if (callbacks!=null) callbacks.ta_onValidationError( Status.INTERNAL_ERROR, appId, ACI_decoded, callbackParameters );
			return Status.INTERNAL_ERROR;
		}

		// init still waiting for the server: no validation request is done
		if (initStatuses.get(appId) == Status.WAITING_FOR_SERVER_RESPONSE ) {

			// initStatuses must hold appId, since its Integer is unboxed for the comparison above.
			// While init is pending, strict mode refuses and non-strict mode grants without
			// recording access.
			if (strict_mode) {
				validateStatus.put("status", Status.INTERNAL_ERROR);
				Map<String, JSONObject> validateStatusMap = validateStatuses.get(appId);
				if( validateStatusMap==null ) validateStatusMap = new HashMap<String, JSONObject>();
				validateStatusMap.put(ACI_decoded, validateStatus);
				validateStatuses.put( appId, validateStatusMap );
				if( callbacks!=null ) callbacks.ta_onValidationError( Status.INTERNAL_ERROR, appId, ACI_decoded, callbackParameters );
				return Status.INTERNAL_ERROR;
			} else {
				validateStatus.put("status", Status.VALIDATION_SUCCESS);
				Map<String, JSONObject> validateStatusMap = validateStatuses.get(appId);
				if( validateStatusMap==null ) validateStatusMap = new HashMap<String, JSONObject>();
				validateStatusMap.put(ACI_decoded, validateStatus);
				validateStatuses.put( appId, validateStatusMap );
				if( callbacks!=null ) callbacks.ta_onValidationSuccess( appId, ACI_decoded, callbackParameters );
				return Status.VALIDATION_SUCCESS;
			}
		}
		
		// A disabled paywall grants every content without counting or recording access.
		if (disablePaywall) { // no server call is done
			validateStatus.put("status", Status.VALIDATION_SUCCESS);
			Map<String, JSONObject> validateStatusMap = validateStatuses.get(appId);
			if( validateStatusMap==null ) validateStatusMap = new HashMap<String, JSONObject>();
			validateStatusMap.put(ACI_decoded, validateStatus);
			validateStatuses.put(appId, validateStatusMap);
			if( callbacks!=null ) callbacks.ta_onValidationSuccess( appId, ACI_decoded, callbackParameters );
			return Status.VALIDATION_SUCCESS;
		}
		
		if (accessedProducts != null) {
			boolean alreadyAccessed = false;
			for (int i = 0; i < accessedProducts.length(); i++) {
				if (accessedProducts.get(i).equals(ACI_decoded)) {
					alreadyAccessed = true;
					break;
				}
			}

			// Content already opened is granted again without the server and without using a read.
			if (alreadyAccessed) { // No server call is done
				validateStatus.put("status", Status.VALIDATION_SUCCESS);
				Map<String, JSONObject> validateStatusMap = validateStatuses.get(appId);
				if( validateStatusMap==null ) validateStatusMap = new HashMap<String, JSONObject>();
				validateStatusMap.put(ACI_decoded, validateStatus);
				validateStatuses.put(appId, validateStatusMap);
				if (callbacks!=null) callbacks.ta_onValidationSuccess( appId, ACI_decoded, callbackParameters );
				return Status.VALIDATION_SUCCESS;
			}
		} else {
			// First validation for this app: an empty list is registered so the reply can append
			// to it.
			accessedProducts = new JSONArray();
			accessedProductsLists.put( appId, accessedProducts );
		}
		
		// products_rules.rules decides the product type; an unmatched ACI gets
		// default_product_type, or an empty string.
		JSONObject productsRulesJSON = configJSON.getJSONObject("products_rules");
		JSONArray rulesJSON = productsRulesJSON.getJSONArray("rules");
		String productType = this.ta_getProductType(ACI_decoded, rulesJSON, appId);
		if (productType == null) productType = "";
	
		// The free product type is granted locally, and the ACI is not added to the accessed list.
		if (productType.equals(configJSON.getString("free_product_type"))) {

			validateStatus.put("status", Status.VALIDATION_SUCCESS);
			Map<String, JSONObject> validateStatusMap = validateStatuses.get(appId);
			if( validateStatusMap==null ) validateStatusMap = new HashMap<String, JSONObject>();
			validateStatusMap.put(ACI_decoded, validateStatus);
			validateStatuses.put(appId, validateStatusMap);
			if( callbacks!=null ) callbacks.ta_onValidationSuccess( appId, ACI_decoded, callbackParameters );
			return Status.VALIDATION_SUCCESS;
		} else {

			String token = SPEnter2.getString(context,"TOKEN");
			// Example: MACHINE_ID abc and token t1 give ta_MACHINE_ID=abc,t1. With no token, or
			// when the id already contains a comma, only abc is sent.
			String url = !"".equals(token)
					? !MACHINE_ID.contains(",")
					? "ta_MACHINE_ID="+MACHINE_ID+","+token + "&ACI="+StringUtils.encode(ACI_decoded)+"&productType="+productType
					: "ta_MACHINE_ID="+MACHINE_ID+"&ACI="+StringUtils.encode(ACI_decoded)+"&productType="+productType
					:"ta_MACHINE_ID="+MACHINE_ID+"&ACI="+StringUtils.encode(ACI_decoded)+"&productType="+productType;
			url += "&locallyLogged=" +( ta_isUserLoggedId(appId) ? "1":"0" );

			// Same MAC scheme as user validation, computed before &mac is added.
			String mac = TaMeteredPaywallUtils.md5(TaMeteredPaywallUtils.md5(url) + configJSONs.get(appId).get("sessionString"));

			url = url + "&mac=" + mac;

			String get = serverUrl(appId) + "/?meter&app=G&baseVer=2.0.7&service=validate&" + url;

			// Recorded as pending before the request so the reply, even a synchronous one, can
			// overwrite it.
			validateStatus.put("status", Status.WAITING_FOR_SERVER_RESPONSE);
			Map<String, JSONObject> validateStatusMap = validateStatuses.get(appId);
			if( validateStatusMap==null ) validateStatusMap = new HashMap<String, JSONObject>();
			validateStatusMap.put(ACI_decoded, validateStatus);
			validateStatuses.put(appId, validateStatusMap);

			// Non-strict: the request runs asynchronously, and the reply is handled without the
			// request's ACI or parameters, which ta_receiveValidation looks up in the stored maps.
			if( !strict_mode ) {
				TaMeteredPaywallHttpRequest httpRequest = new TaMeteredPaywallHttpRequest();
				httpRequest.getJSONAsynchronouslyFromUrl(get, new TaMeteredPaywallHttpRequestListener() {
					@Override
					public void onHttpRequest(JSONObject response) {
						try {
							ta_receiveValidation(response, null, null);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			} else { // strict_mode (wait for json with callback parameters)
				TaMeteredPaywallHttpRequest httpRequest = new TaMeteredPaywallHttpRequest();
				// Strict: waits for the reply here and passes the ACI and parameters, so even a
				// missing reply reports an error for this ACI.
				JSONObject response = httpRequest.getJSONSynchronouslyFromUrl(get);
				ta_receiveValidation(response, ACI_decoded, callbackParameters);
			}

		}
		// Strict mode returns the outcome that ta_receiveValidation recorded; non-strict mode
		// returns what is stored at this point, normally WAITING_FOR_SERVER_RESPONSE.
		return validateStatuses.get(appId).get(ACI_decoded).getInt("status");
    }

	/**
	 * Handles a validate reply. On success it grants or refuses, updates counters and shows
	 * popups; error codes map to Status, and an expired session refetches the config and validates
	 * again.
	 */
	void ta_receiveValidation( JSONObject obj , String requestACI, final String[] requestCallbackParameters) throws JSONException {
		
		// No reply: the error goes to the shared app_id with the request's ACI, which is null on
		// the non-strict path.
		if (obj == null || obj.getString("ACI") == null) {
			if( callbacks!=null ) callbacks.ta_onValidationError( Status.INTERNAL_ERROR, app_id, requestACI, requestCallbackParameters );
			return;
		}
	
		String appId = obj.getString("app_id");
		String ACI_decoded = StringUtils.decode(obj.getString("ACI"));

		/**** recupero vari oggetti ****/
		JSONObject configJSON = configJSONs.get(appId);
		JSONArray accessedProducts = accessedProductsLists.get(appId);
		JSONObject productsLeftJSON = productsLeftCounters.get(appId);
		TaPaywallUserModel ta_user = getLoginStatus(appId);

		// Defaults when nothing was recorded for this ACI: non-strict, with the login screen
		// allowed.
		boolean strict_mode = false;
		boolean login_screen = true;
		try {
			if (validateStatuses.containsKey(appId)
				&& validateStatuses.get(appId).containsKey(ACI_decoded)) {

				if( validateStatuses.get(appId).get(ACI_decoded).has("login_screen") ) {
					login_screen = validateStatuses.get(appId).get(ACI_decoded).getBoolean("login_screen");
				}
				if( validateStatuses.get(appId).get(ACI_decoded).has("strict_mode") ) {
					try {
						strict_mode = validateStatuses.get(appId).get(ACI_decoded).getBoolean("strict_mode");
					} catch (Exception e) {}
				}
			}
		} catch (Exception e) {}

		JSONObject validateStatus = validateStatuses.get(appId).get(ACI_decoded);
		if( validateStatus==null ) validateStatus = new JSONObject();

		if( accessedProducts==null ) accessedProducts = new JSONArray();

		// Missing counters start empty and are filled from this reply.
		if( productsLeftJSON==null ) productsLeftJSON = new JSONObject();

		String[] callbackParameters = null;

		/**** inizio analisi risultati ****/
		int status = Status.INTERNAL_ERROR;
		try {
			JSONObject err = obj.getJSONObject("error");
			status = err.getInt("status");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// server status 0 means success
		if (status == 0) {

			JSONObject out = obj.getJSONObject("outcome");
			String productType = out.getString("productType");
			String productsLeft = out.getString("productsLeft");

			// i dati dal server possono essere null, unlimited o un intero
			if (productsLeft.equals("unlimited")) {
				// Unlimited: access is recorded and granted, and the counters stay untouched.
				accessedProducts.put(ACI_decoded);
				accessedProductsLists.put(appId, accessedProducts);
				ta_storeAccessedProducts(appId, accessedProducts);

				validateStatus.put("status", Status.VALIDATION_SUCCESS);
				try {
					if( validateCallbackParameters.containsKey(appId) )
						callbackParameters = validateCallbackParameters.get(appId).get(ACI_decoded);
				} catch(Exception ex) {
					ex.printStackTrace();
				}
				if( callbacks!=null ) callbacks.ta_onValidationSuccess( appId, ACI_decoded, callbackParameters );
				validateStatuses.get(appId).put(ACI_decoded, validateStatus);
			} else {
				int productsLeftNum = -1;

				// The literal "null" means no reads left and is kept as -1, so the paywall branch
				// runs; any other value is read as an integer.
				if (!productsLeft.equals("null")) {
					productsLeftNum = out.getInt("productsLeft");
				}

				String ta_user_sub;
				// Counters are kept under the user's subscription, or under the default
				// subscription when there is no login.
				if( ta_user!=null )
					ta_user_sub = ta_user.getSubscription();
				else
					ta_user_sub = TaPaywallUserModel.getDefaultSubscription();

				if (productsLeftNum >= 0) {

					accessedProducts.put(ACI_decoded);
					accessedProductsLists.put(appId, accessedProducts);
					ta_storeAccessedProducts(appId, accessedProducts);

					JSONObject subscriptionCounter;
					try {
						// If this subscription has no counters, the default subscription's object
						// is used, else a new one; either way the result is stored under
						// ta_user_sub.
						subscriptionCounter = productsLeftJSON.getJSONObject(ta_user_sub);
					} catch (JSONException e) {
						e.printStackTrace();
						try {
							subscriptionCounter = productsLeftJSON.getJSONObject(TaPaywallUserModel.getDefaultSubscription());
						} catch (JSONException ex) {
							ex.printStackTrace();
							subscriptionCounter = new JSONObject();
						}
					}
					if( subscriptionCounter==null ) subscriptionCounter = new JSONObject();
					// The server's count replaces the local one for this product type, then the
					// whole counter object is persisted.
					subscriptionCounter.put(productType, productsLeftNum);
					productsLeftJSON.put(ta_user_sub, subscriptionCounter);
					productsLeftCounters.put(appId, productsLeftJSON);

					ta_storeProductsLeft(appId, productsLeftJSON);

					// getJSONObject and getInt throw if the config lacks the subscription or
					// product entry; by then access is already recorded and persisted, but no
					// callback has run.
					JSONObject subscriptionObj = configJSON.getJSONObject(ta_user_sub);
					int maxProductsLeftCounter = subscriptionObj.getInt(productType);

					JSONObject productJSON = configJSON.getJSONObject(productType);
					int minThreshold = productJSON.getInt("min_threshold");

					// pre-avviso sulle pagine rimanenti, tutte le volte che la soglia <ta_minThreshold> viene raggiunta
					if (showFirstProductsLeftPopup
							&& productsLeftNum+1 == maxProductsLeftCounter) { // riferito alla prima pagina letta

						// The first-read popup fires when exactly one read was used: a limit of 5
						// and a server count of 4 give 4+1 == 5. Otherwise the warning shows while
						// the count is below min_threshold, for example 1 with a threshold of 2.
						HashMap<String,String> data = new HashMap<>();
						data.put("app_id", appId);
						data.put("ACI", ACI_decoded);
						data.put("productsLeft", Integer.toString(productsLeftNum) );
						// The user name is passed only for a user with a valid subscription.
						if( ta_user!=null && ta_user.hasUser() && ta_user.hasValidSubscription()) data.put("user", ta_user.getUser());
						ta_intentPaywallPopup( TA_POPUP_TYPE_PRODUCTS_LEFT, data );
					}
					else if (showLatestProductsLeftPopup
							&& productsLeftNum < minThreshold) {
						HashMap<String, String> data = new HashMap<String, String>();
						data.put("app_id", appId);
						data.put("ACI", ACI_decoded);
						data.put("productsLeft", Integer.toString(productsLeftNum));
						if( ta_user!=null && ta_user.hasUser() && ta_user.hasValidSubscription()) data.put("user", ta_user.getUser());
						ta_intentPaywallPopup( TA_POPUP_TYPE_PRODUCTS_LEFT, data );
					}

					validateStatus.put("status", Status.VALIDATION_SUCCESS);
					try {
						if( validateCallbackParameters.containsKey(appId) )
							callbackParameters = validateCallbackParameters.get(appId).get(ACI_decoded);
					} catch(Exception ex) {
						ex.printStackTrace();
					}
					if( callbacks!=null ) callbacks.ta_onValidationSuccess( appId, ACI_decoded, callbackParameters );
					validateStatuses.get(appId).put(ACI_decoded, validateStatus);
				} else { // display paywall
					
					// Reads used up: the paywall popup opens only when login_screen was requested
					// and showPaywall is on; the fail callback runs either way.
					if( login_screen ){
						HashMap<String,String> data = new HashMap<>();
						data.put("app_id", appId);
						data.put("ACI", ACI_decoded);
						if( ta_user!=null && ta_user.hasUser() && ta_user.hasValidSubscription()) data.put("user", ta_user.getUser());
						if( showPaywall ) ta_intentPaywallPopup( TA_POPUP_TYPE_PAYWALL, data );
					}
					
					// Refused content is not added to the accessed list, so the next validation
					// asks the server again.
					validateStatus.put("status", Status.VALIDATION_FAIL);
					Map<String, JSONObject> validateStatusMap = validateStatuses.get(appId);
					if( validateStatusMap==null ) validateStatusMap = new HashMap<String,JSONObject>();
					validateStatusMap.put( ACI_decoded, validateStatus );
					validateStatuses.put(appId, validateStatusMap);
					try {
						if( validateCallbackParameters.containsKey(appId) )
							callbackParameters = validateCallbackParameters.get(appId).get(ACI_decoded);
					} catch(Exception ex) {
						ex.printStackTrace();
					}
					if( callbacks!=null ) callbacks.ta_onValidationFail( appId, ACI_decoded, callbackParameters );
				}
			}
		} else {
			int stat;

			// Example: server -3 becomes WRONG_ACI; unknown codes become INTERNAL_ERROR.
			switch (status) {
				case -1:
					stat = Status.CONNECTION_ERROR;
					break;
				case -2:
					stat = Status.WRONG_APP_ID;
					break;
				case -3:
					stat = Status.WRONG_ACI;
					break;
				// session expired
				case -4:
					stat = Status.SESSION_EXPIRED;
					break;
				default:
					stat = Status.INTERNAL_ERROR;
					break;
			}

			if( stat==Status.SESSION_EXPIRED ) {
				// The config is refetched and the content validated again with the stored modes;
				// passing null keeps the stored callback parameters from being overwritten.
				ta_resetPayWall(appId);
				ta_validateContent(appId, ACI_decoded, strict_mode, login_screen, null);
			} else {
				validateStatus.put("status", stat);
				Map<String, JSONObject> validateStatusMap = validateStatuses.get(appId);
				if (validateStatusMap == null)
					validateStatusMap = new HashMap<String, JSONObject>();
				validateStatusMap.put(ACI_decoded, validateStatus);
				validateStatuses.put(appId, validateStatusMap);
				callbackParameters = null;
				try {
					callbackParameters = validateCallbackParameters.get(appId).get(ACI_decoded);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (callbacks != null)
					callbacks.ta_onValidationError(stat, appId, ACI_decoded, callbackParameters);
			}
		}
	}

	/**
	 * Logs out only a named user with a valid subscription; otherwise ta_onLogoutError gets
	 * USER_NOT_LOGGED. With the paywall disabled, ta_onLogoutError gets 0 and nothing else
	 * happens. showUserProfile opens the profile popup instead of calling the server directly.
	 */
	public void ta_logout(final String appId, String[] callbackParameters, boolean showUserProfile) {

		if( callbackParameters != null ) {
			// Stored so the asynchronous confirmation can return them; null keeps the earlier
			// ones.
			logoutCallbackParameters.put(appId, callbackParameters);
		}

		if ( !getLoginStatus(appId).hasValidSubscription() ) {
            if( callbacks!=null ) {

                callbackParameters = null;
                try {
                    callbackParameters = logoutCallbackParameters.get(appId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callbacks.ta_onLogoutError(Status.USER_NOT_LOGGED, appId, callbackParameters);
            }
			return;
		}

		TaPaywallUserModel userLogin = getLoginStatus(appId);


		if( !userLogin.hasUser() ) {  // generic user: no server call
            if( callbacks!=null ) {

		        callbackParameters = null;
                try {
                	callbackParameters = logoutCallbackParameters.get(appId);
		        } catch(Exception e){
		            e.printStackTrace();
		        }
                callbacks.ta_onLogoutError(Status.USER_NOT_LOGGED, appId, callbackParameters);
            }
			return;
		}

		// server call
		String user = userLogin.getUser();

		// no payment required: send info through callback interface
		if( disablePaywall ) {
			callbackParameters = null;
	        try {
	            callbackParameters = logoutCallbackParameters.get(appId);
	        } catch(Exception e){
	            e.printStackTrace();
	        }
	        if( callbacks!=null ) callbacks.ta_onLogoutError(0, appId, callbackParameters);
			return;
		}
		
		HashMap<String,String> data = new HashMap<String,String>();
		data.put( "user", user );
		data.put( "app_id", appId );

		if (showUserProfile) {
			ta_intentPaywallPopup(TA_POPUP_TYPE_USER_PROFILE, data);
		} else {
			// Direct logout with no listener; the reply goes to ta_receiveLogoutConfirmation.
			ta_autoLogout(data,null);
		}
	}

	/**
	 * Returns true as soon as stored credentials exist (user with password, or token), before any
	 * reply; false means nothing was tried. With an encrypted password it posts service=login,
	 * otherwise it opens the login form popup marked hidden.
	 */
	private boolean ta_autoLogin(final String app_id){

		TaPaywallUserModel userLogin = getLoginStatus(app_id);
		if ( ( userLogin.hasUser() && userLogin.hasPassword() )
				|| userLogin.hasToken()) {

			if( userLogin.hasPwdEncrypt() ) {
				JSONObject param = new JSONObject();
				String mac = "";

				String url = "ta_MACHINE_ID="+MACHINE_ID+"&user="+ userLogin.getUser() +"&pwd="+userLogin.getPwdEncrypt()+"&challenge="+userLogin.getChallenge();

				// The MAC covers the parameters built from param, which has no entries here, and
				// getMac reads the sessionString of the app_id field.
				mac = getMac(StringUtils.convertJsonToGetParams(param));

				url += "&mac=" + mac+
						"&service=login";

				String ta_getInfo = serverUrl(app_id) + "/?meter&app=G&baseVer=2.0.7";

				// Init is marked pending during the login so content validation answers locally;
				// the finally block and onFailed both set SUCCESS again.
				initStatuses.put(app_id,Status.WAITING_FOR_SERVER_RESPONSE);

				// The login parameters, service=login included, go in a POST body rather than in
				// the URL.
				VolleyInstance.getInstance().postStringRequest(ta_getInfo, StringUtils.getParams(url), new VolleyCallback() {
					@Override
					public void onStringResponse(String response) {
						super.onStringResponse(response);
						try {
							JSONObject resp = new JSONObject(response);
							int status = resp.getJSONObject("error").getInt("status");
							switch (status) {
								case 0:
									try {
										HashMap<String, String> userData = StringUtils.jsonObjectToMap(resp.getJSONObject("outcome"));
										// challenge and pwdEncrypt come from the stored model so
										// ta_userLoggedIn keeps them.
										userData.put("challenge",userLogin.getChallenge());
										userData.put("pwdEncrypt",userLogin.getPwdEncrypt());
										ta_userLoggedIn(userData);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									android.util.Log.d("PAYWALL_AUTO_LOGIN","Logged in");
									break;
								case Status.SESSION_EXPIRED:
									HashMap<String,String> app = new HashMap<>();
									app.put("app_id",app_id);
									ta_sessionExpired(app);
									android.util.Log.d("PAYWALL_AUTO_LOGIN","Session expired");
									break;
								case Status.INTERNAL_ERROR:
									android.util.Log.d("PAYWALL_AUTO_LOGIN","Server error");
									break;
								// -1 is handled as wrong credentials and leads to a logout without
								// the profile popup.
								case -1:
									ta_logout(app_id,null,false);
									android.util.Log.d("PAYWALL_AUTO_LOGIN","User or password incorrect -> logout");
									break;
								default:
									android.util.Log.d("PAYWALL_AUTO_LOGIN","Status unmanaged -> "+status);
									break;
							}
						} catch (Exception e) {
							e.printStackTrace();
							android.util.Log.d("PAYWALL_AUTO_LOGIN","Something went wrong");
						} finally {
							initStatuses.put(app_id,Status.SUCCESS);
						}
					}

					@Override
					public void onFailed(VolleyError error) {
						super.onFailed(error);
						android.util.Log.d("PAYWALL_AUTO_LOGIN",String.valueOf(error.getMessage()));
						initStatuses.put(app_id,Status.SUCCESS);
					}
				});

			} else {
				// Without an encrypted password, the credentials are left to the login form, which
				// starts hidden.
				HashMap<String, String> data = new HashMap<>();
				data.put("hidden", "true");
				ta_intentPaywallPopup(TA_POPUP_TYPE_LOGIN_FORM, data);
			}
			return true;
		}
		return false;
	}

	/**
	 * md5(md5(extraData) + sessionString) for the app_id field; any failure, such as no config
	 * yet, gives an empty MAC.
	 */
	private String getMac(String extraData) {
		String mac = "";
		try {
			mac = TaMeteredPaywallUtils.md5(TaMeteredPaywallUtils.md5(extraData) + configJSONs.get(app_id).get("sessionString"));
		} catch(Exception e) {}
		return mac;
	}

	/**
	 * Sends service=logout for the user, with the ACI when given so the confirmation can validate
	 * that content again; the listener runs after a successful reply.
	 */
	public void ta_autoLogout(HashMap<String, String> data, TaMeteredPaywallActionListener listener) {
		String appId = data.get("app_id"); if( appId==null ) appId = "";
		String user = data.get("user"); if( user==null ) user = "";
		// Appended as given; this method does not encode it.
		String ACI = data.get("ACI");
		String get = "ta_MACHINE_ID="+MACHINE_ID+"&user="+user;
		if (ACI != null) {
			get += "&ACI=" + ACI;
		}

		String mac = getMac(get);

		get += "&mac=" + mac;

		String request = serverUrl(appId) + "/?meter&app=G&baseVer=2.0.7&service=logout&" + get;

		TaMeteredPaywallHttpRequest httpRequest = new TaMeteredPaywallHttpRequest();
		httpRequest.getJSONAsynchronouslyFromUrl(request, new TaMeteredPaywallHttpRequestListener() {
			@Override
			public void onHttpRequest(JSONObject response) {
				try {
					ta_receiveLogoutConfirmation(response, listener);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Status 0 clears and persists the login and runs the callback and listener. If the reply
	 * names an ACI that is not yet accessed, that content is validated again under its stored
	 * modes.
	 */
	void ta_receiveLogoutConfirmation( JSONObject obj, TaMeteredPaywallActionListener listener ) throws JSONException {
		String[] callbackParameters = null;
		
		if (obj == null) {
			return;
		}
		
		String appId = obj.getString("app_id");
		
		int status = Status.INTERNAL_ERROR;
		try {
			JSONObject err = obj.getJSONObject("error");
			status = err.getInt("status");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// server status 0 means success
		if (status == 0) {
			TaPaywallUserModel userLogin = new TaPaywallUserModel();
			setLoginStatus(appId, userLogin);
			ta_storeUserLogin(appId, userLogin);

			try {
				callbackParameters = logoutCallbackParameters.get(appId);
			} catch(Exception e){
				e.printStackTrace();
			}
            if( callbacks !=null ) callbacks.ta_onLogoutSuccess( appId, callbackParameters );
			if( listener!=null ) listener.onAction();

			// Without an ACI in the reply, there is nothing to reload.
			if( !obj.has("ACI") ) return;
			String ACI = obj.getString("ACI");
			if (ACI != null) { //if accessed
				String ACI_decoded = StringUtils.decode(ACI);
				// ricarica eventuale contenuto
				JSONArray accessedProducts = accessedProductsLists.get(appId);
				// The test searches the list's JSON text, so an ACI that is a substring of a
				// listed one also counts as accessed; an absent list skips revalidation.
				if (accessedProducts != null && !accessedProducts.toString().contains(ACI_decoded)) {
					boolean strict_mode = false, login_screen = true;
					try {
						if (validateStatuses.containsKey(appId)
								&& validateStatuses.get(appId).containsKey(ACI_decoded)) {
							if (validateStatuses.get(appId).get(ACI_decoded).has("login_screen")) {
								login_screen = validateStatuses.get(appId).get(ACI_decoded).getBoolean("login_screen");
							}
							if (validateStatuses.get(appId).get(ACI_decoded).has("strict_mode")) {
								strict_mode = validateStatuses.get(appId).get(ACI_decoded).getBoolean("strict_mode");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						ta_validateContent(appId, ACI_decoded, strict_mode, login_screen, null);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			// Expired session: the config is refetched and the logout retried through the profile
			// popup, and ta_onLogoutError is still reported with the expired status.
			if (status == Status.SESSION_EXPIRED) {
		        ta_resetPayWall( appId );
		        //riapro paywall e ritento operazione di logout
		        ta_logout(appId, logoutCallbackParameters.get(appId),true);
			}
			
		    try {
			    callbackParameters = logoutCallbackParameters.get(appId);
		    } catch(Exception e){
		        e.printStackTrace();
		    }
            if( callbacks!=null ) callbacks.ta_onLogoutError(status, appId, callbackParameters);
		}
	}

	/**
	 * Stores the user data (app_id, user, pwd, extid) as the login of the given app.
	 * The method does not check the user, it must be done before in another way.
	 */
	public void ta_rememberUser( HashMap<String,String> data ) {

		// Missing entries become empty strings; the existing model keeps its subscription and
		// token.
		String appId = data.get("app_id"); if( appId==null ) appId = "";
		String user = data.get("user"); if( user==null ) user = "";
		String pwd = data.get("pwd"); if( pwd==null ) pwd = "";
		String extid = data.get("extid"); if( extid==null ) extid = "";

		TaPaywallUserModel userLogin = getLoginStatus(appId);
		if( userLogin==null )
			userLogin = new TaPaywallUserModel();

		userLogin.setUser(user);
		userLogin.setPwd(pwd);
		userLogin.setExtid(extid);

		setLoginStatus(appId, userLogin);
		
		ta_storeUserLogin(appId, userLogin);
	}
	
	/**
	 * Empty when appId is empty or when no named user is stored.
	 */
	public String ta_getUserName(String appId) {
		String userName = "";
		try {
			if( !StringUtils.isStringNullOrEmpty(appId) ) {
				TaPaywallUserModel userModel = getLoginStatus(appId);
				if( userModel!=null && userModel.hasUser() ) userName =  userModel.getUser();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return userName;
	}

	/**
	 * Builds a JavaScript call for the popup page. The order is encrypted password, then token,
	 * then plain password; with none of these, the result is an empty string.
	 */
	public String ta_getLoginInfo(String appId) {
		String js = "";
		if( !StringUtils.isStringNullOrEmpty(appId) ) {
			TaPaywallUserModel userModel = getLoginStatus(appId);
			if( userModel!=null ) {
                if (userModel.hasUser() && userModel.hasPwdEncrypt()){
                    js = "ta_getUserInfoPwdEncrypted( '"+escapeJsString(userModel.getUser())+"', '"+escapeJsString(userModel.getPwdEncrypt())+"' );";
                } else if( userModel.hasToken() ) {
					js = "ta_checkToken( '"+escapeJsString(userModel.getToken())+"' );";
				} else if( userModel.hasUser() && userModel.hasPwd() ) {
				    // try to login
					js = "ta_getUserInfo( '"+escapeJsString(userModel.getUser())+"', '"+escapeJsString(userModel.getPwd())+"' );";
				}
            }
		}
	    return js;
	}

	// escapes a value placed inside a single-quoted JavaScript string
	private static String escapeJsString(String value) {
		// Backslashes are escaped first so the escapes added afterwards are not doubled; for
		// example, a'b becomes a\'b.
		if (value == null) return null;
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * The model's extid as stored, or empty when there is no model.
	 */
	public String ta_getUserExtId(String appId) {
		String extId = "";
		TaPaywallUserModel userModel = getLoginStatus(appId);
		if( userModel!=null )
			extId = userModel.getExtid();
	    return extId;
	}

	/**
	 * Applies a login from the server or a popup. Missing fields become empty, except ACI and
	 * challenge, which may stay null, and user_subscription wins over subscriptionType.
	 */
	public void ta_userLoggedIn( HashMap<String,String> data ) {
		
		String user = data.get("user"); if( user==null ) user = "";
		String user_subscription = data.get("user_subscription"); if (user_subscription == null) user_subscription = "";
		String productType = data.get("subscriptionType"); if (productType == null) productType = "";
		String ACI = data.get("ACI");
		String challenge = data.get("challenge");
		if (ACI != null) ACI = StringUtils.decode(ACI);
		String app_id = data.get("app_id"); if( app_id==null ) app_id = "";
		String extid = data.get("extid"); if( extid==null ) extid = "";

		TaPaywallUserModel userLogin = getLoginStatus(app_id);
		if( userLogin==null )
			userLogin = new TaPaywallUserModel();

		userLogin.setUser(user);
		userLogin.setSubscription(user_subscription.equals("") ? productType : user_subscription);
		userLogin.setExtid(extid);
		userLogin.setChallenge(challenge);

		// pwd is preferred over pwdEncrypt when both keys exist; with neither, the stored password
		// fields stay.
		if (data.containsKey("pwd")) {
			userLogin.setPwd(data.get("pwd"));
		} else if (data.containsKey("pwdEncrypt")) {
			userLogin.setPwdEncrypt(data.get("pwdEncrypt"));
		}

		setLoginStatus(app_id, userLogin);

		ta_storeUserLogin(app_id, userLogin);
		
		// A login tied to a content validates it again unless it was already accessed, reusing its
		// stored modes and callback parameters.
		if( ACI != null ) {
			JSONArray accessedProducts = accessedProductsLists.get(app_id);
			boolean alraedyAccessedProduct = false;
			try {
				// An accessed list must exist for this app here, since only JSONException is
				// caught.
				for (int i = 0; i < accessedProducts.length(); i++) {
					if (accessedProducts.get(i).equals(ACI)) {
						alraedyAccessedProduct = true;
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (!alraedyAccessedProduct) {
				boolean strict_mode = false, login_screen = true;
				try {
					if (validateStatuses.containsKey(app_id) && validateStatuses.get(app_id).containsKey(ACI)) {
						if (validateStatuses.get(app_id).get(ACI).has("login_screen")) {
							login_screen = validateStatuses.get(app_id).get(ACI).getBoolean("login_screen");
						}
						if (validateStatuses.get(app_id).get(ACI).has("strict_mode")) {
							strict_mode = validateStatuses.get(app_id).get(ACI).getBoolean("strict_mode");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				String[] callbackParameters = null;
				try {
					if( validateCallbackParameters.containsKey(app_id) )
						callbackParameters = validateCallbackParameters.get(app_id).get(ACI);
				} catch(Exception e) {
					e.printStackTrace();
				}
				try {
					ta_validateContent(app_id, ACI, strict_mode, login_screen, callbackParameters);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Passes the user's refusal on to the host through ta_killAppFromPaywall.
	 */
	public void ta_userGiveUp() {
        if( callbacks!=null ) callbacks.ta_killAppFromPaywall();
	}
	
	//////////////////////////////////////
	// CONTENT VALIDATION
	
	private String ta_getProductType(String ACI, JSONArray rulesJSON, String appId) {
	
		// Starts from the config's default_product_type, or empty without a config.
		String productType = "";
	
		JSONObject maxProductsLeftCountersJSON = null;
		
		try {
			maxProductsLeftCountersJSON = configJSONs.get(appId);
			if (maxProductsLeftCountersJSON != null)
				productType = maxProductsLeftCountersJSON.getString("default_product_type");
		} catch (JSONException e1) {
			productType = "";
			e1.printStackTrace();
		}
		
		// Each rule reads conditions : type, and every matching rule overwrites the result, so the
		// last match wins. Example: "sport OR news : premium" gives the terms sport and news and
		// the type premium; the ACI /sport/1 contains sport, so the type is premium.
		for ( int i=0; i <rulesJSON.length(); i++ ) {
			try {
				String rule = rulesJSON.getString(i);
				
				// Rules with no colon are skipped; only the text before the first colon and the
				// text between the first and second colon are used.
				String[] ruleArray = rule.split(":");
				if (ruleArray.length < 2)
					continue;
				
				String rule2 = ruleArray[0];
				String ruleProductType = ruleArray[1].replaceAll(" ", "");
				
				String[] rule3 = rule2.split(" OR ");
				if (rule3.length == 0)
					continue;
	    		
				String[] rule4= new String[rule3.length];
				for ( int k=0; k < rule3.length; k++ ) {
					// NOT becomes a leading ! and then all spaces are removed, so NOT paid is
					// tested as !paid.
					rule4[k] = rule3[k].replaceAll("NOT ", "!");
					rule4[k] = rule4[k].replaceAll(" ", "");
				}
				
				boolean matchingEvaluation = false;
				
				for ( String rule1 : rule4 ) {

					// analyze AND rule
					if ( rule1.contains(" AND ") ) {
						String[] rule5 = rule1.split(" AND ");
						matchingEvaluation = true;
						for ( int k=0; k < rule5.length; k++ ) {
							rule5[k] = rule5[k].replace("NOT ", "!");
							if (rule5[k].contains("!")) {
								if (ACI.contains(rule5[k].replace("!", ""))) {
									matchingEvaluation = false;
								}
							} else if (!ACI.contains(rule5[k])) {
								matchingEvaluation = false;
							}
						}
					} else { // analyze simple rule
						// A negated term matches when the ACI lacks its text. A plain term matches
						// as a substring, else as a regular expression matched in full or found
						// anywhere. Any matching term makes the whole OR rule match.
						if (rule1.contains("!")) {
							if (ACI.contains(rule1.replace("!", ""))) {
								continue;
							}
						} else if (!ACI.contains(rule1)) {
							// not a plain substring: try the rule as a regular expression
							Matcher matcher = Pattern.compile(rule1).matcher(ACI);
							if (!matcher.matches() && !matcher.find()) {
								continue;
							}
						}
						matchingEvaluation = true;
					}
				}

				if (matchingEvaluation) {
					productType = ruleProductType;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return productType;
	}
	
	/**
	 * Generates and persists a new id; on later starts the constructor reuses the stored one.
	 */
	public void ta_createMACHINE_ID(){
		
		MACHINE_ID = TaMeteredPaywallUtils.getMachineId(context);
		
		ta_storeMACHINE_ID();
	}
    
	private void ta_storeMACHINE_ID(){
    	SPMeteredPaywall.setString( context, "ta_MACHINE_ID", MACHINE_ID);
    }
	
	/**
	 * Static, so it works before initInstance: any live instance switches at once, and the value
	 * is persisted for the next construction.
	 */
	public static void ta_setMACHINE_ID(Context context, String str){
		if(instance!=null) {
			// There is an active instance
			instance.MACHINE_ID = str;
		}
		// store the machine_id in shared prefs
		SPMeteredPaywall.setString( context, "ta_MACHINE_ID", str );
	}
	
	private void ta_storeConfigJSON( String app_id, JSONObject config ){
		SPMeteredPaywall.setString(context, "ta_paywall_config_" + app_id, config.toString());
    }

	private void ta_storeAccessedProducts( String app_id, JSONArray accessedProducts ){
		// The expiry is written only when nothing is stored yet, so it stays at the first write
		// plus one day; first stored at 10:00, the cache expires at 10:00 the next day however
		// often it is updated.
		String ta_accessed_products_str = SPMeteredPaywall.contains(context, "ta_accessed_products_" + app_id) ? SPMeteredPaywall.getString(context, "ta_accessed_products_" + app_id) : "";

		if ( ta_accessed_products_str.equals("") ) {
			Calendar ta_accessed_products_expire_date = new GregorianCalendar();
			ta_accessed_products_expire_date.add(Calendar.DATE, 1); // +1 day

			SPMeteredPaywall.setString(context, "ta_accessed_products_expire_date_" + app_id,	DateUtils.formatDateByPattern(ta_accessed_products_expire_date.getTime(), "yyyyMMdd HH:mm:ss"));
		}

		SPMeteredPaywall.setString(context, "ta_accessed_products_"+app_id ,accessedProducts.toString());
	}

	private void ta_storeProductsLeft(String app_id, JSONObject productsLeft){
		String ta_products_left_str = SPMeteredPaywall.contains(context, "ta_products_left_" + app_id) ? SPMeteredPaywall.getString(context, "ta_products_left_" + app_id) : "";

		// Same rule with a 30-day window from the first write; later writes do not extend it.
		if( ta_products_left_str.equals("") ){
			// 30 days
			Calendar ta_products_left_expire_date = new GregorianCalendar();
			ta_products_left_expire_date.add(Calendar.DATE, 30); // +30 day

			SPMeteredPaywall.setString(context, "ta_products_left_expire_date_" + app_id, DateUtils.formatDateByPattern(ta_products_left_expire_date.getTime(), "yyyyMMdd HH:mm:ss"));
		}
		// A null object is stored as {}, so after this call the key does not hold an empty string.
		if (productsLeft == null) {
			productsLeft = new JSONObject();
		}

		SPMeteredPaywall.setString(context, "ta_products_left_"+app_id , productsLeft.toString());
	}

	/**
	 * Null models are not written, so the stored login stays as it was.
	 */
	private void ta_storeUserLogin( String app_id, TaPaywallUserModel user ) {
		if( user!=null ) {
			SPMeteredPaywall.setString(context, "ta_user_login_"+app_id, user.toString());
		}
	}

	/**
	 * When logged in, this opens the profile popup through ta_logout; otherwise it opens the login
	 * form.
	 */
	public void ta_account(String appId){
	    if( ta_isUserLoggedId(appId) ){
		    this.ta_logout( appId, null, true );
	    }
	    else{
	    	ta_intentPaywallPopup( TA_POPUP_TYPE_LOGIN_FORM, null );
	    }
    }

    /**
     * Falls back to the default subscription when no model or subscription is stored.
     */
    public String ta_subscription(String appId) {
    	if( userLogins!=null && userLogins.containsKey(appId) ) {
			TaPaywallUserModel userModel = getLoginStatus(appId);
			if (userModel != null && userModel.hasSubscription()) {
				return userModel.getSubscription();
			}
		}
		return TaPaywallUserModel.getDefaultSubscription();
	}
    
    /**
     * Logged in means a stored model with a valid subscription, not just a user name.
     */
    public boolean ta_isUserLoggedId(String appId){
    	
    	if( userLogins==null || !userLogins.containsKey(appId) ) return false;

		TaPaywallUserModel userModel = getLoginStatus(appId);
		return userModel != null && userModel.hasValidSubscription();
	}
    	
  //////////////////////////////////////////////////////
  // POPUPS
    
    public void ta_intentPaywallPopup( int popupCode, HashMap<String,String> data ) {

        // Without a context, no popup is started.
        if( context==null ) return;

        String ACI = "";
		String productsLeft = "";
		String user = "";
		// Every popup except the paywall may be closed without logging in.
		boolean showCloseBtn = ( popupCode!=TA_POPUP_TYPE_PAYWALL );
		boolean hiddenFirst = false;

		if( data!=null ) {
			// The ACI is encoded for the URL.
			if (data.get("ACI") != null) ACI = StringUtils.encode(data.get("ACI"));
			if (data.get("productsLeft") != null) productsLeft = data.get("productsLeft");
			if (data.get("user") != null) user = data.get("user");
			if (data.get("hidden") != null) hiddenFirst = Boolean.valueOf(data.get("hidden"));
		}

		// The server URL uses the app_id field, not an app id from data.
		String url = serverUrl(app_id) + "/?meter&app=G&baseVer=2.0.7";
		switch ( popupCode ) {
		// KILL adds no service and still starts the popup with the bare URL; unknown codes return
		// without starting anything.
		case TA_POPUP_TYPE_KILL:
			break;
		case TA_POPUP_TYPE_PAYMENT_ALERT:
			url += "&service=popups&popup=paymentAlert&ta_MACHINE_ID="+MACHINE_ID+"&user="+user;
			break;
		case TA_POPUP_TYPE_PAYWALL:
			url += "&service=popups&popup=paywall&ta_MACHINE_ID="+MACHINE_ID+"&ACI="+ACI+"&user="+user;
			showCloseBtn = false;
			break;
		case TA_POPUP_TYPE_PRODUCTS_LEFT:
			url += "&service=popups&popup=productsLeft&ta_MACHINE_ID="+MACHINE_ID+"&ACI="+ACI + "&productsLeft="+productsLeft+"&user="+user;
			break;
		case TA_POPUP_TYPE_USER_PROFILE:
			url += "&service=popups&popup=userProfile&ta_MACHINE_ID="+MACHINE_ID+"&user="+user;
			break;
		case TA_POPUP_TYPE_LOGIN_FORM:
			url += "&service=popups&popup=loginForm&ta_MACHINE_ID="+MACHINE_ID;
			break;
		default:
			return;
		}
		    
		// The popup activity receives the URL, whether it may close without a login, and whether
		// to start hidden.
		Intent popup_intent = new Intent( context, TaMeteredPaywallPopups.class );
		popup_intent.putExtra( "url", url );
		popup_intent.putExtra( "allowCloseWithoutLogin", showCloseBtn );
		popup_intent.putExtra( "hidden", hiddenFirst );
		context.startActivity(popup_intent);
    }

	/**
	 * A missing or empty app_id does nothing. Otherwise the config is refetched, then the paywall
	 * popup opens when paywall is "1", else the login form, with the same data.
	 */
	public void ta_sessionExpired(HashMap<String,String> data ) {
		String app_id = data.get("app_id");
		String paywall = data.get("paywall");
		if (app_id != null && !app_id.equals("")) {
			ta_resetPayWall(app_id);
			if (paywall != null && paywall.equals("1")) {
				ta_intentPaywallPopup(TA_POPUP_TYPE_PAYWALL, data);
			} else {
				ta_intentPaywallPopup(TA_POPUP_TYPE_LOGIN_FORM, data);
			}
		}
	}

	/**
	 * Falls back to "Login" unless the current app's config has messages.userNotLoggedText; any
	 * error keeps the default.
	 */
	public String getLoggedOutText() {
		String loggedOutText = "Login";
		if (configJSONs!=null && configJSONs.containsKey(getInstance().getApp_id()) ) {
			try {
				JSONObject messages = configJSONs.get(getInstance().getApp_id()).getJSONObject("messages");
				if (messages.has("userNotLoggedText")) {
					loggedOutText = messages.getString("userNotLoggedText");
				}
			} catch (Exception e) {}
		}
		return loggedOutText;
	}

	/**
	 * Same lookup with messages.userLoggedInText and the default "Logout".
	 */
	public String getLoggedInText() {
		String loggedInText = "Logout";
		if (configJSONs!=null && configJSONs.containsKey(getInstance().getApp_id()) ) {
			try {
				JSONObject messages = configJSONs.get(getInstance().getApp_id()).getJSONObject("messages");
				if (messages.has("userLoggedInText")) {
					loggedInText = messages.getString("userLoggedInText");
				}
			} catch (Exception e) {}
		}
		return loggedInText;
	}

}
