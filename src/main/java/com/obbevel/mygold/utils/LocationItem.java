package com.obbevel.mygold.utils;

/**
 * A position in degrees.
 */
public class LocationItem {
    public double Latitude;
    public double Longitude;
}
