/*
 * Holds a request's Canceler, whose canceled flag is a plain field the owner sets.
 */
package com.evdetra.ztool.http;

/**
 * A socket request's cancel switch, set by its owner's lifecycle.
 */
public final class SocketRequest {
    public Canceler canceler;

    public static final class Canceler {
        public boolean canceled;
    }
}
