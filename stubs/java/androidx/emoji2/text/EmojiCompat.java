/*
 * Stand-in for the emoji library's metadata loader types (not served here).
 */
package androidx.emoji2.text;

public final class EmojiCompat {
    private EmojiCompat() {
    }

    public interface MetadataRepoLoader {
        /** Starts loading the emoji metadata and tells the callback how it went. */
        void load(MetadataRepoLoaderCallback callback);
    }

    /** Told how a metadata load went. */
    public abstract static class MetadataRepoLoaderCallback {
        public abstract void onFailed(Throwable error);
    }
}
