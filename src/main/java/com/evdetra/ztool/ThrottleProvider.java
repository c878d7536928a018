package com.evdetra.ztool;

/**
 * progress feedback for whoever wants it
 */
public interface ThrottleProvider {
	/**
	 * position counts bytes copied plus the start offset; totalSize is the total the CopyJob was
	 * given.
	 */
	public void onProgress(long position,long totalSize);
}
