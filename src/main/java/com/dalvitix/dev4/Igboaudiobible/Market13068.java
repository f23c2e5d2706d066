package com.dalvitix.dev4.Igboaudiobible;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

/**
 * Starts an intent to launch an app in the Market.
 * Requires a resource called "Market13068_sublink"
 *
 */
public class Market13068 {

	/**
	 * Pass in a Context for this to work. Next, create a listener using
	 * View.setOnClickListener and use it to call this method with the
	 * appropriate Context. It does the rest.
	 * 
	 * @param context
	 */
	public void runIntent(Context context) {
		// Resources come from the application context, while the launch and the toast use the
		// context passed in.
		Context appContext = context.getApplicationContext();
		Resources r = appContext.getResources();
		String sublink = r.getString(R.string.Market13068_sublink);

		// Store order is Amazon, then Samsung, then Google Play as the fallback.
		if (StoreLauncher.isAmazon()) {
			String amazonId=StoreLauncher.toAmazonAppId(sublink);
			if (amazonId.length()>0) {
				StringBuilder builder=new StringBuilder();
				builder.append("amzn://apps/");
				builder.append(amazonId);
				String amazonUri=builder.toString();
				String amazonWebUri="http://www.amazon.com/gp/mas/dl/" + amazonId;
				StoreLauncher.launchUri(context, amazonUri, amazonWebUri);
				Analytics.logEvent("Market", amazonUri, null);
				Analytics.logEventDetail("Market","Amazon", null);
				Analytics.commit();
			} else {
				// An empty Amazon id launches nothing and logs no Market event.
				Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
			}
		} else if (StoreLauncher.isSamsung()) {
			String samsungUri=StoreLauncher.getSamsungAppsUri(context, sublink);
			// A null or empty Samsung URI does nothing, without a toast.
			if (samsungUri!=null && !samsungUri.equals("")) {
				StoreLauncher.launchUri(context,samsungUri,samsungUri);	
				Analytics.logEvent("Market", samsungUri, null);
				Analytics.logEventDetail("Market","Samsung Apps", null);
				Analytics.commit();
			}
		} else {
			StringBuilder builder=new StringBuilder();
			builder.append("market://");
			builder.append(sublink);
			String appUri=builder.toString();
			StringBuilder httpUri=new StringBuilder();
			if (sublink.startsWith("details?") || sublink.startsWith("developer?")) 
				httpUri.append("http://play.google.com/store/apps/");
				else httpUri.append("http://play.google.com/store/");
			httpUri.append(sublink);
			String storeWebUri = httpUri.toString();
			StoreLauncher.launchUri(context, appUri, storeWebUri);
			Analytics.logEvent("Market", appUri, null);
			Analytics.logEventDetail("Market","Google Play", null);
			Analytics.commit();
		}
		// Runs on every branch, including ones that launched nothing.
		Analytics.trackFeature("Market");
		Analytics.dispatch();
	}
}
