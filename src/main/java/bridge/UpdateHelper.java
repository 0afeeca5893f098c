/*
 * Answers update calls, installs downloaded APKs through a FileProvider URI, and loads emoji
 * metadata on a background thread. It also shrinks and recompresses picked images into the cache
 * directory and records picker results in shared preferences. Only the messenger constructor
 * registers a channel handler (a kind-0 NativeHandler), which calls back into context and
 * installApk; the other constructors just store a context. The context field is the only state the
 * methods share.
 */
package bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;
import androidx.core.util.Preconditions;
import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.MetadataLoadTask;
import androidx.emoji2.text.NamedThreadFactory;

import channel.NamedChannel;

import io.flutter.plugins.imagepicker.ExifDataCopier;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/*
 * Handles the "voiz/update" method channel and image resizing helpers.
 */
public final class UpdateHelper implements EmojiCompat.MetadataRepoLoader {
    /**
     * Only the single-argument constructor stores the application context; the others keep
     * whatever they are given, which may be an Activity.
     */
    public final Context context;

    public UpdateHelper(Context context, io.flutter.plugin.common.BinaryMessenger messenger) {
        messenger.getClass();
        this.context = context;

        // context is assigned before registering, so any call the handler serves finds it set.
        new NamedChannel(messenger, "voiz/update").setHandler(new NativeHandler(0, this));
    }

    @Override
    public final void load(EmojiCompat.MetadataRepoLoaderCallback callback) {
        NamedThreadFactory threadFactory = new NamedThreadFactory("EmojiCompatInitializer");
        LinkedBlockingDeque linkedBlockingDeque = new LinkedBlockingDeque();
        // With core size 0 and a maximum of 1, at most one loader thread runs. Extra tasks wait in
        // the unbounded deque, and the idle thread ends after 15 seconds.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS, linkedBlockingDeque, threadFactory);
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        // The load task gets this loader, the callback to report to, and the executor running it.
        threadPoolExecutor.execute(new MetadataLoadTask(this, callback, threadPoolExecutor));
    }


    /**
     * Clears the whole preference file that saveResult writes, so stored paths and errors go
     * together.
     */
    public void clearPickerPrefs() {
        this.context
                .getSharedPreferences("flutter_image_picker_shared_preference", Context.MODE_PRIVATE)
                .edit()
                .clear()
                .apply();
    }


    public void installApk(File file) {
        Context context = this.context;
        // The authority is the package name plus ".updates" and must match a FileProvider declared
        // by the app. A file outside that provider's paths makes this throw
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".updates", file);
        // The APK MIME type sends the content URI to the system package installer.
        Intent intent = new Intent("android.intent.action.VIEW").setDataAndType(uri, "application/vnd.android.package-archive");
        // FLAG_GRANT_READ_URI_PERMISSION lets the installer read the content URI.
        context.startActivity(intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public String resizeImage(String path, Double maxWidth, Double maxHeight, int quality) {
        File file;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding bounds only reads the dimensions without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        float width = options.outWidth;
        float height = options.outHeight;

        Preconditions.checkArgumentFinite(width, "width");
        Preconditions.checkArgumentFinite(height, "height");

        // BitmapFactory reports -1 when it can't read the file, and the original path is then
        // returned untouched.
        if (width == -1.0f || height == -1.0f) {
            return path;
        }
        // With no bounds and full quality there is nothing to change, so the original file is
        // used.
        if (maxWidth == null && maxHeight == null && quality >= 100) {
            return path;
        }

        try {
            String[] split = path.split("/");
            // The last path segment is reused in the output name.
            String fileName = split[split.length - 1];

            double originalWidth = width;
            double originalHeight = height;
            double aspectRatio = originalWidth / originalHeight;

            boolean hasMaxWidth = maxWidth != null;
            boolean hasMaxHeight = maxHeight != null;

            // Each bound is rounded and capped at the original size, so an image is never
            // enlarged.
            double newWidth = hasMaxWidth ? Math.min(originalWidth, Math.round(maxWidth.doubleValue())) : originalWidth;
            double newHeight = hasMaxHeight ? Math.min(originalHeight, Math.round(maxHeight.doubleValue())) : originalHeight;

            boolean shrinkWidth = hasMaxWidth && maxWidth.doubleValue() < originalWidth;
            boolean shrinkHeight = hasMaxHeight && maxHeight.doubleValue() < originalHeight;

            // keep the aspect ratio within the requested bounds
            if (shrinkWidth || shrinkHeight) {
                double widthForHeight = newHeight * aspectRatio;
                double heightForWidth = newWidth / aspectRatio;
                // Example: for a 4000x3000 image with maxWidth 1000 and no height bound,
                // heightForWidth is 750. 750 is not above 3000, so the height becomes 750 and the
                // target is 1000x750. With maxWidth 2000 and maxHeight 500, heightForWidth 1500
                // exceeds 500, so the width becomes round(500*4/3) = 667.
                if (heightForWidth > newHeight) {
                    newWidth = Math.round(widthForHeight);
                } else {
                    newHeight = Math.round(heightForWidth);
                }
            }

            float targetWidth = (float) newWidth;
            float targetHeight = (float) newHeight;

            Preconditions.checkArgumentFinite(targetWidth, "width");
            Preconditions.checkArgumentFinite(targetHeight, "height");

            BitmapFactory.Options options2 = new BitmapFactory.Options();
            int width2 = (int) width;
            int height2 = (int) height;
            int targetWidthPx = (int) targetWidth;
            int targetHeightPx = (int) targetHeight;

            // largest power of two that keeps the decoded image at least as big as the target
            int sampleSize = 1;
            // Example: from 3000x4000 down to 750x1000, halves of 1500 and 2000 pass at sampleSize
            // 1 and 2 but fail at 4. The result is 4, which decodes at 750x1000 before exact
            // scaling.
            if (height2 > targetHeightPx || width2 > targetWidthPx) {
                int halfHeight = height2 / 2;
                int halfWidth = width2 / 2;
                while (halfHeight / sampleSize >= targetHeightPx && halfWidth / sampleSize >= targetWidthPx) {
                    sampleSize *= 2;
                }
            }
            options2.inSampleSize = sampleSize;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options2);

            // If the full decode fails, the original path is returned.
            if (bitmap == null) {
                return path;
            }

            file = saveScaledBitmap(bitmap, (double) targetWidth, (double) targetHeight, quality, fileName);
            String scaledPath = file.getPath();

            try {
                // Exif data is copied from the original into the new file. A failure is only
                // logged, and the resized path is still returned.
                ExifDataCopier.copyExif(new ExifInterface(path), new ExifInterface(scaledPath));

            } catch (Exception exception) {
                Log.e("ImageResizer", "Error preserving Exif data on selected image: " + exception);
            }
        } catch (IOException e) {
            // An IOException from writing the file is rethrown unchecked.
            throw new RuntimeException(e);
        }

        return file.getPath();
    }

