// Stand-in for the Play services mediation NetworkExtras.
package com.google.android.gms.ads.mediation;

public interface NetworkExtras {
}
