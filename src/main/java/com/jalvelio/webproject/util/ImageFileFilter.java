/*
 * FileFilter that accepts every regular file and rejects directories.
 */
package com.jalvelio.webproject.util;

import java.io.File;
import java.io.FileFilter;

final class ImageFileFilter implements FileFilter {

    @Override
    public boolean accept(File file) {
        return file.isFile();
    }
}