    public File saveScaledBitmap(
            Bitmap bitmap, Double width, Double height, int quality, String fileName)
            throws IOException {
        // intValue truncates each size, and filter false scales without smoothing.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(
                bitmap,
                width.intValue(),
                height.intValue(),
                false
        );

        // Equal source names give the same output path, so a later resize of a same-named file
        // overwrites the earlier result.
        String scaledBitmapName = "/scaled_" + fileName;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        boolean hasAlpha = scaledBitmap.hasAlpha();

        // Images with alpha are written as PNG, since JPEG has no alpha channel; PNG compression
        // ignores quality.
        if (hasAlpha) {
            Log.d(
                    "ImageResizer",
                    "image_picker: compressing is not supported for type PNG. Returning the image with original quality"
            );
            format = Bitmap.CompressFormat.PNG;
        }
        scaledBitmap.compress(format, quality, outputStream);
        File cacheDir = this.context.getCacheDir();

        File file = new File(cacheDir, scaledBitmapName);

        // Creates the cache directory if it is missing.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        // try-with-resources closes the stream even when write throws.
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            fileOutputStream.write(outputStream.toByteArray());
        }
        return file;
    }

    public void saveResult(
            ArrayList paths, String errorCode, String errorMessage) {
        // Only non-null arguments are written, so any other stored entries keep their earlier
        // values. apply saves asynchronously.
        SharedPreferences.Editor editor = this.context
                .getSharedPreferences("flutter_image_picker_shared_preference", Context.MODE_PRIVATE)
                .edit();

        if (paths != null) {
            // Copying into a HashSet drops duplicate paths and their order.
            editor.putStringSet(
                    "flutter_image_picker_image_path", new HashSet<>(paths));
        }

        if (errorCode != null) {
            editor.putString("flutter_image_picker_error_code", errorCode);
        }
        if (errorMessage != null) {
            editor.putString("flutter_image_picker_error_message", errorMessage);
        }

        editor.apply();
    }

    public UpdateHelper(Context context, boolean flag) {
        this.context = context;
    }

    public UpdateHelper(Activity activity, ExifDataCopier exifDataCopier) {
        this.context = activity;
    }

    /**
     * Holds the application context instead of the given one, so this helper doesn't keep a
     * shorter-lived context such as an Activity alive.
     */
    public UpdateHelper(Context context) {
        this.context = context.getApplicationContext();
    }

}
