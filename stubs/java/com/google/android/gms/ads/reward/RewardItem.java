/* Stand-in for the Google Mobile Ads SDK's RewardItem: the toolkit only receives it. */
package com.google.android.gms.ads.reward;

public class RewardItem {
}
