/*
 * Requests an ad for one placement from the ad server and passes the result back through an
 * AdServerResponseListener. getAd starts a timeout timer, then either waits for the asynchronous
 * parameters, fails at once, or posts the request; the parameter manager calls
 * asynchronousParametersAvailable to resume a waiting request. Network results arrive through the
 * NetworkCallback methods, and a good response is handed to an AdContentData that reports back
 * through onAdAvailable, onFailure(MelsadexError), onXmlParseBegin and onTrackEvent. The timer
 * acts as the gate: once it is missing or has timed out, late results are dropped, and the
 * remaining outcomes reach the listener through a handler on the main looper. The fields
 * timeoutTimer, waitingForParameters, xmlParseInProgress and cancelled hold the state of the
 * current request.
 */
package tv.melsadex.adserver;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import tv.melsadex.adserver.adData.AdContentData;
import tv.melsadex.adserver.adData.AdContentDataFactory;
import tv.melsadex.adserver.adData.AdEventListener;
import tv.melsadex.adserver.parser.common.namespace.NamespaceInfo;
import tv.melsadex.adserver.parser.common.sdk.SdkInfo;
import tv.melsadex.adserver.parser.json.JsonAdData;
import tv.melsadex.adserver.parser.json.JsonAdResponse;
import tv.melsadex.adserver.playservices.AsynchronousParameterManager;
import tv.melsadex.logger.ConsoleLog;
import tv.melsadex.network.NetworkCall;
import tv.melsadex.network.NetworkCallback;
import tv.melsadex.network.NetworkClient;
import tv.melsadex.network.NetworkFactory;
import tv.melsadex.network.NetworkRequest;
import tv.melsadex.network.NetworkResponse;
import tv.melsadex.utils.DeviceUtility;
import tv.melsadex.utils.MelsadexError;
import tv.melsadex.utils.TimeoutCountdownTimer;

/**
 * Manage the Call to the adDelivery.
 */

public class AdServerClient implements AdEventListener, AsynchronousParameterManager.ParameterListener, NetworkCallback {

    private static String TAG = "AdServerClient";

    protected static final String MELSADEX_BASE_URL_PROD = "https://r.melsadex.tv";
    protected static final String MELSADEX_URL_PATH = "/rich/";
    protected static final String MELSADEX_QUERY_PARAM = "responseSerialization=v2";

    private String tag;
    private String baseUrl = MELSADEX_BASE_URL_PROD;
    private Context context;
    @NonNull
    private AdServerListener listener;
    /**
     * The constructor always overwrites this default with its own timeoutMillis argument.
     */
    private int timeoutMillis = 7000; // Milliseconds
    private String tagType;
    @Nullable
    private AdServerResponseListener responseListener;
    @Nullable
    private AdContentData adContentData;
    private AsynchronousParameterManager parameterManager;
    /**
     * Set when getAd finds the parameters not yet loaded; asynchronousParametersAvailable retries
     * getAd only while it is set.
     */
    private boolean waitingForParameters;
    /**
     * Set by onXmlParseBegin; on timeout it chooses VastParseTimeout instead of Timeout.
     */
    private boolean xmlParseInProgress;
    private TimeoutCountdownTimer timeoutTimer;
    private AdServerRequestInterceptor interceptor;
    private NetworkFactory networkFactory;
    private NetworkClient networkClient;
    private NetworkCall networkCall;
    /**
     * Set by cancel and cleared by getAd; only the network onFailure checks it.
     */
    private boolean cancelled;
    private Handler handler;

    public AdServerClient(Context context, @NonNull AdServerListener listener, int timeoutMillis, @NonNull String sdkName, @NonNull String sdkVersion, @NonNull String namespace) {

        // These are static, so every client shares them and the last one constructed sets the
        // values.
        SdkInfo.sdkName = sdkName;
        SdkInfo.sdkVersion = sdkVersion;
        NamespaceInfo.namespace = namespace;

        this.context = context;
        this.listener = listener;

        /**
         * Cache the user-agent.
         */
        DeviceUtility.getDeviceUserAgent(context);

        handler = new Handler(this.context.getMainLooper());

        parameterManager = new AsynchronousParameterManager(this.context, this);
        // Loading starts here, so parameters may arrive before any getAd; in that case
        // waitingForParameters is false and nothing is retried.
        parameterManager.load();
        waitingForParameters = false;
        xmlParseInProgress = false;

        this.timeoutMillis = timeoutMillis;

        networkFactory = new NetworkFactory();
    }

