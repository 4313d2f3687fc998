/*
 * Builds the main screen from R.layout.main, with the subclass supplying the title, one menu list
 * per store and the banner size configurations. BuildConfig.STORE picks the menu list, and the
 * consent button's visibility follows CountryApplication's flag at creation. The banner waits for
 * the slot's first layout, then takes the first network of the stored cascade, builds a view for
 * it, adds it to the slot and loads it. onDestroy destroys whatever banner was made.
 */
package com.ixdalio.meteocommon;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.ixdalio.android.ad.common.Ad;
import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdViewConfiguration;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.android.ad.google.DfpNativeBannerAdView;
import com.ixdalio.android.ad.leadbolt.LeadboltHtmlBannerAdView;
import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.android.util.ViewUtil;
import com.ixdalio.meteo.BuildConfig;
import com.ixdalio.meteocommon.dao.AdDao;

import java.util.List;

/**
 * The main screen: the app's name as its title, the menu of the store this build is for, a banner
 * slot and, when the consent platform asks for it, a button to its privacy options.
 */
public abstract class MainActivity extends Activity {

    /**
     * A menu item's id is its index in this list, which onOptionsItemSelected uses to find it
     * again.
     */
    private List<MenuListItem> menuItems;
    private FrameLayout bannerSlot;
    /**
     * Stays null when the cascade names neither LEADBOLT nor DFP, when no DFP configuration fits,
     * or before the slot is laid out.
     */
    private BannerAdView bannerAdView;

    public abstract String getAppNameComplete();

    public abstract List<MenuListItem> getGoogleMenuItems();

    public abstract List<MenuListItem> getAmazonMenuItems();

    public abstract List<MenuListItem> getSamsungMenuItems();

    /**
     * Candidate DFP sizes; the largest one that fits the laid-out slot is used.
     */
    public abstract List<AdViewConfiguration> getAdmobExtraConfigurations();

    /**
     * Handed unchanged to the Leadbolt banner view.
     */
    public abstract List<AdViewConfiguration> getLeadboltExtraConfigurations();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        ViewUtil.applyWindowInsets(findViewById(R.id.main_root));
        setTitle(getAppNameComplete());

        // Store ids: 0 Google, 1 Amazon, 2 Samsung
        if (BuildConfig.STORE == 1) {
            menuItems = getAmazonMenuItems();
        } else if (BuildConfig.STORE == 2) {
            menuItems = getSamsungMenuItems();
        } else {
            // Any other store id, including 0, gets the Google menu.
            menuItems = getGoogleMenuItems();
        }

        View consentButton = findViewById(R.id.consent_button);
        // The flag is read only here, so a later change shows up only when the activity is created
        // again.
        if (((CountryApplication) getApplication()).getNeedConsentButton()) {
            consentButton.setVisibility(View.VISIBLE);
        }
        consentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserMessagingPlatform.showPrivacyOptionsForm(MainActivity.this, new ConsentForm.OnConsentFormDismissedListener() {
                    @Override
                    public void onConsentFormDismissed(FormError formError) {
                        // Dismissal, with or without an error, is only logged.
                        Log.d("IDMOBILE", "MainActivity.onConsentFormDismissed: formError:" + (formError == null ? null : formError.getMessage()));
                    }
                });
            }
        });

        // The banner's size is known once the slot is laid out.
        bannerSlot = findViewById(R.id.banner);
        bannerSlot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first, so later layout passes, such as the one after the banner is
                // added, do not load a second banner.
                bannerSlot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                loadBanner();
            }
        });
    }

    /**
     * The banner of the banner cascade's first network; the slot shows once an ad is loaded.
     */
    private void loadBanner() {
        // Only the first network is tried; the later entries are never used as fallbacks.
        List<AdNetwork> cascade = new AdDao(this).getAdCascade(1);
        // An empty cascade gives NONE, which matches neither branch below, so no banner is made.
        AdNetwork network = cascade.isEmpty() ? AdNetwork.NONE : cascade.get(0);
        AdListener listener = new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("IDMOBILE", "MainActivity.onAdLoaded: ad:" + ad);
                bannerSlot.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int error, String errorMessage) {
                // A failure is only logged: the slot keeps its state and no other network is
                // tried.
                Log.d("IDMOBILE", "MainActivity.onAdFailedToLoad: error:" + error + " " + errorMessage);
            }

            @Override
            public void onAdSkipped(Ad ad) {
            }

            @Override
            public void onAdEnded(Ad ad) {
            }
        };
        if (network == AdNetwork.LEADBOLT) {
            // The Leadbolt view takes its listener in the constructor, while the DFP view below
            // gets it through setAdListener.
            bannerAdView = new LeadboltHtmlBannerAdView(this, getString(R.string.leadbolt_banner_section_id), "banner",
                    getLeadboltExtraConfigurations(), listener);
        } else if (network == AdNetwork.DFP) {
            // Slot sizes are in pixels and are turned into dp to compare with the configurations'
            // least sizes.
            float density = getResources().getDisplayMetrics().density;
            // For example, a 1080x150 px slot at density 3 gives 360x50 dp, so a 320x50
            // configuration fits but a 728x90 one does not.
            AdViewConfiguration configuration = AdViewConfiguration.getBiggestConfiguration(getAdmobExtraConfigurations(),
                    Math.round(bannerSlot.getWidth() / density), Math.round(bannerSlot.getHeight() / density));
            Log.d("IDMOBILE", "MainActivity.loadBanner: configuration:" + configuration);
            // When no configuration fits, bannerAdView stays null and the slot stays empty.
            if (configuration != null) {
                bannerAdView = new DfpNativeBannerAdView(this, configuration.adId);
                bannerAdView.setAdListener(listener);
            }
        }
        if (bannerAdView != null) {
            // The banner fills the whole slot and is attached before load is called.
            bannerSlot.addView(bannerAdView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            bannerAdView.load();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int i = 0; i < menuItems.size(); i++) {
            menu.add(Menu.NONE, i, i, menuItems.get(i).getTitle()).setIcon(menuItems.get(i).getIcon());
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item id is the list index set in onCreateOptionsMenu, and every selection is
        // reported as handled.
        menuItems.get(item.getItemId()).onClick();
        return true;
    }

    @Override
    protected void onDestroy() {
        // Null when no banner was made or the slot was never laid out.
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        super.onDestroy();
    }
}
