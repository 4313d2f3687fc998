/*
 * Runs the consent flow of Google's User Messaging Platform in two steps: it refreshes the consent
 * information, and on success lets the platform load and show its form only if the platform
 * requires one. When the form is dismissed without error, onNext learns whether the privacy
 * options must stay reachable. An error at either step is logged and the showPrivacyScreen
 * runnable runs instead, and in that case onNext is not called.
 */
package com.ixdalio.android.util;

import android.app.Activity;
import android.util.Log;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Asks the consent platform for the user's consent status and lets it show its form when it needs
 * to; an error from the platform falls back to the app's own privacy screen.
 */
public class ConsentHelper {

    /**
     * Receives the outcome only when the consent flow ends without an error.
     */
    public interface OnNext {
        /**
         * @param needConsentButton whether the privacy options must stay reachable in the app
         */
        public void onNext(boolean needConsentButton);
    }

    private Activity activity;
    private Runnable showPrivacyScreen;
    private OnNext onNext;

    public ConsentHelper(Activity activity, Runnable showPrivacyScreen, OnNext onNext) {
        this.activity = activity;
        this.showPrivacyScreen = showPrivacyScreen;
        this.onNext = onNext;
    }

    public void checkConsent() {
        final ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        // Default request parameters: no debug geography and no age flag are set.
        consentInformation.requestConsentInfoUpdate(activity, new ConsentRequestParameters.Builder().build(),
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, new ConsentForm.OnConsentFormDismissedListener() {
                            @Override
                            public void onConsentFormDismissed(FormError formError) {
                                if (formError != null) {
                                    onError(formError);
                                } else {
                                    // REQUIRED maps to true; any other status, including an
                                    // unknown one, maps to false.
                                    onNext.onNext(consentInformation.getPrivacyOptionsRequirementStatus()
                                            == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED);
                                }
                            }
                        });
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        onError(formError);
                    }
                });
    }

    private void onError(FormError formError) {
        Log.d("IDMOBILE", "ConsentHelper.onError: " + formError.getMessage());
        // The app's own privacy screen is the fallback whenever the platform cannot settle
        // consent.
        showPrivacyScreen.run();
    }
}
