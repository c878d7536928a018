/*
 * Walks a directory tree depth-first and collects every regular file that the caller's filter
 * accepts. Directories are always descended into and are never passed to the filter. Results are
 * appended to the caller's list in the order listFiles returns entries.
 */
package com.evdetra.ztool.file.search;

import java.io.File;
import java.util.List;

public final class FileFinder {

    public interface FileFilter2{
        boolean accept(File file);
    }

    public static void findFiles(List<File> fileHolder, File rootFileOrDir, FileFilter2 fileFilter) {
        findFiles(fileHolder,rootFileOrDir,fileFilter,null);
    }

    public interface FindOptions{
    }

    /**
     * findOptions is only handed on to the recursive calls.
     */
    private static void findFiles(List<File> fileHolder, File rootFileOrDir, FileFilter2 fileFilter,FindOptions findOptions) {
        boolean acc = false;
        // listFiles returns null if the root is not a directory or cannot be read; such a root
        // is skipped.
        File[] files = rootFileOrDir.listFiles();
        if (files == null){
            return;
        }
        for (File f : files) {
            // Entries that are neither regular files nor directories are skipped.
            if (f.isFile()){
                acc = fileFilter.accept(f);
                if (acc){
                    // With a null holder the filter still runs on every file, but nothing is
                    // collected.
                    if (fileHolder != null){
                        fileHolder.add(f);
                    }
                }
            }else if (f.isDirectory()){
                findFiles(fileHolder,f,fileFilter,findOptions);
            }
        }
    }
}
