/*
 * Empty marker type; HttpRequest stores one in its hook field.
 */
package com.evdetra.ztool.http;

public interface Settings {
}
