/*
 * Exposes the app's custom permission name as a string constant.
 */
package com.minevel.generic;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.minevel.generic.permission.C2D_MESSAGE";
  }
}
