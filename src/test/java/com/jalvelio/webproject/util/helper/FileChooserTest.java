/*
 * Drives FileChooser through ProgressWebChromeClient.onShowFileChooser, as the web view would, and
 * answers the intents it starts through Robolectric's shadow activity. Results go from the
 * activity to the Page fragment's onActivityResult, then to the chooser. The chooser hands the
 * page a Uri array, or null, through the callback that fills answers. The accept type and the
 * capture flag pick a document picker, the image camera or the video camera, and the camera paths
 * first go through PermissionRequester.
 */
package com.jalvelio.webproject.util.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebChromeClient.FileChooserParams;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jalvelio.libztoolandroidsup.permission.PermissionRequester;
import com.jalvelio.webproject.util.FilePaths;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileChooserTest {
    /** The page's fragment hands its activity results to the chooser, as the app's web fragments do. */
    public static class Page extends Fragment {
        FileChooser chooser;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            chooser.onActivityResult(requestCode, resultCode, data, this);
        }
    }

    /**
     * One entry per answer given to the page's callback, in order; a null entry means nothing was
     * chosen.
     */
    private final List<Uri[]> answers = new ArrayList<>();
    private FragmentActivity activity;
    private Page page;
    private FileChooser chooser;
    private PermissionRequester requester;
    private ProgressWebChromeClient client;

    @Before
    public void setUp() throws Exception {
        // Empties FileProvider's static cache of path roots through reflection. The roots are then
        // read again for this test's application and directories rather than kept from an earlier
        // test.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The app's start registers its hints in this process-wide registry; this test starts without them.
        PermissionHints.instance.hints.clear();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        page = new Page();
        activity.getSupportFragmentManager().beginTransaction().add(page, "page").commitNow();
        // FilePaths.imageDir is static, so each test points it into its own activity's external
        // files directory.
        FilePaths.imageDir = new File(activity.getExternalFilesDir("XfdCashProject"), "phones");
        requester = new PermissionRequester(page);
        // The fragment and the client share one chooser, so results delivered to the fragment
        // reach the chooser the client started.
        chooser = page.chooser = new FileChooser(requester);
        client = new ProgressWebChromeClient(page, chooser);
    }

    /**
     * Builds FileChooserParams where only the mode, one accept type and the capture flag carry
     * values. It returns the intent the chooser started for a result, or null when nothing was
     * started, as when a hint dialog comes first.
     */
    private ShadowActivity.IntentForResult show(String accept, boolean capture) {
        client.onShowFileChooser(null, answers::add, new FileChooserParams() {
            public int getMode() {
                return MODE_OPEN;
            }

            public String[] getAcceptTypes() {
                return new String[]{accept};
            }

            public boolean isCaptureEnabled() {
                return capture;
            }

            public CharSequence getTitle() {
                return null;
            }

            public String getFilenameHint() {
                return null;
            }

            public Intent createIntent() {
                return null;
            }
        });
        // Taking the next started intent consumes it, so each call sees only the intent its own
        // show started.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void aPickedFileOrACancelAnswersThePage() {
        ShadowActivity.IntentForResult picker = show("image/*", false);
        // The picker is a chooser intent that wraps the GET_CONTENT intent in its EXTRA_INTENT.
        Intent getContent = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/3");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, answers.get(0));

        // A cancel with no data answers the page with null rather than an empty array.
        picker = show("image/*", false);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertNull(answers.get(1));
    }

    @Test
    public void aPhotoFromTheCameraIsHandedOverThroughTheFileProvider() {
        // With the camera granted, an image type with capture on goes straight to the camera with
        // no prompt.
        shadowOf((Application) activity.getApplicationContext()).grantPermissions(Manifest.permission.CAMERA);
        ShadowActivity.IntentForResult camera = show("image/*", true);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The output Uri is built under the FileProvider authority. An OK result with no data is
        // answered with that same Uri, where the camera wrote the photo.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.xfd365.nongshop.download", output.getAuthority());
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{output}, answers.get(0));
    }

    @Test
    public void anMp4AcceptTypeRecordsAVideo() {
        shadowOf((Application) activity.getApplicationContext()).grantPermissions(Manifest.permission.CAMERA);
        // The accept type "video/mp4" alone picks video capture, even with capture off, limited to
        // 180 seconds. The answer is the Uri in the result's data.
        ShadowActivity.IntentForResult video = show("video/mp4", false);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.intent.getAction());
        assertEquals(180, video.intent.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
        Uri recorded = Uri.parse("content://media/external/video/media/9");
        shadowOf(activity).receiveResult(video.intent, Activity.RESULT_OK, new Intent().setData(recorded));
        assertArrayEquals(new Uri[]{recorded}, answers.get(0));
    }

    @Test
    public void aCancelledUploadHintOrARefusedVideoCameraAnswersThePageWithNothing() {
        // A hint under "upLoadFileHint" makes the chooser show a dialog before starting anything,
        // so show returns null. Cancelling the dialog answers null once the main looper runs.
        PermissionHints.instance.hints.put("upLoadFileHint", "允许上传文件？");
        assertNull(show("image/*", false));
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, answers.size());
        assertNull(answers.get(0));

        // For video, a denied camera permission also answers null. The denial is fed straight to
        // the requester under its own request code.
        show("video/mp4", false);
        requester.onRequestPermissionsResult(requester.requestCode, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(2, answers.size());
        assertNull(answers.get(1));
    }
}
