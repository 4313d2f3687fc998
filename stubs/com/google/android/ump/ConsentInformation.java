// Stand-in for Google's User Messaging Platform consent information: it answers with the
// requirement a test sets (none by default), or with the error a test sets, on the main looper.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {

    public enum PrivacyOptionsRequirementStatus {
        UNKNOWN, NOT_REQUIRED, REQUIRED
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    /** Set by tests only. */
    public static PrivacyOptionsRequirementStatus privacyOptionsRequirementStatus = PrivacyOptionsRequirementStatus.NOT_REQUIRED;
    /** Set by tests only: the platform's answer to the next requests is this error. */
    public static String updateError = null;

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
                                         final OnConsentInfoUpdateSuccessListener successListener,
                                         final OnConsentInfoUpdateFailureListener failureListener) {
        final String error = updateError;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    failureListener.onConsentInfoUpdateFailure(new FormError(error));
                } else {
                    successListener.onConsentInfoUpdateSuccess();
                }
            }
        });
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return privacyOptionsRequirementStatus;
    }
}
