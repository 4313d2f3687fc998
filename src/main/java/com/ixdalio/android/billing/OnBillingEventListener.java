/*
 * Callbacks reporting inventory, purchase and consumption outcomes with their SKUs and success
 * flags.
 */
package com.ixdalio.android.billing;

public interface OnBillingEventListener {

		
		public void onQueryInventoryFinished(boolean validOneTime, boolean isSubscribed, boolean success);
		public void onPurchase(String sku, boolean result);
		public void onConsumeFinished(String sku, boolean success);

		
}
