/*
 * Downloads a task's URL into a local file, but first applies a per-resource rate limit. The
 * limit's counter and window start are kept in CacheManager's cache, keyed by the task id. The
 * limit is checked, and its state written back, before any request is built. A throttled call or a
 * null response body ends in a RuntimeException.
 */
package com.getui.gtc.download;

import com.getui.gtc.base.http.Request;
import com.getui.gtc.base.http.Response;
import com.getui.gtc.entity.DownloadConfig.DownloadTask;
import com.getui.gtc.storage.cache.CacheManager;

import java.io.File;

public final class DownloadUtil {
    public static void downloadFile(DownloadTask resource, String savePath) throws Exception {
        // The throttle check updates the stored counter even when it rejects the call, so refused
        // attempts still move the block state forward.
        if (isDownloadThrottled(resource)) {
            throw new RuntimeException("The download request is unusual, too many times in a short time");
        }

        Request request = new Request.Builder()
                .url(resource.url)
                .method("GET")
                .logFlags(1)
                .build();

        // Only a null body is treated as failure here. Whatever body the response carries is
        // written to savePath.
        Response response = HttpManager.client.newCall(request).execute();
        if (response.body() != null) {
            response.body().file(new File(savePath));
        } else {
            throw new RuntimeException("can not save file, body is null");
        }
    }

    /**
     * Counts downloads per resource within one hour. After 10 downloads the resource is
     * blocked (count -1); a blocked resource stays blocked for this request.
     */
    private static boolean isDownloadThrottled(DownloadTask resource) {
        boolean result = false;
        int count = CacheManager.getInstance().cache.getCount(resource.id);
        long time = CacheManager.getInstance().cache.getTime(resource.id);
        long currTime = System.currentTimeMillis();
        // With a count of 10 or more the call is refused and the entry switches to the blocked
        // marker -1, stamped with the current time.
        if (count >= 10) {
            result = true;
            count = -1;
            time = currTime;
        } else if (count >= 0) {
            // 3600000 ms is one hour. Once the window is older than that, the count restarts at 0
            // without counting this call. Inside the window the count goes up by one. Example: a
            // window starts at 0, and nine further calls inside the hour take it to 9. The next
            // call raises it to 10, and the call after that is refused.
            if (currTime - time > 3600000) {
                count = 0;
                time = currTime;
            } else {
                count++;
            }
        } else {
            // A negative count means blocked. The call is refused even when the hour has passed;
            // passing the hour only resets the state so that the next call is allowed.
            result = true;
            if (currTime - time > 3600000) {
                count = 0;
                time = currTime;
            }
        }
        // Time and count are written back on every path, so a refused call still saves the block
        // timestamp.
        CacheManager.getInstance().cache.update(resource.id, time, count);
        return result;
    }
}
