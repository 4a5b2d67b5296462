// Stand-in for the Facebook SDK 3 AccessTokenSource.
package com.facebook;

public enum AccessTokenSource {
}
