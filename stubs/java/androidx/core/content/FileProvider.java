/*
 * Stand-in for androidx.core's FileProvider (not served here): getUriForFile() gives the content://
 * Uri under which the provider shares a file of the app's cache or files folder.
 */
package androidx.core.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

public final class FileProvider {
    private FileProvider() {
    }

    /** Throws IllegalArgumentException for a file outside both folders. */
    public static Uri getUriForFile(Context context, String authority, File file) {
        try {
            String path = file.getCanonicalPath();
            File[] roots = {context.getCacheDir(), context.getFilesDir()};
            String[] names = {"cache", "files"};
            for (int i = 0; i < roots.length; i++) {
                String root = roots[i].getCanonicalPath() + "/";
                if (path.startsWith(root)) {
                    return new Uri.Builder().scheme("content").authority(authority)
                            .appendPath(names[i]).appendEncodedPath(Uri.encode(path.substring(root.length()), "/"))
                            .build();
                }
            }
            throw new IllegalArgumentException("No shared folder holds " + path);
        } catch (IOException e) {
            throw new IllegalArgumentException("Can't resolve " + file, e);
        }
    }
}
