/*
 * Abstract base for the app's activities that adds shared behaviour around the Android lifecycle.
 * attachBaseContext installs the locale context from UtilsLang, each lifecycle callback appends a
 * LifeCycle entry to a history list, and onCreate, onResume and onConfigurationChanged ensure
 * PSetup has an instance. A connectivity receiver is active between onResume and onPause, and the
 * TaMeteredPaywall singleton is observed until onDestroy. startActivity always goes through
 * startActivityForResult, and finish returns the code and data stored with setResultCode;
 * subclasses supply getTag, the action-bar layout and the configure hooks.
 */
package com.lorsavan.activity;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lorsavan.Log;
import com.lorsavan.MainApplication;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.UtilsLang;
import com.library.preferences.SPEnter2;
import com.library.preferences.SPMainValues;
import com.library.preferences.SPMeteredPaywall;
import com.library.utilities.StringUtils;
import com.library.utilities.Utils;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.callbacks.RSSReaderPaywallCallbacks;
import com.quadevia.paywall.TaMeteredPaywall;
import com.quadevia.paywall.TaPaywallUserModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * <p>
 * Obliga ad implementare getTag() per settare correttamente il tag del Log.
 */
public abstract class BaseActivity extends AppCompatActivity implements Observer {
	/**
	 * Used by finish when setResultCode was never called; -2 differs from RESULT_OK (-1) and
	 * RESULT_CANCELED (0).
	 */
	private static final int RESULT_DEFAULT = -2;
	/**
	 * Lifecycle history in call order, created lazily and scanned backwards by
	 * isOnResumeAfterAnotherActivityIsClosed.
	 */
	private List<LifeCycle> activityStates;

    public abstract String getTag();
    /**
     * True from the end of onCreate until the first onPause; isStartedUp reports it.
     */
    private boolean isStartingUp;

