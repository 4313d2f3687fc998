/*
 * Launch screen that decides, from the paid flag and the stored privacy choices, whether to show a
 * privacy consent screen, an interstitial ad or the main weather screen. onCreate reads the paid
 * flag, then either continues straight away or runs a consent check whose callbacks lead to the
 * privacy screen or to showPrivacyScreenOrStartMainActivity. Once privacy is accepted, unpaid
 * users go through an ad cascade check and a popup load, and may see an interstitial, with a
 * five-second timer as a fallback. The paths end in startMeteoActivity, which cancels the timer,
 * sets analytics collection and finishes this activity. Shared flags let the lifecycle callbacks
 * and the ad callbacks see each other's progress.
 */
package com.ixdalio.meteo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixdalio.android.TaskListener;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.Ad;
import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.InterstitialAd;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.popup.Popup;
import com.ixdalio.android.popup.PopupManager;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.android.util.ConsentHelper;
import com.ixdalio.android.util.PrivacyDao;
import com.ixdalio.android.util.UpdateManager;
import com.ixdalio.android.util.ViewUtil;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.CountryApplication;
import com.ixdalio.meteocommon.PrivacyActivity;
import com.ixdalio.meteocommon.dao.AdDao;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.util.AdUtil;
import com.ixdalio.meteocommon.util.MeteoUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Each screen it shows replaces the previous one through setContentView: splash, privacy, or a
 * plain colored frame behind the ad.
 */
public class SplashscreenActivity extends Activity {

    private static final boolean LOG = true;

    /**
     * Assigned in onCreate before any branch that reads the privacy choices, so every later method
     * can use it without a null check.
     */
    private PrivacyDao privacyDao;

    /**
     * Set once in onCreate and read by the privacy, ad and analytics decisions; when it is true,
     * no ad is loaded and analytics stays off.
     */
    private boolean hasPaid = false;
    /**
     * Created lazily in setupInterstitialOrStartMainActivity; being non-null also stops a second
     * timer and a second popup load from starting. It is aborted in onDestroy.
     */
    private PopupManager popupManager;
    /**
     * Fallback that opens the main screen after five seconds; it is cancelled in onPause, in
     * startMeteoActivity and when an ad loads in time.
     */
    private Timer waitTimer;

    /**
     * Stays false until the first onResume, so any later onResume means the user came back to this
     * activity, for example from a full-screen ad.
     */
    private boolean activityShown = false;
    private InterstitialAd interstitialAd;
    /**
     * Set right after the interstitial is shown, so onResume can tell that the user returned from
     * the ad.
     */
    private boolean interstitialShown = false;
    /**
     * Set when the timer fires, on pause, or when the main screen is started; onAdLoaded only
     * cancels the timer while this is still false.
     */
    private boolean interstitialCanceled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-null Config.FORCE_PAID overrides the paid state stored by AdDao.
        hasPaid = Config.FORCE_PAID != null ? Config.FORCE_PAID : new AdDao(this).getPaid();
        // Emulators get test ads instead of live ones.
        AdFactory.TEST_ADS = AppUtil.isEmulator(this);
        if (AppUtil.isIdmobileDevice(this) || AppUtil.isEmulator(this)) {
            UpdateManager.LOG = true;
            AdFactory.LOG = true;
        }

        // The no-title feature has to be requested before setContentView, which setupSplashscreen
        // calls; Android throws if the order is reversed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ViewUtil.setDecorFitsSystemWindowsAndBars(getWindow());
        getWindow().setWindowAnimations(0);

        // The locale is applied before the splash layout is inflated, so its strings use the
        // chosen language.
        AppUtil.setLocale(this, MeteoUtil.getLanguage(this));
        setupSplashscreen();

        UpdateManager.LOG = true;
        CountryApplication application = (CountryApplication) getApplication();
        // The update check uses this activity, and its results come back through onActivityResult
        // below.
        application.checkForUpdates(this);

        privacyDao = new PrivacyDao(this);

