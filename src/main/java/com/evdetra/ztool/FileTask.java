/*
 * Reads files as text or bytes and writes input streams or byte arrays to files. Every static
 * write goes through writeStream, which builds a fresh FileTask and runs doWrite, so that
 * instance's CopyJob is given source, destination stream and length for that one copy only.
 * readBytes drives its own CopyJob into a memory buffer instead. Failures are printed and reported
 * as null or false rather than thrown.
 */
package com.evdetra.ztool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class FileTask
{

    private CopyJob state;
    private ThrottleProvider listener;

    public FileTask()
    {
        // Placeholder job with no streams and zero length; doWrite sets the input, output and
        // length before each run.
        this.state = new CopyJob(null, null, null, 0L);
    }

    public static String readText(File file, String charset)
    {
        InputStreamReader in = null;
        CharArrayWriter cw = null;

        try
        {
            in = new InputStreamReader(new FileInputStream(file), charset);
            cw = new CharArrayWriter();
            char[] cbuf = new char[1024];
            while (true)
            {
                // Copies in 1024-char chunks until read returns -1; any open or read error makes
                // the method return null.
                int read = in.read(cbuf);
                if (read != -1)
                {
                    cw.write(cbuf, 0, read);
                    cw.flush();
                }
                else
                {
                    break;
                }
            }
            in.close();
            cw.close();

            return cw.toString();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            if (cw != null)
            {
                cw.close();
            }
        }

        return null;
    }

    public static boolean writeStream(InputStream stream, File file, long length, boolean append)
    {
        return new FileTask().writeStreamTask(stream, file, length, append);
    }

    public static boolean writeBytes(byte[] bytes, File file)
    {
        // Length -1 and append false, so an existing file is overwritten.
        return writeBytesWithOptions(bytes, file, -1, false);
    }

    public static boolean writeBytesWithOptions(byte[] bytes, File file, long length, boolean append)
    {
        return writeStream(new ByteArrayInputStream(bytes), file, length, append);
    }

    public static byte[] readBytes(File file)
    {
        try
        {
            FileInputStream input = new FileInputStream(file);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            CopyJob state = new CopyJob(input, buffer);
            boolean ok = state.run(0);
            byte[] bytes = buffer.toByteArray();
            state.close();
            // The buffered bytes are returned only when run reports success, so a failed read
            // gives null.
            return ok ? bytes : null;
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    private boolean writeStreamTask(InputStream sourceFile, File destFile, long totalSize, boolean append)
    {
        return doWrite(sourceFile, destFile, totalSize, append);
    }

    private boolean doWrite(InputStream sourceFile, File destFile, long totalSize, boolean append)
    {
        if (sourceFile == null || destFile == null)
        {
            return false;
        }
        try
        {
            // A missing file is created first; if creation fails, nothing is written and false is
            // returned, as for a null source or destination.
            if (!destFile.exists() && !destFile.createNewFile())
            {
                return false;
            }
            // With append true the bytes go after the existing content, and with false the file is
            // truncated first; MultiLogger passes true for each log line.
            FileOutputStream output = new FileOutputStream(destFile, append);
            this.state.setListener(null);
            this.state.input = sourceFile;
            this.state.output = output;
            this.state.totalLength = totalSize;
            boolean result = this.state.run(0);
            this.state.close();

            return result;
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // Reached after an I/O exception; the job is closed here too before false is reported.
        this.state.close();

        return false;
    }

    @Override
	public final String toString()
	{
		return "ZFileTask [zpc=" + this.state + ", zpl=" + this.listener + "]";
	}
}
