/*
 * One multipart part for HttpRequest mode 2: header, body stream, footer, length and listener.
 */
package com.evdetra.ztool.http;

import com.evdetra.ztool.ThrottleProvider;

import java.io.InputStream;

public interface NameValue {
    public InputStream getStream();
    public String getHeader();
    public String getFooter();
    public ThrottleProvider getListener();
    public long getLength();
}
