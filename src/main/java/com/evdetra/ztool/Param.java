/*
 * Mutable name/value holder; both fields are public and can change after construction.
 */
package com.evdetra.ztool;

/**
 * One name/value pair of a query, form body or header.
 */
public final class Param {
    public String name;
    public String value;

    public Param(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
