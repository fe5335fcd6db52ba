package com.dranovo.fastdownloader;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Static final flags here are compile-time constants, so every class reading them must be
 * recompiled after a change.
 */
public class AppSettings {

	//******************Use AdMob for ads**********************************************
	public static final boolean IS_USE_ADMOB = true;

	public static final String ADMOB_BANNER = "ca-app-pub-3940256099942544/6300978111"; // Test
	public static final String ADMOB_INTERSTITIAL = "ca-app-pub-3940256099942544/1033173712"; // Test


	//**************************Showing or hiding the banner **************************
	public static final boolean IS_SHOW_BANNER = true;
	
	
	//************************Downloads capability switch****************************************
	public static final boolean IS_ENABLE_DOWNLOADS_CAPABILITY = true;
	
	
	
	/**
	 * Unlike the surrounding settings these are instance fields, so each AppSettings object holds
	 * its own copy.
	 */
	public int adType = 1; 
	public int adFrequency = 4;
	public int adCounter = 1;
	
	
	
	//***************************Default content settings***************************
	public static String publisherID = "pub-1234567890123456";
	public static final String STAR_APP_ID = "000000";
	public static final String VIMEO_TOKEN = "YOUR_VIMEO_TOKEN";
	//Privacy policy url
	public static String privacy_policy_url = "https://www.google.com/policies/privacy/";
	
	
	
	//Name of directory to save the downloaded files
	public static final String DOWNLOAD_FOLDER = "Video Downloads";
	
	
	
	//Method to show banner
	public static void admobBannerCall(Activity activity, LinearLayout holder) {
		AdView adView = new AdView(activity);
		// The Mobile Ads SDK needs the unit id and size set before loadAd, and each can be set
		// only once per AdView.
		adView.setAdUnitId(AppSettings.ADMOB_BANNER);
		adView.setAdSize(AdSize.BANNER);
		//Load the ad
		AdRequest adRequest = ConsentSDK.getAdRequest(activity);
		adView.loadAd(adRequest);
		// A new AdView is added on every call, so calling twice stacks two banners in the holder.
		holder.addView(adView);
	}
	
}// End of class
