/*
 * Receives download progress from WebApp as a whole percent.
 */
package com.jalvelio.webproject.util.webapp.cache;

public interface ProgressListener {
    void onProgress(int percent);
}
