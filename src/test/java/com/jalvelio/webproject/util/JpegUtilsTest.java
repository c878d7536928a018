/*
 * Checks that JpegUtils.getOrientation turns the EXIF orientation tag of JPEG bytes into a
 * rotation in degrees, and that bytes which are no JPEG at all give 0.
 */
package com.jalvelio.webproject.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JpegUtilsTest {

    /**
     * Writes a blank 8x4 JPEG to the app's cache directory, stamps the given EXIF orientation into
     * it and returns the file's bytes. Every call overwrites the same file, so only the returned
     * array holds that call's photo.
     */
    private static byte[] photo(String orientation) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpeg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
        exif.saveAttributes();
        return Files.readAllBytes(file.toPath());
    }

    @Test
    public void theExifOrientationGivesTheRotation() throws Exception {
        assertEquals(90, JpegUtils.getOrientation(photo("6")));
        assertEquals(270, JpegUtils.getOrientation(photo("8")));
        assertEquals(0, JpegUtils.getOrientation(new byte[]{1, 2, 3}));
    }
}
