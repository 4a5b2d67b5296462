// Stand-in for the Play services AdMobExtras: the targeting pairs of a request.
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.NetworkExtras;

public final class AdMobExtras implements NetworkExtras {
	public AdMobExtras(Bundle extras) {
	}
}
