package com.zallatra;

/**
 * Permission names under the com.zallatra package prefix.
 */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.zallatra.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE="com.zallatra.permission.MAPS_RECEIVE";
  }
}
