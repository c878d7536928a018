/*
 * Fakes both apps the same way: it takes the activity's pending request, writes the same painted
 * JPEG and answers RESULT_OK, never a cancel.
 */
package com.icbc.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.robolectric.shadows.ShadowActivity;

/**
 * Stand-in for the device's camera and gallery apps: they take the request an activity started
 * for a result, the camera writing a picture to the request's output address, the gallery picking
 * a picture file of its own, and answer the activity with RESULT_OK.
 */
public final class CameraApp {
    private CameraApp() {
    }

    public static void answer(Activity activity) throws IOException {
        ShadowActivity.IntentForResult request = next(activity, MediaStore.ACTION_IMAGE_CAPTURE);
        // A real camera given no EXTRA_OUTPUT returns a thumbnail in the result's data extra; here
        // the output address is required.
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            paint(out);
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
    }

    public static void pick(Activity activity) throws IOException {
        ShadowActivity.IntentForResult request = next(activity, Intent.ACTION_PICK);
        File picture = File.createTempFile("gallery", ".jpg");
        try (OutputStream out = new FileOutputStream(picture)) {
            paint(out);
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    private static ShadowActivity.IntentForResult next(Activity activity, String action) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        if (request == null || !action.equals(request.intent.getAction())) {
            throw new IllegalStateException("no " + action + " request: " + (request == null ? null : request.intent));
        }
        return request;
    }

    /** A photo: a face-coloured card on a blue ground, as JPEG. */
    public static void paint(OutputStream out) {
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.rgb(90, 140, 200));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(240, 220, 180));
        canvas.drawRect(200, 120, 440, 420, paint);
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
}
