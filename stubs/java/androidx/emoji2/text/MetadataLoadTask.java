/*
 * Stand-in for the emoji library's metadata load (not served here): it looks for an emoji font
 * provider, tells the callback how the load went, and shuts its executor down. It reads no font, so
 * the load fails, and the callback is told so on the loading thread.
 */
package androidx.emoji2.text;

import android.content.Intent;

import bridge.UpdateHelper;

import java.util.concurrent.ThreadPoolExecutor;

public final class MetadataLoadTask implements Runnable {
    private final UpdateHelper loader;
    private final EmojiCompat.MetadataRepoLoaderCallback callback;
    private final ThreadPoolExecutor executor;

    public MetadataLoadTask(UpdateHelper loader, EmojiCompat.MetadataRepoLoaderCallback callback,
            ThreadPoolExecutor executor) {
        this.loader = loader;
        this.callback = callback;
        this.executor = executor;
    }

    @Override
    public void run() {
        try {
            boolean hasProvider = !loader.context.getPackageManager()
                    .queryIntentContentProviders(new Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0).isEmpty();
            throw new IllegalStateException(hasProvider
                    ? "Reading an emoji font is not part of this stand-in"
                    : "No emoji font provider is installed");
        } catch (RuntimeException error) {
            callback.onFailed(error);
        } finally {
            executor.shutdown();
        }
    }
}