	// da usare per verificare che la network sia raggiungibile
	BroadcastReceiver networkListener = new BroadcastReceiver() {
		// Only CONNECTIVITY_ACTION broadcasts reach onNetworkChangeListener, with availability
		// from Utils.isNetworkAvailable.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null) {
				if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
					onNetworkChangeListener(Utils.isNetworkAvailable(context));
				}
			}
		}
	};

	/**
	 * Set in attachBaseContext right after UtilsLang changed the process default, so it holds this
	 * activity's locale.
	 */
	private Locale locale;
	private int resultCode = RESULT_DEFAULT;
	private Intent data = null;

	public void onNetworkChangeListener(boolean isAvailable) {
		log("Network state: " + isAvailable);
	}

	public boolean isRTL() {
		return getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		log("onCreate");
		super.onCreate(savedInstanceState);

		// These static MainApplication screen fields are overwritten by every activity's onCreate.
		MainApplication.screenDensity = getResources().getDisplayMetrics().density;
		MainApplication.diag_inches = Utils.getScreenDiagonalInches(this);
		MainApplication.isTablet = Utils.isTablet(this);
		MainApplication.isTenInchesTablet = Utils.isTenInchTablet(this);

		setLastActivityState(LifeCycle.ON_CREATE);

		// Runs inside super.onCreate, so subclass code after its own super call sees PSetup ready.
		setupPSetup();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Transition transition = TransitionInflater.from(this).inflateTransition(android.R.transition.fade);
            getWindow().setExitTransition(transition);
            getWindow().setEnterTransition(transition);
        }

        isStartingUp = true;
	}

    @Override
    protected void onRestart() {
		super.onRestart();
		log("onRestart");
		setLastActivityState(LifeCycle.ON_RESTART);
    }

    @Override
	protected void onStart() {
		super.onStart();
		log("onStart");
		setLastActivityState(LifeCycle.ON_START);
	}

    @Override
    protected void onResume() {
        super.onResume();
        log("onResume");

		setLastActivityState(LifeCycle.ON_RESUME);

		// Recreates PSetup on resume if the instance is gone; otherwise the call does nothing.
		setupPSetup();

		// imposto l'observer per intercettare i cambi di stato del paywall
		if (TaMeteredPaywall.getInstance() != null) TaMeteredPaywall.getInstance().addObserver(this);

		// controllo la connessione dell'utente
		IntentFilter actions = new IntentFilter();
		actions.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Paired with the unregister in onPause, so network events arrive only while the activity
		// is in the foreground.
		registerReceiver(networkListener, actions);
    }

    @Override
	protected void onPause() {
		super.onPause();
		log("onPause");

        setLastActivityState(LifeCycle.ON_PAUSE);

		try {
			// unregisterReceiver throws when the receiver isn't registered; that is logged rather
			// than propagated.
			unregisterReceiver(networkListener);
		} catch (RuntimeException exRun) {
			log(exRun.getMessage());
		}

        isStartingUp = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		log("onStop");
		setLastActivityState(LifeCycle.ON_STOP);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		log("onDestroy");
		setLastActivityState(LifeCycle.ON_DESTROY);
		// Undoes the addObserver from onResume; Observable ignores duplicate adds, so repeated
		// resumes register this activity once.
		if (TaMeteredPaywall.getInstance() != null) TaMeteredPaywall.getInstance().deleteObserver(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The activity's configuration is updated before the superclass and setupPSetup run.
		getResources().getConfiguration().updateFrom(newConfig);
		super.onConfigurationChanged(newConfig);
		log("onConfigurationChanged");
		setupPSetup();
	}

    /**
     * Builds PSetup only when no instance exists, from the default and active names saved in
     * SPMainValues and the files directory path.
     */
    public void setupPSetup() {
        // psetup di base
        if (PSetup.getInstance() == null) {
            // prima si cerca di leggere il valore del default psetup
            PSetup.init(SPMainValues.getString(getApplicationContext(), "lastDefaultPsetup"), SPMainValues.getString(getApplicationContext(), "activePSetup"),getFilesDir().getPath());

            log("psetup default -> " + PSetup.getInstance().getDefault());
            log("psetup active -> " + PSetup.getInstance().active());
        }
	}

	/**
	 * Richiamato ogni qualvolta un'activity in ascolto tramite startActivityForResult
	 * si chiude.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		log("onActivityResult");
		// This entry is what isOnResumeAfterAnotherActivityIsClosed looks for.
		setLastActivityState(LifeCycle.ON_ACTIVITY_RESULT);
	}

	protected void closeApplication() {
        Intent intent = new Intent(this, SplashActivity.class);
        // Clears the whole task, so SplashActivity becomes its only activity, here with EXIT set
        // to true.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("EXIT", true);
        startActivity(intent);
    }

    protected void restartApplication() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // changeLang also sets the process default locale that the next line stores.
        super.attachBaseContext(UtilsLang.changeLang(base));
        locale = Locale.getDefault();
    }

    public Locale getLocale() {
        return locale;
    }

    public void displayToast(int stringId) {
        Toast.makeText(getApplicationContext(), stringId, Toast.LENGTH_SHORT).show();
    }

    public void displayToast(String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void update(Observable observable, Object o) {
        // Only TaMeteredPaywall notifications count, and the current singleton is passed on, not
        // the argument.
        if (observable instanceof TaMeteredPaywall) {
            if (TaMeteredPaywall.getInstance() != null) loginStateChanged(TaMeteredPaywall.getInstance());
        }
    }

    public void loginStateChanged(TaMeteredPaywall paywall) {
        log("login state: " + paywall.ta_getLoginInfo(paywall.getApp_id()));
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        try {
            super.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException exActivity) {
			log(exActivity.getMessage());
        }
    }

    // ogni activity viene avviata per risultato (request code 1)
    @Override
    public void startActivity(Intent intent) {
        try {
            // With request code 1, every launched activity reports back to onActivityResult and
            // adds an ON_ACTIVITY_RESULT entry to the history.
            super.startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException exActivity) {
			log(exActivity.getMessage());
        }
    }

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public void setResultCode(int resultCode, Intent data) {
		this.resultCode = resultCode;
		this.data = data;
	}

	@Override
	public void finish() {
		// An empty Intent is used when none was stored, e.g. finishing without setResultCode sends
		// -2 with an empty Intent.
		if (data == null) {
			data = new Intent();
		}

		setResult(resultCode, data);
		super.finish();
	}

    public void share(String textToShare) {
        // Null or empty text shows error_sharing; otherwise the send goes through the overridden
        // startActivity, with no chooser and a missing handler only logged.
        if (!StringUtils.isStringNullOrEmpty(textToShare)) {
            Intent mailIntent = new Intent();
            mailIntent.setAction(Intent.ACTION_SEND);
            mailIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
            mailIntent.setType("text/plain");

            startActivity(mailIntent);
        } else {
            displayToast(R.string.error_sharing);
        }
    }

    public void setupBaseActionBar(boolean hideToolbar) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(getActionBarLayout());
            actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayShowCustomEnabled(true);

            try {
                // The custom view's parent is cast to Toolbar to drop its insets and padding; any
                // failure is printed and setup continues.
                Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
                parent.setContentInsetsAbsolute(0, 0);
                parent.setContentInsetsRelative(0, 0);
                parent.setPaddingRelative(0, 0, 0, 0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Hiding comes after setup, so icons are still configured on the hidden bar.
            if (hideToolbar) {
                actionBar.hide();
            }

            // A multiplier of 0xFF000000 zeroes each RGB channel before the support color is
            // added, so a pixel (200,100,50) with support color (0,120,255) becomes (0,120,255),
            // alpha unchanged.
            LightingColorFilter lcfSupportColor = new LightingColorFilter(0xFF000000, SharedFunctions.getSupportColor(this));
            setupActionBarIcons(actionBar.getCustomView(), lcfSupportColor);
            // The navigation bar is colored only when is1_0 returns false.
            if (!SharedFunctions.is1_0(this)) setupNavigationBar(actionBar.getCustomView());
        }
    }

    /**
     * Configura il bottone usato per mostrare l'indice
     */
    public void configureIndexButton(View view, ColorFilter lcfSupportColor) {
		// This and the configure hooks below only log here; setupActionBarIcons calls each with
		// the custom view and support-color filter for subclasses to override.
		log("index button > configured");
	}

    /**
     * Eseguo la configurazione del bottone home
     */
    public void configureHomeButton(View view, ColorFilter lcfSupportColor) {
		log("home button > configured");
	}

	/**
	 * Configuro il bottone per il cambio di visualizzazione (lista-griglia)
	 */
	public void configureLayoutToggleButton(View view, ColorFilter lcfSupportColor) {
		log("layout toggle button > configured");
	}

	/**
	 * Eseguo la configurazione del bottone di ricerca
	 */
	public void configureSearchButton(View view, ColorFilter lcfSupportColor) {
		log("search button > configured");
	}

	/**
	 * Eseguo la configurazione del bottone per la condivisione dell'articolo
	 */
	public void configureShareButton(View view, ColorFilter lcfSupportColor) {
		log("share button > configured");
	}

	/**
	 * Eseguo la configurazione del bottone back
	 */
	public void configureBackButton(View view, ColorFilter lcfSupportColor) {
		log("back button > configured");
	}

	/**
	 * Eseguo la configurazione del bottone logo
	 */
	public void configureLogo(View view, ColorFilter lcfSupportColor) {
		log("logo > configured");
	}

	public int getActionBarLayout() {
        // Base value 0; setupBaseActionBar passes this to setCustomView, so subclasses return
        // their layout here.
        return 0;
    }

    private void setupActionBarIcons(View toolbar, ColorFilter lcfSupportColor) {
        log("setup action bar icons > setuped");
		// Hooks run in a fixed order: index, home, search, layout toggle, share, back, logo.
		configureIndexButton(toolbar, lcfSupportColor);
        configureHomeButton(toolbar, lcfSupportColor);
        configureSearchButton(toolbar, lcfSupportColor);
        configureLayoutToggleButton(toolbar, lcfSupportColor);
		configureShareButton(toolbar, lcfSupportColor);
		configureBackButton(toolbar, lcfSupportColor);
		configureLogo(toolbar, lcfSupportColor);
	}

    private void setupNavigationBar(View view) {
        ViewGroup navigationBar = ((ViewGroup) view.findViewById(R.id.navigation_bar));
        // Nothing is colored when the custom layout has no navigation_bar view.
        if (navigationBar != null) navigationBar.setBackgroundColor(SharedFunctions.getNavigationBarColor(this));
    }

    public void setAndColorActionBarButton(ImageButton indexButton, ColorFilter lcfSupportColor, int id) {
        // Under is1_0 the button keeps its existing image and tint.
        if (!SharedFunctions.is1_0(this)) {
            indexButton.setImageDrawable(getResources().getDrawable(id));
            indexButton.setColorFilter(lcfSupportColor);
        }
    }

    /**
     * True only when rssIsEnable is "1" or "3", paywallAppId is non-empty, a login JSON is stored
     * under "ta_user_login_" plus that id, and the parsed user has a user and a valid
     * subscription; e.g. "2" returns false without reading storage. Any exception, such as a
     * missing PSetup instance, yields false.
     */
    public boolean checkPaywallLogin() {
        boolean isLogged = false;
        try {
            String rssEnabled = PSetup.getInstance().get("rssIsEnable");
            String appId = PSetup.getInstance().get("paywallAppId");
            if (rssEnabled.equals("1") || rssEnabled.equals("3")) {
				if (!StringUtils.isStringNullOrEmpty(appId)) {
					String userLoginJSON = SPMeteredPaywall.getString(this, "ta_user_login_" + appId);
					if (!StringUtils.isStringNullOrEmpty(userLoginJSON)) {
						TaPaywallUserModel userLogged = new TaPaywallUserModel();
						userLogged.fromJson(userLoginJSON);
						if (userLogged.hasValidSubscription() && userLogged.hasUser()) isLogged = true;
					}
				}
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        log("checkPaywallLogin = " + isLogged);
        return isLogged;
    }

	public void setupPaywall() {
		try {
			if (MainApplication.isPaywallEnabled) {
				TaMeteredPaywall.initInstance(this);
				TaMeteredPaywall.getInstance().addObserver(this);
				TaMeteredPaywall.getInstance().setCallbacks(new RSSReaderPaywallCallbacks());
				// The app id here comes from SPEnter2, while checkPaywallLogin reads it from
				// PSetup.
				TaMeteredPaywall.getInstance().ta_initPaywall(SPEnter2.getString(getApplicationContext(), "paywallAppId"), null);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void initPaywallAfterResume() {
		try {
			// Never creates the singleton; it only re-initializes an existing one.
			if (MainApplication.isPaywallEnabled && TaMeteredPaywall.getInstance() != null) TaMeteredPaywall.getInstance().ta_initPaywall(SPEnter2.getString(getApplicationContext(), "paywallAppId"), null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void setLastActivityState(LifeCycle lastState) {
		if (activityStates == null) activityStates = new ArrayList<>();
		activityStates.add(lastState);
	}

	public boolean isOnResumeAfterAnotherActivityIsClosed() {
		boolean isOnResumeCalledAfterAnotherAFR = true;

		int i;
		int onActivityResultEnd = -1;
		// Walks back from the newest entry to the latest ON_PAUSE, ON_STOP or ON_DESTROY, keeping
		// the lowest index of any ON_ACTIVITY_RESULT after it; e.g. [.., STOP(4), RESTART(5),
		// START(6), ON_ACTIVITY_RESULT(7), RESUME(8)] stops at i = 4 with onActivityResultEnd 7,
		// and 4 < 7 gives true, while without entry 7 the end stays -1 and the result is false.
		for (i = activityStates.size() - 1; i >= 0; i--) {
			if (activityStates.get(i) == LifeCycle.ON_ACTIVITY_RESULT) {
				onActivityResultEnd = i;
			} else if (activityStates.get(i) == LifeCycle.ON_PAUSE ||
					activityStates.get(i) == LifeCycle.ON_STOP ||
					activityStates.get(i) == LifeCycle.ON_DESTROY) {
				break; // si e' in background
			}
		}

		// se il penultimo stato e' un onActivityResult quindi sono
		// nel caso in cui il save di un'altra activity attiva ha ridato focus a me
		if (i >= onActivityResultEnd) isOnResumeCalledAfterAnotherAFR = false;

		return isOnResumeCalledAfterAnotherAFR;
	}

    public boolean isStartedUp() {
        log("isStartedUp: " + isStartingUp);
        return isStartingUp;
    }

    public void log(String message) {
        Log.log(getTag(), getLocalClassName() + ": " + message);
    }

	public boolean isActivityRunning() {
		return !isDestroyed() && !isFinishing();
	}

	@TargetApi(Build.VERSION_CODES.M)
	public void requestPermissionsSafely(@NonNull String[] permissions, int requestCode) {
		// Runtime permission requests exist from API 23; below it this does nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestPermissions(permissions, requestCode);
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	public boolean hasPermission(String permission) {
		// Defaults to granted, so below API 23 every permission reports as held.
		int permissionResult = PackageManager.PERMISSION_GRANTED;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			permissionResult = checkSelfPermission(permission);
		}
		return permissionResult == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Values recorded by setLastActivityState, one per callback.
	 */
	enum LifeCycle {
		ON_CREATE,
		ON_RESTART,
		ON_START,
		ON_RESUME,
		ON_PAUSE,
		ON_STOP,
		ON_DESTROY,
		ON_ACTIVITY_RESULT
	}
}