    /**
     * The tag is inserted as-is, with no encoding, so it must already be valid in a URL path.
     */
    private String buildRequestUrl() {
        // URL : {baseUrl}/rich/{tag}?responseSerialization=v2
        return this.baseUrl + MELSADEX_URL_PATH + tag + "?" + MELSADEX_QUERY_PARAM;
    }

    private void createNetworkClient() {
        // The client is reused across requests; cancel clears it so that the next request builds a
        // new one.
        if (networkClient != null) {
            return;
        }
        networkClient = networkFactory.createNetworkClient();
        if (networkClient == null) {
            // Thrown through sendRequest, so it reaches the caller of getAd.
            throw new NullPointerException("Unable to instantiate a " + NetworkClient.class.getSimpleName());
        }
        // The timeout is applied only when the client is created.
        networkClient.setTimeout(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * Set the muliform parameter to compute the post request.
     */
    Map<String, String> createPostParams() {
        HashMap<String, String> postParams = new HashMap<>();

        // The interceptor runs first, so the tag and tagType put afterwards replace any values it
        // added under those keys.
        if (interceptor != null) {
            interceptor.interceptPostRequest(postParams);
        }

        postParams.put("tag", tag);
        postParams.put("tagType", tagType);

        ConsoleLog.d(TAG, "Call to createMultipartForm with url: " + buildRequestUrl() + " & params: " + postParams.toString());

        return postParams;
    }

    /**
     * Parse the JSON response into a JsonAdResponse, null if it can't be parsed.
     */
    @Nullable
    JsonAdResponse parseResponse(byte[] responseBytes) {
        Gson gson = new Gson();
        JsonAdResponse jsonAdResponse = null;
        try {
            // Any decoding or JSON error is caught and gives null, which processResponse reports
            // as AdServerBadResponse.
            String jsonResponse = new String(responseBytes, "UTF-8");
            jsonAdResponse = gson.fromJson(jsonResponse, JsonAdResponse.class);
        } catch (Exception e) {
            ConsoleLog.e(TAG, "Unable to parse the json", e);
        }
        return jsonAdResponse;
    }

    /**
     * @return false if no network connection is available
     */
    boolean sendRequest(NetworkCallback callback) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();

        // Returns false only when there is no active, connected network; every other outcome is
        // reported through the callback.
        if (isConnected) {
            NetworkRequest.Builder builder = networkFactory.createNetworkRequestBuilder();
            if (builder == null) {
                NullPointerException exception = new NullPointerException("Unable to instantiate a " + NetworkRequest.Builder.class.getSimpleName());
                // Reporting through the callback and returning true keeps getAd from also
                // reporting ConnectionError; onFailure then reports AdServerError.
                callback.onFailure(null, exception);
                return true;
            }
            // An opt-out state that is not yet known is sent as false, giving the cookie
            // "optout=false".
            boolean isOptout = AsynchronousParameterManager.sIsOptout != null ? AsynchronousParameterManager.sIsOptout : false;
            NetworkRequest request = builder
                    .url(buildRequestUrl())
                    .post(createPostParams())
                    .header("User-Agent", DeviceUtility.getDeviceUserAgent(context))
                    .header("Cookie", "optout=" + isOptout)
                    .build();
            createNetworkClient();
            // Kept so that cancel can stop the call in flight.
            networkCall = networkClient.newCall(request);
            networkCall.enqueue(callback);
        } else {
            ConsoleLog.e(TAG, "No network connection");
            return false;
        }
        return true;
    }

    /**
     * Called by the parameter manager when the asynchronous parameters are loaded.
     */
    @Override
    public void asynchronousParametersAvailable() {
        // Check if all parameter are available.
        if (parameterManager.isAllRessourcesAvailable() && parameterManager.isAllRessourcesValid()) {
            // Only a getAd that found the parameters missing is resumed, using the response
            // listener stored by that call.
            if (waitingForParameters) {
                // Get Ad when the parameter Manager is refreshed.
                getAd(responseListener);
            }
        } else {
            // The failure is delivered directly here rather than through the handler, so it runs
            // on the thread the parameter manager uses.
            ConsoleLog.e(TAG, "All parameters ressources are not available");
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
            }
            if (responseListener != null) {
                responseListener.onFailure(MelsadexError.InternalError);
            }
        }
    }

