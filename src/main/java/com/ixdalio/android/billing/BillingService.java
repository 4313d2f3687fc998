package com.ixdalio.android.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;

public class BillingService {

	private IabHelper mHelper; 
	private OnBillingEventListener m_billingEventListner;
	private String base64EncodedPublicKey;

	private Activity m_activity = null;

	public static final String SKU_ONETIME = "otadsfree";
	public static final String SKU_SUBSCRIBE = "subadsfree";
	
    static final int RC_REQUEST = 10001; 
	private boolean m_IsSubscribed = false;
	private boolean m_validOneTime = false;	
	
	
	public BillingService(Activity activity, String base64EncodedPublicKey) {		
		this.m_activity = activity;
		this.base64EncodedPublicKey = base64EncodedPublicKey;
		m_billingEventListner = null;
		// Create the helper, passing it our context and the public key to verify signatures with
		mHelper = new IabHelper(m_activity, this.base64EncodedPublicKey);
		
		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (Billing.LOG) Log.d("IDMOBILE","BillingService: Setup finished.");
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					complain("Problem setting up in-app billing: " + result);
					return;
				}
				if (mHelper == null) return;
				// Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
				if (Billing.LOG) Log.d("IDMOBILE","BillingService: Setup successful. Querying inventory.");
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});			
	}

	public void setBillingEventListener(OnBillingEventListener listener) {
		m_billingEventListner = listener;
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
	 // Pass on the activity result to the helper for handling
        return (mHelper.handleActivityResult(requestCode, resultCode, data));
	}
	// Listener that's called when we finish querying the items and subscriptions we own
	private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (Billing.LOG) Log.d("IDMOBILE","BillingService: Query inventory finished.");
			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null) return;
			// Is it a failure?
			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				if(m_billingEventListner!=null) {
					m_billingEventListner.onQueryInventoryFinished(m_validOneTime, m_IsSubscribed, false);
				}
				return;
			}
			if (Billing.LOG) Log.d("IDMOBILE","BillingService: Query inventory was successful.");
			/*
			 * Check for items we own. Notice that for each purchase, we check
			 * the developer payload to see if it's correct! See
			 * verifyDeveloperPayload().
			 */
			// Do we have the subscription?
			Purchase subscriptionPurchase = inventory.getPurchase(SKU_SUBSCRIBE);
			if(Billing.LOG) Log.v("IDMOBILE","BillingService.onQueryInventoryFinished: subscriptionPurchase="+subscriptionPurchase);
			m_IsSubscribed = (subscriptionPurchase != null && verifyDeveloperPayload(subscriptionPurchase));
			if (Billing.LOG) Log.d("IDMOBILE","BillingService: User " + (m_IsSubscribed ? "bought" : "did't buy") + " the subscription.");
		
			Purchase oneTimePurchase = inventory.getPurchase(SKU_ONETIME);
			if(Billing.LOG) Log.v("IDMOBILE","BillingService.onQueryInventoryFinished: oneTimePurchase="+oneTimePurchase);
			
			if(oneTimePurchase!=null && verifyDeveloperPayload(oneTimePurchase)) {
				long buyOn = oneTimePurchase.getPurchaseTime();
				if (Billing.LOG) Log.d("IDMOBILE","BillingService: We have oneTimePurchase.");
				// vérifier la date de l'achat. Si plus d'un an : il faut acheter à nouveau
				long now = System.currentTimeMillis();
				if(now-buyOn>3.15569E10) { // environ 1 an en millisecondes
					if (Billing.LOG) Log.d("IDMOBILE","BillingService: oneTimePurchase has been bought more than 1 year ago, consume it");
					m_validOneTime = false;
					// mark this purchase as "free for the taking".
					mHelper.consumeAsync(inventory.getPurchase(SKU_ONETIME), mConsumeFinishedListener);
				} else {					
					m_validOneTime = true;
				}
			} else {
				if (Billing.LOG) Log.d("IDMOBILE","BillingService: We do not have oneTimePurchase.");
				m_validOneTime = false;				
			}
			if (Billing.LOG) Log.d("IDMOBILE","BillingService: Initial inventory query finished, calling onQueryInventoryFinished on listener");
			if(m_billingEventListner!=null) { 
				m_billingEventListner.onQueryInventoryFinished(m_validOneTime, m_IsSubscribed, true);
			}
		}
	};
	// Callback for when a consumption is finished
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
        if (Billing.LOG) Log.d("IDMOBILE","BillingService: Consumption finished. Purchase: " + purchase + ", result: " + result);
        // Have we been disposed of in the meantime? If so, quit.
        if (mHelper == null) return;
        // Only the one-time purchase is consumed, so the sku is not checked.
        if (result.isSuccess()) {
            // successfully consumed: the one-time purchase is no longer valid
            if(Billing.LOG) Log.d("IDMOBILE","BillingService: Consumption successful.");
            m_validOneTime = false;
        }
        else {
            complain("Error while consuming: " + result);
        }
        if(Billing.LOG) Log.d("IDMOBILE","BillingService: End consumption flow.");
        if(m_billingEventListner!=null) {
            m_billingEventListner.onConsumeFinished(purchase.getSku(), result.isSuccess());
        }
    }
	};

	// Callback for when a purchase is finished
	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (Billing.LOG) Log.d("IDMOBILE","BillingService: Purchase finished: " + result + ", purchase: " + purchase);
			// if we were disposed of in the meantime, quit.
			if (mHelper == null) return;
			if (result.getResponse() == -1005) { // Cas ou l'utilisateur a quite avant d'avoir fini l'achat
				if(m_billingEventListner!=null) {
					m_billingEventListner.onPurchase(null,false); // SKU=null, result=false (!!!)
				}
				return;
			}
			if (result.isFailure()) {
				complain("Error purchasing: " + result);
				if(m_billingEventListner!=null) {
					m_billingEventListner.onPurchase(null,false); // SKU=null, result=false (!!!)
				}
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				complain("Error purchasing. Authenticity verification failed.");
				if(m_billingEventListner!=null) {
					m_billingEventListner.onPurchase(purchase.getSku(), false);
				}
				return;
			}
			if (Billing.LOG) Log.d("IDMOBILE","BillingService: Purchase successful.");
			if (purchase.getSku().equals(SKU_ONETIME)) {
				if (Billing.LOG) Log.d("IDMOBILE","BillingService: Purchase is one year.");
				alert("Thank you");
				m_validOneTime = true;
			} else if (purchase.getSku().equals(SKU_SUBSCRIBE)) {
				// bought the subscription!
				if (Billing.LOG) Log.d("IDMOBILE","BillingService: Purchase is subscription. Congratulating user.");
				alert("Thank you for the subscription");
				m_IsSubscribed = true;
			}
			if(m_billingEventListner!=null) {
				m_billingEventListner.onPurchase(purchase.getSku(), true);
			}
		}
	};
	/**
	 * Call when user want buy for one year
	 */
	public void buyApplicationForOneYear() {
        if (Billing.LOG) Log.d("IDMOBILE","BillingService: Buy for on year.");
        // launch the purchase UI flow.
        // We will be notified of completion via mPurchaseFinishedListener
        if(m_IsSubscribed) {
        	// L'utilisateur est DEJA registre
        	complain("No need! You're subscribed. Isn't that awesome?");
        	return;
        }  
        if (Billing.LOG) Log.d("IDMOBILE","BillingService: Launching purchase flow for one year payment.");
        mHelper.launchPurchaseFlow(m_activity, SKU_ONETIME, RC_REQUEST, mPurchaseFinishedListener, "");	
	}
	public void subscribe() {
    	if(!mHelper.subscriptionsSupported()) {
			complain("Subscriptions not supported on your device yet. Sorry!");
    		return;
    	}
   	    if (Billing.LOG)Log.d("IDMOBILE","BillingService: Launching purchase flow for subscription.");
        mHelper.launchPurchaseFlow(m_activity, SKU_SUBSCRIBE, "subs", RC_REQUEST, mPurchaseFinishedListener, "");
	}
	
	
	/**
	 * Verifies the developer payload of a purchase.
	 *
	 * @param p Purchase to verify.
	 *
	 * @return True if developer payload string is the same, otherwise false. Returning "true" such as here
	 *     just means "we don't verify anything, trust what google and the user tell us".
	 */
	private boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();
		if(Billing.LOG) Log.v("IDMOBILE","BillingService.verifyDeveloperPayload: payload="+payload);
		return true;
	}

	public boolean isSubscribed() {
		return m_IsSubscribed;
	}

	
	public boolean oneTimePaid() {
		return m_validOneTime;
	}

	
	private void complain(String message) {
        if (Billing.LOG)Log.e("IDMOBILE","BillingService: **** TrivialDrive Error: " + message);
        alert("Error: " + message);
    }
	private void alert(String message) {
        if (mHelper == null || m_activity.isFinishing()) {
			if (Billing.LOG)Log.e("IDMOBILE","BillingService: activity is finishing, not showing alert dialog: " + message);
			return;
        }
        final AlertDialog.Builder bld = new AlertDialog.Builder(m_activity);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
		if (Billing.LOG)Log.d("IDMOBILE","BillingService: Showing alert dialog: " + message);
        m_activity.runOnUiThread(new Runnable() {
        	public void run() {
        		if (mHelper == null || m_activity == null || m_activity.isFinishing()) {}
        		else {
        			bld.create().show();
        		}
        	}
        });
    }
	/**
	 * Call this to dispose the billing helper
	 */
	public void dispose() {
		if (Billing.LOG) Log.d("IDMOBILE", "BillingService: Destroying helper.");
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
	}
}
