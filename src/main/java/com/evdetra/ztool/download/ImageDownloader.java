package com.evdetra.ztool.download;

/**
 * The downloader under the name the splash-image code uses.
 */
public final class ImageDownloader extends Downloader {
}
