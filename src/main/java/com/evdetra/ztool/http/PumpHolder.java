/*
 * Carries one CopyJob reference in a public, mutable field.
 */
package com.evdetra.ztool.http;

import com.evdetra.ztool.CopyJob;

public final class PumpHolder{
	public CopyJob pump;
}
