package com.jalvelio.webproject.util.watchdog;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 应用事件记录：每条一行“时间 内容”，写在应用私有目录的 event.log
 */
public final class EventLog {
    public static final EventLog INSTANCE = new EventLog();

    public synchronized void record(Context context, String event) {
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()) + " " + event + "\n";
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), "event.log"), true)) {
            out.write(line.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
