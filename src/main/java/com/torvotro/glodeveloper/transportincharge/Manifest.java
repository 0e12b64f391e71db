/*
 * Declares app-specific permission name strings; because this class shares the package, Login
 * writes android.Manifest.permission out in full.
 */
package com.torvotro.glodeveloper.transportincharge;

public final class Manifest {
  public static final class permission {
    /**
     * Allows an application to receive GCM messages.
     */
    public static final String C2D_MESSAGE = "com.torvotro.glodeveloper.transportincharge.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE="com.torvotro.glodeveloper.transportincharge.permission.MAPS_RECEIVE";
  }
}