        Log.d("IDMOBILE", "hasPaid:" + hasPaid);
        // Paid users skip the consent check and go straight to the privacy decision.
        if (hasPaid) {
            showPrivacyScreenOrStartMainActivity();
        } else {
            // ConsentHelper gets two callbacks: one that shows the privacy screen, and one that
            // stores whether a consent button is needed and then continues the normal flow.
            Runnable showPrivacyScreen = new Runnable() {
                @Override
                public void run() {
                    setupPrivacyScreen();
                }
            };
            ConsentHelper.OnNext onNext = new ConsentHelper.OnNext() {
                @Override
                public void onNext(boolean needConsentButton) {
                    Log.d("IDMOBILE", "onNext: needConsentButton:" + needConsentButton);
                    ((CountryApplication)getApplication()).setNeedConsentButton(needConsentButton);
                    showPrivacyScreenOrStartMainActivity();
                }
            };
            ConsentHelper consentHelper = new ConsentHelper(this, showPrivacyScreen, onNext);
            consentHelper.checkConsent();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("IDMOBILE", "SplashscreenActivity.onActivityResult: requestCode:" + requestCode
                + " data:" + data);
        CountryApplication application = (CountryApplication) getApplication();
        // Results are forwarded to the application so its update manager can handle the request
        // codes it started.
        application.handleUpdateManagerOnActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("IDMOBILE", "SplashscreenActivity.onResume: activityShown:" + activityShown
                + " interstitialShown:" + interstitialShown);
        // On the first resume the flag is simply set. On a later resume with the interstitial
        // already shown, the ad's dismissal callback never ran, so the main screen is opened and
        // the ad is not resumed.
        if (activityShown) {
            if (interstitialShown) {
                Log.d("IDMOBILE", "SplashscreenActivity.onResume: user closed interstitial ad an onAdDismissedFullScreenContent was not called");
                startMeteoActivity();
                return;
            }
        } else {
            activityShown = true;
        }
        if (interstitialAd != null) {
            interstitialAd.resume();
        }
    }

    @Override
    protected void onPause() {
        // Pausing stops the fallback timer and marks the interstitial as cancelled, so a later
        // onAdLoaded does not try to cancel the timer again.
        if (waitTimer != null) {
            waitTimer.cancel();
        }
        interstitialCanceled = true;
        if (interstitialAd != null) {
            interstitialAd.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The popup manager and the ad are released before the activity goes away.
        if (popupManager != null) {
            popupManager.abort();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }

        CountryApplication application = (CountryApplication) getApplication();
        application.destroyUpdateManager();

        super.onDestroy();
    }

    private void showPrivacyScreenOrStartMainActivity() {
        // Without stored acceptance the user gets the privacy screen; with it, the flow moves on
        // to analytics and ads.
        boolean accept = privacyDao.getAcceptPrivacy();
        Log.d("IDMOBILE", "showPrivacyScreenOrStartMainActivity->accept: " + accept);
        if (accept) {
            AdFactory.setUseCookies(this, true);
            Boolean useIdentifier = privacyDao.getUseIdentifiers();
            Log.d("IDMOBILE", "showPrivacyScreenOrStartMainActivity: useIdentifier:" + useIdentifier);
            // A null identifiers choice means it was never stored, so both choices are derived
            // from the older opt-out flag; for example, optOut false stores identifiers true and
            // location true, and useIdentifier becomes true.
            if (useIdentifier == null) {
                // migrate
                boolean optOut = privacyDao.getOptOut();
                Log.d("IDMOBILE", "showPrivacyScreenOrStartMainActivity: optOut:" + optOut);
                privacyDao.setUseIdentifiers(!optOut);
                privacyDao.setUseLocation(!optOut);
                useIdentifier = !optOut;
            }
            // Paid users always have analytics turned off and never see an ad.
            if (hasPaid) {
                Analytics.setAnalyticsCollectionEnabled(false);
                startMeteoActivity();
            } else {
                // useIdentifier is non-null here because the migration above fills it in.
                Analytics.setAnalyticsCollectionEnabled(useIdentifier);
                setupInterstitialOrStartMainActivity();
            }
        } else {
            setupPrivacyScreen();
        }
    }

    private void setupSplashscreen() {
        // The isTablet boolean resource decides rotation: phones are locked to portrait, tablets
        // may rotate.
        boolean allowRotation = getResources().getBoolean(com.ixdalio.meteocommon.R.bool.isTablet);
        Log.d("IDMOBILE", "setupSplashscreen: allowRotation:" + allowRotation);
        if (!allowRotation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(com.ixdalio.meteocommon.R.layout.splashscreen);
        ViewUtil.applyWindowInsets(findViewById(com.ixdalio.meteocommon.R.id.LinearLayoutParent));
    }

    private void setupInterstitialOrStartMainActivity() {
        Log.d("IDMOBILE", "setupInterstitialOrStartMainActivity");
        // Paid users get the main screen even when this is reached directly.
        if (hasPaid) {
            startMeteoActivity();
        } else {
            AdDao adDao = new AdDao(getApplicationContext());
            List<AdNetwork> adCascade = adDao.getAdCascade(2);
            // A null or empty cascade, or a first network that is null or NONE, means there are no
            // ads to show, so the main screen opens at once.
            if (adCascade == null || adCascade.isEmpty()
                    || adCascade.get(0) == null
                    || adCascade.get(0) == AdNetwork.NONE) {
                Log.d("IDMOBILE", "setupInterstitialOrStartMainActivity: starting meteo activity cause no cascade");
                startMeteoActivity();
            } else {
                // The null check lets only the first call schedule a timer and load popups.
                if (popupManager == null) {
                    // give the interstitial at most 5 seconds before opening the main screen
                    waitTimer = new Timer();
                    // TimerTask runs on a background thread, so it switches to the UI thread
                    // before starting the activity; 5 * 1000 gives 5000 milliseconds.
                    waitTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            interstitialCanceled = true;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    startMeteoActivity();
                                }
                            });
                        }
                    }, 5 * 1000);

