/*
 * Holds the crash handler's logging settings: the target file, whether lines carry a timestamp in
 * the given pattern, and a prefix that starts empty.
 */
package com.evdetra.core;

import java.io.File;
import java.text.SimpleDateFormat;

/**
 * Where and how the crash handler writes its log lines.
 */
public final class FileLogger {
    public File file;
    public boolean showTime = true;
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public String prefix = "";

    public FileLogger(File file) {
        this.file = file;
    }
}
