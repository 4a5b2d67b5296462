/*
 * Adds no overrides, so every lifecycle call keeps the empty base behaviour.
 */
package com.minevel.AdManager;

public class FlurryAdAdapter extends GenericAdAdapter {
}
