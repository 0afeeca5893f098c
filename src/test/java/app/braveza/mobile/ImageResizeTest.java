/*
 * Checks UpdateHelper's image resizing and picker storage against real files in the app's files
 * folder. Images are written with Bitmap.compress, resized by resizeImage with optional width and
 * height limits and a quality, and measured by decoding only their bounds. Picker results are
 * checked in the image picker's shared preferences, including that they clear together.
 */
package app.braveza.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import bridge.UpdateHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageResizeTest {
    private final UpdateHelper helper = new UpdateHelper(RuntimeEnvironment.getApplication());
    private final File folder = RuntimeEnvironment.getApplication().getFilesDir();

    /** Writes a real image file of that size. */
    private String image(String name, int width, int height, Bitmap.CompressFormat format) throws IOException {
        // PNG gets ARGB_8888 so the image keeps an alpha channel; JPEG uses RGB_565, which has
        // none.
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                format == Bitmap.CompressFormat.PNG ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        bitmap.eraseColor(format == Bitmap.CompressFormat.PNG ? 0x80FF0000 : 0xFF0000FF);
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        }
        return file.getPath();
    }

    private static String size(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the width and height, without decoding the pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth + "x" + options.outHeight;
    }

    @Test
    public void resizeWritesAScaledCopyKeepingTheAspectAndTheOriginalsExif() throws IOException {
        String photo = image("photo.jpg", 4000, 3000, Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(photo);
        // Tags are written to the source before the resize so copying them can be checked.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, "2026:08:01 12:00:00");
        exif.setAttribute(ExifInterface.TAG_MODEL, "VOIZ Cam");
        exif.saveAttributes();

        String scaled = helper.resizeImage(photo, 1000.0, 1000.0, 80);

        // The copy goes into the cache folder as "scaled_" plus the original name, and the
        // original is left in place.
        assertEquals(new File(RuntimeEnvironment.getApplication().getCacheDir(), "scaled_photo.jpg").getPath(), scaled);
        // 4000x3000 within 1000x1000 scales by min(1000/4000, 1000/3000) = 0.25, giving 1000x750.
        assertEquals("1000x750", size(scaled));
        ExifInterface copied = new ExifInterface(scaled);
        // All three tags reach the copy unchanged.
        assertEquals("6", copied.getAttribute(ExifInterface.TAG_ORIENTATION));
        assertEquals("2026:08:01 12:00:00", copied.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL));
        assertEquals("VOIZ Cam", copied.getAttribute(ExifInterface.TAG_MODEL));
    }

    @Test
    public void limitsAboveTheSizeNeverEnlargeAndOneLimitKeepsTheAspect() throws IOException {
        String photo = image("small.jpg", 400, 300, Bitmap.CompressFormat.JPEG);

        // Limits larger than 400x300 keep the original size.
        assertEquals("400x300", size(helper.resizeImage(photo, 1000.0, 2000.0, 50)));
        // Only a height of 150 is given, so the factor is 150/300 = 0.5 on both sides, giving
        // 200x150.
        assertEquals("200x150", size(helper.resizeImage(photo, null, 150.0, 100)));
    }

    @Test
    public void anImageWithAlphaIsSavedAsPng() throws IOException {
        String scaled = helper.resizeImage(image("icon.png", 40, 40, Bitmap.CompressFormat.PNG), 20.0, 20.0, 80);

        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(scaled)) {
            // The first four bytes are enough to tell the format.
            in.read(head);
        }
        assertEquals("20x20", size(scaled));
        // The PNG signature begins with byte 0x89 and then "PNG"; ISO-8859-1 maps each byte to one
        // char.
        assertEquals("\u0089PNG", new String(head, java.nio.charset.StandardCharsets.ISO_8859_1));
    }

    @Test
    public void thePathComesBackUnchangedWithNothingToDoOrNothingDecoded() throws IOException {
        String photo = image("same.jpg", 40, 30, Bitmap.CompressFormat.JPEG);
        // With no limits, the same path comes back.
        assertEquals(photo, helper.resizeImage(photo, null, null, 100));

        File text = new File(folder, "notes.jpg");
        try (FileOutputStream out = new FileOutputStream(text)) {
            // A file named .jpg but holding text cannot be decoded, so its path is returned as is.
            out.write("not an image".getBytes());
        }
        assertEquals(text.getPath(), helper.resizeImage(text.getPath(), 10.0, 10.0, 50));
    }

    @Test
    public void pickerResultsAreSavedWhenSetAndClearedTogether() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("flutter_image_picker_shared_preference", 0);

        // The list has a duplicate path and a null error code.
        helper.saveResult(new java.util.ArrayList<>(Arrays.asList("/a.jpg", "/b.jpg", "/a.jpg")), null, "denied");

        // Paths are stored as a string set, so the duplicate collapses.
        assertEquals(new HashSet<>(Arrays.asList("/a.jpg", "/b.jpg")),
                prefs.getStringSet("flutter_image_picker_image_path", Collections.emptySet()));
        // The null code is not stored, while the message is.
        assertNull(prefs.getString("flutter_image_picker_error_code", null));
        assertEquals("denied", prefs.getString("flutter_image_picker_error_message", null));

        helper.clearPickerPrefs();
        // Clearing removes every key together.
        assertTrue(prefs.getAll().isEmpty());
    }
}
