package com.evdetra.ztool.http;

import com.evdetra.ztool.ThrottleProvider;

import java.io.InputStream;

/**
 * provides an input stream, its length and a progress listener
 */
public interface ContentSource {
	/**
	 * Supplies the request body when bodyType is 12; the length and listener drive progress.
	 */
	public  InputStream getStream();
	public ThrottleProvider getListener();
	public long getLength();
}