                    String language = MeteoUtil.getLanguage(getApplicationContext());
                    AddressDao addressDao = new AddressDao(getApplicationContext());
                    // The ad location comes from the current city stored by AddressDao.
                    final Location location = new AdDao(getApplicationContext()).getLocationForAd(addressDao.getCurrentCity());
                    popupManager = new PopupManager(this, BuildConfig.STORE, language, false);
                    // load reports whether loading started; if it returns false, no callback is
                    // expected and the check below opens the main screen.
                    final boolean loading = popupManager.load(false, new TaskListener() {
                        @Override
                        public void onSucceed(Object o) {
                            // incrementPopupCount returns the updated launch count, which is used
                            // both to pick the start popup and to decide whether it should appear.
                            int launchCount = popupManager.incrementPopupCount(1);
                            Popup popup = popupManager.getStartPopup(launchCount);
                            boolean shouldPop = popupManager.shouldPopupAtStart(popup, launchCount);
                            Log.d("IDMOBILE", "setupInterstitialOrStartMainActivity: shouldPop:" + shouldPop + " popup:" + popup + " count:" + launchCount);
                            // Only a type 1 popup that shouldPopupAtStart allows triggers the
                            // interstitial; a null popup or any other type goes straight to the
                            // main screen.
                            if (popup != null && popup.getType() == 1
                                    && shouldPop) {
                                // The ad is kept in a field so the lifecycle methods can pause,
                                // resume and destroy it.
                                interstitialAd = AdUtil.getInterstitialAndLoad(SplashscreenActivity.this, location, new AdListener() {
                                    @Override
                                    public void onAdLoaded(Ad ad) {
                                        Log.d("IDMOBILE", "onAdLoaded: ad:" + ad);
                                        // The popup time is recorded before the ad is shown.
                                        popupManager.updateLastPopupTime(1);
                                        interstitialAd.show();
                                        interstitialShown = true;
                                        // The timer is cancelled only if it has not fired and the
                                        // activity has not been paused or left; otherwise
                                        // interstitialCanceled is already true.
                                        if (!interstitialCanceled) {
                                            if (waitTimer != null) {
                                                waitTimer.cancel();
                                            }
                                        }
                                        // While the ad covers the screen, the splash layout is
                                        // replaced by a plain full-screen colored frame.
                                        setupCompliantScreen();
                                    }

                                    @Override
                                    public void onAdFailedToLoad(int error, String errorMessage) {
                                        // A failed ad load, a skip or the end of the ad all lead
                                        // to the main screen.
                                        startMeteoActivity();
                                    }

                                    @Override
                                    public void onAdSkipped(Ad ad) {
                                        startMeteoActivity();
                                    }

                                    @Override
                                    public void onAdEnded(Ad ad) {
                                        startMeteoActivity();
                                    }
                                });
                            } else {
                                startMeteoActivity();
                            }
                        }

                        @Override
                        public void onCancelled() {
                            // A cancelled or failed popup load also leads to the main screen.
                            startMeteoActivity();
                        }

                        @Override
                        public void onFailed(Object error) {
                            startMeteoActivity();
                        }
                    });
                    Log.d("IDMOBILE", "setupInterstitialOrStartMainActivity: loading:" + loading);
                    if (!loading) {
                        startMeteoActivity();
                    }
                }
            }
        }
    }

    private void setupCompliantScreen() {
        Log.d("IDMOBILE", "SplashscreenActivity.setupCompliantScreen");
        int color = getResources().getColor(R.color.compliant_screen_background);
        FrameLayout frameLayout = new FrameLayout(this);
        // The frame fills the window in both directions before it becomes the content view.
        frameLayout.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        frameLayout.setBackgroundColor(color);
        setContentView(frameLayout);
        ViewUtil.applyWindowInsets(frameLayout);
    }

    /**
     * Locks phones to portrait the same way as the splash, then fills the privacy layout with the
     * icon, the OK button and the HTML text.
     */
    private void setupPrivacyScreen() {
        Log.d("IDMOBILE", "SplashscreenActivity.setupPrivacyScreen: SDK_INT=" + Build.VERSION.SDK_INT);
        boolean allowRotation = getResources().getBoolean(com.ixdalio.meteocommon.R.bool.isTablet);
        if (!allowRotation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(com.ixdalio.meteocommon.R.layout.privacy);
        View root = findViewById(com.ixdalio.meteocommon.R.id.privacy_root);
        ViewUtil.applyWindowInsets(root);

        // The icon is read from the app assets; if opening the file throws IOException, it is
        // ignored and the image view keeps what the layout gives it.
        try {
            InputStream stream = getAssets().open("icon_512.png");
            Bitmap bmp = BitmapFactory.decodeStream(stream);
            ImageView privacyIcon = findViewById(com.ixdalio.meteocommon.R.id.privacy_icon);
            privacyIcon.setImageBitmap(bmp);
            stream.close();
        } catch (IOException exception) {
        }

        // Saves acceptance first, then asks only for the missing choices. For example, location
        // true and identifiers null goes straight to the device dialog, while both true turns
        // analytics on and opens the main screen.
        Button button = root.findViewById(com.ixdalio.meteocommon.R.id.privacy_button_ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // save and continue
                privacyDao.saveAcceptPrivacy(true);

                Boolean useLocation = privacyDao.getUseLocation();
                Boolean useIdentifiers = privacyDao.getUseIdentifiers();
                // A null or false location choice starts the location dialog, which then leads on
                // to the device dialog.
                if (useLocation == null || useLocation == false) {
                    showPrivacyLocationDialog();
                } else if (useIdentifiers == null || useIdentifiers == false) {
                    showPrivacyDeviceDialog();
                } else {
                    Analytics.setAnalyticsCollectionEnabled(true);
                    startMeteoActivity();
                }
            }
        });

        WebView webView = root.findViewById(com.ixdalio.meteocommon.R.id.privacy_text);
        // A color of 0 makes the web view background transparent, so the layout shows through.
        webView.setBackgroundColor(0);
        // Link taps never navigate inside the web view: app:privacy opens PrivacyActivity,
        // app:legal opens the privacy URL string, and any other URL goes to an external intent;
        // returning true marks the load as handled.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("IDMOBILE", "SplashscreenActivity.shouldOverrideUrlLoading: url=" + url);
                Intent i = null;
                if (url.equals("app:privacy")) {
                    i = new Intent(SplashscreenActivity.this, PrivacyActivity.class);
                } else if (url.equals("app:legal")) {
                    i = AppUtil.getUrlIntent(getString(com.ixdalio.android.R.string.privacy_url));
                } else {
                    i = AppUtil.getUrlIntent(url);
                }
                startActivity(i);
                return true;
            }
        });
        // The text size dimension is in pixels, while the web view font size is in CSS pixels, so
        // it is divided by density; for example, 32 px at density 2.0 gives 16.
        float density = getResources().getDisplayMetrics().density;
        int textSize = getResources().getDimensionPixelSize(com.ixdalio.meteocommon.R.dimen.privacy_text);
        int textSizePx = Math.round(textSize / density);
        webView.getSettings().setDefaultFontSize(textSizePx);

        // The HTML text resource is formatted with the full app name.
        String privacyText = getString(com.ixdalio.meteocommon.R.string.privacy_html, getString(R.string.app_name_complete));
        webView.loadData(privacyText, "text/html; charset=UTF-8", null);
    }

    /**
     * Either answer stores the location choice and then opens the device dialog, so the two
     * dialogs appear one after the other.
     */
    private void showPrivacyLocationDialog() {
        // The ContextThemeWrapper gives the dialog the light device-default theme whatever the
        // activity theme is.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light_DarkActionBar));
        String appName = getString(R.string.app_name);
        builder.setTitle(getString(com.ixdalio.meteocommon.R.string.privacy_location_title, appName));
        builder.setMessage(getString(com.ixdalio.meteocommon.R.string.privacy_location_text, appName));
        builder.setNegativeButton(com.ixdalio.meteocommon.R.string.privacy_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                privacyDao.setUseLocation(false);
                showPrivacyDeviceDialog();
            }
        });
        builder.setPositiveButton(com.ixdalio.meteocommon.R.string.privacy_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                privacyDao.setUseLocation(true);
                showPrivacyDeviceDialog();
            }
        });
        builder.show();
    }

    /**
     * Both answers set analytics collection and the identifiers choice to the same value, then
     * open the main screen.
     */
    private void showPrivacyDeviceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light_DarkActionBar));
        String appName = getString(R.string.app_name);
        builder.setTitle(getString(com.ixdalio.meteocommon.R.string.privacy_device_title, appName));
        builder.setMessage(getString(com.ixdalio.meteocommon.R.string.privacy_device_text, appName));
        builder.setNegativeButton(com.ixdalio.meteocommon.R.string.privacy_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Analytics.setAnalyticsCollectionEnabled(false);
                privacyDao.setUseIdentifiers(false);
                startMeteoActivity();
            }
        });
        builder.setPositiveButton(com.ixdalio.meteocommon.R.string.privacy_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Analytics.setAnalyticsCollectionEnabled(true);
                privacyDao.setUseIdentifiers(true);
                startMeteoActivity();
            }
        });
        builder.show();
    }

    /**
     * Called from many places: the timer, the ad callbacks, onResume, the privacy dialogs and the
     * flow above. It cancels the timer and sets interstitialCanceled so that pending ad callbacks
     * do not cancel the timer again.
     */
    private void startMeteoActivity() {
        if (waitTimer != null) {
            waitTimer.cancel();
        }
        interstitialCanceled = true;

        AdFactory.LOG = true;

        Log.d("IDMOBILE", "SplashscreenActivity.startMainActivity: isTablet=" + getResources().getBoolean(com.ixdalio.meteocommon.R.bool.isTablet) + " isCountryMode=" + getResources().getBoolean(com.ixdalio.meteocommon.R.bool.mode_country));

        // Paid users keep analytics off, whatever their identifiers choice.
        Analytics.setAnalyticsCollectionEnabled(hasPaid ? Boolean.FALSE : privacyDao.getUseIdentifiers());
        // finish removes the splash from the back stack, so pressing back in the main screen does
        // not return here.
        startActivity(new Intent(this, MeteoActivity.class));
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed while this screen is up, so the user cannot leave partway
        // through consent or the ad; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
