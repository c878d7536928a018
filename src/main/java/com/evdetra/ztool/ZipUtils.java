/*
 * Extracts a zip archive, read from a file or from any stream, into a destination directory and
 * refuses entries whose canonical path falls outside it. The stream version does the work and
 * always closes the zip stream; the file version only opens the file.
 */
package com.evdetra.ztool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks zip archives into a directory.
 */
public final class ZipUtils {

    public static boolean unzip(File zipFile, String destDir) {
        try {
            return unzip(new FileInputStream(zipFile), destDir);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes every entry under destDir, creating directories as needed, and closes the stream.
     * Returns false on an I/O error or on an entry whose path leads out of destDir.
     */
    public static boolean unzip(InputStream in, String destDir) {
        ZipInputStream zip = new ZipInputStream(in);
        try {
            // The trailing separator stops a sibling from passing as inside: with destDir
            // /data/out, the entry ../out2/a resolves to /data/out2/a, which does not start with
            // /data/out/.
            String base = new File(destDir).getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(destDir, entry.getName());
                // Extraction stops at the first such entry and files already written stay on disk.
                // An entry that resolves to destDir itself also fails, because its path lacks the
                // trailing separator.
                if (!out.getCanonicalPath().startsWith(base)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // A file entry may arrive without its directory entries, so its parent is created
                // first.
                out.getParentFile().mkdirs();
                FileOutputStream fos = new FileOutputStream(out);
                boolean copied = new CopyJob(zip, fos).copy(0);
                // The output is closed before the result is checked, so a failed copy still
                // releases the file.
                fos.close();
                if (!copied) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                zip.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
