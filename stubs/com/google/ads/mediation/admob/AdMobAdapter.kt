// Stand-in for the AdMob adapter class of the Google Mobile Ads SDK: the key of its request extras.
package com.google.ads.mediation.admob

class AdMobAdapter
