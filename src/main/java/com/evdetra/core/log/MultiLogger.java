/*
 * Sends each log line to logcat, an appended log file and a bound remote log service, picking the
 * outputs by bits of level. All public logging methods end in logWithClass, which builds one
 * payload and writes it to each enabled output. The remote output needs attach to have stored a
 * Context first; while unbound, logging retries the bind itself.
 */
package com.evdetra.core.log;

import android.content.Context;
import android.util.Log;

import com.evdetra.ztool.FileTask;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class MultiLogger
		implements Logger
{

    private Context context;
    private long lastRemoteAttempt;
    private File logFile;
    private boolean enabled = true;
    private boolean showTimestamp = true;
    private SimpleDateFormat timeFormat = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss]", Locale.CHINESE);

    private RemoteLogClient remoteClient = new RemoteLogClient();

    // Output bits: 1 = logcat, 2 = log file, 4 = remote log service
    private int level = 5;
    private long retryIntervalMillis = 10_000;

    private static boolean hasFlag(int levelFlag, int featureFlag)
    {
        // All bits of featureFlag must be set; with level 5 (1|4), flags 1 and 4 pass and flag 2
        // fails.
        return (levelFlag & featureFlag) == featureFlag;
    }

    private static String stackTraceOf(Exception e)
    {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        String result = sw.toString();

        pw.close();

        try
        {
            sw.close();
        }
        catch (IOException e2)
        {
            e2.printStackTrace();
        }

        return result;
    }

    @Override
    public final void resetLevel()
    {
        level = 5;
    }

    @Override
    public final void attach(Context context)
    {
        this.context = context;

        if (!remoteClient.isBound())
        {
            remoteClient.bind(context.getApplicationContext());
        }
    }

    @Override
    public final void logException(Exception e)
    {
        logWithClass(stackTraceOf(e), null);
	}

	@Override
	public final void log(String message)
	{
        logWithClass(message, null);
    }

	@Override
	public final void logWithClass(String message, Class<?> caller)
	{

        // For example, caller Foo and message hi give "[Foo]hi" followed by the bracketed time.
        String payload = (caller != null ? "[" + caller.getSimpleName() + "]" : "")
                + message
                + (showTimestamp ? this.timeFormat.format(new Date()) : "");

        if (hasFlag(level, 1))
        {
            Log.i("Zlog", payload);
        }

        // File output also needs logFile to be set; each payload is appended with a CRLF.
        if (hasFlag(level, 2) && logFile != null)
        {
            FileTask.writeBytesWithOptions((payload + "\r\n").getBytes(), logFile, -1, true);
        }

        if (hasFlag(level, 4))
        {
            if (remoteClient.isBound())
            {
                remoteClient.send(payload);
            }
            else if (System.currentTimeMillis() - lastRemoteAttempt > retryIntervalMillis
                    && this.context != null)
            {
                // lastRemoteAttempt starts at 0, so the first unbound call retries at once and
                // later ones only after 10 000 ms; the payload of this call is not sent.
                attach(this.context);
                lastRemoteAttempt = System.currentTimeMillis();
            }
        }
    }

	@Override
	public final void logWithObject(String message, Object contextObj)
	{
        // contextObj must be non-null; only its runtime class is used, as the tag.
        logWithClass(message, contextObj.getClass());
    }
}
