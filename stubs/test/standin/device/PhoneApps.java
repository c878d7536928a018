// Test-scope stand-in for the phone's own apps that the app turns to: the camera and the gallery answer a request
// with a photo, of the user's picture file or a painted one (the camera writes it where the request says, the gallery
// hands back a copy of its own), and the contacts app keeps the phone's contacts (a content provider under
// ContactsContract's authority).
package standin.device;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.icbc.standin.CameraApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class PhoneApps {
    private static Contacts contacts;

    private PhoneApps() {
    }

    /** Puts the camera app on the phone: it takes the requests for a photo (ACTION_IMAGE_CAPTURE). */
    public static void installCamera() throws PackageManager.NameNotFoundException {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        packages.addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(camera, filter);
    }

    /** The answer of the camera (or gallery) app to this request: the photo is taken, then handed back. */
    public static Intent photo(Context context, Intent request) throws IOException {
        return photo(context, request, null);
    }

    /**
     * The answer to this request with this picture file (JPEG or PNG), which the camera takes or the gallery picks;
     * without one, a painted photo.
     */
    public static Intent photo(Context context, Intent request, File picture) throws IOException {
        Intent asked = Intent.ACTION_CHOOSER.equals(request.getAction()) ? request.getParcelableExtra(Intent.EXTRA_INTENT) : request;
        Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File gallery = output == null ? File.createTempFile("gallery", ".jpg") : null;
        try (OutputStream out = output != null ? context.getContentResolver().openOutputStream(output) : new FileOutputStream(gallery)) {
            if (picture != null) {
                Files.copy(picture.toPath(), out);
            } else {
                CameraApp.paint(out);
            }
        }
        return output != null ? new Intent() : new Intent().setData(Uri.fromFile(gallery));
    }

    /** Saves a contact in the phone's contacts. */
    public static void addContact(String name, String phone) {
        // the provider lives on the app's base context: a new app (a new test) gets new contacts
        if (contacts == null || contacts.getContext() != RuntimeEnvironment.getApplication().getBaseContext()) {
            contacts = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        }
        contacts.rows.add(new String[]{name, phone});
    }

    /** The contacts app's provider: each contact with one phone number. */
    public static final class Contacts extends ContentProvider {
        final List<String[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = ContactsContract.CommonDataKinds.Phone.NUMBER.equals(projection[i]) ? row[1] : row[0];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
