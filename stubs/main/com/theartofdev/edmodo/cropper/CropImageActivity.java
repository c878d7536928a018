// Stand-in for Android-Image-Cropper's crop screen (com.theartofdev.edmodo.cropper, not served): shows the picture
// inside a crop frame that starts at the whole picture and is dragged smaller from its nearest edge; "确定" writes the
// framed part to the cache and returns it, "取消" returns nothing.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CropImageActivity extends Activity {
    private Bitmap bitmap;
    private final Rect frame = new Rect();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        try (InputStream in = getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            bitmap = null;
        }
        if (bitmap == null) {
            // A picture that cannot be read ends the screen as cancelled with no data, where the
            // library's screen answers with its error result code, 204, and the error.
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        frame.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(new FrameView(), new LinearLayout.LayoutParams(-1, 0, 1f));
        LinearLayout buttons = new LinearLayout(this);
        Button cancel = new Button(this);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(v -> crop());
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, -2, 1f));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, -2, 1f));
        layout.addView(buttons);
        setContentView(layout);
    }

    private void crop() {
        try {
            Bitmap cropped = Bitmap.createBitmap(bitmap, frame.left, frame.top, frame.width(), frame.height());
            File out = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream os = new FileOutputStream(out)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 95, os);
            }
            Intent data = new Intent();
            data.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(Uri.fromFile(out)));
            setResult(RESULT_OK, data);
        } catch (Exception e) {
            // A failed crop or write likewise answers cancelled rather than with the library's
            // error code and error.
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private class FrameView extends View {
        private final Paint paint = new Paint();

        FrameView() {
            super(CropImageActivity.this);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            paint.setColor(Color.WHITE);
        }

        private float scale() {
            return Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float s = scale();
            canvas.drawColor(Color.BLACK);
            canvas.save();
            canvas.scale(s, s);
            canvas.drawBitmap(bitmap, 0, 0, null);
            canvas.drawRect(frame, paint);
            canvas.restore();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float s = scale();
            if (s <= 0) return false;
            int x = (int) (event.getX() / s), y = (int) (event.getY() / s);
            int toLeft = Math.abs(x - frame.left), toRight = Math.abs(x - frame.right);
            int toTop = Math.abs(y - frame.top), toBottom = Math.abs(y - frame.bottom);
            int nearest = Math.min(Math.min(toLeft, toRight), Math.min(toTop, toBottom));
            if (nearest == toLeft) frame.left = Math.max(0, Math.min(x, frame.right - 1));
            else if (nearest == toRight) frame.right = Math.min(bitmap.getWidth(), Math.max(x, frame.left + 1));
            else if (nearest == toTop) frame.top = Math.max(0, Math.min(y, frame.bottom - 1));
            else frame.bottom = Math.min(bitmap.getHeight(), Math.max(y, frame.top + 1));
            invalidate();
            return true;
        }
    }
}
