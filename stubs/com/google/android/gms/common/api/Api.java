// Stand-in for the Play services Api: names a service that a GoogleApiClient uses.
package com.google.android.gms.common.api;

public final class Api {
}
