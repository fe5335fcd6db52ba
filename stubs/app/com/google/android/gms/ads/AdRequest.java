// Stand-in for Google Mobile Ads' AdRequest (the SDK is not served here); it carries nothing.
package com.google.android.gms.ads;

/**
 * Public constructor here; the SDK builds these through AdRequest.Builder.
 */
public class AdRequest {
}
