/*
 * Holds lat and lon doubles plus an isSuccess flag, which defaults to false until a caller sets
 * it.
 */
package com.jalvelio.webproject.model;

public class LocationInfo {
  public double lat;
  public double lon;
  public boolean isSuccess;
}
