/*
 * Brings a local folder in line with a file tree published by the server. syncNode first needs the
 * lock URL to answer "ok", then fetches and decodes the remote tree and reads the local one. It
 * diffs the two trees twice: a counting pass sums the bytes to download, and an applying pass
 * creates, downloads or deletes entries. The listener fires once between the two passes, and only
 * when something differs.
 */
package com.jalvelio.webproject.util.webapp.node;

import com.jalvelio.webproject.util.webapp.cache.WebAppManager;
import com.evdetra.core.AppLog;
import com.evdetra.ztool.JsonCodecFacade;
import com.evdetra.ztool.ThrottleProvider;
import com.evdetra.ztool.download.Downloader;
import com.evdetra.ztool.file.tree.DiffListener;
import com.evdetra.ztool.file.tree.FileTreeDiffer;
import com.evdetra.ztool.file.tree.model.FileTreeNode;
import com.evdetra.ztool.holder.BooleanHolder;
import com.evdetra.ztool.holder.LongHolder;
import com.evdetra.ztool.http.HttpRequest;

import java.io.File;
import java.io.IOException;

@SuppressWarnings("WeakerAccess")
public final class WebNodeSyncer {

    public static WebNodeSyncer instance = new WebNodeSyncer();

    /**
     * Holds the URLs for the lock check, the remote tree JSON and the download base, plus the
     * local folder to update.
     */
    public static final class SyncParams {
        public String lockUrl;
        public String nodeJsonUrl;
        public String baseResUrl;
        public String localDir;
    }

    public static final class SyncResult {
        protected SyncResult() {
        }

        public static final int SUCCESS = 1;
        public static final int FAILED = 2;
        public static final int LOCK_REJECTED = 3;
        public static final int NODE_MISSING = 4;
    }

    public interface SyncListener {
        void onSyncFile();
    }

    /**
     * The method is synchronized, so only one sync runs at a time on this instance.
     */
    public final synchronized int syncNode(final SyncParams params, ThrottleProvider progressCallback, SyncListener listener) {
        HttpRequest httpRequest = new HttpRequest(params.lockUrl);
        // Any answer other than exactly "ok", including no answer, stops the sync before anything
        // changes on disk.
        if (!"ok".equals(httpRequest.readText("UTF-8")))
            return SyncResult.LOCK_REJECTED;

        String json = new HttpRequest(params.nodeJsonUrl).readText("UTF-8");
        if (json == null) return SyncResult.NODE_MISSING;
        final FileTreeNode remoteNode = JsonCodecFacade.decode(json, FileTreeNode.class);
        if (remoteNode == null) return SyncResult.NODE_MISSING;

        File localDir = new File(params.localDir);
        FileTreeNode localNode = new FileTreeNode();
        FileTreeDiffer.instance.readNode(localDir, localNode, true);

        final LongHolder totalBytes = new LongHolder();
        final LongHolder currentBytes = new LongHolder();
        // A counting pass only: sizes come from the remote side of each added or changed file and
        // give the total used for progress.
        boolean isSame = FileTreeDiffer.instance.isSame(remoteNode, localNode, new DiffListener() {
            @Override
            public final void onDiff(int diffKind, FileTreeNode thisNode, FileTreeNode thatNode) {
                switch (diffKind) {
                    case DiffKind.FILE_ADDED:
                    case DiffKind.FILE_CHANGED:
                        totalBytes.value += thisNode.getLength();
                        break;
                }
            }
        });
        AppLog.log("localNode.isSame:" + isSame);
        // Identical trees return SUCCESS without calling the listener or touching the disk.
        if (isSame) {
            return SyncResult.SUCCESS;
        }

        if (listener != null) {
            listener.onSyncFile();
        }

        final BooleanHolder ok = new BooleanHolder();
        ok.value = true;

        FileTreeDiffer.instance.isSame(remoteNode, localNode, new DiffListener() {
            @Override
            public final void onDiff(int diffKind, FileTreeNode thisNode, FileTreeNode thatNode) {
                // Paths resolve against the parent of localDir. isInside then requires the result
                // to land inside localDir itself; otherwise the entry is skipped and the sync ends
                // as FAILED.
                File file = new File(localDir.getParent(), thatNode.getPath());
                if (!isInside(localDir, file)) {
                    AppLog.log("skip path outside local dir:" + thatNode.getPath());
                    ok.value = false;
                    return;
                }
                switch (diffKind) {
                    case DiffKind.DIR_CREATED:
                        file.mkdirs();
                        break;
                    case DiffKind.FILE_ADDED:
                    case DiffKind.FILE_CHANGED:
                        // The old file is removed before downloading. A failed download marks the
                        // sync FAILED, but the remaining diffs still run.
                        if (file.exists()) file.delete();
                        if (Downloader.instance.download(params.baseResUrl + thisNode.getPath(), file, null)) {
                            // Progress counts the downloaded lengths against the remote total, for
                            // example 300 of 1200 bytes after a first 300-byte file.
                            currentBytes.value += file.length();
                            if (progressCallback != null)
                                progressCallback.onProgress(currentBytes.value, totalBytes.value);//tell the progress;
                        } else ok.value = false;
                        break;
                    case DiffKind.FILE_DELETED:
                        file.delete();
                        break;
                    case DiffKind.DIR_DELETED:
                        WebAppManager.deleteRecursive(file);
                }
            }
        });
        if (ok.value) return SyncResult.SUCCESS;
        else return SyncResult.FAILED;
    }

    private static boolean isInside(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            // Appending the separator stops a sibling such as "/data/app2" from passing as inside
            // "/data/app". Canonical paths resolve ".." first, and any IOException counts as
            // outside.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.equals(base) || path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
}
