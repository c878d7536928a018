/*
 * Public holder for the flat and flng doubles and the add_time string, which callers set directly;
 * toString renders all three for logging.
 */
package com.jalvelio.webproject.model;

public class LocCacheModel {
    public double flat;
    public double flng;
    public String add_time;

    @Override
    public String toString() {
        return "LocCacheModel{" +
                "flat=" + flat +
                ", flng=" + flng +
                ", add_time='" + add_time + '\'' +
                '}';
    }
}
