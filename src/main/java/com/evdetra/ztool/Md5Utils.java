/*
 * Computes MD5 digests as 32-character lowercase hex, either from a file's bytes or from a
 * string's bytes. Both public methods feed an InputStream to md5OfStream, which reads it in
 * 1024-byte chunks, digests the whole input and closes the stream in its finally block. Any open,
 * read or algorithm failure gives null.
 */
package com.evdetra.ztool;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Utils
{

    public static String md5OfFile(File file)
    {
        String md5 = null;
        try
        {
            FileInputStream fin = new FileInputStream(file);
            // The stream is closed inside md5OfStream, not here.
            md5 = md5OfStream(fin);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }

        return md5;
    }

    private static String md5OfStream(InputStream fin)
    {
        MessageDigest messageDigest;
        try
        {
            messageDigest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[1024];
            while (true)
            {
                int read = fin.read(buffer);
                if (read != -1)
                {
                    messageDigest.update(buffer, 0, read);
                }
                else
                {
                    break;
                }
            }
            byte[] digests = messageDigest.digest();

            if (digests != null)
            {
                StringBuffer sb = new StringBuffer();
                for (byte digest : digests)
                {
                    // Masking with 0xFF turns a signed byte into 0 to 255, e.g. -1 becomes 255,
                    // "ff"; single-digit values get a leading zero, so 10 becomes "0a".
                    String hex = Integer.toHexString(digest & 0xFF);
                    if (hex.length() == 1)
                    {
                        sb.append("0");
                    }
                    sb.append(hex);
                }

                return sb.toString();
            }
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                fin.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static String md5OfString(String content)
    {
        // getBytes() uses the platform default charset, so non-ASCII text can hash differently
        // across platforms.
        return md5OfStream(new ByteArrayInputStream(content.getBytes()));
    }
}
