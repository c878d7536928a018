/*
 * Sums file lengths recursively into a BigDecimal, so a large tree cannot overflow the total.
 */
package com.jalvelio.webproject.util;

import java.io.File;
import java.math.BigDecimal;

/**
 * The bytes a file or a directory tree takes; a missing file counts 0.
 */
public final class CacheSizer {
    public static BigDecimal sizeOf(File file) {
        BigDecimal size = BigDecimal.ZERO;
        if (file == null || !file.exists()) {
            return size;
        }
        File[] children = file.listFiles();
        // listFiles is null for a plain file and for a directory it cannot read, so such a node
        // counts its own length.
        if (children == null) {
            return BigDecimal.valueOf(file.length());
        }
        for (File child : children) {
            size = size.add(sizeOf(child));
        }
        return size;
    }
}