    /**
     * Cancel the current ad request
     */
    public void cancel() {

        ConsoleLog.d(TAG, "Cancel AdServer call");

        // Makes the network onFailure ignore the error caused by cancelling the call.
        cancelled = true;

        if (networkCall != null) {
            // The network call is cancelled off the calling thread; the client is cleared here, so
            // a getAd that follows builds a new one and the thread only touches the old call.
            final NetworkCall call = networkCall;
            final NetworkClient client = networkClient;
            networkClient = null;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        call.cancel(client);
                    } catch (Exception exception) {
                        ConsoleLog.e(TAG, "Error while cancelling request", exception);
                    }
                }
            }).start();
        }

        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }

        // Clearing this stops a late asynchronousParametersAvailable from restarting the cancelled
        // request.
        waitingForParameters = false;
        xmlParseInProgress = false;

    }

    /**
     * Get the ad for the specific tag and tag type.
     */
    public void getAd(AdServerResponseListener responseListener) {
        cancelled = false;
        // With no placement set, getAd returns without any callback, so setPlacement must be
        // called first.
        if (tag == null || tagType == null) {
            return;
        }
        this.responseListener = responseListener;

        // A repeated getAd while one waits for parameters, such as the one made when they arrive,
        // keeps the first deadline; any other replaces the timer of an earlier request, which may
        // be cancelled but still set. The timer clears itself on timeout.
        if (timeoutTimer == null || !waitingForParameters) {
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
            }
            // Start the timeout Timer.
            timeoutTimer = new TimeoutCountdownTimer(timeoutMillis) {
                @Override
                protected void onTimeout() {
                    // The listener is read when the timeout fires, so a release before then
                    // silences it.
                    if (AdServerClient.this.responseListener != null) {
                        if (xmlParseInProgress) {
                            AdServerClient.this.responseListener.onFailure(MelsadexError.VastParseTimeout);
                        } else {
                            AdServerClient.this.responseListener.onFailure(MelsadexError.Timeout);
                        }
                    }
                    xmlParseInProgress = false;
                    // Nulling the timer makes the result callbacks below drop any late result.
                    timeoutTimer = null;
                }
            };
            timeoutTimer.start();
        }

        if (!parameterManager.isAllRessourcesAvailable()) {
            ConsoleLog.i(TAG, "Waiting for additionals parameters to succed");
            // The timer keeps running while waiting, so parameters that never arrive end in a
            // Timeout failure.
            waitingForParameters = true;
        } else if (!parameterManager.isAllRessourcesValid()) {
            MelsadexError e = MelsadexError.InternalError;
            e.setAdditionalError("All ressources not available");
            if (this.responseListener != null) {
                // Reported synchronously on the calling thread, not through the handler.
                this.responseListener.onFailure(e);
            }
            // The block above ensures a timer exists at this point.
            timeoutTimer.cancel();
        } else {
            waitingForParameters = false;
            // Passing this makes onResponse and onFailure(NetworkCall, Exception) below handle the
            // network result.
            if (!sendRequest(this)) {
                ConsoleLog.e(TAG, "Server not reachable");
                if (this.responseListener != null) {
                    this.responseListener.onFailure(MelsadexError.ConnectionError);
                }
                timeoutTimer.cancel();
            }
        }
    }

    @Override
    public void onAdAvailable() {
        // A result that arrives after the timeout is dropped, because the listener has already
        // been told Timeout.
        if (timeoutTimer == null || timeoutTimer.isTimeout()) {
            return;
        }
        xmlParseInProgress = false;
        timeoutTimer.cancel();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (AdServerClient.this.responseListener == null) {
                    return;
                }
                // adContentData is read when the runnable runs on the main thread; data that is
                // missing or invalid is reported as WrongSettings.
                if (adContentData == null || !adContentData.isValidData()) {
                    responseListener.onFailure(MelsadexError.WrongSettings);
                } else {
                    responseListener.onSuccess(adContentData);
                }
            }
        });
    }

    @Override
    public void onFailure(NetworkCall call, final Exception exception) {
        // The error caused by cancel is dropped without notifying the listener.
        if (cancelled) {
            ConsoleLog.i(TAG, "Request cancelled");
            return;
        }

        ConsoleLog.e(TAG, "Ad server fail to respond", exception);
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (AdServerClient.this.responseListener != null) {
                    // A socket timeout is reported as Timeout; every other exception is reported
                    // as AdServerError.
                    if (exception instanceof SocketTimeoutException) {
                        responseListener.onFailure(MelsadexError.Timeout);
                    } else {
                        responseListener.onFailure(MelsadexError.AdServerError);
                    }
                }
            }
        });
    }

    @Override
    public void onFailure(final MelsadexError error) {
        // Uses the same timer guard as onAdAvailable, so a failure after the timeout is dropped.
        if (timeoutTimer == null || timeoutTimer.isTimeout()) {
            return;
        }
        xmlParseInProgress = false;
        timeoutTimer.cancel();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (AdServerClient.this.responseListener != null) {
                    responseListener.onFailure(error);
                }
            }
        });
    }

    @Override
    public void onResponse(NetworkCall call, final NetworkResponse response) throws IOException {

        if (timeoutTimer == null || timeoutTimer.isTimeout()) {
            // The body is closed on each early exit to release the connection.
            response.body().close();
            return;
        }

        if (!response.isSuccessful()) {
            ConsoleLog.e(TAG, "The server return an invalid response");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    MelsadexError error = MelsadexError.AdServerBadResponse;
                    // This runs only for unsuccessful responses, so the error sent is
                    // AdServerError.
                    if (!response.isSuccessful()) {
                        error = MelsadexError.AdServerError;
                    }
                    if (responseListener != null) {
                        responseListener.onFailure(error);
                    }
                    if (timeoutTimer != null) {
                        timeoutTimer.cancel();
                    }
                }
            });
            response.body().close();
            return;
        }

        // Reads the whole body and processes it on the network callback thread.
        processResponse(response.body().bytes());
    }

    @Override
    public void onTrackEvent(String event) {
        // Tracking events from the ad data go to the constructor's listener, not to the response
        // listener.
        listener.onTrackUrl(event);
    }

    @Override
    public void onXmlParseBegin() {
        xmlParseInProgress = true;
    }

    public void processResponse(byte[] responseBytes) {
        JsonAdResponse adResponse = parseResponse(responseBytes);
        if (adResponse != null && adResponse.hasAd()) {
            ConsoleLog.d(TAG, "adResponse parsed : " + adResponse.toString());
            // Only the first ad in the response is used.
            adContentData = AdContentDataFactory.create(tag, (JsonAdData) adResponse.getAds().get(0), this);
            // A null from the factory falls through to the "Not compatible ad type" branch.
            if (adContentData != null) {
                // Loading continues asynchronously, and the outcome comes back through
                // onAdAvailable or onFailure(MelsadexError).
                adContentData.init(context);
                return;
            }
        }
        // Error
        MelsadexError error;
        // A parse failure gives AdServerBadResponse, a response with no ad gives NotFilled, and an
        // ad the factory cannot build also gives AdServerBadResponse.
        if (adResponse == null) {
            error = MelsadexError.AdServerBadResponse;
            ConsoleLog.e(TAG, "Ad Server bad response");
        } else if (!adResponse.hasAd()) {
            error = MelsadexError.NotFilled;
            ConsoleLog.e(TAG, "Not filled");
        } else {
            error = MelsadexError.AdServerBadResponse;
            ConsoleLog.e(TAG, "Not compatible ad type");
        }
        // Routed through onFailure(MelsadexError) so the timer checks and main-thread posting apply.
        onFailure(error);
    }

    /**
     * Release the current Listeners for avoiding memory leaks.
     */
    public void release() {
        // Pending posted callbacks then find no listener and do nothing; the AdServerListener
        // passed to the constructor is kept.
        responseListener = null;
        interceptor = null;
    }

    public void setCurrentBaseUrl(String melsadexBaseUrl) {
        // Takes effect when the next request builds its URL.
        this.baseUrl = melsadexBaseUrl;
    }

    public void setInterceptor(AdServerRequestInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    /**
     * Set the placement ID and slot setting to use for the ad server call.
     *
     * @param placementId   The placement id
     * @param slotSetting   The slot setting
     */
    public void setPlacement(String placementId, String slotSetting) {
        // The placement id becomes the tag in the URL path and post body; the slot setting is
        // posted as tagType.
        tagType = slotSetting;
        tag = placementId;
    }
}
