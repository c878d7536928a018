/*
 * Builds zip archives in memory and checks ZipUtils.unzip, from both a file and a stream. It
 * recreates directories and files under the target, and it returns false instead of throwing when
 * an entry would land outside the target or the archive file doesn't exist.
 */
package com.evdetra.ztool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Takes names and texts in turn. A name ending in "/" with empty text becomes a directory
     * entry.
     */
    private static byte[] zip(String... namesAndTexts) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes("UTF-8"));
            }
        }
        // The bytes are taken only after try-with-resources has closed the stream, which writes
        // the zip's central directory.
        return bytes.toByteArray();
    }

    @Test
    public void unpacksNestedEntriesAndRefusesOnesThatLeaveTheDirectory() throws Exception {
        File zipFile = tmp.newFile("app.zip");
        Files.write(zipFile.toPath(), zip("css/", "", "css/a.css", "body{}", "index.html", "<html>"));
        File dest = tmp.newFolder("app");
        assertTrue(ZipUtils.unzip(zipFile, dest.getPath()));
        assertEquals("body{}", new String(Files.readAllBytes(new File(dest, "css/a.css").toPath()), "UTF-8"));
        assertEquals("<html>", new String(Files.readAllBytes(new File(dest, "index.html").toPath()), "UTF-8"));

        File other = tmp.newFolder("other");
        // "../escaped.txt" would resolve into tmp's root beside "other", so the next line checks
        // nothing was written there.
        assertFalse(ZipUtils.unzip(new ByteArrayInputStream(zip("../escaped.txt", "x")), other.getPath()));
        assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
        // A path to a file that doesn't exist also gives false.
        assertFalse(ZipUtils.unzip(new File(tmp.getRoot(), "none.zip"), other.getPath()));
    }
}
