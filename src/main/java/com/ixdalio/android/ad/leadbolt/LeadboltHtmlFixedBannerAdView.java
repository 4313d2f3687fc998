/*
 * Shows one Leadbolt section in a WebView sized from dp values, filling the parent along any
 * dimension given as zero. The constructor builds the WebView through Leadbolt.getNewWebView,
 * passing itself as the ad reported on success, and adds it centred. load() feeds the WebView a
 * small HTML page whose script tag requests the section. pause and resume only toggle the
 * WebView's enabled state, and destroy releases it.
 */
package com.ixdalio.android.ad.leadbolt;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdViewConfiguration;
import com.ixdalio.android.ad.common.BannerAdView;

public class LeadboltHtmlFixedBannerAdView extends BannerAdView {

    /**
     * Null after destroy(), which pause and resume check before touching it.
     */
    private WebView webview = null;
    private String sectionId = null;

    public LeadboltHtmlFixedBannerAdView(Context context, String sectionId, int adWidth, int adHeight, String name, AdListener listener) {
        super(context);

        double density;

        if (AdFactory.LOG) Log.i("IDMOBILE", "LeadboltHtmlFixedBannerAdView.new: adWidth=" + adWidth + " adHeight=" + adHeight);

        this.sectionId = sectionId;
        density = getResources().getDisplayMetrics().density;

        // A null or empty name becomes banner, the label used in the analytics event names.
        if (name == null || "".equals(name)) name = "banner";

        int width;
        int height;

        // Example: adWidth 320 at density 1.5 becomes 480 px; 0 means fill the parent.
        if (adWidth == 0) width = RelativeLayout.LayoutParams.FILL_PARENT;
        else width = (int) Math.round(adWidth*density);

        if (adHeight == 0) height = RelativeLayout.LayoutParams.FILL_PARENT;
        else height = (int) Math.round(adHeight*density);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);

        // this is passed as the Ad, so the listener receives this view on success.
        webview = Leadbolt.getNewWebView(context, this, name, listener);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        webview.setLayoutParams(lp);

        // Transparent so the container shows through around an ad smaller than the view.
        webview.setBackgroundColor(Color.TRANSPARENT);

        setGravity(Gravity.CENTER);
        addView(webview);

    }

    @Override
    public void load() {
        if (AdFactory.LOG) Log.i("IDMOBILE", "LeadboltHtmlFixedBannerAdView.load: sectionId=" + sectionId);
        // Zero margin and padding keep the ad flush with the WebView's edges.
        String htmlString = "<html><body style='margin:0;padding:0;'>";
        htmlString += "<script type=\"text/javascript\" src=\"http://ad.leadbolt.net/show_app_ad.js?section_id=" + sectionId + "\"></script>";
        htmlString += "</body></html>";

        if (AdFactory.LOG) Log.i("IDMOBILE", "LeadboltHtmlFixedBannerAdView.doLoad: sectionId=" + sectionId + " webview=" + webview + " htmlString=" + htmlString);
        // Loading this page fires onPageStarted in the shared client, which starts the timeout
        // window.
        webview.loadData(htmlString, "text/html", "UTF-8");
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.LEADBOLT;
    }

    @Override
    public void destroy() {
        if (AdFactory.LOG) Log.i("IDMOBILE", "LeadboltHtmlFixedBannerAdView.destroy: webview=" + webview);
        if (webview != null) {
            // Disabled and detached first, so the WebView is out of the view hierarchy when it is
            // destroyed.
            webview.setEnabled(false);
            removeAllViews();
            webview.destroy();
            webview = null;
        }
        sectionId = null;
    }

    @Override
    public void resume() {
        if (AdFactory.LOG) Log.i("IDMOBILE", "LeadboltHtmlFixedBannerAdView.resume: webview=" + webview);
        if (webview != null)  webview.setEnabled(true);
    }

    @Override
    public void pause() {
        if (AdFactory.LOG) Log.i("IDMOBILE", "LeadboltHtmlFixedBannerAdView.pause: webview=" + webview);
        if (webview != null)  webview.setEnabled(false);
    }

    @Override
    public String getAdId() {
        return sectionId;
    }

    public void addAdViewConfiguration(AdViewConfiguration config) {
        // NOOP
    }

}
