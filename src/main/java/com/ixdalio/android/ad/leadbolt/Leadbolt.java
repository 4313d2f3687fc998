/*
 * Builds the WebView that hosts a Leadbolt script ad and turns its page events into one
 * load-or-fail call on the given listener, plus analytics events labelled with name. The
 * WebViewClient records when a page starts. After the page finishes, a background thread polls
 * once a second until a later resource loads or TIMEOUT has passed since the start, then posts the
 * result to the UI thread. A receive error reports failure at once. The shared listenerCalled flag
 * keeps the listener to one result, and the WebChromeClient answers popup requests with a new
 * WebView and counts them as clicks.
 */
package com.ixdalio.android.ad.leadbolt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.Ad;
import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.analytics.Analytics;

public class Leadbolt {

    /**
     * Ten seconds, measured from onPageStarted rather than from onPageFinished.
     */
    private static  final long TIMEOUT = 10*1000;

    /**
     * ad is handed back to the listener on success; name only labels the analytics events.
     */
    @SuppressLint("SetJavaScriptEnabled")
    static WebView getNewWebView(final Context context, final Ad ad, final String name, final AdListener listener) {
        final WebView webview = new WebView(context);
        // JavaScript is needed because the ad arrives through a script tag; multiple-window
        // support lets popups reach onCreateWindow below.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setSupportMultipleWindows(true);

        webview.setWebViewClient(new WebViewClient() {

            // startTime stays 0 until a page starts, and the flags start false.
            private long startTime = 0;
            private boolean pageFinished = false;
            // Set only by a resource request that comes after onPageFinished; this is what the
            // polling thread treats as success.
            private boolean resourceLoaded = false;

            // Read and written only on the UI thread, so checking it there limits the listener to
            // a single result.
            private boolean listenerCalled = false;


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (AdFactory.LOG) Log.i("IDMOBILE", "LeadboltHtmlFixedBannerAdView.onPageStarted");
                // Reset on every navigation, including those routed through
                // shouldOverrideUrlLoading, so the timeout restarts with each page.
                startTime = System.currentTimeMillis();
                Analytics.getInstance(context).onEvent("leadbolt-" + name + "-loading");
                super.onPageStarted(view, url, favicon);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (AdFactory.LOG) Log.i("IDMOBILE", "LeadboltHtmlFixedBannerAdView.shouldOverrideUrlLoading: view=" + view + " url=" + url);
                // Keeps every navigation inside this WebView; returning true tells the WebView the
                // URL has been handled.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (AdFactory.LOG) Log.i("IDMOBILE", "LeadboltHtmlFixedBannerAdView.onPageFinished: view=" + view + " url=" + url);
                pageFinished = true;

                // Polling runs off the UI thread so its sleeps don't block it; each onPageFinished
                // starts its own thread.
                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        // Example: page starts at 0 ms and finishes at 3000 ms with no later
                        // resource; the loop sleeps until the clock passes 10000 ms and failure is
                        // reported. A resource at 4000 ms ends the loop at the next wake-up.
                        while (!resourceLoaded && System.currentTimeMillis() < startTime + TIMEOUT) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                // An interrupt only ends that sleep; the loop condition is checked
                                // again.
                                if (AdFactory.LOG) Log.e("IDMOBILE", "LeadboltHtmlFixedBannerAdView: InterruptedException", e);
                            }
                        }

                        if (AdFactory.LOG) Log.i("IDMOBILE", "LeadboltHtmlFixedBannerAdView.onPageFinished.run: resourceLoaded=" + resourceLoaded + " listener=" + listener);

                        if (resourceLoaded) {
                            if (AdFactory.LOG) Log.e("IDMOBILE", "LeadboltHtmlFixedBannerAdView.onPageFinished.run: AD LOADED, listener=" + listener);
                            Analytics.getInstance(context).onEvent("leadbolt-" + name + "-loaded");


                            // This pre-check skips posting when a result was already delivered;
                            // the posted runnable checks again.
                            if (listener != null && !listenerCalled) {
                                webview.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Checked again here, on the UI thread, where the flag is set.
                                        if (!listenerCalled) {
                                            listenerCalled = true;
                                            listener.onAdLoaded(ad);
                                        }
                                    }
                                });
                            }
                        }
                        else {
                            if (AdFactory.LOG) Log.e("IDMOBILE", "LeadboltHtmlFixedBannerAdView.onPageFinished.run: FAILURE, listener=" + listener);
                            Analytics.getInstance(context).onEvent("leadbolt-" + name + "-failed");

                            if (listener != null && !listenerCalled) {
                                webview.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!listenerCalled) {
                                            listenerCalled = true;
                                            // A timeout failure carries code 0 and no message.
                                            listener.onAdFailedToLoad(0, null);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }).start();

                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (AdFactory.LOG) Log.e("IDMOBILE", "LeadboltHtmlFixedBannerAdView.onReceivedError: errorCode=" + errorCode + " description=" + description + " failingUrl=" + failingUrl + " listener=" + listener);
                Analytics.getInstance(context).onEvent("leadbolt-" + name + "-failed");

                // WebViewClient callbacks run on the UI thread, so the flag is set here directly
                // without posting.
                if (listener != null && !listenerCalled) {
                    listenerCalled = true;
                    listener.onAdFailedToLoad(errorCode, description);
                }

                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                if (AdFactory.LOG) Log.i("IDMOBILE", "LeadboltHtmlFixedBannerAdView.onLoadResource: url=" + url);
                // Resources fetched while the page itself is still loading don't count.
                if (pageFinished) resourceLoaded = true;
                super.onLoadResource(view, url);
            }
        });

        webview.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {
                if (AdFactory.LOG) Log.i("IDMOBILE", "LeadboltHtmlFixedBannerAdView.onCreateWindow: view=" + view + " dialog=" + isDialog + " userGesture=" + isUserGesture + " view.getUrl=" + view.getUrl());
                Analytics.getInstance(context).onEvent("leadbolt-" + name + "-clicked");
                // The new WebView is handed back through the transport, and sending resultMsg
                // completes the window request that returning true commits to.
                WebView newWebView = new WebView(context);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }
        });

        return webview;
    }
}
