// Stand-in for the Google Mobile Ads AdMob adapter (not served here): the app names its class as
// the key of the network extras in an AdRequest.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
