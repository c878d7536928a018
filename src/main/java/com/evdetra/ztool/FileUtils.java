/*
 * Exposes the inherited FileTask byte writer under the name write, passing every argument through
 * and returning its result.
 */
package com.evdetra.ztool;

import java.io.File;

/**
 * The file helpers under the name the crash handler uses.
 */
public final class FileUtils extends FileTask {

    public static boolean write(byte[] bytes, File file, long length, boolean append) {
        return writeBytesWithOptions(bytes, file, length, append);
    }
}
